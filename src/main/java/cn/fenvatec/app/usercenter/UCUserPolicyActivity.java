/*
 * A full-screen, transparent host for the terms and privacy web page, whose URL arrives in the
 * intent extra "UserPolicyActivity.url". onCreate clears the window and toolbar backgrounds,
 * darkens the status bar, inflates the layout and wires the close button. It then places a
 * UCUserPolicyFragment that receives the URL under "BaseWebFragment.LoadUrl". The back key is
 * ignored, so the close button is the only exit, and finish drops the exit animation.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import cn.fenvatec.common.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;

/**
 * 用户协议和隐私政策
 */
public class UCUserPolicyActivity extends BaseActivity<BaseFragmentPresenter> {

    @Override
    public boolean checkSldeable() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键，只能通过关闭按钮退出
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        if (win != null) {
            // The toolbar and root are made transparent so the window color from giveWindowColor
            // shows through.
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));
            View root = findViewById(R.id.root);
            if (root != null) {
                root.setBackgroundColor(Color.TRANSPARENT);
            }
            // Integer.MIN_VALUE has alpha 128 out of 255 and zero RGB, which gives the
            // half-transparent black bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 半透明黑色状态栏
                win.setStatusBarColor(Integer.MIN_VALUE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flag = win.getDecorView().getSystemUiVisibility();
                // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status bar icons light
                // against the dark bar.
                flag = flag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                win.getDecorView().setSystemUiVisibility(flag);
            }
        }
        setContentView(cn.yl.beijing.xijingid.R.layout.activity_user_policy);
        setToolbarType(ToolbarType.HIDE);

        View v = findViewById(cn.yl.beijing.xijingid.R.id.close);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Closes after an 80 ms delay by calling BaseActivity's onBackPressed
                    // directly, because this class's own override does nothing.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UCUserPolicyActivity.super.onBackPressed();
                        }
                    }, 80);
                }
            });
        }

        Bundle bundle = new Bundle();
        bundle.putString(
                "BaseWebFragment.LoadUrl",
                getIntent().getStringExtra("UserPolicyActivity.url"));
        // replace swaps out any fragment already in web_container, so recreating the activity does
        // not stack a second copy.
        Fragment fragment = new UCUserPolicyFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_container, fragment, "UserPolicyFragment")
                .commit();
    }

    @Override
    public int giveWindowColor() {
        return Color.TRANSPARENT;
    }

}
