/*
 * Builds the settings screen as a short list of rows: release builds show a menu row and an exit
 * row, and other builds add a developer row between them. getItemTotal sets the row count, and
 * getItemType maps each position to view type 1, 2 or 3. createItemViewHolder inflates the
 * matching layout, and bindItem refreshes each holder by its class. The menu row wires its own
 * clicks: agreement page, cache clearing, change password and the update popup. Only the menu row
 * shows data, namely cache size and version text.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.app.result.SettingResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

public class UCSettingFragment extends BaseSimpleFragment<BaseFragmentPresenter, SettingResult, SettingResult> {
    /**
     * Every view lookup is null-checked, so a layout without one of these ids simply loses that
     * action.
     */
    public static class MenuHolder extends FragmentViewHolder {
        public MenuHolder(View itemView) {
            super(itemView);
            View seting_proto = itemView.findViewById(R.id.seting_proto);
            if (seting_proto != null) {
                seting_proto.setOnClickListener(View -> openProtocol(View));
            }

            View cache_click = itemView.findViewById(R.id.cache_click);
            if (cache_click != null) cache_click.setOnClickListener(v -> onCacheClick(itemView, v));

            View change_pwd_click = itemView.findViewById(R.id.change_pwd_click);
            if (change_pwd_click != null) change_pwd_click.setOnClickListener(v -> openChangePassword(v));

            View version_click = itemView.findViewById(R.id.version_click);
            if (version_click != null) version_click.setOnClickListener(v -> showPopup(v));
        }

        private void openProtocol(View v) {
            SimpleWebFragment.open(getFragment(), AgreementUrls.PROTOCOL);
        }

        /**
         * SP.getInstance2().clearCache takes two callbacks. The first shows the loading dialog and
         * the second refreshes the size text and closes the dialog.
         */
        private void onCacheClick(View itemView, View v) {
            SP.getInstance2().clearCache(
                () -> clearCacheOnView(itemView),
                () -> onCacheClearedOnView(itemView)
            );
        }

        /**
         * Posting to the item view runs the dialog and text work on the UI thread, whatever thread
         * clearCache invokes the callback on.
         */
        private void clearCacheOnView(View itemView) {
            itemView.post(() -> clearCache());
        }

        private void clearCache() {
            HostFragment fragment = getFragment();
            if (fragment != null) {
                fragment.showSimpleLoadDialog();
            }
        }

        /**
         * Runs updateInfo before closing the dialog, so the new cache size is already on screen
         * when the dialog goes.
         */
        private void onCacheClearedOnView(View itemView) {
            itemView.post(() -> onCacheCleared());
        }

        private void onCacheCleared() {
            updateInfo();
            HostFragment fragment = getFragment();
            if (fragment != null) {
                fragment.closeSimpleLoadDialog();
            }
        }

        private void openChangePassword(View v) {
            HostFragment fragment = getFragment();
            if (fragment != null) {
                fragment.startFragment(UCChangePasswordFragment.class);
            }
        }

        /**
         * Requests getPopupInfo with no parameters through the host activity. Only a non-null,
         * successful result opens a popup; the other callbacks ignore no-network, waiting and
         * failure.
         */
        private void showPopup(View v) {
            Fragment fragment = getFragment();
            if (fragment != null && fragment.getActivity() != null) {
                BaseActivity baseActivity = (BaseActivity) fragment.getActivity();

                HashMap<String, String> params = new HashMap<>();

                baseActivity.request(AppCBSApi.class, "getPopupInfo", params, new ResponseCallback<PopupResult>() {
                    @Override
                    public void onRequest(ApiCall<PopupResult> apiCall) {
                    }

                    @Override
                    public void onResponse(ApiCall<PopupResult> apiCall, PopupResult popupResult) {
                        if (null == popupResult || !popupResult.isSuccess()) return;

                        // The fragment and activity are looked up again because the response comes
                        // later, and by then the holder may no longer be attached to a live host.
                        Fragment fragment = getFragment();
                        if (fragment == null || fragment.getActivity() == null) return;

                        BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
                        if (baseActivity == null) return;

                        List<PopupResult.Popup> popups = popupResult.getPopups();
                        PopupDialogUtils popupDialogUtils = new PopupDialogUtils(baseActivity);
                        popupDialogUtils.showAppUpdatePopup(popups);
                    }

                    @Override
                    public void onNoNetwork(ApiCall<PopupResult> apiCall) {
                    }

                    @Override
                    public void onWaiting(ApiCall<PopupResult> apiCall) {
                    }

                    @Override
                    public void onFailure(ApiCall<PopupResult> apiCall, Throwable throwable) {
                    }
                });
            }
        }

        /**
         * The cache size is formatted to two decimals with an "M" suffix, so 3.456 becomes
         * "3.46M".
         */
        public void updateInfo() {
            TextView cache_text = itemView.findViewById(R.id.cache_text);
            if (cache_text != null) {
                File cacheDir = new File(SP.getInstance2().getCacheDir());
                float dirSize = SP.getDirSizeMb(cacheDir);
                String cacheSize = String.format(Locale.CHINESE, "%.2fM", dirSize);
                cache_text.setText(cacheSize);
            }

            TextView version_text = itemView.findViewById(R.id.version_text);
            if (version_text != null) {
                // Release builds show the version alone. Other builds render it as HTML, with the
                // build stamp in parentheses on a second line.
                String version = "1.0.0";
                if (AppUtils.isReleaseBuild()) {
                    version_text.setText(version);
                } else {
                    String html = String.format(Locale.CHINESE, "%s<br/>(%s)", version, "2022.02.08 17:22");
                    version_text.setText(Html.fromHtml(html));
                }
            }
        }
    }

    public static class ExitHolder extends FragmentViewHolder {
        public ExitHolder(View itemView) {
            super(itemView);
            View exit = itemView.findViewById(R.id.exit);
            if (exit != null) exit.setOnClickListener(v -> YLApplication.goToLogin());
        }

        /**
         * Has nothing to bind; its only behaviour is the exit click set in the constructor.
         */
        public void bind() {
        }
    }

    public static class DevelopHolder extends FragmentViewHolder {
        public DevelopHolder(View itemView) {
            super(itemView);
            View dev_action = itemView.findViewById(R.id.dev_action);
            if (dev_action != null) dev_action.setOnClickListener(v -> openDevTool(v));
        }

        private void openDevTool(View v) {
            HostFragment fragment = getFragment();
            if (fragment != null) fragment.startFragmentInActivity(DevToolFragment.class, ResizeActivity.class);
        }

        public void bind() {
        }
    }

    /**
     * Release builds map position 0 to menu (1) and 1 to exit (2). Other builds map 0 to menu (1),
     * 1 to developer (3) and 2 to exit (2). Any other position falls back to the parent.
     */
    @Override
    public int getItemType(int position) {
        if (AppUtils.isReleaseBuild()) {
            if (position == 0) return 1;
            if (position == 1) return 2;
        } else {
            if (position == 0) return 1;
            if (position == 1) return 3;
            if (position == 2) return 2;
        }
        return super.getItemType(position);
    }

    @Override
    public int getItemTotal() {
        // Must stay in step with getItemType, since the positions it handles are exactly 0 to
        // getItemTotal() - 1.
        return AppUtils.isReleaseBuild() ? 2 : 3;
    }

    /**
     * Menu rows re-read cache size and version each time they are bound, so the text stays current
     * after the list is redrawn.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder itemHolder, int position) {
        if (itemHolder instanceof MenuHolder) {
            ((MenuHolder) itemHolder).updateInfo();
        } else if (itemHolder instanceof ExitHolder) {
            ((ExitHolder) itemHolder).bind();
        }  else if (itemHolder instanceof DevelopHolder) {
            ((DevelopHolder) itemHolder).bind();
        } else {
            super.bindItem(itemHolder, position);
        }
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The numbers here match those returned by getItemType: 1 menu, 2 exit, 3 developer.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.view_setting_item_menu, parent, false);
            return new MenuHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.view_setting_item_exit, parent, false);
            return new ExitHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.view_setting_item_develop, parent, false);
            return new DevelopHolder(view);
        }
        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.setting_title);
        setToolbarBackEnabled(true);

        // The list is fixed, so pull-to-refresh, paging and dividers are turned off.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        setItemDividerEnabled(false);
    }
}
