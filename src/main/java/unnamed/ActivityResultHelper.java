package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseActivity;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client of an X5 web page. A file input opens the system picker; the pick comes back
 * through onActivityResult, which the page forwards. Full-screen video is laid over the activity
 * until it ends or Back closes it. onPageLoadFinished runs when the page has fully loaded.
 */
public class ActivityResultHelper extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 0x5701;

    public final BaseActivity<?> activity;
    /** The page that starts the picker, so that the result comes back to it; else the activity does. */
    public Fragment page;
    public ValueCallback<Uri[]> fileCallback;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public ActivityResultHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /** Runs once a page has loaded completely (progress 100). */
    public void onPageLoadFinished(WebView view, BaseActivity activity, String url) {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        if (progress >= 100) onPageLoadFinished(view, activity, view.getUrl());
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (fileCallback != null) fileCallback.onReceiveValue(null);
        fileCallback = callback;
        try {
            Intent intent = params.createIntent();
            if (page != null) {
                page.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else {
                activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            fileCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) return;
        fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? FileChooserParams.parseResult(resultCode, data) : null);
        fileCallback = null;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    /** Closes the full-screen view; false when none was shown. */
    public boolean hideCustomView() {
        if (customView == null) return false;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        return true;
    }
}
