package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a text followed by tappable actions. The actions come as JSON:
 * {"actions":[{"name":"...","url":"..."}]}; tapping one hands its url to the listener. A name the
 * text already ends with is linked where it stands instead of being added again.
 */
public final class ActionTextHelper {

    public interface OnActionClickListener {
        /** True when the url was handled. */
        boolean onActionClick(String url);
    }

    /**
     * newLine puts the actions on a line of their own instead of right after the text. Bad JSON
     * throws, so the caller keeps whatever the view showed before.
     */
    public static void setActionText(TextView view, String text, String actionsJson, boolean newLine,
                                     final OnActionClickListener listener) throws Exception {
        if (view == null) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        JSONArray actions = new JSONObject(actionsJson).optJSONArray("actions");
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                final String url = action.optString("url");
                String name = action.optString("name");
                int start;
                if (name.length() > 0 && sb.toString().endsWith(name)) {
                    // The text already ends with the action's name: that part becomes the link.
                    start = sb.length() - name.length();
                } else {
                    sb.append(i == 0 && newLine ? "\n" : " ");
                    start = sb.length();
                    sb.append(name);
                }
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onActionClick(url);
                        }
                    }
                }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(sb);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
