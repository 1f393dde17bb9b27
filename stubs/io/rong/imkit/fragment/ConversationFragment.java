/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.R;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * One conversation: its messages, and an input bar that sends text and opens the "+" panel of
 * the registered extension modules. The conversation comes from the activity's link
 * (rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..). While shown, its messages count as read.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType mType = Conversation.ConversationType.PRIVATE;
    private String mTargetId;
    private MessageListAdapter mAdapter;
    private ListView mListView;
    private View mInputBar;
    private EditText mInput;
    private View mSend;
    private View mPluginToggle;
    private LinearLayout mPluginPanel;
    private boolean mInputBarVisible = true;
    private boolean mInputEnabled = true;
    private final Runnable mStoreObserver = this::refreshMessages;

    /** The list's adapter; a subclass may supply its own. */
    protected MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = requireActivity().getIntent().getData();
        if (data != null) {
            Conversation.ConversationType type = Conversation.ConversationType.fromName(data.getLastPathSegment());
            if (type != null) mType = type;
            mTargetId = data.getQueryParameter("targetId");
        }
        View view = inflater.inflate(R.layout.rc_fragment_conversation, container, false);
        mListView = view.findViewById(R.id.rc_message_list);
        mAdapter = onResolveAdapter(requireContext());
        mListView.setAdapter(mAdapter);
        mInputBar = view.findViewById(R.id.rc_input_bar);
        mInput = view.findViewById(R.id.rc_input_text);
        mSend = view.findViewById(R.id.rc_input_send);
        mPluginToggle = view.findViewById(R.id.rc_input_plugin);
        mPluginPanel = view.findViewById(R.id.rc_plugin_panel);
        mSend.setOnClickListener(v -> sendText());
        mPluginToggle.setOnClickListener(v -> togglePluginPanel());
        applyInputState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().setOpenConversation(mType, mTargetId);
        RongIMClient.getInstance().addStoreObserver(mStoreObserver);
        RongIM.getInstance().clearMessagesUnreadStatus(mType, mTargetId, null);
        refreshMessages();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(mStoreObserver);
        RongIMClient.getInstance().setOpenConversation(null, null);
        super.onPause();
    }

    public Conversation.ConversationType getConversationType() {
        return mType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setInputBarVisible(boolean visible) {
        mInputBarVisible = visible;
        applyInputState();
    }

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
        applyInputState();
    }

    private void applyInputState() {
        if (mInputBar == null) return;
        mInputBar.setVisibility(mInputBarVisible ? View.VISIBLE : View.GONE);
        if (!mInputBarVisible || !mInputEnabled) mPluginPanel.setVisibility(View.GONE);
        mInput.setEnabled(mInputEnabled);
        mSend.setEnabled(mInputEnabled);
        mPluginToggle.setEnabled(mInputEnabled);
    }

    private void refreshMessages() {
        if (mAdapter == null) return;
        mAdapter.setMessages(RongIMClient.getInstance().getMessages(mType, mTargetId));
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        MessageContent content = RongIMClient.getInstance().newTextContent(text);
        if (content == null) return;
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, content));
        mInput.setText("");
    }

    private void togglePluginPanel() {
        if (mPluginPanel.getVisibility() == View.VISIBLE) {
            mPluginPanel.setVisibility(View.GONE);
            return;
        }
        mPluginPanel.removeAllViews();
        for (final IPluginModule plugin : RongExtensionManager.getInstance().getPluginModules(mType)) {
            Button button = new Button(requireContext());
            button.setText(plugin.obtainTitle(requireContext()));
            button.setOnClickListener(v -> {
                mPluginPanel.setVisibility(View.GONE);
                plugin.onClick(this);
            });
            mPluginPanel.addView(button);
        }
        mPluginPanel.setVisibility(View.VISIBLE);
    }
}
