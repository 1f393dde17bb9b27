/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the types named in the activity's link (rong://&lt;package&gt;/conversationlist?private=false),
 * newest first, with their unread counts. A tap opens the conversation.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> mItems = new ArrayList<>();
    private final Runnable mStoreObserver = this::refresh;
    private Conversation.ConversationType[] mTypes = Conversation.ConversationType.values();
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = requireActivity().getIntent().getData();
        if (data != null && !data.getQueryParameterNames().isEmpty()) {
            List<Conversation.ConversationType> types = new ArrayList<>();
            for (String name : data.getQueryParameterNames()) {
                Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
                if (type != null) types.add(type);
            }
            mTypes = types.toArray(new Conversation.ConversationType[0]);
        }
        View view = inflater.inflate(R.layout.rc_fragment_conversation_list, container, false);
        ListView list = view.findViewById(R.id.rc_conversation_list);
        list.setEmptyView(view.findViewById(R.id.rc_conversation_empty));
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Conversation getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_conversation, parent, false);
                Conversation conversation = getItem(position);
                ((TextView) row.findViewById(R.id.rc_conversation_title)).setText(titleOf(conversation));
                ((TextView) row.findViewById(R.id.rc_conversation_summary)).setText(
                        RongContext.getInstance().getContentSummary(conversation.getLatestMessage().getContent()));
                TextView unread = row.findViewById(R.id.rc_conversation_unread);
                int count = conversation.getUnreadMessageCount();
                unread.setText(count > 99 ? "99+" : String.valueOf(count));
                unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            Conversation conversation = mItems.get(position);
            RongIM.getInstance().startConversation(requireActivity(), conversation.getConversationType(),
                    conversation.getTargetId(), titleOf(conversation), null);
        });
        return view;
    }

    private static String titleOf(Conversation conversation) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        return info == null || TextUtils.isEmpty(info.getName()) ? conversation.getTargetId() : info.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreObserver(mStoreObserver);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(mStoreObserver);
        super.onPause();
    }

    private void refresh() {
        mItems.clear();
        mItems.addAll(RongIMClient.getInstance().getConversationList(mTypes));
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }
}
