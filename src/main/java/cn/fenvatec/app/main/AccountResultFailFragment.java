/*
 * Shows the account verification failure screen. The "Reason" argument is prefixed with a label
 * string and rendered as HTML, and the reason view is hidden when no reason is given. The toolbar
 * title and bottom line are set on the inherited RegisterResultFragment setup.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * 身份认证失败 fragment
 */
public class AccountResultFailFragment extends RegisterResultFragment {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_result_fail, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.auth_result_title);
        setToolbarBottomLineVisible(true);

        Bundle bundle = getArguments();
        String reason = "";
        if (bundle != null) {
            reason = bundle.getString("Reason", "");
        }
        TextView reasonView = findView(R.id.reason);
        if (reasonView != null) {
            if (TextUtils.isEmpty(reason)) {
                reasonView.setVisibility(View.GONE);
            } else {
                // Html.fromHtml parses the label and the reason together, so any markup inside the
                // reason is rendered, not shown as text.
                reasonView.setText(Html.fromHtml(getResString(R.string.account_result_fail_tip_label_11) + reason));
                reasonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
