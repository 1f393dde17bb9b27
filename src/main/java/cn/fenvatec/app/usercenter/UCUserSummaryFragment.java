/*
 * The introduction version of UCUserSSFragment. It accepts 20 to 10000 characters, submits under
 * the field key "intro", and sets its toolbar title after the base setup. The personal card's
 * summary row opens it.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.yl.beijing.xijingid.R;

/**
 * 设置简介
 */
public class UCUserSummaryFragment extends UCUserSSFragment {

    public UCUserSummaryFragment() {
        // Empty
    }

    @Override
    public int getMaxLength() {
        return 10000;
    }

    @Override
    public int getMinLength() {
        return 20;
    }

    @Override
    public String getFieldKey() {
        return "intro";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.user_summary_title);

    }

}
