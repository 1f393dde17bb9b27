package com.dalritec.core.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalritec.core.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

import unnamed.FragmentConfig;

/**
 * 会话详情: one IM conversation, opened by RongIM.startConversation through the rong://
 * conversation link. A top area and a mask over the input bar take the subclass's views; the
 * conversation itself comes with renewConversationDetailFragment. The activity gives the extra of
 * its outgoing messages and hears of their sending.
 */
public abstract class BaseConversationDetailActivity<P extends FragmentConfig> extends BaseActivity<P>
        implements IMSendMessageListener, IMCreateMessageExtraListener {
    public SimpleConversationDetailFragment mSimpleConversationDetailFragment;
    private boolean mInputBarVisible = true;
    private boolean mSilenced;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conversation_detail);
        mSimpleConversationDetailFragment = (SimpleConversationDetailFragment)
                getSupportFragmentManager().findFragmentById(R.id.im_conversation_container);
        IM.getInstance().addSendMessageListener(this);
        IM.getInstance().setIMCreateMessageExtraListener(this);
    }

    @Override
    public void onDestroy() {
        IM.getInstance().removeSendMessageListener(this);
        IM.getInstance().removeIMCreateMessageExtraListener(this);
        super.onDestroy();
    }

    /** Shows the layout above the conversation and returns its view. */
    public View setTopContentView(int layoutResId) {
        return setContainerContent(R.id.im_conversation_top_container, layoutResId);
    }

    /** Shows the layout over the bottom of the conversation (the input bar) and returns its view. */
    public View setMaskContentView(int layoutResId) {
        return setContainerContent(R.id.im_conversation_mask_container, layoutResId);
    }

    private View setContainerContent(int containerId, int layoutResId) {
        ViewGroup container = findViewById(containerId);
        container.removeAllViews();
        View view = getLayoutInflater().inflate(layoutResId, container, false);
        container.addView(view);
        return view;
    }

    /** Shows or hides the input bar, now and for a conversation made later. */
    public void updateConsultationInputBarVisibility(boolean visible) {
        mInputBarVisible = visible;
        if (mSimpleConversationDetailFragment != null) mSimpleConversationDetailFragment.setInputBarVisible(visible);
    }

    /** 禁言: a silenced conversation takes no input. */
    public void updateIMSilent(boolean silenced, String tip) {
        mSilenced = silenced;
        if (mSimpleConversationDetailFragment != null) mSimpleConversationDetailFragment.setInputEnabled(!silenced);
    }

    /** Replaces the conversation with a new one, made with onCreateConversationDetailFragmentArgs. */
    public void renewConversationDetailFragment() {
        SimpleConversationDetailFragment fragment = new SimpleConversationDetailFragment();
        fragment.setArguments(onCreateConversationDetailFragmentArgs());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.im_conversation_container, fragment)
                .commitAllowingStateLoss();
        mSimpleConversationDetailFragment = fragment;
    }

    public Bundle onCreateConversationDetailFragmentArgs() {
        return new Bundle();
    }

    public MessageListAdapter onIMCreateMessageListAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** The conversation's view is up; it takes the input state set so far. */
    public void onRootFragmentViewCreated(View rootView, Bundle savedInstanceState) {
        if (mSimpleConversationDetailFragment != null) {
            mSimpleConversationDetailFragment.setInputBarVisible(mInputBarVisible);
            mSimpleConversationDetailFragment.setInputEnabled(!mSilenced);
        }
    }

    @Override
    public void onIMSendMessage(Message message) {
    }

    @Override
    public void onIMSendMessageCompleted(Message message, RongIM.SentMessageErrorCode code) {
    }

    @Override
    public String onCreateIMMessageExtra(Message message) {
        return "";
    }
}
