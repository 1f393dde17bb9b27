/*
 * Extends the Rong IM message list so that each message is checked for a consultation status as it
 * is bound. Only the first binding of each message id counts. A text or tip message whose extra
 * JSON holds "status" calls the listener with code and status, and a missing value becomes 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalritec.core.im.TextMessage;
import com.dalritec.core.im.TipMessage;

import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The messages of a consultation. A message whose extra JSON carries the consultation's "status"
 * (with its "code") is reported once to the listener, so the screen can follow the change.
 */
public class ConsMessageListAdapter extends MessageListAdapter {
    public interface OnConsStatusListener {
        void onConsStatus(int code, int status);
    }

    /** The doctor's own avatar. */
    public final String myHeadImage;
    public final OnConsStatusListener listener;
    /**
     * Holds the message ids already checked, so rebinding on scroll never reports the same message
     * twice.
     */
    public final Set<Integer> reported = new HashSet<>();

    public ConsMessageListAdapter(Context context, String myHeadImage, OnConsStatusListener listener) {
        super(context);
        this.myHeadImage = myHeadImage;
        this.listener = listener;
    }

    @Override
    public void bindView(View itemView, int position, Message message) {
        super.bindView(itemView, position, message);
        // add() returns false for an id already seen. The id is recorded before the content is
        // read, so a message without a status is not checked again either.
        if (listener == null || message == null || !reported.add(message.getMessageId())) return;
        MessageContent content = message.getContent();
        String extra = null;
        if (content instanceof TextMessage) {
            extra = ((TextMessage) content).getExtra();
        } else if (content instanceof TipMessage) {
            extra = ((TipMessage) content).getExtra();
        }
        if (TextUtils.isEmpty(extra)) return;
        // An extra that is not valid JSON is skipped silently.
        try {
            JSONObject jo = new JSONObject(extra);
            if (jo.has("status")) {
                // Example: an extra of {"status":2} gives onConsStatus(0, 2).
                listener.onConsStatus(jo.optInt("code", 0), jo.optInt("status", 0));
            }
        } catch (JSONException ignored) {
        }
    }
}
