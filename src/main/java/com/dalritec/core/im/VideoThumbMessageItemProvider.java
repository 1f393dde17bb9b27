/*
 * Binds VideoThumbMessage to the card layout with a fixed title and a formatted duration, and on a
 * tap builds a view intent limited to this app's package; the list summary is fixed.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;

import java.util.Locale;

/**
 * Draws a VideoThumbMessage as a card with its length. A tap plays it in the app's video player
 * (the activity that views video/*, given the URL as extra "url").
 */
public class VideoThumbMessageItemProvider extends MessageItemProvider<VideoThumbMessage> {
    public VideoThumbMessageItemProvider() {
        super(VideoThumbMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_card, parent, false);
    }

    @Override
    public void bindView(View view, int position, VideoThumbMessage content, Message message) {
        // Seconds are split as in the call-end provider: 75 becomes "01:15", and minutes are not
        // wrapped into hours, so 3700 gives "61:40".
        long seconds = content.getDuration();
        ((TextView) view.findViewById(R.id.im_message_title)).setText(R.string.im_video_title);
        ((TextView) view.findViewById(R.id.im_message_content)).setText(view.getContext().getString(R.string.im_video_duration,
                String.format(Locale.CHINESE, "%02d:%02d", seconds / 60, seconds % 60)));
    }

    @Override
    public CharSequence getContentSummary(VideoThumbMessage content) {
        return "[视频]";
    }

    @Override
    public void onItemClick(View view, int position, VideoThumbMessage content, Message message) {
        // A null or empty URL makes a tap do nothing, before Uri.parse ever sees it.
        if (TextUtils.isEmpty(content.getVideoUrl())) return;
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(content.getVideoUrl()), "video/*");
        // setPackage limits resolution to this app's own activities, so no outside video player is
        // offered.
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", content.getVideoUrl());
        // resolveActivity returns null when no activity matches; checking first keeps
        // startActivity from throwing ActivityNotFoundException, and the tap is then silently
        // ignored.
        if (intent.resolveActivity(context.getPackageManager()) != null) context.startActivity(intent);
    }
}
