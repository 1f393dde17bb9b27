/*
 * Handles the result of the checkVideoRecord request that a record row sends, and holds that row
 * and its record. Each callback reads the host fragment again from the row's soft reference, then
 * shows or closes its loading dialog. On success it passes the result to SP's
 * applyBeautifySettings and applyVideoNsLevel. It then either shows a tip dialog whose OK action
 * runs TimeTipRunnable, or opens the helper screen through the row straight away. Failures show a
 * server message, a short video error or a network toast, and code 45001 can end on MainActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordListResult;

public class CheckCallback implements ResponseCallback<VideoRecordCheckResult> {
    /**
     * Both fields are public so that TimeTipRunnable can reach the row and its record after the
     * tip dialog is confirmed.
     */
    public final RecordListAdapter.RecordItemHolder holder;
    public final VideoRecordListResult.VideoRecord data;

    public CheckCallback(RecordListAdapter.RecordItemHolder holder, VideoRecordListResult.VideoRecord data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onWaiting(ApiCall<VideoRecordCheckResult> apiCall) {
        // A queued call is treated like a started one, so the loading dialog also appears while
        // the call waits.
        onRequest(apiCall);
    }

    @Override
    public void onRequest(ApiCall<VideoRecordCheckResult> apiCall) {
        // The host is read again on every callback because the fragment may have been released
        // while the call was in flight. Each UI step is skipped when it is null.
        final HostFragment host = holder.hostRef == null ? null : holder.hostRef.get();
        if (host != null) {
            host.showSimpleLoadDialog();
        }
    }

    @Override
    public void onResponse(ApiCall<VideoRecordCheckResult> apiCall, VideoRecordCheckResult result) {
        final HostFragment host = holder.hostRef == null ? null : holder.hostRef.get();
        if (host != null) {
            host.closeSimpleLoadDialog();
        }

        if (result != null) {
            // SP gets the result's settings before any UI runs. A non-empty tip message moves the
            // opening of the helper into the dialog's OK action. Without a host that dialog is not
            // shown, so the helper does not open either.
            if (result.isSuccess()) {
                //success
                SP.getInstance2().applyBeautifySettings(result);
                SP.getInstance2().applyVideoNsLevel(result);
                if (!TextUtils.isEmpty(result.getTipMsg())) {
                    final ShortTimeTipDialog dialog = new ShortTimeTipDialog();
                    final Bundle args = new Bundle();
                    args.putString("Message", result.getTipMsg());
                    dialog.setArguments(args);
                    dialog.setOnOkAction(new TimeTipRunnable(this, result));
                    if (host != null) {
                        dialog.show(host.getChildFragmentManager(), "WSVideoRecordShortTimeTipDialog");
                    }
                } else {
                    holder.openHelper(data.getId(), data.getTitle(), data.getAnswerId());
                }
            } else {
                // Code 45001 is left to the block after this one. Code 46000 with a non-empty
                // message shows the short video error with an action that does nothing. Any other
                // failure code shows the server message in a confirm dialog.
                if (host != null && result.getCode() != 45001) {
                    if (result.getCode() == 46000) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            final SP preferences = SP.getInstance2();
                            preferences.showShortVideoError(holder.hostRef == null ? null : holder.hostRef.get(), msg, new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    } else {
                        host.showConfirmDialog(result.getMsg(), host.getResString(R.string.video_record_str_17), null, null);
                    }
                }
            }
        } else {
            if (host != null) {
                host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }
        }

        // This runs after the branches above, so the loading dialog is already closed. With a
        // non-empty message, the error's action starts MainActivity when the fragment still has an
        // activity, and then finishes the host.
        if (host != null && result != null && result.getCode() == 45001) {
            final String msg = result.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                final SP preferences = SP.getInstance2();
                preferences.showShortVideoError(host, msg, new Runnable() {
                    @Override
                    public void run() {
                        if (host.getActivity() != null) {
                            final Intent intent = new Intent(host.getActivity(), MainActivity.class);
                            host.startActivity(intent);
                        }
                        host.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(ApiCall<VideoRecordCheckResult> apiCall, Throwable throwable) {
        final HostFragment host = holder.hostRef == null ? null : holder.hostRef.get();
        if (host != null) {
            host.closeSimpleLoadDialog();
            host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
        }
    }

    @Override
    public void onNoNetwork(ApiCall<VideoRecordCheckResult> apiCall) {
        final HostFragment host = holder.hostRef == null ? null : holder.hostRef.get();
        if (host != null) {
            host.closeSimpleLoadDialog();
            host.showToast(host.getResString(R.string.dialog_text_m2));
        }
    }
}
