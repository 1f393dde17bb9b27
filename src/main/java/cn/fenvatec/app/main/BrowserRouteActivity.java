package cn.fenvatec.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;

/**
 * 浏览器路由
 */
public final class BrowserRouteActivity extends BaseActivity<BaseFragmentPresenter> {

    /**
     * Sends the tracking event for handled push routes; the welcome and default paths do not call
     * it.
     */
    public final void reportAnalysisEvent() {
        trackEvent("610002");
    }

    public final void finishWithoutAnimation() {
        finish();
        // Called after finish, a 0,0 transition removes the exit animation, so the trampoline
        // never shows.
        overridePendingTransition(0, 0);
    }

    public final void routeIntent(Intent intent) {
        if (intent == null) {
            finishWithoutAnimation();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            finishWithoutAnimation();
            return;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            finishWithoutAnimation();
            return;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            finishWithoutAnimation();
            return;
        }

        // The path may be null. Each comparison below calls equals on the literal, so a null path
        // simply matches nothing.
        String path = uri.getPath();
        Bundle bundle = intent.getExtras();

        // 1 loading app
        if ("yl".equals(scheme) && "tapp".equals(host) && "/welcome".equals(path)) {
            Intent launchIntent = new Intent(this, WelcomeActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }

        // 2 loading app
        if ("yl".equals(scheme) && "tapp".equals(host) && "/push/default".equals(path)) {
            Intent launchIntent = new Intent(this, WelcomeActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }

        // 3 IM push
        if ("yl".equals(scheme) && "tapp".equals(host) && "/push/im".equals(path)) {
            // Without a targetId the IM push just opens the welcome screen. With one, the target
            // and the "IM" type go to MainActivity when logged in, or to LoginActivity otherwise.
            String pushTargetId = uri.getQueryParameter("targetId");
            if (TextUtils.isEmpty(pushTargetId)) {
                // no target: go to welcome
                Intent launchIntent = new Intent(this, WelcomeActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else if (SP.getInstance2().isLogin()) {
                // logged in: go to main
                Intent launchIntent = new Intent(this, MainActivity.class);
                launchIntent.putExtra("PushType", "IM");
                launchIntent.putExtra("PushTargetId", pushTargetId);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                // or go to login.
                Intent launchIntent = new Intent(this, LoginActivity.class);
                launchIntent.putExtra("PushType", "IM");
                launchIntent.putExtra("PushTargetId", pushTargetId);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
            reportAnalysisEvent();
            AppUtils.log("BrowserRouteActivity", "Push TargetId: " + pushTargetId);
        }

        // 4 SYS push
        if ("yl".equals(scheme) && "tapp".equals(host) && "/push/sys".equals(path)) {
            String pushTargetId = uri.getQueryParameter("targetId");
            String pushData = uri.getQueryParameter("pushData");
            // When the URI has no targetId, the "options" extra is parsed as JSON and
            // rc.fromUserId is used instead. Bad JSON is swallowed, leaving the target empty so
            // the user lands on the welcome screen.
            if (TextUtils.isEmpty(pushTargetId) && bundle != null) {
                try {
                    String options = bundle.getString("options", "{}");
                    JSONObject optionObject = new JSONObject(options);
                    JSONObject rcObject = optionObject.optJSONObject("rc");
                    if (rcObject != null) {
                        String targetId = rcObject.optString("fromUserId", "");
                        if (!TextUtils.isEmpty(targetId)) {
                            pushTargetId = targetId;
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            if (TextUtils.isEmpty(pushTargetId)) {
                // no target: go to welcome
                Intent launchIntent = new Intent(this, WelcomeActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else if (SP.getInstance2().isLogin()) {
                // logged in: go to main
                Intent launchIntent = new Intent(this, MainActivity.class);
                launchIntent.putExtra("PushType", "SYS");
                launchIntent.putExtra("PushTargetId", pushTargetId);
                // PushData is added only when non-empty, so receivers see no PushData key for an
                // empty value.
                if (!TextUtils.isEmpty(pushData)) {
                    launchIntent.putExtra("PushData", pushData);
                }
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                // or go to login.
                Intent launchIntent = new Intent(this, LoginActivity.class);
                launchIntent.putExtra("PushType", "SYS");
                launchIntent.putExtra("PushTargetId", pushTargetId);
                if (!TextUtils.isEmpty(pushData)) {
                    launchIntent.putExtra("PushData", pushData);
                }
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
            reportAnalysisEvent();
            AppUtils.log("BrowserRouteActivity", "Push TargetId: " + pushTargetId);
        }

        // Reached on every non-null route, whether or not a path matched, so this activity never
        // stays open.
        finishWithoutAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(Color.TRANSPARENT);

        // hide all
        View root = getRootContainer();
        if (root != null) {
            // The root is hidden so nothing is drawn during the brief time before routing finishes
            // the activity.
            root.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        routeIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        routeIntent(intent);
    }

}
