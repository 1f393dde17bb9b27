/*
 * Shows a small tip dialog sized to its content. If the "Message" argument is set, it is shown as
 * plain text. Otherwise a string resource is shown, with the "Time" argument embedded in colored
 * HTML. The close button only dismisses; the OK button dismisses and then runs an optional action.
 */
package unnamed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.yl.beijing.xijingid.R;

public class ShortTimeTipDialog extends BaseDialogFragment {

    public Runnable onOkAction;

    @Override
    public void dismiss() {
        // Every dismissal, including those from both buttons, allows state loss, so it does not
        // throw after the host saved its state.
        super.dismissAllowingStateLoss();
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_vr_short_time_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置关闭按钮事件
        View closeButton = view.findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismiss());
        }

        // 设置确认按钮事件
        View okButton = view.findViewById(cn.fenvatec.common.R.id.ok);
        if (okButton != null) {
            okButton.setOnClickListener(v -> {
                // The dialog is dismissed before the action runs, so the action should not depend
                // on this dialog's views.
                dismiss();
                if (onOkAction != null) {
                    onOkAction.run();
                }
            });
        }

        // 获取消息内容
        Bundle args = getArguments();
        String message = "";
        if (args != null) {
            message = args.getString("Message", "");
        }

        // 设置提示文本
        if (TextUtils.isEmpty(message)) {
            // 尝试获取时间参数
            String time = "";
            if (args != null) {
                time = args.getString("Time", "");
            }

            TextView tipText = view.findViewById(androidx.core.R.id.text);
            if (tipText != null) {
                // 使用格式化字符串设置带颜色的文本
                String formatText = getResString(R.string.video_record_list_str_30,
                        "<font color='#fc983c'>" + time + "</font>");
                tipText.setText(Html.fromHtml(formatText));
            }
        } else {
            // 使用传递的消息文本
            TextView tipText = view.findViewById(androidx.core.R.id.text);
            if (tipText != null) {
                tipText.setText(message);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds nothing to the inherited show.
        super.show(manager, tag);
    }

    public void setOnOkAction(Runnable action) {
        onOkAction = action;
    }
}
