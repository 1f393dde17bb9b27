/*
 * Binds TipMessage to the tip layout with the notice text as it comes, and reuses that text as the
 * conversation-list summary.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;

/**
 * Draws a TipMessage as a grey notice in the middle of the conversation.
 */
public class TipMessageItemProvider extends MessageItemProvider<TipMessage> {
    public TipMessageItemProvider() {
        // True, the same as RecallMessageItemProvider; the bubble and card providers pass false.
        super(TipMessage.class, true);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_tip, parent, false);
    }

    @Override
    public void bindView(View view, int position, TipMessage content, Message message) {
        ((TextView) view.findViewById(R.id.im_message_tip)).setText(content.getContent());
    }

    @Override
    public CharSequence getContentSummary(TipMessage content) {
        // A null notice text passes through as a null summary.
        return content.getContent();
    }
}
