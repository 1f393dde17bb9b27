/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Draws one kind of message body in the conversation screen (registered with
 * RongIM.registerMessageTemplate) and gives its one-line summary for lists and notifications.
 */
public abstract class MessageItemProvider<T extends MessageContent> {
    private final Class<T> mContentClass;
    private final boolean mCentered;

    /** centered: shown in the middle of the list (notices) rather than on the sender's side. */
    protected MessageItemProvider(Class<T> contentClass, boolean centered) {
        mContentClass = contentClass;
        mCentered = centered;
    }

    public final Class<T> getContentClass() {
        return mContentClass;
    }

    public final boolean isCentered() {
        return mCentered;
    }

    public abstract View newView(Context context, ViewGroup parent);

    public abstract void bindView(View view, int position, T content, Message message);

    public abstract CharSequence getContentSummary(T content);

    public void onItemClick(View view, int position, T content, Message message) {
    }
}
