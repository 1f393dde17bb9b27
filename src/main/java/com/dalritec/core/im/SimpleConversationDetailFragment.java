/*
 * Extends the IM library's conversation fragment so that a BaseConversationDetailActivity host can
 * supply the message list adapter and react once the fragment's view exists; any other host gets
 * the library's default behaviour.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * The conversation of a BaseConversationDetailActivity: the activity supplies the list's adapter
 * and hears when the view is up.
 */
public class SimpleConversationDetailFragment extends ConversationFragment {
    @Override
    protected MessageListAdapter onResolveAdapter(Context context) {
        // The instanceof check lets the fragment live in any activity; a different host would
        // otherwise fail the cast.
        if (getActivity() instanceof BaseConversationDetailActivity) {
            return ((BaseConversationDetailActivity<?>) getActivity()).onIMCreateMessageListAdapter(context);
        }
        return super.onResolveAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the library has finished building the view before the activity works
        // on it.
        if (getActivity() instanceof BaseConversationDetailActivity) {
            ((BaseConversationDetailActivity<?>) getActivity()).onRootFragmentViewCreated(view, savedInstanceState);
        }
    }
}
