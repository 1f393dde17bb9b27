/*
 * Shows the identity verification failure screen with its own layout. The "Reason" argument is
 * shown after a label as plain text, or the reason view is hidden when it is empty. The rest of
 * the setup comes from RegisterResultFragment.
 */
package cn.fenvatec.app.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * 身份认证失败 fragment
 */
public class AuthResultFailFragment extends RegisterResultFragment {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_fail, container, false);
    }

    @SuppressLint("SetTextI18n")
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
                // Unlike AccountResultFailFragment, the text is concatenated with no HTML parsing,
                // so markup in the reason appears literally.
                reasonView.setText(getResString(R.string.auth_result_reason_label) + reason);
                reasonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
