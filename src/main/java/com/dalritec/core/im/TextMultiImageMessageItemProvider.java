/*
 * Binds TextMultiImageMessage to the card layout with its text as the title and a picture count as
 * the content line; the pictures themselves are not loaded here, and the list summary is the text
 * alone.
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
 * Draws a TextMultiImageMessage as a card: its text, and how many pictures come with it.
 */
public class TextMultiImageMessageItemProvider extends MessageItemProvider<TextMultiImageMessage> {
    public TextMultiImageMessageItemProvider() {
        super(TextMultiImageMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_card, parent, false);
    }

    /**
     * The count comes from getImageUrls().size(), which cannot hit a null list because the message
     * replaces null with an empty one: a message built with null URLs shows a count of 0.
     */
    @Override
    public void bindView(View view, int position, TextMultiImageMessage content, Message message) {
        ((TextView) view.findViewById(R.id.im_message_title)).setText(content.getContent());
        ((TextView) view.findViewById(R.id.im_message_content)).setText(
                view.getContext().getString(R.string.im_image_count, content.getImageUrls().size()));
    }

    @Override
    public CharSequence getContentSummary(TextMultiImageMessage content) {
        // Only the text is summarised, so a message with pictures but null or empty text has a
        // null or empty preview.
        return content.getContent();
    }
}
