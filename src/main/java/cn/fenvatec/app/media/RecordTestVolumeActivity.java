package cn.fenvatec.app.media;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvatec.common.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;

/**
 * Screen with a transparent toolbar, root view and status bar, dark status-bar icons,
 * swipe-to-finish disabled, and no open or close animation.
 */
public class RecordTestVolumeActivity extends BaseActivity<BaseFragmentPresenter> {

    /**
     * 是否允许侧滑Finish
     */
    @Override
    public boolean checkSldeable() {
        // false turns swipe-to-finish off for this screen.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // 移除Toolbar背景
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));
            // The root id comes from the common module, so a layout without it simply skips this
            // step.
            View root = findViewById(R.id.root);
            if (root != null) root.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            // 去掉透明状态栏和透明导航栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 黑色字体
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = window.getDecorView().getSystemUiVisibility();
                // OR keeps the existing bits. The light status bar flag (API 23+) draws dark
                // icons, and the layout still extends under the status bar.
                vis = vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 去掉系统Activity打开关闭默认动画
        overridePendingTransition(0, 0);
    }
}
