/*
 * Binds MedRecoMessage to the shared card layout, filling the title and content views, and
 * supplies one fixed bracketed summary for the conversation list.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;

/**
 * Draws a MedRecoMessage as a card: its title (用药建议 when it has none) over its text.
 */
public class MedRecoMessageItemProvider extends MessageItemProvider<MedRecoMessage> {
    public MedRecoMessageItemProvider() {
        super(MedRecoMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_card, parent, false);
    }

    @Override
    public void bindView(View view, int position, MedRecoMessage content, Message message) {
        TextView title = view.findViewById(R.id.im_message_title);
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
        // default title string; the content is set as it comes, even when null.
        if (TextUtils.isEmpty(content.getTitle())) title.setText(R.string.im_med_reco_title);
        else title.setText(content.getTitle());
        ((TextView) view.findViewById(R.id.im_message_content)).setText(content.getContent());
    }

    @Override
    public CharSequence getContentSummary(MedRecoMessage content) {
        // The summary is the same for every recommendation and never includes its title or text.
        return "[用药建议]";
    }
}
