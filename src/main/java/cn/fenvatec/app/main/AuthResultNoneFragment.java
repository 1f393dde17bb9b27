/*
 * Shows the registration result screen. When both "Name" and "Money" arguments are present, the
 * title is an HTML message with highlighted parts; otherwise it falls back to a single generic tip
 * string.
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
 * 身份认证结果 fragment
 */
public class AuthResultNoneFragment extends RegisterResultFragment {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_none, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.auth_result_title);
        setToolbarBottomLineVisible(true);

        String name = "";
        String money = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("Name", "");
            money = bundle.getString("Money", "");
        }
        TextView titleText = view.findViewById(R.id.register_result_title);
        if (titleText != null) {
            // The detailed message needs both values; if either is empty, the generic label is
            // used instead.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(money)) {
                // Label2 and the name are wrapped in colour tags, and the money is not. The name
                // goes into the markup as given, so any tags in it are parsed as well.
                titleText.setText(Html.fromHtml(getResString(R.string.register_result_tip_label1) //
                        + "<font color='#ef8447'>" + getResString(R.string.register_result_tip_label2) + "</font>" //
                        + getResString(R.string.register_result_tip_label3) //
                        + "<font color='#ef8447'>" + name + "</font>" //
                        + getResString(R.string.register_result_tip_label4) //
                        + money + getResString(R.string.register_result_tip_label5)));
            } else {
                titleText.setText(getResString(R.string.register_result_tip_label));
            }
        }
    }
}
