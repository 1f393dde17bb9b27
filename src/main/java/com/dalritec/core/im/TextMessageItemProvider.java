/*
 * Binds TextMessage to the text bubble layout and uses the message text itself as the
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
 * Draws a TextMessage as a text bubble.
 */
public class TextMessageItemProvider extends MessageItemProvider<TextMessage> {
    public TextMessageItemProvider() {
        super(TextMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_text, parent, false);
    }

    @Override
    public void bindView(View view, int position, TextMessage content, Message message) {
        ((TextView) view.findViewById(R.id.im_message_text)).setText(content.getContent());
    }

    @Override
    public CharSequence getContentSummary(TextMessage content) {
        // Unlike the fixed bracketed summaries of the custom types, the preview is the raw text,
        // so a null content gives a null summary.
        return content.getContent();
    }
}
