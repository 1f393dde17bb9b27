/*
 * Hosts the IM library's conversation list inside the app's own activity base: the layout is set
 * first, then the list fragment is placed in its container, but only on a fresh start.
 */
package com.dalritec.core.im;

import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import io.rong.imkit.fragment.ConversationListFragment;

import unnamed.FragmentConfig;

/**
 * 会话列表: the IM conversations, opened by RongIM.startConversationList through the rong://
 * conversationlist link.
 */
public abstract class BaseConversationListActivity<P extends FragmentConfig> extends BaseActivity<P> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conversation_list);
        // On a restore the fragment manager brings back the fragment it already held, and adding
        // another would stack a second list over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.im_conversation_list_container, new ConversationListFragment())
                    .commit();
        }
    }
}
