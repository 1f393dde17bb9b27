/*
 * The speciality version of UCUserSSFragment. It accepts 10 to 2000 characters, submits under the
 * field key "adept", and sets its toolbar title after the base setup. The personal card's
 * speciality row opens it.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.yl.beijing.xijingid.R;

/**
 * 设置擅长
 */
public class UCUserSpecialityFragment extends UCUserSSFragment {

    public UCUserSpecialityFragment() {
        // Empty
    }

    @Override
    public int getMaxLength() {
        return 2000;
    }

    @Override
    public int getMinLength() {
        return 10;
    }

    @Override
    public String getFieldKey() {
        return "adept";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.user_speciality_title);

    }

}
