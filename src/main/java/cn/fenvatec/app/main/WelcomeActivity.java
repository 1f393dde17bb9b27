/*
 * Shows the welcome screen, then either asks for privacy consent or starts SDK setup and moves on
 * to the next page. If consent is still needed, a privacy dialog is shown first. Pressing Agree
 * stores the consent and calls launchNextPage. Pressing Disagree opens a second dialog that either
 * kills the app or closes itself. launchNextPage runs initSdks and then, after one second, opens
 * the login page or the main page based on the stored login state. A static leaving flag is set by
 * the Home key (through a registered broadcast receiver) or the Back key, and is cleared in
 * onResume.
 */
package cn.fenvatec.app.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.wxapi.WXEntryActivity;
import cn.fenvatec.common.R;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.im.IM;

import unnamed.AgreementUrls;
import unnamed.AnalyticsManager;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.PageNavigator;
import unnamed.ThirdPartySdkInit;

public class WelcomeActivity extends BaseActivity<BaseFragmentPresenter>
{
    /**
     * Process-wide flag, written only through the static setters. The receiver, onKeyDown and
     * onResume all update it.
     */
    public static boolean leaving = false;

    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread. onDestroy empties
     * its queue.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public HomeKeyReceiver homeKeyReceiver;
    /**
     * Static nested class, so it holds no reference to the activity. It only updates the static
     * flag.
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // The close-system-dialogs broadcast can carry other reasons. Only "homekey" sets
                // the flag, and any other reason leaves it unchanged.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    //按了Home键操作
                    setLeaving(true);
                }
            }
        }
    }

    /**
     * Back never closes this screen. onKeyDown still marks leaving before this is reached.
     */
    @Override
    public void onBackPressed()
    {
        // 欢迎页不响应返回键
    }

    @Override
    public void fullWindow()
    {
        // Lets content draw under the system bars while the status bar stays visible with a
        // transparent color.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Clears the fullscreen bit so the status bar is not hidden, even though the layout
        // extends beneath it.
        attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) window.setStatusBarColor(Color.TRANSPARENT);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) supportActionBar.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarType(ToolbarType.HIDE);
        setContentView(cn.yl.beijing.xijingid.R.layout.activity_welcome);

        // When consent is needed, SDK setup and navigation wait for the Agree button, which calls
        // launchNextPage.
        if (SP.getInstance2().shouldShowPrivacy()){
            showPrivacyDialog();
        }else {
            // 延迟1秒后启动下一页
            launchNextPage();
        }
        // 注册home键监听
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new HomeKeyReceiver();
        // Registered on both branches. onDestroy unregisters it when it is non-null.
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    /**
     * The force flag goes only to ThirdPartySdkInit. launchNextPage passes false. The remaining
     * SDKs (WeChat entry, IM with build type and keys, analytics) start in this order on every
     * call.
     */
    public final void initSdks(boolean force)
    {
        ThirdPartySdkInit.getInstance().init(getApplication(), force);
        WXEntryActivity.init(BaseApplication.getInstance());
        IM.getInstance().init(BaseApplication.getInstance(), AppUtils.getBuildType(),
                "YOUR_IM_APP_KEY", "YOUR_IM_APP_KEY", "YOUR_PUSH_APP_ID",
                "YOUR_PUSH_APP_KEY", "YOUR_PUSH_KEY", "YOUR_PUSH_SECRET",
                AppCBSApi.class);
        AnalyticsManager.getInstance().init(BaseApplication.getInstance(), "YOUR_ANALYTICS_APP_ID", false);
    }

    public final void launchNextPage() {
        initSdks(false);
        // The login check runs when the runnable fires, not when it is posted. A login made during
        // the 1000 ms delay therefore routes to the main page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SP.getInstance2().isLogin()) PageNavigator.openLoginPage(WelcomeActivity.this);
                else PageNavigator.openMainPage(WelcomeActivity.this);
            }
        }, 1000);
    }

    @Override
    public void onDestroy()
    {
        // Drops the pending navigation so no page is opened from an activity that is already
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (homeKeyReceiver != null) unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume(Bundle savedInstanceState)
    {
        super.onResume(savedInstanceState);
        // Each return to the foreground clears the flag set by Home or Back.
        setLeaving(false);
    }

    @Override
    public void onPause(Bundle savedInstanceState)
    {
        super.onPause(savedInstanceState);
    }

    @Override
    public int giveStatusBarColor()
    {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks leaving before super runs, even though onBackPressed then does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setLeaving(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void markLeaving() { leaving = true; }
    /**
     * Returns the value just assigned, so setLeaving(true) yields true.
     */
    public static boolean setLeaving(boolean leaving) { return WelcomeActivity.leaving = leaving; }
    /**
     * The privacy dialog is not dismissed here, so the disagree dialog opens on top of it.
     */
    public static void onDisagreeClicked(WelcomeActivity activity) { activity.showDisagreeDialog(); }
    public static void onAgreeClicked(WelcomeActivity activity) { activity.launchNextPage(); }

    public final void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.ShareDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.popup_privacy_layout, null);
        dialog.setContentView(layout);
        // Outside taps and Back are both ignored, so the dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvPrivacy = layout.findViewById(R.id.tv_privacy);
        String text = getResources().getString(R.string.app_agrementproto);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        ClickableSpan clickableSpanMember = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SimpleWebFragment.open(WelcomeActivity.this, AgreementUrls.AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link styling is not applied. Only the color
                // is set.
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        // Offsets 11 to 28 index into the string resource, making chars 11 through 27 clickable.
        // If the text changes, these must change too, and setSpan throws if the text is shorter
        // than 28 chars.
        builder.setSpan(clickableSpanMember, 11, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(builder);

        layout.findViewById(R.id.onBtnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisagreeClicked(WelcomeActivity.this);
            }
        });

        layout.findViewById(R.id.onBtnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before navigation so the next launch skips this dialog.
                SP.getInstance2().setPrivacyAgreed();
                dialog.dismiss();
                onAgreeClicked(WelcomeActivity.this);
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both dimensions match the parent, so the dialog covers the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    public final void showDisagreeDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.ShareDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.popup_disagree_privacy_layout, null);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        layout.findViewById(R.id.tv_btn_kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissed first, then the app is killed.
                YLApplication.killApp();
            }
        });

        layout.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog, which leaves the privacy dialog below it still waiting
                // for a choice.
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width but only as tall as its content.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

}
