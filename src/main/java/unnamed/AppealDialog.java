/*
 * Builds one of two views in onCreateView: a read-only view of an appeal already made, or an input
 * whose text send delivers. send goes through the parent HostFragment's request, and its callbacks
 * drive that page's load dialog and toasts, then broadcast the success event and close this
 * dialog; AppealDialogFragment reuses send with its own view and event.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.ContactResult;
import cn.yl.beijing.xijingid.R;

/**
 * Appeal against the review of a recorded video (arguments "AnswerId", "AppealContent"). An appeal
 * already made is shown as it stands; otherwise the doctor writes one, which goes to the service
 * desk as a contact message. Success sends "VideoRecordAppealSuccess".
 */
public class AppealDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_input, container, false);
        // Without arguments an empty Bundle is used, so both keys fall back to "" and the dialog
        // opens in input mode with an empty answer id.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String answerId = args.getString("AnswerId", "");
        String content = args.getString("AppealContent", "");
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_appeal_title);
        final EditText input = view.findViewById(R.id.input);
        input.setHint(R.string.ws_appeal_hint);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        TextView ok = view.findViewById(R.id.ok);
        // A non-empty earlier appeal makes the view read-only: input disabled, cancel hidden, OK
        // only closes; returning here skips the submit wiring, so OK keeps the layout's own label.
        if (!TextUtils.isEmpty(content)) {
            input.setText(content);
            input.setEnabled(false);
            view.findViewById(R.id.cancel).setVisibility(View.GONE);
            ok.setOnClickListener(v -> dismissAllowingStateLoss());
            return view;
        }
        ok.setText(R.string.ws_appeal_action);
        ok.setOnClickListener(v -> {
            String reason = input.getText().toString().trim();
            // Text that is empty after trimming is ignored without a message; otherwise it is
            // formatted together with the answer id by a string resource.
            if (reason.length() > 0) {
                send(getResString(R.string.ws_appeal_content, answerId, reason), "VideoRecordAppealSuccess");
            }
        });
        return view;
    }

    /** Sends the text to the service desk for the page that shows this dialog. */
    public final void send(String content, final String successEvent) {
        // Outside a HostFragment parent nothing is sent and nothing is shown, since every callback
        // speaks through the host.
        if (!(getParentFragment() instanceof HostFragment)) return;
        final HostFragment<?> host = (HostFragment<?>) getParentFragment();
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("content", content);
        // Each callback reports through host rather than this dialog; the request and waiting
        // stages both show the load dialog, and the response and failure stages close it.
        host.request(AppCBSApi.class, "contact", params, new ResponseCallback<ContactResult>() {
            @Override
            public void onRequest(ApiCall<ContactResult> call) {
                host.showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<ContactResult> call) {
                host.showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<ContactResult> call, ContactResult result) {
                host.closeSimpleLoadDialog();
                // Only a success closes the dialog, after the toast and the broadcast with null
                // data; otherwise it stays open with the text, showing the generic network error
                // for a null result or the service's own message.
                if (result != null && result.isSuccess()) {
                    host.showToast(host.getResString(R.string.ws_help_ok_tip));
                    host.sendLocalBroadcast(successEvent, null);
                    dismissAllowingStateLoss();
                } else {
                    host.showToast(result == null ? host.getResString(cn.fenvatec.common.R.string.error_network_error_tip) : result.getMsg());
                }
            }

            @Override
            public void onFailure(ApiCall<ContactResult> call, Throwable t) {
                host.closeSimpleLoadDialog();
                host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<ContactResult> call) {
                host.showToast(host.getResString(R.string.dialog_text_m2));
            }
        });
    }
}
