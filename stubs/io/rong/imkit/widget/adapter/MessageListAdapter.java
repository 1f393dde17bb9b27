/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the conversation screen: each message's body is drawn by the provider registered
 * for its content class; received messages sit on the left, sent ones on the right.
 */
public class MessageListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<Message> mMessages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setMessages(List<Message> messages) {
        mMessages.clear();
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mMessages.get(position).getMessageId();
    }

    @Override
    public int getViewTypeCount() {
        return RongContext.getInstance().getMessageTemplates().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        MessageItemProvider<?> provider = providerOf(getItem(position));
        return provider == null ? 0 : RongContext.getInstance().getMessageTemplates().indexOf(provider) + 1;
    }

    private static MessageItemProvider<?> providerOf(Message message) {
        return message.getContent() == null ? null
                : RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.rc_item_message, parent, false);
            FrameLayout content = itemView.findViewById(R.id.rc_item_content);
            MessageItemProvider<?> provider = providerOf(getItem(position));
            if (provider != null) {
                content.addView(provider.newView(mContext, content));
            } else {
                LayoutInflater.from(mContext).inflate(R.layout.rc_item_unknown_message, content, true);
            }
        }
        bindView(itemView, position, getItem(position));
        return itemView;
    }

    /** Binds one row; a subclass adds to it after calling super. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bindView(View itemView, final int position, final Message message) {
        final MessageItemProvider provider = providerOf(message);
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        LinearLayout root = (LinearLayout) itemView;
        root.setGravity(provider != null && provider.isCentered() ? Gravity.CENTER_HORIZONTAL
                : sent ? Gravity.END : Gravity.START);

        TextView sender = itemView.findViewById(R.id.rc_item_sender);
        UserInfo info = sent ? null : RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        String name = info == null ? null : info.getName();
        sender.setText(name == null || name.isEmpty() ? message.getSenderUserId() : name);
        sender.setVisibility(sent || (provider != null && provider.isCentered()) ? View.GONE : View.VISIBLE);

        TextView status = itemView.findViewById(R.id.rc_item_status);
        status.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);

        FrameLayout content = itemView.findViewById(R.id.rc_item_content);
        if (provider == null) return;
        final View body = content.getChildAt(0);
        provider.bindView(body, position, message.getContent(), message);
        body.setOnClickListener(v -> provider.onItemClick(body, position, message.getContent(), message));
    }
}
