/*
 * Shows a popup sent by the server. The Popup parcelable in the arguments gives the title and an
 * HTML body, and the close button dismisses the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.result.PopupResult;
import cn.yl.beijing.xijingid.R;

/**
 * 服务器弹窗（PopupDialogUtils.PopupType 按名字选类）：显示参数 "Popup" 的标题和内容，"关闭"收起。
 */
public abstract class BasePopupDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_popup, container, false);
        Bundle args = getArguments();
        // With no arguments or no Popup, the layout's own texts stay in place.
        PopupResult.Popup popup = args == null ? null : (PopupResult.Popup) args.getParcelable("Popup");
        if (popup != null) {
            ((TextView) view.findViewById(R.id.popup_title)).setText(popup.getTitle());
            // An empty content falls back to msg. If both are null the body is blank, so
            // Html.fromHtml is never given null.
            String content = TextUtils.isEmpty(popup.getContent()) ? popup.getMsg() : popup.getContent();
            ((TextView) view.findViewById(R.id.popup_content)).setText(content == null ? "" : Html.fromHtml(content));
        }
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the tap dismiss even after the host's state has been
                // saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
