/*
 * Shows the privacy policy as a full-screen, transparent popup activity with the back key
 * disabled, so the user has to press one of its two buttons. Cancel finishes the activity and
 * calls YLApplication.killApp; OK asks SP to dismiss the policy popup and then finishes. The
 * policy text comes from a UCPopPolicyFragment placed in the web container.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;

/**
 * 用户中心-隐私政策弹窗Activity
 */
public class UCPopPolicyActivity extends BaseActivity<BaseFragmentPresenter> {
    @Override
    public boolean checkSldeable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // theme
        Window window = getWindow();
        // Transparency for the toolbar, root and status bar is applied only when a window exists;
        // on API 21+ the status bar gets 0x80000000, which is black at half alpha.
        if (window != null) {
            // toolbar background
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));
            // root background
            View rootView = findViewById(R.id.root);
            if (rootView != null) {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
            // status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android21+，半透明黑色
                window.setStatusBarColor(0x80000000);
            }
            // Clearing the light-status-bar flag on API 23+ keeps the status bar icons light
            // against the dark translucent bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android23+
                int flags = window.getDecorView().getSystemUiVisibility();
                flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            }
        }

        setContentView(cn.yl.beijing.xijingid.R.layout.activity_pop_policy);

        // The toolbar is hidden after the content is set, since the layout supplies its own
        // buttons.
        setToolbarType(ToolbarType.HIDE);

        // 撤销按钮
        View cancelAction = findViewById(io.rong.imkit.R.id.cancel_action);
        // Both buttons are optional in the layout; a missing one simply gets no listener.
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 直接退出
                    finish();
                    YLApplication.killApp();
                }
            });
        }

        // 确定按钮
        View okAction = findViewById(cn.yl.beijing.xijingid.R.id.ok_action);
        if (okAction != null) {
            okAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取消弹窗
                    SP.getInstance2().dismissPopPolicy();
                    // The dismissal goes to SP before the activity finishes.
                    finish();
                }
            });
        }

        // Agreement Fragment
        UCPopPolicyFragment agreementFragment = new UCPopPolicyFragment();
        // The fragment replaces whatever is in web_container and is tagged "PopPolicyFragment".
        getSupportFragmentManager().beginTransaction().replace(R.id.web_container, agreementFragment, "PopPolicyFragment").commit();
    }

    /**
     * Left empty so the back key cannot close the popup without a choice.
     */
    @Override
    public void onBackPressed() {
        // 不处理
    }

    @Override
    public int giveWindowColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the exit transition on every finish, including the one from
        // each button.
        overridePendingTransition(0, 0);
    }
}
