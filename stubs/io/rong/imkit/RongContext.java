/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/** What the kit's screens share: the message item providers and the app's send listener. */
public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private final List<MessageItemProvider<?>> mTemplates = new ArrayList<>();
    private RongIM.OnSendMessageListener mOnSendMessageListener;

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        mOnSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return mOnSendMessageListener;
    }

    /** A later provider for the same content class replaces the earlier one. */
    public void registerMessageTemplate(MessageItemProvider<?> provider) {
        for (int i = 0; i < mTemplates.size(); i++) {
            if (mTemplates.get(i).getContentClass() == provider.getContentClass()) {
                mTemplates.set(i, provider);
                return;
            }
        }
        mTemplates.add(provider);
    }

    public List<MessageItemProvider<?>> getMessageTemplates() {
        return mTemplates;
    }

    public MessageItemProvider<?> getMessageTemplate(Class<?> contentClass) {
        for (MessageItemProvider<?> provider : mTemplates) {
            if (provider.getContentClass() == contentClass) return provider;
        }
        return null;
    }

    /** One line for lists and notifications; "" when no provider knows the content. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CharSequence getContentSummary(MessageContent content) {
        MessageItemProvider provider = content == null ? null : getMessageTemplate(content.getClass());
        CharSequence summary = provider == null ? null : provider.getContentSummary(content);
        return summary == null ? "" : summary;
    }
}
