/*
 * Runs as a hidden host whose only job is to show an app-update dialog. The version name,
 * description, download URL and force flag are read from intent extras, both on create and on each
 * new intent. Each read is followed by showUpdateDialog, which dismisses any current dialog and
 * shows a fresh one built from those values. The dialog's update action starts an APK download
 * whose progress and failure are fed back into the dialog, and its cancel action finishes the
 * activity. The static dismiss callback, set by the caller before starting this activity, runs
 * whenever the dialog is dismissed.
 */
package cn.fenvatec.app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.BaseActivity;

import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.DownloadProgressListener;
import unnamed.NewVersionDialog;

public final class NewVersionUpdateActivity extends BaseActivity<BaseFragmentPresenter> {

    /**
     * Static, so it is shared across instances. It is read when the dialog is dismissed, so the
     * value set last is the one that runs. Null means nothing runs.
     */
    public static Runnable sDismissCallback;

    public String versionName;

    public CharSequence versionDesc;

    public String downloadUrl;

    /**
     * Read from the "FroceUpdate" extra, defaulting to false, and passed on to the dialog under
     * the same key.
     */
    public boolean forceUpdate;

    public NewVersionDialog updateDialog;

    public static Runnable getDismissCallback() {
        return sDismissCallback;
    }

    public static void setDismissCallback(Runnable dismissCallback) {
        sDismissCallback = dismissCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.TRANSPARENT);
        // The activity's own content is hidden so only the dialog is visible.
        View rootContainer = getRootContainer();
        if (rootContainer != null) {
            rootContainer.setVisibility(View.GONE);
        }

        // 1 Intent data
        Intent intent = getIntent();
        versionName = intent.getStringExtra("VersionName");
        versionDesc = intent.getCharSequenceExtra("VersionDesc");
        downloadUrl = intent.getStringExtra("Url");
        forceUpdate = intent.getBooleanExtra("FroceUpdate", false);

        // 2 show dialog; a dialog restored after recreation is replaced by a fresh one
        updateDialog = (NewVersionDialog) getSupportFragmentManager().findFragmentByTag("NewVersionDialog");
        showUpdateDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 1 Intent data
        versionName = intent.getStringExtra("VersionName");
        versionDesc = intent.getCharSequenceExtra("VersionDesc");
        downloadUrl = intent.getStringExtra("Url");
        forceUpdate = intent.getBooleanExtra("FroceUpdate", false);

        // 2 show dialog
        showUpdateDialog();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit transition so the invisible activity closes without animation.
        overridePendingTransition(0, 0);
    }

    public final void showUpdateDialog() {
        // Dismisses any dialog already showing, including one restored after recreation, so only
        // one update dialog is ever added under the tag.
        if (updateDialog != null) {
            updateDialog.dismissAllowingStateLoss();
            updateDialog = null;
        }
        Bundle arguments = new Bundle();
        arguments.putString("VersionName", versionName);
        arguments.putCharSequence("VersionDesc", versionDesc);
        arguments.putString("Url", downloadUrl);
        arguments.putBoolean("FroceUpdate", forceUpdate);
        updateDialog = new NewVersionDialog();
        updateDialog.setArguments(arguments);

        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback is looked up at dismiss time rather than captured here.
                if (getDismissCallback() != null) {
                    getDismissCallback().run();
                }
            }
        });

        // The saved file name joins version name and channel: "2.3.0" and "c1" give
        // "fenvatec_2.3.0_c1.apk".
        updateDialog.setOnUpdateAction(new Runnable() {
            @Override
            public void run() {
                // start download
                long id = ApiManager.getInstance().download("fenvatec_"
                                + versionName
                                + "_"
                                + SP.getInstance2().getChannelName(NewVersionUpdateActivity.this)
                                + ".apk",
                        downloadUrl,
                        new DownloadProgressListener() {
                            @Override
                            public void onProgress(long downloadProgress) {
                                // Progress and failure are reported to the dialog held at the time
                                // the callback fires.
                                updateDialog.updateProgress(downloadProgress);
                            }

                            @Override
                            public void onDownloadFail(Exception e) {
                                updateDialog.downloadFailed();
                            }
                        });
                // The download id is handed to the dialog, and the event is tracked only after the
                // download has been requested.
                updateDialog.setDownloadId(id);
                trackEvent("500001");
            }
        });
        updateDialog.setOnCancelAction(new Runnable() {
            @Override
            public void run() {
                // Cancelling finishes the activity, which then closes without a transition.
                finish();
                trackEvent("500002");
            }
        });
        updateDialog.show(getSupportFragmentManager(), "NewVersionDialog");
    }
}
