/*
 * Reuses the whole application form and, after the parent's setup, only decides whether the
 * toolbar back button shows.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.View;

/**
 * 注册第三步：填写医生信息。信息与医生申请相同（姓名、医院、科室、职称、手机验证码），
 * 由 applyDoctor 提交，所以就是申请页；"HideToolbarNavigationIcon" 时不显示返回键。
 */
public class SetDoctorInfoFragment extends ApplyDoctorFragment {

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);
        Bundle args = getArguments();
        // No arguments, or the flag missing or false, keeps the back button.
        setToolbarBackEnabled(args == null || !args.getBoolean("HideToolbarNavigationIcon", false));
    }
}
