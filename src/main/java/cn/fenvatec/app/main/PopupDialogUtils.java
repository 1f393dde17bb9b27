/*
 * Picks the "app_update" entry from a list of popup entries and, when its version code is higher
 * than the installed one, starts NewVersionUpdateActivity with the update details. Non-forced
 * updates hand the completion runnable to that activity's dismiss callback, while forced ones
 * clear it. The activity is held through a SoftReference, and once it has been cleared the update
 * is skipped and completion runs at once. PopupType separately maps popup names to dialog classes.
 */
package cn.fenvatec.app.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.result.PopupResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AskHeadsetPopupDialog;
import unnamed.AskHeadsetPrizePopupDialog;
import unnamed.BasePopupDialog;
import unnamed.DefaultPopupDialog;

public final class PopupDialogUtils {

    /**
     * Each constant pairs a popup name with the dialog class that shows it; NONE has no class.
     */
    public enum PopupType {

        NONE("none", null),
        DEFAULT("__default__", DefaultPopupDialog.class),
        ASK_HEADSET("ask_headset", AskHeadsetPopupDialog.class),
        ASK_HEADSET_PRIZE("ask_headset_prize", AskHeadsetPrizePopupDialog.class),
        ;

        private String mName;

        private Class<? extends BasePopupDialog> mDialog;

        PopupType(String name, Class<? extends BasePopupDialog> dialog) {
            mName = name;
            mDialog = dialog;
        }

        /**
         * Null, empty or unmatched names give NONE. For example, "ask_headset" gives ASK_HEADSET,
         * and "app_update" gives NONE because no constant carries that name.
         */
        public static PopupType fromName(String name) {
            if (TextUtils.isEmpty(name)) {
                return NONE;
            }
            for (PopupType popupType : PopupType.values()) {
                if (popupType.mName.equals(name)) {
                    return popupType;
                }
            }
            return NONE;
        }

        public Class<? extends BasePopupDialog> getDialog() {
            return mDialog;
        }
    }

    /**
     * A soft reference lets the activity be reclaimed, in which case handleAppUpdate skips the
     * update.
     */
    public SoftReference<BaseActivity> activityRef;

    public List<PopupResult.Popup> popups;

    public int currentPopupIndex;

    public PopupDialogUtils(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
        popups = new ArrayList<>();
        currentPopupIndex = -1;
    }

    /**
     * Only the first "app_update" entry is used, and it is handled with no completion runnable.
     */
    public void showAppUpdatePopup(List<PopupResult.Popup> popups) {
        setPopups(popups);
        PopupResult.Popup popup = null;
        for (PopupResult.Popup p : this.popups) {
            if ("app_update".equals(p.getName())) {
                popup = p;
                break;
            }
        }
        if (popup != null) {
            handleAppUpdate(popup, null);
        }
    }

    /**
     * The given entries are copied into this object's own list. Null or empty input leaves it
     * empty.
     */
    public void setPopups(List<PopupResult.Popup> popups) {
        this.popups.clear();
        if (popups != null && popups.size() > 0) {
            this.popups.addAll(popups);
        }
    }

    /**
     * Returns false only for a null popup or one not named "app_update", and true otherwise.
     * onComplete runs at once when the activity is gone or no newer version exists, and runs on
     * dialog dismissal for a non-forced update. On the forced path this method never runs it.
     */
    public final boolean handleAppUpdate(PopupResult.Popup popup, final Runnable onComplete) {
        if (popup == null) {
            return false;
        }
        if (!"app_update".equals(popup.getName())) {
            return false;
        }

        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return true;
        }

        // get current version code
        boolean update, force;
        update = false;
        force = false;
        PackageManager pm = activity.getPackageManager();
        // If the package lookup fails, the installed version counts as 0, so any positive new
        // version code triggers an update.
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        int newVersionCode = popup.getApkVersionCode();
        if (newVersionCode > versionCode) {
            update = true;
            // An apkUpdate of 2 marks a forced update. For example, with 120 installed, code 121
            // and apkUpdate 2 is forced, code 121 and apkUpdate 1 is optional, and code 120 is no
            // update.
            force = (popup.getApkUpdate() == 2);
        }

        if (update) {
            // show update dialog
            Bundle bd = new Bundle();
            bd.putString("VersionName", popup.getApkVersionName());
            bd.putCharSequence("VersionDesc", popup.getApkDescription());
            bd.putString("Url", popup.getApkUrl());
            bd.putBoolean("FroceUpdate", force);

            if (!force) {
                NewVersionUpdateActivity.setDismissCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
                Intent it = new Intent(activity, NewVersionUpdateActivity.class);
                it.putExtras(bd);
                activity.startActivity(it);
            } else {
                // The forced path starts the update screen only when the application instance is
                // non-null, and clears any leftover dismiss callback first.
                YLApplication application = (YLApplication) BaseApplication.getInstance();
                if (application != null) {
                    NewVersionUpdateActivity.setDismissCallback(null);
                    Intent it = new Intent(activity, NewVersionUpdateActivity.class);
                    it.putExtras(bd);
                    activity.startActivity(it);
                }
            }
        } else {
            if (onComplete != null) {
                onComplete.run();
            }
        }

        return true;
    }
}
