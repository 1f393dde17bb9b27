/*
 * Renders the call kit's end-of-call message with the plain text bubble layout, choosing one line
 * of text from the disconnect reason, and gives the conversation list a fixed summary for every
 * such message.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;

import java.util.Locale;

/**
 * Draws the end of a consultation video call (the call kit's CallSTerminateMessage): cancelled,
 * rejected, or how long it lasted.
 */
public class ConsVideoCallEndMessageItemProvider extends MessageItemProvider<CallSTerminateMessage> {
    public ConsVideoCallEndMessageItemProvider() {
        super(CallSTerminateMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_text, parent, false);
    }

    @Override
    public void bindView(View view, int position, CallSTerminateMessage content, Message message) {
        Context context = view.getContext();
        String text;
        // Only cancel and remote reject get fixed strings; every other reason, a normal hang-up
        // included, falls through to the duration.
        if (content.getReason() == RongCallCommon.CallDisconnectedReason.CANCEL) {
            text = context.getString(R.string.im_call_cancel);
        } else if (content.getReason() == RongCallCommon.CallDisconnectedReason.REMOTE_REJECT) {
            text = context.getString(R.string.im_call_reject);
        } else {
            // The duration is treated as whole seconds and split into minutes and seconds: 125
            // gives 125/60 = 2 and 125%60 = 5, so "02:05"; minutes are not wrapped into hours, so
            // 3725 gives "62:05".
            long seconds = content.getDuration();
            text = context.getString(R.string.im_call_duration,
                    String.format(Locale.CHINESE, "%02d:%02d", seconds / 60, seconds % 60));
        }
        ((TextView) view.findViewById(R.id.im_message_text)).setText(text);
    }

    @Override
    public CharSequence getContentSummary(CallSTerminateMessage content) {
        return "[视频通话]";
    }
}
