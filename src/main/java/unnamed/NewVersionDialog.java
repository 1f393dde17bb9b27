/*
 * Shows the new version prompt and tracks the download it starts. The caller supplies the actions,
 * and then reports how the download goes through setDownloadId, updateProgress and downloadFailed.
 * downloadId gates the update button: while it is -1, a tap disables the button, shows the
 * progress bar at 0 and runs onUpdateAction. When the "FroceUpdate" argument is true, the cancel
 * button is hidden and the dialog cannot be cancelled.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * 新版本提示：版本号、更新说明，"立即更新"开始下载并显示进度；强制更新（"FroceUpdate"）时
 * 没有"以后再说"，也不能取消。
 */
public class NewVersionDialog extends BaseDialogFragment {
    public DialogInterface.OnDismissListener onDismissListener;
    public Runnable onUpdateAction;
    public Runnable onCancelAction;
    /** 下载开始后为 ApiManager.download 返回的 id，之前为 -1。 */
    public long downloadId = -1;
    public ProgressBar progressBar;
    public TextView updateButton;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setOnUpdateAction(Runnable action) {
        onUpdateAction = action;
    }

    public void setOnCancelAction(Runnable action) {
        onCancelAction = action;
    }

    public void setDownloadId(long id) {
        downloadId = id;
    }

    /**
     * With no arguments, or no such key, the update is not forced.
     */
    public final boolean isForceUpdate() {
        return getArguments() != null && getArguments().getBoolean("FroceUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate, before the dialog shows, so a forced update blocks Back and
        // outside taps from the start.
        setCancelable(!isForceUpdate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_new_version, container, false);
        // When there are no arguments, the version name and description read as empty text.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.version_name)).setText(getResString(R.string.new_version_title, args.getString("VersionName", "")));
        ((TextView) view.findViewById(R.id.version_desc)).setText(args.getCharSequence("VersionDesc", ""));
        progressBar = view.findViewById(R.id.progress_bar);
        updateButton = view.findViewById(R.id.update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while a download id is recorded or when no action is set.
                // Disabling the button also stops repeat taps until downloadFailed enables it
                // again.
                if (downloadId < 0 && onUpdateAction != null) {
                    updateButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    updateProgress(0);
                    onUpdateAction.run();
                }
            }
        });
        View cancel = view.findViewById(R.id.cancel);
        cancel.setVisibility(isForceUpdate() ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the cancel action runs. dismissAllowingStateLoss
                // does not throw after the state has been saved.
                dismissAllowingStateLoss();
                if (onCancelAction != null) {
                    onCancelAction.run();
                }
            }
        });
        return view;
    }

    /** 下载进度，百分比。 */
    public void updateProgress(long progress) {
        // Before the view exists there is nothing to update, so the call is dropped.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress((int) progress);
        // The progress is cast to int. For example, 42 shows new_version_progress with 42, and 100
        // or more shows new_version_done.
        updateButton.setText(progress >= 100 ? getResString(R.string.new_version_done)
                : getResString(R.string.new_version_progress, (int) progress));
    }

    /** 下载失败：可再点"立即更新"重新下载。 */
    public void downloadFailed() {
        // The id is reset even when there is no view, so the next tap starts a new download.
        downloadId = -1;
        if (updateButton == null) {
            return;
        }
        updateButton.setEnabled(true);
        updateButton.setText(R.string.new_version_update);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the base class handles the dismissal, whether it came from
        // the cancel button or any other way.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
