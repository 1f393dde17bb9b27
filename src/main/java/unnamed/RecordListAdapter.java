/*
 * Backs a RecyclerView of video records whose rows all take one layout, chosen by the list type
 * and sub type given to setData. Each holder keeps a soft reference to the host fragment and sends
 * its actions (select, unselect, pass, check, extend time) through host.request, showing loading
 * dialogs, toasts and confirm dialogs from the callbacks. The adapter owns a map from record id to
 * remaining seconds. tickCountdowns lowers those values under a static lock and rebinds, while
 * wait and rerecord rows read the same map when bound. attachHost and refresh fetch a server flag
 * that becomes those rows' select mode, which decides whether a successful check opens the helper
 * screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordPassResult;
import cn.fenvatec.app.result.VideoRecordSelectResult;
import cn.fenvatec.app.workstation.WSVideoRecordHelperActivity;
import cn.fenvatec.app.workstation.WSVideoRecordHelperFragment;
import cn.fenvatec.app.workstation.WSVideoRecordItemMore2Actions;
import cn.fenvatec.app.workstation.WSVideoRecordItemMoreActions;
import cn.fenvatec.app.workstation.WSVideoRecordListFragment;
import cn.fenvatec.app.workstation.WSVideoRecordPlayerActivity;
import cn.fenvatec.app.workstation.WSVideoRecordPlayerFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.XMLReader;

public class RecordListAdapter extends RecyclerView.Adapter implements HostAttachable {

    /**
     * Starts as a soft reference to null, so the reference itself is never null. attachHost
     * replaces it, and each holder gets the host that is current when the holder is created.
     */
    public SoftReference<HostFragment> hostRef = new SoftReference<>(null);

    /**
     * listType and listSubType pick one view type for every row (see getItemViewType). Done rows
     * also store listSubType into each record as its done type.
     */
    private String listType;
    private String listSubType;
    private List<VideoRecordListResult.VideoRecord> records = new ArrayList<>();
    /**
     * setData recomputes this from SP's remaining record count. When false, the select button is
     * disabled on rows that are not already selected.
     */
    private boolean hasQuota = true;
    /**
     * Set from the helper dialog request and passed to wait and rerecord rows as their select
     * mode. Select mode decides whether a successful check opens the helper screen.
     */
    private boolean showDialog = false;


    /**
     * Base for rows that keep only a soft reference to the host fragment. Every action reads the
     * reference again and does nothing once it has been cleared.
     */
    public static abstract class BaseRecordHolder extends RecyclerView.ViewHolder {

        protected SoftReference<HostFragment> hostRef;

        public BaseRecordHolder(View itemView, HostFragment host) {
            super(itemView);
            this.hostRef = new SoftReference<>(host);
        }

        /**
         * Needs a host, a record and a network connection; without a connection only a toast
         * shows. The dialog receives the answer id and any earlier appeal content.
         */
        public void showAppealDialog(VideoRecordListResult.VideoRecord data) {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host != null && data != null) {
                final SP preferences = SP.getInstance2();
                if (!preferences.isNetworkConnected()) {
                    host.showToast(host.getResString(R.string.dialog_text_m2));
                    return;
                }
                // A record that is appealable but has withdraw status "3" only gets a toast, and
                // no dialog opens.
                if (data.appealable() && "3".equals(data.getWithdrawStatus())) {
                    host.showToast(host.getResString(R.string.tip_text_44));
                    return;
                }
                final Bundle args = new Bundle();
                args.putString("AnswerId", data.getAnswerId());
                args.putString("AppealContent", data.getAppealContent());
                final AppealDialog dialog = new AppealDialog();
                dialog.setArguments(args);
                dialog.show(host.getChildFragmentManager(), "VideoRecordAppealDialog");
            }
        }
    }

    /**
     * Shared behaviour for rows that show a countdown and can run the record check. Subclasses
     * assign titleView and descView in their constructors. Bind methods must store the record as
     * the title view's tag, because deletion and unselection read it from there.
     */
    public static abstract class RecordItemHolder extends BaseRecordHolder {
        protected Drawable deleteIcon;
        protected Map<String, Integer> countdownMap;
        protected TextView titleView;
        protected TextView descView;
        /**
         * Set from the adapter's showDialog on each bind; openHelper does nothing while it is
         * false.
         */
        protected boolean selectMode = false;

        public RecordItemHolder(View itemView, HostFragment host, Map<String, Integer> countdownMap) {
            super(itemView, host);
            // The icon gets its intrinsic bounds here because a drawable returned by an
            // Html.ImageGetter is drawn at its bounds, which would otherwise be empty.
            deleteIcon = itemView.getContext().getResources().getDrawable(R.drawable.vr_wait_item_delete);
            if (deleteIcon != null) {
                deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
            }
            // The field holds the adapter's countdown map itself, so ticks made by the adapter are
            // visible at the next bind.
            this.countdownMap = countdownMap;
        }

        public void setSelectMode(boolean select) {
            selectMode = select;
        }

        /**
         * Returns the same delete icon for every image source, so any img tag in the title markup
         * renders as that icon.
         */
        protected Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                return deleteIcon;
            }
        };

        // Makes the inline delete icon behind the title clickable
        protected Html.TagHandler tagHandler = new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if ("img".equals(tag)) {
                    // The span covers only the last character that had been appended to output
                    // when the tag was reported.
                    int pos = output.length();
                    output.setSpan(deleteSpan, pos - 1, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        };

        public void setTitleText(String title) {
            if (titleView == null) {
                return;
            }
            // LinkMovementMethod is what lets the ClickableSpan on the icon receive taps; without
            // it the icon would not react.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            // The title gets a trailing space, then a non-breaking space, the icon and another
            // non-breaking space. Html.fromHtml parses that fragment with the getter and handler
            // above.
            titleView.setText(new SpannableStringBuilder(title + " ").append(Html.fromHtml("&nbsp<img src='del' />&nbsp ", imageGetter, tagHandler)));
        }

        /**
         * Tapping the icon only asks for confirmation; the request is sent only from the dialog's
         * delete action.
         */
        protected ClickableSpan deleteSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showDeleteDialog();
            }
        };

        /**
         * Reads the record from the title view's tag. A missing tag reaches unselectRemote as
         * null, which returns early.
         */
        private void onDeleteSpanClick() {
            if (titleView != null) {
                unselectRemote((VideoRecordListResult.VideoRecord) titleView.getTag());
            }
        }

        /**
         * Opens the helper screen with id, answer id and title, but only in select mode. An empty
         * id or a released host ends it early. CheckCallback and TimeTipRunnable call this after a
         * successful check.
         */
        public void openHelper(String id, String title, String answerId) {
            if (TextUtils.isEmpty(id)) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            if (selectMode) {
                final Bundle args = new Bundle();
                args.putString("Id", id);
                args.putString("AnswerId", answerId);
                args.putString("Title", title);
                host.startFragmentInActivity(WSVideoRecordHelperFragment.class, WSVideoRecordHelperActivity.class, args);
            }
        }

        /**
         * Fills the confirm dialog with the record title when the tag holds a record. If the title
         * view is missing, the dialog gets no arguments at all. Confirming runs onDeleteSpanClick,
         * which unselects the record on the server.
         */
        public void showDeleteDialog() {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            final DeleteItemDialog dialog = new DeleteItemDialog();
            if (titleView != null) {
                final Bundle args = new Bundle();
                final Object tag = titleView.getTag();
                if (tag instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) tag;
                    args.putString("Title", data.getTitle());
                }
                dialog.setArguments(args);
            }
            dialog.setOnDeleteAction(new Runnable() {
                @Override
                public void run() {
                    onDeleteSpanClick();
                }
            });
            dialog.show(host.getChildFragmentManager(), "WSVideoRecordDeleteItemDialog");
        }

        /**
         * Sends the record id as qid to unselectVideoRecord, plus its answer id as aid only when
         * that is non-empty.
         */
        public final void unselectRemote(VideoRecordListResult.VideoRecord data) {
            if (data == null) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", data.getId());
            if (!TextUtils.isEmpty(data.getAnswerId())) {
                fields.put("aid", data.getAnswerId());
            }
            host.request(AppCBSApi.class, "unselectVideoRecord", fields, new ResponseCallback<VideoRecordSelectResult>() {
                @Override
                public void onWaiting(ApiCall<VideoRecordSelectResult> apiCall) {
                    onRequest(apiCall);
                }

                @Override
                public void onRequest(ApiCall<VideoRecordSelectResult> apiCall) {
                    // Each callback reads the host again, since it may have been released while
                    // the request was in flight.
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.showSimpleLoadDialog();
                    }
                }

                @Override
                public void onResponse(ApiCall<VideoRecordSelectResult> apiCall, VideoRecordSelectResult result) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (result != null) {
                        // A server failure closes the loading dialog and, unless the code is
                        // 45001, shows the server message in a confirm dialog. Success sends the
                        // local broadcast VideoRecordUnselectRemoteSuccess, then closes the
                        // dialog.
                        if (!result.isSuccess()) {
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                            if (host != null && result.getCode() != 45001) {
                                host.showConfirmDialog(result.getMsg(), host.getResString(R.string.video_record_str_17), null, null);
                            }
                        } else {
                            if (host != null) {
                                host.sendLocalBroadcast("VideoRecordUnselectRemoteSuccess", null);
                            }
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                        }
                    } else {
                        if (host != null) {
                            host.closeSimpleLoadDialog();
                        }
                        if (host != null) {
                            host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }

                    // Runs after the branches above, for failure and success results alike. A
                    // result with code 45001 and a non-empty message shows the short video error;
                    // its action starts MainActivity when the host still has an activity, then
                    // finishes the host. The select, unselect, pass and expand requests below
                    // repeat this block.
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
                public void onFailure(ApiCall<VideoRecordSelectResult> apiCall, Throwable throwable) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onNoNetwork(ApiCall<VideoRecordSelectResult> apiCall) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(R.string.dialog_text_m2));
                    }
                }
            });
        }

        /**
         * Uses the same qid and optional aid fields as unselectRemote, sent to checkVideoRecord.
         * CheckCallback handles the outcome and may open the helper.
         */
        public void checkRecord(VideoRecordListResult.VideoRecord data) {
            if (data == null) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", data.getId());
            if (!TextUtils.isEmpty(data.getAnswerId())) {
                fields.put("aid", data.getAnswerId());
            }

            host.request(AppCBSApi.class, "checkVideoRecord", fields, new CheckCallback(this, data));
        }

        /**
         * Returns without touching the text when the id, the desc view or the map is missing.
         */
        public void bindCountdown(String id) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            if (descView == null) {
                return;
            }
            if (countdownMap == null) {
                return;
            }
            final HostFragment host = hostRef == null ? null : hostRef.get();
            Integer seconds = null;
            // The read happens under the adapter's lock because tickCountdowns writes the same
            // map.
            synchronized (RecordListAdapter.LOCK) {
                seconds = countdownMap.get(id);
            }
            // A missing entry and any negative value both count as 0, so the row shows the expired
            // text instead of a time.
            seconds = Math.max(seconds == null ? 0 : seconds, 0);
            if (seconds <= 0) {
                descView.setText(R.string.video_record_list_str_55);
                return;
            }
            // The formatted time is wrapped in a coloured font tag, placed into the resource
            // string and parsed as HTML. Without a host the text is set empty.
            descView.setText(host == null ? "" : android.text.Html.fromHtml(host.getResString(R.string.video_record_list_str_20, "<font color='#fc983c'>" + formatCountdown(seconds) + "</font>")));
        }

        /**
         * Picks a pattern by the largest non-zero unit. Negative input is treated as zero.
         */
        public final String formatCountdown(int seconds) {
            seconds = seconds < 0 ? 0 : seconds;
            if (seconds == 0) {
                return "0秒后";
            }
            // For example, 3725 seconds gives secondsPart 5, minutes 62, minutesPart 2, hours 1,
            // hoursPart 1 and days 0, so the hours branch prints 1 hour 2 minutes.
            int secondsPart = seconds % 60;
            int minutes = seconds / 60;
            int minutesPart = minutes % 60;
            int hours = minutes / 60;
            int hoursPart = hours % 24;
            int days = hours / 24;
            String result = "";
            // Seconds appear only below one minute. 61 seconds prints 1 minute and drops the
            // second, while 90061 seconds prints 1 day 1 hour 1 minute.
            if (days > 0) {
                result = String.format(Locale.CHINESE, "%d天%d小时%d分后", days, hoursPart, minutesPart);
            } else if (hours > 0) {
                result = String.format(Locale.CHINESE, "%d小时%d分后", hoursPart, minutesPart);
            } else if (minutes > 0) {
                result = String.format(Locale.CHINESE, "%d分后", minutesPart);
            } else if (seconds > 0) {
                result = String.format(Locale.CHINESE, "%d秒后", secondsPart);
            } else {
                result = "0秒后";
            }
            return result;
        }

        /**
         * Asks expandVideoRecordTime to extend the record with this id. No loading dialog is
         * shown, failures stay silent, and only code 45001 is handled. TimeTipRunnable calls this
         * before opening the helper.
         */
        public final void expandTime(String id) {
            if (TextUtils.isEmpty(id)) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", id);
            host.request(AppCBSApi.class, "expandVideoRecordTime", fields, new ResponseCallback<VideoRecordExpandTimeResult>() {
                @Override
                public void onWaiting(ApiCall<VideoRecordExpandTimeResult> apiCall) {
                    onRequest(apiCall);
                }

                @Override
                public void onRequest(ApiCall<VideoRecordExpandTimeResult> apiCall) {

                }

                @Override
                public void onResponse(ApiCall<VideoRecordExpandTimeResult> apiCall, VideoRecordExpandTimeResult result) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();

                    // The only outcome this request reacts to; a success leaves the row unchanged.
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
                public void onFailure(ApiCall<VideoRecordExpandTimeResult> apiCall, Throwable throwable) {

                }

                @Override
                public void onNoNetwork(ApiCall<VideoRecordExpandTimeResult> apiCall) {

                }
            });
        }
    }

    /**
     * Row for the select list, with a select/unselect toggle and a pass button. Both click
     * handlers read the record from the clicked button's tag, which bindSelect sets.
     */
    public static class SelectHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so a running fly-up animation blocks select and unselect taps on every select
         * row, not just the one animating.
         */
        private static boolean animating = false;

        private SoftReference<HostFragment> hostRef;
        /**
         * Per row. It is set before each request and cleared in every final callback, so a second
         * tap on select, unselect or pass is dropped until the first request ends.
         */
        private boolean requestPending;

        public SelectHolder(View itemView, HostFragment host) {
            super(itemView);
            hostRef = new SoftReference<>(host);

            final View selectAction = itemView.findViewById(R.id.select_action);
            if (selectAction != null) {
                selectAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelectClick(view);
                    }
                });
            }

            final View passAction = itemView.findViewById(R.id.pass_action);
            if (passAction != null) {
                passAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPassClick(view);
                    }
                });
            }
        }

        private void onSelectClick(View view) {
            // Taps during the animation are ignored; otherwise the record's current selected state
            // picks unselect or select.
            if (animating) {
                return;
            }
            final Object tag = view.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) tag;
                if (data.isSelected()) {
                    unselectRecord(data);
                } else {
                    selectRecord(data);
                }
            }
        }

        private void onPassClick(View view) {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            // When SP says the tip should show, the pass waits for the tip dialog's confirm
            // action. Otherwise it is attempted at once, and passRecord returns early if the host
            // is gone.
            if (host != null && SP.getInstance2().shouldShowVideoRecordPassTip()) {
                final PassTipDialog dialog = new PassTipDialog();
                dialog.setOnConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        onPassConfirmed(view);
                    }
                });
                dialog.show(host.getChildFragmentManager(), "WSVideoRecordPassTipDialog");
                return;
            }

            final Object tag = view.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) tag;
                passRecord(data);
            }
        }

        private void onPassConfirmed(View view) {
            final Object tag = view.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) tag;
                passRecord(data);
            }
        }

        /**
         * Runs the pending, null and host checks, shows the loading dialog, then sends the record
         * id to selectVideoRecord.
         */
        public final void selectRecord(VideoRecordListResult.VideoRecord data) {
            if (requestPending) {
                return;
            }

            if (data == null) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            requestPending = true;
            host.showSimpleLoadDialog();

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", data.getId());
            host.request(AppCBSApi.class, "selectVideoRecord", fields, new ResponseCallback<VideoRecordSelectResult>() {
                @Override
                public void onWaiting(ApiCall<VideoRecordSelectResult> apiCall) {
                    onRequest(apiCall);
                }

                @Override
                public void onRequest(ApiCall<VideoRecordSelectResult> apiCall) {
                    // onWaiting also reaches this, so the pending flag and loading dialog are set
                    // again while the call is queued.
                    requestPending = true;
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.showSimpleLoadDialog();
                    }
                }

                @Override
                public void onResponse(ApiCall<VideoRecordSelectResult> apiCall, VideoRecordSelectResult result) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (result != null) {
                        if (!result.isSuccess()) {
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                            if (host != null && result.getCode() != 45001) {
                                host.showConfirmDialog(result.getMsg(), host.getResString(R.string.video_record_str_17), null, null);
                            }
                        } else {
                            // Success marks the record selected and lowers the stored remaining
                            // count by one, floored at zero: a stored 3 becomes "2", and a stored
                            // 0 stays "0". The list fragment then reloads its select tab and sets
                            // its top label from that value.
                            data.select();
                            final String left = String.valueOf(Math.max(SP.getInstance2().parseRecordDuration() - 1, 0));
                            SP.getInstance2().setRecordDuration(left);
                            if (host instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) host).reloadSelectTab();
                            }
                            if (host instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) host).setSelectTopLabelText(left);
                            }
                            if (host != null) {
                                host.sendLocalBroadcast("VideoRecordSelectSuccess", null);
                            }
                            // The snapshot animation is posted with a 300 ms delay.
                            playSelectAnimation(300L);
                            if (host != null) {
                                host.closeSimpleLoadDialog(250L);
                            }

                        }
                    } else {
                        if (host != null) {
                            host.closeSimpleLoadDialog();
                        }
                        if (host != null) {
                            host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }
                    // Cleared before the 45001 handling, so the row accepts new taps even while
                    // that error is shown.
                    requestPending = false;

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
                public void onFailure(ApiCall<VideoRecordSelectResult> apiCall, Throwable throwable) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                    requestPending = false;
                }

                @Override
                public void onNoNetwork(ApiCall<VideoRecordSelectResult> apiCall) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(R.string.dialog_text_m2));
                    }
                    requestPending = false;
                }
            });
        }

        /**
         * Mirror of selectRecord, sending only the record id to unselectVideoRecord under the same
         * pending guard.
         */
        public final void unselectRecord(VideoRecordListResult.VideoRecord data) {
            if (requestPending) {
                return;
            }

            if (data == null) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            requestPending = true;
            host.showSimpleLoadDialog();

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", data.getId());
            host.request(AppCBSApi.class, "unselectVideoRecord", fields, new ResponseCallback<VideoRecordSelectResult>() {
                @Override
                public void onWaiting(ApiCall<VideoRecordSelectResult> apiCall) {
                    onRequest(apiCall);
                }

                @Override
                public void onRequest(ApiCall<VideoRecordSelectResult> apiCall) {
                    requestPending = true;
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.showSimpleLoadDialog();
                    }
                }

                @Override
                public void onResponse(ApiCall<VideoRecordSelectResult> apiCall, VideoRecordSelectResult result) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (result != null) {
                        if (!result.isSuccess()) {
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                            if (host != null && result.getCode() != 45001) {
                                host.showConfirmDialog(result.getMsg(), host.getResString(R.string.video_record_str_17), null, null);
                            }
                        } else {
                            // Success raises the stored count by one with no upper bound (2
                            // becomes "3") and broadcasts VideoRecordUnselectLocalSuccess. No
                            // animation plays on unselect.
                            data.unselect();
                            final String left = String.valueOf(SP.getInstance2().parseRecordDuration() + 1);
                            SP.getInstance2().setRecordDuration(left);
                            if (host instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) host).reloadSelectTab();
                            }
                            if (host instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) host).setSelectTopLabelText(left);
                            }
                            if (host != null) {
                                host.sendLocalBroadcast("VideoRecordUnselectLocalSuccess", null);
                            }
                            if (host != null) {
                                host.closeSimpleLoadDialog(250L);
                            }
                        }
                    } else {
                        if (host != null) {
                            host.closeSimpleLoadDialog();
                        }
                        if (host != null) {
                            host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }
                    requestPending = false;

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
                public void onFailure(ApiCall<VideoRecordSelectResult> apiCall, Throwable throwable) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                    requestPending = false;
                }

                @Override
                public void onNoNetwork(ApiCall<VideoRecordSelectResult> apiCall) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(R.string.dialog_text_m2));
                    }
                    requestPending = false;
                }
            });
        }

        // Flies a snapshot of the item towards the top of the list
        public void playSelectAnimation(long delay) {
            // Destroying the cache before enabling it makes the snapshot show the row as it looks
            // now, not an earlier cached drawing.
            itemView.destroyDrawingCache();
            itemView.setDrawingCacheEnabled(true);
            final Bitmap bitmap = itemView.getDrawingCache(true);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // The previous snapshot is kept in temp and recycled only after this animation ends.
            // The new one is an immutable ARGB_8888 copy stored on the list fragment's static
            // field.
            final Bitmap temp = WSVideoRecordListFragment.cachedBitmap;
            WSVideoRecordListFragment.cachedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (WSVideoRecordListFragment.cachedBitmap == null || WSVideoRecordListFragment.cachedBitmap.isRecycled()) {
                return;
            }

            final int[] location = new int[2];
            itemView.getLocationInWindow(location);

            final HostFragment host = hostRef == null ? null : hostRef.get();
            // Both overlay views come from the host, so a released host ends the method here. Past
            // this check, host is known to be non-null.
            final View root = host == null ? null : host.findView(R.id.anim_container_root);
            final RelativeLayout container = host == null ? null : (RelativeLayout) host.findView(R.id.anim_container);
            if (root == null || container == null) {
                return;
            }

            // Clearing the container removes any earlier snapshot image, so only this one is
            // shown.
            animating = true;
            container.removeAllViews();

            final ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(WSVideoRecordListFragment.cachedBitmap);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WSVideoRecordListFragment.cachedBitmap.getWidth(), WSVideoRecordListFragment.cachedBitmap.getHeight());
            // Places the image over the row: its window y minus the status bar height and the
            // host's conversion of 44dp. For example, y 500, status bar 60 and 132 px give a top
            // margin of 308.
            params.topMargin = location[1] - getStatusBarHeight() - host.dpToPx(44.0f);
            container.addView(image, params);

            root.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);

            final AnimationSet animSet = new AnimationSet(true);
            // The set shrinks the image to nothing around its centre while moving it up by its top
            // margin, ending at the container's top edge, over 600 ms.
            animSet.addAnimation(new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            animSet.addAnimation(new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, -params.topMargin));
            animSet.setDuration(600L);
            animSet.setInterpolator(new AccelerateDecelerateInterpolator());

            final RelativeLayout animLayout = container;
            final View animRoot = root;
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Bitmap finalTemp = temp;
                    // Hiding the overlay and recycling the old snapshot are posted to the
                    // container's queue, while animating is cleared right away in the end
                    // callback.
                    animLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            animRoot.setVisibility(View.INVISIBLE);
                            animLayout.setVisibility(View.INVISIBLE);
                            if (finalTemp != null && !finalTemp.isRecycled()) {
                                finalTemp.recycle();
                            }
                        }
                    });
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The animation starts after delay milliseconds. animating stays true from the
            // assignment above until the end callback.
            image.postDelayed(new Runnable() {
                @Override
                public void run() {
                    image.startAnimation(animSet);
                }
            }, delay);
        }

        /**
         * Looks up the platform's status_bar_height dimension by name and returns 0 when the
         * resource is not found.
         */
        public final int getStatusBarHeight() {
            final Resources resources = itemView.getResources();
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        }

        /**
         * Fills the title and follow count and stores the record as the tag of both buttons.
         * Select stays enabled when quota remains or the record is already selected, so a selected
         * record can always be unselected. Pass is hidden for selected records.
         */
        @SuppressLint("SetTextI18n")
        public void bindSelect(VideoRecordListResult.VideoRecord data, boolean hasQuota) {
            if (data == null) {
                return;
            }
            final TextView title = itemView.findViewById(R.id.select_title);
            if (title != null) {
                title.setText(data.getTitle());
            }

            final TextView desc = itemView.findViewById(R.id.select_desc);
            if (desc != null) {
                final HostFragment host = hostRef == null ? null : hostRef.get();
                desc.setText(host == null ? "" : host.getResString(R.string.video_record_list_str_18, data.getFollowNum()));
            }

            final View selectAction = itemView.findViewById(R.id.select_action);
            if (selectAction != null) {
                selectAction.setTag(data);
                selectAction.setEnabled(hasQuota || data.isSelected());
            }
            final TextView actionTip = itemView.findViewById(R.id.select_action_tip);
            if (actionTip != null) {
                actionTip.setEnabled(hasQuota || data.isSelected());
                actionTip.setSelected(data.isSelected());
                // The tip's selected state picks between two labels, one for selected records and
                // one for unselected ones.
                actionTip.setText(actionTip.isSelected() ? R.string.video_record_list_str_19_ : R.string.video_record_list_str_19);
            }

            final View passAction = itemView.findViewById(R.id.pass_action);
            if (passAction != null) {
                passAction.setTag(data);
                passAction.setVisibility(data.isSelected() ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Sends the record id to passVideoRecord under the same pending guard. On success the list
         * fragment's updateSelectRecord receives the record.
         */
        public final void passRecord(VideoRecordListResult.VideoRecord data) {
            if (requestPending) {
                return;
            }
            if (data == null) {
                return;
            }

            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }

            requestPending = true;
            host.showSimpleLoadDialog();

            final Map<String, String> fields = new HashMap<>();
            fields.put("qid", data.getId());
            host.request(AppCBSApi.class, "passVideoRecord", fields, new ResponseCallback<VideoRecordPassResult>() {
                @Override
                public void onWaiting(ApiCall<VideoRecordPassResult> apiCall) {
                    onRequest(apiCall);
                }

                @Override
                public void onRequest(ApiCall<VideoRecordPassResult> apiCall) {
                    requestPending = true;
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.showSimpleLoadDialog();
                    }
                }

                @Override
                public void onResponse(ApiCall<VideoRecordPassResult> apiCall, VideoRecordPassResult result) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (result != null) {
                        if (!result.isSuccess()) {
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                            if (host != null && result.getCode() != 45001) {
                                host.showConfirmDialog(result.getMsg(), host.getResString(R.string.video_record_str_17), null, null);
                            }
                        } else {
                            if (host instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) host).updateSelectRecord(data);
                            }
                            if (host != null) {
                                host.closeSimpleLoadDialog();
                            }
                        }
                    } else {
                        if (host != null) {
                            host.closeSimpleLoadDialog();
                        }
                        if (host != null) {
                            host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }
                    requestPending = false;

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
                public void onFailure(ApiCall<VideoRecordPassResult> apiCall, Throwable throwable) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                    requestPending = false;
                }

                @Override
                public void onNoNetwork(ApiCall<VideoRecordPassResult> apiCall) {
                    final HostFragment host = hostRef == null ? null : hostRef.get();
                    if (host != null) {
                        host.closeSimpleLoadDialog();
                        host.showToast(host.getResString(R.string.dialog_text_m2));
                    }
                    requestPending = false;
                }
            });
        }
    }

    /**
     * Used when the list type matches none of the known values; onBindViewHolder binds nothing
     * into it.
     */
    public static class DefaultHolder extends RecyclerView.ViewHolder {

        private SoftReference<HostFragment> hostRef;

        public DefaultHolder(View itemView, HostFragment host) {
            super(itemView);
            hostRef = new SoftReference<>(host);
        }
    }

    /**
     * Row for the waiting list. The title carries the inline delete icon, and the description
     * shows the countdown from the shared map.
     */
    public static class WaitHolder extends RecordItemHolder {

        public WaitHolder(View itemView, HostFragment host, Map<String, Integer> map) {
            super(itemView, host, map);

            titleView = (TextView) itemView.findViewById(R.id.wait_title);
            descView = (TextView) itemView.findViewById(R.id.wait_desc);
            final View deleteAction = itemView.findViewById(R.id.wait_action);
            if (deleteAction != null) {
                deleteAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDeleteClick(view);
                    }
                });
            }
        }

        /**
         * Reads the record from the title view's tag, not the clicked view's. It runs the check,
         * then logs event UGC_006 when a host is present.
         */
        private void onDeleteClick(View view) {
            if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                checkRecord(data);

                final HostFragment host = hostRef == null ? null : hostRef.get();
                if (host != null) {
                    host.trackEvent("UGC_006");
                }
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindWait(VideoRecordListResult.VideoRecord data, boolean showDialog) {
            if (data == null) {
                return;
            }
            // Select mode follows the adapter's showDialog. The action button shows as selected
            // when the record is not shotable.
            setSelectMode(showDialog);

            final View deleteAction = itemView.findViewById(R.id.wait_action);
            if (deleteAction != null) {
                deleteAction.setTag(data);
                deleteAction.setSelected(!data.shotable());
            }

            if (titleView != null) {
                // The tag must be set here, because the delete and unselect flow reads the record
                // from it later.
                titleView.setTag(data);
            }

            setTitleText(data.getTitle());

            bindCountdown(data.getId());
        }
    }

    /**
     * Row for finished records of any sub type other than "1" and "4". It plays the local video,
     * offers appeal and recall from a more menu, and shows flags for a submitted appeal and the
     * recall state.
     */
    public static class DoneDefaultHolder extends BaseRecordHolder {
        private TextView titleView;
        private View flagSubmitted;
        private View flagRequestRecall;
        private View flagRecallFailed;

        public DoneDefaultHolder(View itemView, HostFragment host) {
            super(itemView, host);

            titleView = (TextView) itemView.findViewById(R.id.done_title);
            flagSubmitted = itemView.findViewById(R.id.done_flag_ssed);
            flagRequestRecall = itemView.findViewById(R.id.done_flag_req_recall);
            flagRecallFailed = itemView.findViewById(R.id.done_flag_recall_fail);

            final View more = itemView.findViewById(R.id.done_more);
            if (more != null) {
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMoreClick(view);
                    }
                });
            }

            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onActionClick(view);
                    }
                });
            }
        }

        private void onMoreClick(View view) {
            showMoreActions();
        }

        /**
         * Needs a network connection, and a record that is still uploading only gets a toast.
         * Otherwise the player opens with the native video url, plus DoneType when bindDone stored
         * a non-empty one.
         */
        private void onActionClick(View view) {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }
            final SP preferences = SP.getInstance2();
            if (preferences.isNetworkConnected()) {
                if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                    if (data.isUploading()) {
                        host.showToast(host.getResString(R.string.video_record_list_str));
                        return;
                    }

                    final Bundle args = new Bundle();
                    args.putString("Title", data.getTitle());
                    args.putString("VideoUrl", data.getNativeVideoUrl());
                    if (!TextUtils.isEmpty(data.getDoneType())) {
                        args.putString("DoneType", data.getDoneType());
                    }
                    host.startFragmentInActivity(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
                }
            } else {
                host.showToast(host.getResString(R.string.dialog_text_m2));
                return;
            }
        }

        public final void onAppealClick() {
            if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                showAppealDialog(data);
            }
        }

        /**
         * Passes the answer id and the withdraw status, reason and refusal to the recall dialog.
         * Without network only a toast shows.
         */
        public final void onRecallClick() {
            if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                final HostFragment host = hostRef == null ? null : hostRef.get();
                if (host == null) {
                    return;
                }
                final SP preferences = SP.getInstance2();
                if (preferences.isNetworkConnected()) {
                    final Bundle args = new Bundle();
                    args.putString("AnswerId", data.getAnswerId());
                    args.putString("Status", data.getWithdrawStatus());
                    args.putString("Reason", data.getWithdrawReason());
                    args.putString("Refuse", data.getWithdrawRefuse());
                    final RecallDialog dialog = new RecallDialog();
                    dialog.setArguments(args);
                    dialog.show(host.getChildFragmentManager(), "VideoRecordRecallDialog");
                } else {
                    host.showToast(host.getResString(R.string.dialog_text_m2));
                }
            }
        }

        /**
         * Opens the second more menu, telling it whether appeal content exists and what the recall
         * state is. Its appeal and recall entries call back into this row.
         */
        public final void showMoreActions() {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }
            final SP preferences = SP.getInstance2();
            if (preferences.isNetworkConnected()) {
                if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();

                    final Bundle args = new Bundle();
                    args.putBoolean("HasAppealContent", !TextUtils.isEmpty(data.getAppealContent()));
                    args.putString("RecallState", data.getWithdrawStatus());

                    final WSVideoRecordItemMore2Actions fragment = new WSVideoRecordItemMore2Actions();
                    fragment.setArguments(args);
                    fragment.setOnAppealClick(new Runnable() {
                        @Override
                        public void run() {
                            onAppealClick();
                        }
                    });
                    fragment.setOnRecallClick(new Runnable() {
                        @Override
                        public void run() {
                            onRecallClick();
                        }
                    });
                    host.showDialogFragment(fragment);
                }
            } else {
                host.showToast(host.getResString(R.string.dialog_text_m2));
                return;
            }

        }

        /**
         * Stores the adapter's sub type on the record as its done type, which onActionClick
         * forwards to the player. It then fills the title, notice and flags.
         */
        @SuppressLint("SetTextI18n")
        public void bindDone(VideoRecordListResult.VideoRecord data, String type) {
            if (data == null) {
                return;
            }

            data.setDoneType(type);

            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setTag(data);
            }

            if (titleView != null) {
                titleView.setTag(data);
                titleView.setText(data.getTitle());
            }

            final TextView desc = itemView.findViewById(R.id.done_desc);
            if (desc != null) {
                desc.setText(data.getNoticeMsg());
            }

            if (flagSubmitted != null) {
                // The submitted flag shows only when the record has appeal content.
                flagSubmitted.setVisibility(TextUtils.isEmpty(data.getAppealContent()) ? View.GONE : View.VISIBLE);
            }

            final String withdrawStatus = data.getWithdrawStatus();
            // Status "0" or "3" hides both recall flags, "1" or "2" shows the request flag, and
            // "4" shows the failed flag. Any other status hides both, as "0" does.
            if ("0".equals(withdrawStatus) || "3".equals(withdrawStatus)) {
                if (flagRequestRecall != null) {
                    flagRequestRecall.setVisibility(View.GONE);
                }
                if (flagRecallFailed != null) {
                    flagRecallFailed.setVisibility(View.GONE);
                }
            } else if ("1".equals(withdrawStatus) || "2".equals(withdrawStatus)) {
                if (flagRequestRecall != null) {
                    flagRequestRecall.setVisibility(View.VISIBLE);
                }
                if (flagRecallFailed != null) {
                    flagRecallFailed.setVisibility(View.GONE);
                }
            } else if ("4".equals(withdrawStatus)) {
                if (flagRequestRecall != null) {
                    flagRequestRecall.setVisibility(View.GONE);
                }
                if (flagRecallFailed != null) {
                    flagRecallFailed.setVisibility(View.VISIBLE);
                }
            } else {
                if (flagRequestRecall != null) {
                    flagRequestRecall.setVisibility(View.GONE);
                }
                if (flagRecallFailed != null) {
                    flagRecallFailed.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row for finished records of sub type "1". Like the waiting row, it has a countdown and runs
     * the check, but deletion goes through the more menu instead of an inline icon.
     */
    public static class DoneRerecordHolder extends RecordItemHolder {

        public DoneRerecordHolder(View itemView, HostFragment host, Map<String, Integer> map) {
            super(itemView, host, map);

            titleView = itemView.findViewById(R.id.done_title);
            descView = itemView.findViewById(R.id.done_desc);

            final View more = itemView.findViewById(R.id.done_more);
            if (more != null) {
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMoreClick(view);
                    }
                });
            }

            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onActionClick(view);
                    }
                });
            }
        }

        private void onMoreClick(View view) {
            showMoreActions();
        }

        /**
         * Runs the record check; whether a success opens the helper screen depends on select mode.
         */
        private void onActionClick(View view) {
            if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                checkRecord(data);
            }
        }

        /**
         * Overrides the base version to show plain text, so this row has no inline delete icon or
         * clickable span.
         */
        @Override
        public void setTitleText(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public final void onAppealClick() {
            if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                showAppealDialog(data);
            }
        }

        /**
         * Needs network, then opens the player with only the title and native video url, without a
         * done type.
         */
        public final void openPlayer() {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }
            final SP preferences = SP.getInstance2();
            if (preferences.isNetworkConnected()) {
                if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();
                    final Bundle args = new Bundle();
                    args.putString("Title", data.getTitle());
                    args.putString("VideoUrl", data.getNativeVideoUrl());
                    host.startFragmentInActivity(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
                }
            } else {
                host.showToast(host.getResString(R.string.dialog_text_m2));
                return;
            }
        }

        /**
         * The first more menu gets whether the record is appealable and whether it has appeal
         * content. Its play, appeal and delete entries call back into this row.
         */
        public final void showMoreActions() {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }
            final SP preferences = SP.getInstance2();
            if (preferences.isNetworkConnected()) {
                if (titleView != null && titleView.getTag() instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) titleView.getTag();

                    final Bundle args = new Bundle();
                    args.putBoolean("Appealable", data.appealable());
                    args.putBoolean("HasAppealContent", !TextUtils.isEmpty(data.getAppealContent()));

                    final WSVideoRecordItemMoreActions fragment = new WSVideoRecordItemMoreActions();
                    fragment.setArguments(args);
                    fragment.setOnPlayClick(new Runnable() {
                        @Override
                        public void run() {
                            openPlayer();
                        }
                    });
                    fragment.setOnAppealClick(new Runnable() {
                        @Override
                        public void run() {
                            onAppealClick();
                        }
                    });
                    fragment.setOnDeleteClick(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteDialog();
                        }
                    });

                    host.showDialogFragment(fragment);
                }
            } else {
                host.showToast(host.getResString(R.string.dialog_text_m2));
                return;
            }
        }

        /**
         * Sets the record as the tag of the more button, the action button and the title, then
         * fills the title, countdown and check reason.
         */
        @SuppressLint("SetTextI18n")
        public void bindRecord(VideoRecordListResult.VideoRecord data, boolean showDialog) {
            if (data == null) {
                return;
            }
            setSelectMode(showDialog);

            final View more = itemView.findViewById(R.id.done_more);
            if (more != null) {
                more.setTag(data);
            }
            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setTag(data);
            }
            if (titleView != null) {
                titleView.setTag(data);
            }

            setTitleText(data.getTitle());

            bindCountdown(data.getId());

            final TextView reason = itemView.findViewById(R.id.done_reason);
            if (reason != null) {
                reason.setText(data.getCheckReason());
            }
        }
    }

    /**
     * Row for finished records of sub type "4", which plays the online video.
     */
    public static class DoneOnlineHolder extends BaseRecordHolder {
        public DoneOnlineHolder(View itemView, HostFragment host) {
            super(itemView, host);

            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playOnline(action, view);
                    }
                });
            }
        }

        /**
         * Reads the record from the action button captured at construction. The player gets the
         * online video url, the H5 url, and the done type when it is non-empty.
         */
        private void playOnline(View action, View view) {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) {
                return;
            }
            final SP preferences = SP.getInstance2();
            if (preferences.isNetworkConnected()) {
                final Object tag = action.getTag();
                if (tag instanceof VideoRecordListResult.VideoRecord) {
                    final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) tag;
                    final Bundle args = new Bundle();
                    args.putString("Title", data.getTitle());
                    args.putString("VideoUrl", data.getOnlineVideoUrl());
                    if (!TextUtils.isEmpty(data.getDoneType())) {
                        args.putString("DoneType", data.getDoneType());
                    }
                    args.putString("OnlineH5Url", data.getOnlineH5Url());
                    host.startFragmentInActivity(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
                }
            } else {
                host.showToast(host.getResString(R.string.dialog_text_m2));
            }
        }

        /**
         * Stores the sub type on the record as its done type and sets the record as the action
         * button's tag, which playOnline reads.
         */
        @SuppressLint("SetTextI18n")
        public void bindOnline(VideoRecordListResult.VideoRecord data, String type) {
            if (data == null) {
                return;
            }

            data.setDoneType(type);

            final View action = itemView.findViewById(R.id.done_action);
            if (action != null) {
                action.setTag(data);
            }
            final TextView title = itemView.findViewById(R.id.done_title);
            if (title != null) {
                title.setText(data.getTitle());
            }
            final TextView desc = itemView.findViewById(R.id.done_desc);
            if (desc != null) {
                desc.setText(data.getNoticeMsg());
            }
        }
    }

    /**
     * Replaces the host reference and fetches the helper dialog flag without rebinding rows, so
     * the new flag applies at the next bind. Holders created earlier keep their own reference.
     */
    @Override
    public void attachHost(HostFragment host) {
        hostRef = new SoftReference<>(host);

        fetchHelperDialog(false);
    }

    /**
     * Fetches the flag again and rebinds every row once the answer arrives.
     */
    public void refresh() {
        fetchHelperDialog(true);
    }

    // Guards the countdown map shared with the holders
    private static final byte[] LOCK = {0};
    /**
     * Maps record id to remaining seconds. setData clears and refills this map in place and never
     * replaces it, because wait and rerecord holders keep a reference to it. The lock above is
     * static, so every adapter instance shares it.
     */
    private Map<String, Integer> countdowns = new HashMap<>();

    /**
     * Lowers every entry by one under the lock, then rebinds all rows so bindCountdown shows the
     * new values. An entry at 1 becomes 0 and its id is reported. An entry already at 0 or below
     * becomes -1 and is not reported, so each id is reported only on its tick from 1 to 0.
     */
    public void tickCountdowns() {
        boolean timeOut = false;
        StringBuilder ids = new StringBuilder();
        synchronized (LOCK) {
            final Iterator<String> iterable = countdowns.keySet().iterator();
            while (iterable.hasNext()) {
                final String key = iterable.next();
                Integer seconds = countdowns.get(key);
                if (seconds != null) {
                    seconds = Math.max(seconds, 0);
                    seconds -= 1;
                    if (seconds == 0) {
                        ids.append(key);
                        ids.append(",");
                    }
                    timeOut |= seconds == 0;
                    countdowns.put(key, seconds);
                }
            }
        }
        notifyDataSetChanged();

        // When at least one entry expired, a RefreshVideoRecordStatus broadcast carries Timeout
        // true and the ids, each followed by a comma, such as "a,b,".
        if (timeOut) {
            final HostFragment host = hostRef == null ? null : hostRef.get();
            if (host != null) {
                final Bundle args = new Bundle();
                args.putBoolean("Timeout", true);
                args.putString("IDs", ids.toString());
                host.sendLocalBroadcast("RefreshVideoRecordStatus", args);
            }
        }
    }

    /**
     * Asks checkVideoRecordHelperDialog, with no fields, whether the helper dialog should show. A
     * missing or unsuccessful result sets the flag false, while a failure or no network leaves it
     * unchanged. Rows are rebound after the answer only when refresh is true.
     */
    public void fetchHelperDialog(final boolean refresh) {
        final HostFragment host = hostRef == null ? null : hostRef.get();
        if (host == null) {
            return;
        }

        host.request(AppCBSApi.class, "checkVideoRecordHelperDialog", new HashMap<String, String>(), new ResponseCallback<VideoRecordDialogResult>() {
            @Override
            public void onWaiting(ApiCall<VideoRecordDialogResult> apiCall) {

            }

            @Override
            public void onRequest(ApiCall<VideoRecordDialogResult> apiCall) {

            }

            @Override
            public void onResponse(ApiCall<VideoRecordDialogResult> apiCall, VideoRecordDialogResult result) {
                if (result != null && result.isSuccess()) {
                    showDialog = result.isShow();
                } else {
                    showDialog = false;
                }
                if (refresh) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ApiCall<VideoRecordDialogResult> apiCall, Throwable throwable) {

            }

            @Override
            public void onNoNetwork(ApiCall<VideoRecordDialogResult> apiCall) {

            }
        });
    }

    /**
     * Finds the record with List.indexOf, which compares by equals, and removes only the first
     * match. A record not in the list is ignored.
     */
    public void removeRecord(VideoRecordListResult.VideoRecord data) {
        if (data == null) {
            return;
        }
        final int position = records.indexOf(data);
        if (position < 0 || position >= records.size()) {
            return;
        }
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Depends only on listType and listSubType, so all rows share one type. "1" gives select (1)
     * and "2" gives wait (2). "3" gives rerecord (4) with sub type "1", online (5) with "4", and
     * done default (3) otherwise. Any other list type gives 0, the default row.
     */
    @Override
    public int getItemViewType(int position) {
        if ("1".equals(listType)) {
            return 1;
        }
        if ("2".equals(listType)) {
            return 2;
        }
        if ("3".equals(listType)) {
            if ("1".equals(listSubType)) {
                return 4;
            } else if ("4".equals(listSubType)) {
                return 5;
            } else {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Copies the given list into the adapter's own list and recomputes quota from SP's remaining
     * count.
     */
    public void setData(List<VideoRecordListResult.VideoRecord> data, String type, String subType) {
        listType = type;
        listSubType = subType;
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        hasQuota = SP.getInstance2().parseRecordDuration() > 0;
        countdowns.clear();
        // Countdowns are filled only for the waiting list and the rerecord sub type, the two row
        // kinds that read them. A duplicate id keeps the expire seconds of the later record.
        if ("2".equals(type) || ("3".equals(type) && "1".equals(subType))) {
            for (final VideoRecordListResult.VideoRecord dto : records) {
                countdowns.put(dto.getId(), dto.getExpireSeconds());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Dispatches on the holder class. Wait and rerecord rows get the helper flag, done default and
     * online rows get the sub type, and the default row binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SelectHolder) {
            ((SelectHolder) viewHolder).bindSelect(records.get(i), hasQuota);
        } else if (viewHolder instanceof WaitHolder) {
            ((WaitHolder) viewHolder).bindWait(records.get(i), showDialog);
        } else if (viewHolder instanceof DoneDefaultHolder) {
            ((DoneDefaultHolder) viewHolder).bindDone(records.get(i), listSubType);
        } else if (viewHolder instanceof DoneRerecordHolder) {
            ((DoneRerecordHolder) viewHolder).bindRecord(records.get(i), showDialog);
        } else if (viewHolder instanceof DoneOnlineHolder) {
            ((DoneOnlineHolder) viewHolder).bindOnline(records.get(i), listSubType);
        }
    }

    /**
     * hostRef is never null, so get() needs no check; it returns null before attachHost, and such
     * holders then do nothing on taps. Wait and rerecord rows receive the countdown map.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final HostFragment host = hostRef.get();
        if (i == 1) {
            return new SelectHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_select_item, viewGroup, false), host);
        }
        if (i == 2) {
            return new WaitHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_wait_item, viewGroup, false), host, countdowns);
        }
        if (i == 3) {
            return new DoneDefaultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_done_default_item, viewGroup, false), host);
        }
        if (i == 4) {
            return new DoneRerecordHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_done_rerecord_item, viewGroup, false), host, countdowns);
        }
        if (i == 5) {
            return new DoneOnlineHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_done_online_item, viewGroup, false), host);
        }
        return new DefaultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_video_record_recycler_default_item, viewGroup, false), host);
    }
}
