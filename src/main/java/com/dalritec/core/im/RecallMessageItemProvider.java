/*
 * Binds RecallMessage to the tip layout, choosing between two strings by the message's direction,
 * and gives the list a fixed summary.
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
 * Draws a RecallMessage as a notice naming who withdrew the message.
 */
public class RecallMessageItemProvider extends MessageItemProvider<RecallMessage> {
    public RecallMessageItemProvider() {
        // Passes true, as TipMessageItemProvider does, while the bubble and card providers pass
        // false.
        super(RecallMessage.class, true);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_tip, parent, false);
    }

    @Override
    public void bindView(View view, int position, RecallMessage content, Message message) {
        // Direction SEND means the message went out from this side, so the self string is shown;
        // any other direction shows the other-party string.
        boolean self = message.getMessageDirection() == Message.MessageDirection.SEND;
        ((TextView) view.findViewById(R.id.im_message_tip)).setText(self ? R.string.im_recall_self : R.string.im_recall_other);
    }

    @Override
    public CharSequence getContentSummary(RecallMessage content) {
        return "[消息已撤回]";
    }
}
