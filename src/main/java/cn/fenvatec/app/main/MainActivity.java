/*
 * Hosts the app's three-tab main screen, with a TabLayout over a non-swiping pager whose adapter
 * stays empty until the user-status request ends or no network is found. handleIntent runs on
 * create, on each new intent and after the network reconnects. It checks the IM connection, loads
 * user status (or shows the pages at once when offline), hides the prescription-tab red point and
 * routes push extras. Tab taps move the pager, and pager page changes set currentTab and select
 * the matching tab. pendingTab holds a requested page until fragments exist. Local broadcasts and
 * SP-stored counts drive the tab badges.
 */
package cn.fenvatec.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.consultation.PresHomeFragment;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCHomeFragment;
import cn.fenvatec.app.workstation.WSVideoRecordListFragment;
import cn.fenvatec.common.SimpleWebFragment;

import com.google.android.material.tabs.TabLayout;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.result.IMInfoResult;
import com.dalritec.core.im.IM;
import com.dalritec.core.ui.UINoScrollViewPager;

import io.rong.imkit.manager.InternalModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AppUtils;
import unnamed.AgreementUrls;
import unnamed.AudioPlayerManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.MainActivityBinding;
import unnamed.ResponseCallback;

public class MainActivity extends BaseActivity<BaseFragmentPresenter> implements TabLayout.OnTabSelectedListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always falls outside the 1000 ms window.
     */
    public long lastBackPressTime;

    /**
     * Set in onPause and cleared by the next onResume. It also stops network-reconnect refreshes
     * while the screen is in the background.
     */
    public boolean isPaused;

    /**
     * Pager position last reported by onPageSelected. updateTabState treats any value other than 1
     * or 2 as the consultation tab.
     */
    public int currentTab;

    /**
     * Requested page not yet applied because the adapter had no fragments; -1 means none.
     */
    public int pendingTab;

    public MainActivityBinding binding;

    /**
     * Badge views found inside the tab custom views in setupTabs. They stay null until then, which
     * is why every badge method null-checks them.
     */
    public TextView ucCountView;

    public TextView icRedPointView;

    public TextView ucRedPointView;

    /**
     * Tabs carry Integer tags 0, 1 and 2 that equal the pager positions of the fragments set in
     * setupPager.
     */
    public TabLayout.Tab consultTab;

    public TabLayout.Tab presHomeTab;

    public TabLayout.Tab ucTab;

    public TabPagerAdapter pagerAdapter;

    public MainActivity() {
        super();
        lastBackPressTime = 0;
        isPaused = false;
        currentTab = 0;
        // pendingTab starts at -1 so setupPager does not jump to a page unless selectTab asked for
        // one.
        pendingTab = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);

        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // In dev or test environments the five recording, audio and video flags below are switched
        // off. In any other environment they keep their stored values.
        if (AppUtils.isDevEnv() || AppUtils.isTestEnv()) {
            SP.getInstance2().setSaveRecordEnabled(false);
        }

        if (AppUtils.isDevEnv() || AppUtils.isTestEnv()) {
            SP.getInstance2().setRecordDebugEnabled(false);
        }

        if (AppUtils.isDevEnv() || AppUtils.isTestEnv()) {
            SP.getInstance2().setAudioProcessEnabled(false);
        }

        if (AppUtils.isDevEnv() || AppUtils.isTestEnv()) {
            SP.getInstance2().setVideoUploadS3Enabled(false);
        }

        if (AppUtils.isDevEnv() || AppUtils.isTestEnv()) {
            SP.getInstance2().setVideoDebugEnabled(false);
        }

        // The voice ffmpeg parameters are written and the enabled flag set on every create,
        // whatever the environment.
        SP.getInstance2().setVoiceFfmpegParams("-af loudnorm=I=-16:tp=-1.5:LRA=11 -ar 44100");
        SP.getInstance2().setEnabled(true);
        // The adapter starts with no fragments, so the pager shows nothing and selectTab only
        // records pendingTab until setupPager fills it.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        setupTabs();
        // Hides the pager and tabs behind a white background and hides the loading bar until
        // showMainPages runs.
        hideMainPages();
        handleIntent(getIntent());
        InternalModuleManager.getInstance().onLoaded();
    }

    @Override
    public void onDestroy() {
        // Releases the shared audio player and disconnects IM before the base teardown.
        AudioPlayerManager.getInstance().release();
        IM.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public void onPause(Bundle bundle) {
        super.onPause(bundle);
        isPaused = true;
    }

    @Override
    public void onResume(Bundle bundle) {
        super.onResume(bundle);
        // Only a resume that follows a pause refetches status, so the first resume after onCreate
        // does not duplicate the fetch started by handleIntent.
        if (isPaused) {
            SP userSP = SP.getInstance2();
            if (userSP.shouldShowRedPointTip()) {
                // Fetches with a null callback, so nothing here changes the loading bar or the
                // pages.
                userSP.fetchUserStatus(this, null);
            }
            isPaused = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent, as in onRefreshAfterNetworkConnected,
        // replays these push extras rather than the old ones.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle data) {
        // Any other action is ignored. UpdateUserStatusInfoSuccess both hides the prescription red
        // point and recomputes the user-center badges.
        if ("CheckIMConnectionStatus".equals(action)) {
            checkIMConnection();
        } else if ("UpdateAnswerTipNums".equals(action)) {
            updateBadgeCounts();
        } else if ("TabToIncome".equals(action)) {
            selectIncomeTab();
        } else if ("UpdateICRedPoint".equals(action)) {
            hideIcRedPoint();
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            hideIcRedPoint();
            updateBadgeCounts();
        }
    }

    @Override
    public boolean checkRefreshAfterNetworkConnected(int networkType) {
        // Reconnect refreshes are accepted only while the activity is not paused.
        return !isPaused;
    }

    @Override
    public void onRefreshAfterNetworkConnected(int networkType) {
        // Replays the whole start-up sequence with the current intent, so user status is reloaded
        // and any push extras are handled again.
        handleIntent(getIntent());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the Integer set in setupTabs, which handleTabSelection uses as the pager
        // position.
        Object tag = tab.getTag();
        handleTabSelection(tag);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        // A second press within 1000 ms leaves the screen. For example, presses at 5000 and 5800
        // ms exit (800 ≤ 1000), while presses at 5000 and 6200 ms show the toast again and restart
        // the window.
        if (currentTime - lastBackPressTime <= 1000) {
            super.onBackPressed();
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.app_exit_tip),
                    Toast.LENGTH_SHORT);

            // The toast uses a custom view, and its text is set only when that layout holds a view
            // with the expected id.
            View customToast = getLayoutInflater().inflate(cn.fenvatec.common.R.layout.view_toast, getRootContainer(), false);
            TextView toastTextView = customToast.findViewById(androidx.core.R.id.text);
            if (toastTextView != null) {
                toastTextView.setText(getString(R.string.app_exit_tip));
            }

            toast.setView(customToast);
            toast.show();
            // The window is timed from when the toast was shown, not from when the press began.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true after showing a two-line confirm dialog (the lines are joined with <br /> and
     * parsed as HTML) when no network is connected. Callers take true as the signal to skip
     * network work.
     */
    public boolean checkNoNetwork() {
        if (!hasConnectedNetwork()) {
            showConfirmDialog(Html.fromHtml(getString(R.string.dialog_text_m1) + "<br />"
                            + getString(R.string.dialog_text_m2)),
                    getString(R.string.dialog_text_m3),
                    null,
                    null);
            return true;
        }
        return false;
    }

    public final void handleIntent(Intent intent) {
        AppUtils.log("MainActivity", intent.toString());
        SP.getInstance2().checkClearCache();
        checkIMConnection();
        // With a network, the pages appear when the status request ends, whatever the outcome.
        // Without one, they appear at once.
        if (!checkNoNetwork()) {
            loadUserStatus();
        } else {
            showMainPages();
        }
        hideIcRedPoint();
        // Push routing may call selectTab before any fragments exist, in which case the page is
        // kept in pendingTab.
        handlePushIntent(intent);
    }

    public final void checkIMConnection() {
        // IM.check is given a factory for the IM-info request. doctor_id is added only when user
        // status info is stored, so the request otherwise carries an empty map.
        IM.getInstance().check(this, new IM.OnCreateCallListener() {
            @Override
            public ApiCall<IMInfoResult> onCreateCall() {
                Map<String, String> requestData = new HashMap<>();
                UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                if (info != null) {
                    requestData.put("doctor_id", info.getDoctorId());
                }
                return ApiManager.getInstance().createCall(MainActivity.this, AppCBSApi.class, "getIMInfos", requestData);
            }
        });
    }

    public final void handlePushIntent(Intent intent) {
        String pushType = intent.getStringExtra("PushType");
        String pushTargetId = intent.getStringExtra("PushTargetId");
        String pushData = intent.getStringExtra("PushData");
        // Extras are acted on only when both PushType and PushTargetId are non-empty. PushData is
        // read only for the hongbao target, and unknown types or targets do nothing.
        if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushTargetId)) {
            if ("IM".equals(pushType)) {
                // IM pushes switch to the consultation page and ask listeners to refresh
                // consultation status.
                selectTab(0);
                sendLocalBroadcast("RefreshConsultationStatus", null);
            } else if ("SYS".equals(pushType)) {
                if ("fenvatec_mine".equals(pushTargetId)) {
                    selectMineTab();
                } else if ("fenvatec_hongbao".equals(pushTargetId)) {
                    if (!TextUtils.isEmpty(pushData)) {
                        SimpleWebFragment.open(this, pushData);
                    }
                } else if ("fenvatec_consult_activity".equals(pushTargetId)) {
                    SimpleWebFragment.open(this, AgreementUrls.CONSULT_ACTIVITY_URL);
                } else if ("fenvatec_authen_video".equals(pushTargetId)) {
                    UCDoctorAuthVideoFragment.openAgreementPage(this, 2);
                } else if ("fenvatec_ugc_notshot_question".equals(pushTargetId)) {
                    // The video-record targets each open the same list fragment and differ only in
                    // the PushType value passed in its arguments. The shot and shot-deny targets
                    // share one value.
                    Bundle mainData = new Bundle();
                    mainData.putString("PushType", "VideoRecordListWait");
                    startFragment(WSVideoRecordListFragment.class, mainData);
                } else if ("fenvatec_ugc_shot_list".equals(pushTargetId) ||
                        "fenvatec_ugc_shot_deny_list".equals(pushTargetId)) {
                    Bundle mainData = new Bundle();
                    mainData.putString("PushType", "VideoRecordListDoneRerecord");
                    startFragment(WSVideoRecordListFragment.class, mainData);
                } else if ("fenvatec_ugc_shot_accept_list".equals(pushTargetId)) {
                    Bundle mainData = new Bundle();
                    mainData.putString("PushType", "VideoRecordListDoneDone");
                    startFragment(WSVideoRecordListFragment.class, mainData);
                } else if ("fenvatec_ugc_pending".equals(pushTargetId)) {
                    Bundle mainData = new Bundle();
                    mainData.putString("PushType", "VideoRecordListDoneIng");
                    startFragment(WSVideoRecordListFragment.class, mainData);
                } else if ("fenvatec_ugc_online_list".equals(pushTargetId)) {
                    Bundle mainData = new Bundle();
                    mainData.putString("PushType", "VideoRecordListDoneOnline");
                    startFragment(WSVideoRecordListFragment.class, mainData);
                }
            }
        }
    }

    public final void selectIncomeTab() {
        // Position 1 is the PresHomeFragment page behind presHomeTab.
        selectTab(1);
    }

    public final void selectMineTab() {
        // Position 2 is the UCHomeFragment page behind ucTab.
        selectTab(2);
    }

    /**
     * pendingTab is kept only while the adapter has no fragments yet, since such an adapter cannot
     * reach that page; setupPager applies it after the fragments are set.
     */
    public final void selectTab(int tab) {
        if (binding.viewPager != null) {
            pendingTab = tab;
            if (binding.viewPager.getAdapter() != null && binding.viewPager.getAdapter().getCount() > 0) {
                // Jumps without animation. The pending value is cleared as soon as it is applied.
                binding.viewPager.setCurrentItem(pendingTab, false);
                pendingTab = -1;
            }
        }
    }

    public final void loadUserStatus() {
        SP settings = SP.getInstance2();
        // Each ending of the request (no network, failure or response) hides the loading bar and
        // shows the pages. The result itself is not read here.
        settings.fetchUserStatus(this, new ResponseCallback<UserStatusResult>() {
            @Override
            public void onRequest(ApiCall<UserStatusResult> api) {
                // While the request runs, the loading bar shows only as long as the pager has no
                // pages.
                updateLoadingVisibility();
            }

            @Override
            public void onWaiting(ApiCall<UserStatusResult> api) {
                updateLoadingVisibility();
            }

            @Override
            public void onNoNetwork(ApiCall<UserStatusResult> api) {
                hideLoadingBar();
                showMainPages();
            }

            @Override
            public void onFailure(ApiCall<UserStatusResult> api, Throwable t) {
                hideLoadingBar();
                showMainPages();
            }

            @Override
            public void onResponse(ApiCall<UserStatusResult> api, UserStatusResult ret) {
                hideLoadingBar();
                showMainPages();
            }
        });
    }

    public final void setupTabs() {
        binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        consultTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_main_ws);
        presHomeTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_main_ic);
        ucTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_main_uc);
        consultTab.setTag(0);
        presHomeTab.setTag(1);
        ucTab.setTag(2);

        // The badge views are looked up before the tabs are added, so they exist once setupTabs
        // returns.
        icRedPointView = presHomeTab.getCustomView().findViewById(R.id.ic_count);

        ucCountView = ucTab.getCustomView().findViewById(R.id.bar_uc_count);
        ucRedPointView = ucTab.getCustomView().findViewById(R.id.bar_uc_count1);

        binding.tabLayout.addTab(consultTab);
        binding.tabLayout.addTab(presHomeTab);
        binding.tabLayout.addTab(ucTab);
        binding.tabLayout.setSelectedTabIndicator(null);
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first added tab does not reach handleTabSelection while the adapter is still empty.
        binding.tabLayout.addOnTabSelectedListener(this);
    }

    public final void setupPager(final UINoScrollViewPager pager) {
        // setupPager runs on every showMainPages call. Clearing the listeners first stops a
        // duplicate listener being added each time.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 update currentTab; any other position leaves it unchanged.
                if (position == 0) {
                    currentTab = 0;
                } else if (position == 1) {
                    currentTab = 1;
                } else if (position == 2) {
                    currentTab = 2;
                }
                updateTabState(pager);
                // Coming back to the first page refetches user status without a callback.
                refreshUserStatusOnFirstTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // New fragment instances are supplied on each call, in the same order as the tab tags: 0
        // consultation list, 1 prescription home, 2 user center.
        pagerAdapter.setFragments(new ConsListFragment(),
                new PresHomeFragment(),
                new UCHomeFragment());

        // The adapter now has three pages, so a tab requested earlier through selectTab can be
        // applied.
        if (pendingTab >= 0) {
            pager.setCurrentItem(pendingTab, false);
            pendingTab = -1;
        }
    }

    public final void updateTabState(ViewPager pager) {
        // Does nothing until setupTabs has created all three tabs. Each branch selects the
        // matching tab, refreshes the badges and hides the toolbar. Only tab 1 also broadcasts
        // RefreshPresHome.
        if (consultTab != null && presHomeTab != null && ucTab != null) {
            if (currentTab != 1 && currentTab != 2) {
                consultTab.select();
                updateBadgeCounts();
                setToolbarType(ToolbarType.HIDE);
            } else if (currentTab == 1) {
                presHomeTab.select();
                updateBadgeCounts();
                setToolbarType(ToolbarType.HIDE);
                sendLocalBroadcast("RefreshPresHome", null);
            } else if (currentTab == 2) {
                ucTab.select();
                updateBadgeCounts();
                setToolbarType(ToolbarType.HIDE);
            }
        }
    }

    public final void refreshUserStatusOnFirstTab() {
        if (currentTab == 0) {
            SP userSP = SP.getInstance2();
            userSP.fetchUserStatus(this, null);
        }
    }

    public final void handleTabSelection(Object tag) {
        if (binding.viewPager != null) {
            // Moves the pager to the tapped tab's position without animation. onPageSelected then
            // syncs currentTab.
            binding.viewPager.setCurrentItem((Integer) tag, false);
        }

        // Tab taps are tracked for positions 1 and 2 only; position 0 sends no event.
        switch ((int) tag) {
            case 1:
                trackEvent("300001");
                break;
            case 2:
                trackEvent("400001");
                break;
        }
    }

    public final void showMainPages() {
        // The content background turns transparent here and white in hideMainPages.
        if (binding.contentLayout != null) {
            binding.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        if (binding.viewPager == null) {
            hideMainPages();
            return;
        }

        // With an offscreen limit of 2, all three pages stay alive, because two pages are kept on
        // each side of the current one.
        setupPager(binding.viewPager);
        binding.viewPager.setOffscreenPageLimit(2);
        binding.viewPager.setVisibility(View.VISIBLE);
        binding.tabLayout.setVisibility(View.VISIBLE);
        // The tabs are synced explicitly, because filling the adapter may not produce an
        // onPageSelected call.
        updateTabState(binding.viewPager);
    }

    public final void hideMainPages() {
        if (binding.contentLayout != null) {
            binding.contentLayout.setBackgroundColor(Color.WHITE);
        }
        if (binding.viewPager != null) {
            binding.viewPager.setVisibility(View.INVISIBLE);
        }
        if (binding.tabLayout != null) {
            binding.tabLayout.setVisibility(View.INVISIBLE);
        }
        // Also hides the user-center count badge and the loading bar. updateBadgeCounts brings the
        // badge back.
        hideUcCount();
        hideLoadingBar();
    }

    /**
     * The bar shows when the pager, its adapter or its pages are missing, and hides once the
     * adapter has at least one page.
     */
    public final void updateLoadingVisibility() {
        if (binding.loadingBar != null) {
            UINoScrollViewPager mainViewPager = findViewById(R.id.view_pager);
            if (mainViewPager != null && mainViewPager.getAdapter() != null) {
                if (mainViewPager.getAdapter().getCount() <= 0) {
                    binding.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    hideLoadingBar();
                }
            } else {
                binding.loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideLoadingBar() {
        if (binding.loadingBar != null) {
            binding.loadingBar.setVisibility(View.GONE);
        }
    }

    public final void updateBadgeCounts() {
        if (ucCountView != null) {
            SP userSP = SP.getInstance2();
            int count = userSP.getTotalCount();
            // Counts up to 99 are shown as digits and larger ones as "•••". For example, 5 shows
            // "5" and 120 shows "•••". The badge is hidden for 0 or below.
            ucCountView.setText(count <= 99 ? String.valueOf(count) : "•••");
            ucCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        if (ucRedPointView != null) {
            // the red point is only shown while the count badge is hidden
            boolean countHidden = ucCountView == null || ucCountView.getVisibility() == View.GONE;
            if (countHidden) {
                SP userSP = SP.getInstance2();
                UserInfoResult.UserStatusInfo statusInfo = userSP.getUserStatusInfo();
                // The red point shows only when stored status info exists and reports that video
                // authentication is needed.
                boolean show = statusInfo != null && statusInfo.isNeedVideoAuthen();
                ucRedPointView.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                ucRedPointView.setVisibility(View.GONE);
            }
        }
    }

    public final void hideIcRedPoint() {
        if (icRedPointView != null) {
            icRedPointView.setVisibility(View.GONE);
        }
    }

    public final void hideUcCount() {
        if (ucCountView != null) {
            ucCountView.setVisibility(View.GONE);
        }
    }

    public static void noOp() {
    }

    /**
     * Pages come only from the fragments list, so getCount is 0 until setFragments is called with
     * at least one fragment.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        public List<HostFragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void setFragments(HostFragment... hosts) {
            // A null argument leaves the list unchanged. Any other argument replaces the list, and
            // an empty array clears it, before the pager is notified.
            if (hosts != null) {
                fragments.clear();
                fragments.addAll(Arrays.asList(hosts));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
