/*
 * Builds the advanced settings screen as a list with exactly one row. The row's view holder wires
 * each switch and tap target to a preference kept in SP or AppConfig, and bind reads those
 * preferences back into the views. The fragment holds headsetPlugType, seeded from AudioProcessor
 * when the view is created and updated by a "HeadsetPlugChanged" local broadcast; each update
 * rebinds the row. Switch listeners save only when the new state differs from the stored one, so
 * bind's setChecked calls cause no extra writes. The volume-factor rows open a
 * PCMAdjustVolumeFactorSelector dialog, save the chosen factor and rebind the row directly.
 */
package cn.fenvatec.app.usercenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.base.PCMAdjustVolumeFactorSelector;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.SettingResult;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AudioProcessor;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.OssMediaUploader;

/**
 * 设置：高级操作
 */
public class UCSettingAdvancedFragment extends BaseSimpleFragment<BaseFragmentPresenter, SettingResult, SettingResult> {

    /**
     * Volume mode passed to bind. It starts at 0 and is set from AudioProcessor in
     * onContentViewCreated and from the "HeadsetPlugChanged" broadcast.
     */
    private int headsetPlugType = 0;

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every setting sits in the single view_setting_item_config layout, so one holder type
        // covers the whole page.
        View view = layoutInflater.inflate(R.layout.view_setting_item_config, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public int getItemTotal() {
        // All the settings live in one row, so the list always has exactly one item.
        return 1;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int itemPosition) {
        // Only a SettingViewHolder is bound; any other holder is skipped.
        if (holder instanceof SettingViewHolder) {
            ((SettingViewHolder) holder).bind(headsetPlugType);
        }
    }

    @Override
    public void onReceiveLocalBroadcast(String event, Bundle data) {
        // Other events, and broadcasts with no data, are ignored. A bundle without
        // "HeadsetPlugType" resets the mode to 0.
        if ("HeadsetPlugChanged".equals(event) && data != null) {
            headsetPlugType = data.getInt("HeadsetPlugType", 0);
            // Rebinds the single row so it shows the new mode.
            notifyDataChanged();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.advanced_action);
        setToolbarBackEnabled(true);

        // The page is a fixed set of local settings, so pull-to-refresh and load-more are turned
        // off.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);

        // init runs before getVolumeMode so the mode is read from an initialized processor. Both
        // volume-click handlers repeat this same pair of calls.
        AudioProcessor.getInstance().init(view.getContext());
        headsetPlugType = AudioProcessor.getInstance().getVolumeMode();

        // Runs after headsetPlugType is set, so the first bind sees the current mode.
        refreshInternal(false);
    }

    /**
     * Holder for the one settings row. Its constructor attaches the listeners once, and bind
     * pushes stored values into the views each time the row is rebound.
     */
    public static class SettingViewHolder extends FragmentViewHolder {

        public SettingViewHolder(View v) {
            super(v);
            // Each view is null-checked, so a layout without a given control skips that setting.
            TextView imei = v.findViewById(R.id.imei_action);
            if (imei != null) {
                imei.setOnClickListener(this::copyImei);
            }
            // This switch is read and written through SP.getInstance2() rather than
            // SP.getInstance().
            Switch kdxfDwa = v.findViewById(R.id.setting_kdxf_dwa_switch);
            if (kdxfDwa != null) {
                // Saves only on a real change. bind's setChecked also fires this listener, and the
                // comparison turns that echo into a no-op. Every switch below follows the same
                // pattern.
                kdxfDwa.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance2().isVoiceKdxfDwaOpen()) {
                        SP.getInstance2().setVoiceKdxfDwaOpen(isChecked);
                    }
                });
            }
            Switch supportSco = v.findViewById(R.id.setting_bluetooth_sco_switch);
            if (supportSco != null) {
                supportSco.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Kept in AppConfig rather than SP, and bind reads it from the same place.
                    if (isChecked != AppConfig.getInstance().isNeedCheckBluetoothSco()) {
                        AppConfig.getInstance().setNeedCheckBluetoothSco(isChecked);
                    }
                });
            }
            View normal = v.findViewById(R.id.adjust_volume_normal_click);
            if (normal != null) {
                normal.setOnClickListener(this::onNormalVolumeClick);
            }
            View headset = v.findViewById(R.id.adjust_volume_headset_click);
            if (headset != null) {
                headset.setOnClickListener(this::onHeadsetVolumeClick);
            }
            Switch consHistory = v.findViewById(R.id.setting_cons_history_switch);
            if (consHistory != null) {
                consHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isConsHistoryOpen()) {
                        SP.getInstance().setConsHistoryOpen(isChecked);
                    }
                });
            }
            Switch msgNotify = v.findViewById(R.id.setting_msg_notify_switch);
            if (msgNotify != null) {
                msgNotify.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isMsgNotifyFirstOpen()) {
                        SP.getInstance().setMsgNotifyFirstOpen(isChecked);
                    }
                });
            }
            Switch voiceNs = v.findViewById(R.id.setting_voice_ns_switch);
            if (voiceNs != null) {
                voiceNs.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isVoiceNsOpen()) {
                        SP.getInstance().setVoiceNsOpen(isChecked);
                    }
                });
            }
            Switch videoNs = v.findViewById(R.id.setting_video_ns_switch);
            if (videoNs != null) {
                videoNs.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isVideoNsOpen()) {
                        SP.getInstance().setVideoNsOpen(isChecked);
                        // Changing video noise suppression also shows or hides the mix-audio row
                        // at once, using the same rule as the constructor below, without waiting
                        // for a rebind.
                        View videoMixAudio = v.findViewById(R.id.setting_video_mix_audio);
                        if (videoMixAudio != null) {
                            // Reads the just-saved value back from SP. For example, switching it
                            // on for an unrestricted device makes the row VISIBLE.
                            boolean mixEnable = !AppUtils.isRestrictedDevice() && !AppUtils.isRestrictedBrand() && SP.getInstance().isVideoNsOpen();
                            videoMixAudio.setVisibility(mixEnable ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
            Switch videoMixAudio = v.findViewById(R.id.setting_video_mix_audio_switch);
            if (videoMixAudio != null) {
                videoMixAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isVideoMixNsAudioOpen()) {
                        SP.getInstance().setVideoMixNsAudioOpen(isChecked);
                    }
                });
            }
            // Runs each time a holder is built, before bind reads the preferences, so on a
            // restricted device or brand the voice noise-suppression switch is bound as off.
            if (AppUtils.isRestrictedDevice() || AppUtils.isRestrictedBrand()) {
                SP.getInstance().setVoiceNsOpen(false);
            }
            View voiceNsContainer = v.findViewById(R.id.setting_voice_ns_container);
            if (voiceNsContainer != null) {
                // restricted is true only when neither check matches, and the row is shown only in
                // that case.
                boolean restricted = !AppUtils.isRestrictedDevice() && !AppUtils.isRestrictedBrand();
                voiceNsContainer.setVisibility(restricted ? View.VISIBLE : View.GONE);
            }
            View videoNsContainer = v.findViewById(R.id.setting_video_ns_container);
            if (videoNsContainer != null) {
                boolean restricted = !AppUtils.isRestrictedDevice() && !AppUtils.isRestrictedBrand();
                videoNsContainer.setVisibility(restricted ? View.VISIBLE : View.GONE);
            }
            // With the voice row hidden, the video row gets new LinearLayout params with a 15dp
            // top margin. These replace its existing params rather than editing them.
            if (AppUtils.isRestrictedDevice() || AppUtils.isRestrictedBrand()) {
                if (videoNsContainer != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = dpToPx(15.0F);
                    videoNsContainer.setLayoutParams(lp);
                }
            }
            // Forced off on restricted devices; the mix-audio row below is hidden under the same
            // checks.
            if (AppUtils.isRestrictedDevice() || AppUtils.isRestrictedBrand()) {
                SP.getInstance().setVideoMixNsAudioOpen(false);
            }
            View videoMixAudioContainer = v.findViewById(R.id.setting_video_mix_audio);
            if (videoMixAudioContainer != null) {
                // Shown only when the device is not restricted and video noise suppression is on.
                // For example, an unrestricted device with video noise suppression off gives GONE.
                boolean mixEnable = !AppUtils.isRestrictedDevice() && !AppUtils.isRestrictedBrand() && SP.getInstance().isVideoNsOpen();
                videoMixAudioContainer.setVisibility(mixEnable ? View.VISIBLE : View.GONE);
            }
            Switch videoHwcodec = v.findViewById(R.id.setting_video_hwcodec_switch);
            if (videoHwcodec != null) {
                videoHwcodec.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isVideoHwcodecOpen()) {
                        SP.getInstance().setVideoHwcodecOpen(isChecked);
                    }
                });
            }
            Switch focusFixed = v.findViewById(R.id.setting_camera_focus_fixed_switch);
            if (focusFixed != null) {
                focusFixed.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isFocusModeFixedOpen()) {
                        SP.getInstance().setFocusModeFixedOpen(isChecked);
                    }
                });
            }
            Switch audioHwcodec = v.findViewById(R.id.setting_audio_hwcodec_switch);
            if (audioHwcodec != null) {
                audioHwcodec.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked != SP.getInstance().isAudioHwcodecOpen2()) {
                        SP.getInstance().setAudioHwcodecOpen2(isChecked);
                    }
                });
            }
            Switch uploadRouter = v.findViewById(R.id.setting_upload_router_switch);
            if (uploadRouter != null) {
                // Uses a method because, besides saving, this switch sends a broadcast and may
                // start a router check.
                uploadRouter.setOnCheckedChangeListener(this::setUploadRouterEnabled);
            }
        }

        /**
         * Pushes every stored value into its control. setChecked here fires the listeners again,
         * but they skip the write because the value already matches.
         */
        public void bind(int headsetPlugType) {
            TextView imei = itemView.findViewById(R.id.imei);
            if (imei != null) {
                HostFragment f = getFragment();
                if (f != null) {
                    // The IMEI, with a leading newline, is the argument to the setting_str0 format
                    // string.
                    String imeiStr = "\n" + AppConfig.getInstance().getImei();
                    imei.setText(f.getResString(R.string.setting_str0, imeiStr));
                }
            }
            Switch kdxfDwa = itemView.findViewById(R.id.setting_kdxf_dwa_switch);
            if (kdxfDwa != null) {
                kdxfDwa.setChecked(SP.getInstance2().isVoiceKdxfDwaOpen());
            }
            Switch supportSco = itemView.findViewById(R.id.setting_bluetooth_sco_switch);
            if (supportSco != null) {
                supportSco.setChecked(AppConfig.getInstance().isNeedCheckBluetoothSco());
            }
            TextView normal = itemView.findViewById(R.id.adjust_volume_normal_text);
            if (normal != null) {
                float normalF = SP.getInstance().getPcmAdjustVolumeNormalFactorF();
                // Shown with one decimal place; for example, a stored 2.0 displays as "2.0".
                // Locale.CHINESE keeps '.' as the decimal mark.
                normal.setText(String.format(Locale.CHINESE, "%.1f", normalF));
            }
            TextView headset = itemView.findViewById(R.id.adjust_volume_headset_text);
            if (headset != null) {
                float headsetF = SP.getInstance().getPcmAdjustVolumeFactor();
                headset.setText(String.format(Locale.CHINESE, "%.1f", headsetF));
            }
            TextView supportSco1 = itemView.findViewById(R.id.support_bluetooth_sco_tip);
            if (supportSco1 != null) {
                boolean supported = AudioProcessor.isBluetoothScoSupported(supportSco1.getContext());
                // The tip is visible only when AudioProcessor reports that Bluetooth SCO is not
                // supported.
                supportSco1.setVisibility(supported ? View.GONE : View.VISIBLE);
            }
            Switch consHistory = itemView.findViewById(R.id.setting_cons_history_switch);
            if (consHistory != null) {
                consHistory.setChecked(SP.getInstance().isConsHistoryOpen());
            }
            Switch msgNotify = itemView.findViewById(R.id.setting_msg_notify_switch);
            if (msgNotify != null) {
                msgNotify.setChecked(SP.getInstance().isMsgNotifyFirstOpen());
            }
            Switch voiceNs = itemView.findViewById(R.id.setting_voice_ns_switch);
            if (voiceNs != null) {
                voiceNs.setChecked(SP.getInstance().isVoiceNsOpen());
            }
            Switch videoNs = itemView.findViewById(R.id.setting_video_ns_switch);
            if (videoNs != null) {
                videoNs.setChecked(SP.getInstance().isVideoNsOpen());
            }
            Switch videoMixAudio = itemView.findViewById(R.id.setting_video_mix_audio_switch);
            if (videoMixAudio != null) {
                videoMixAudio.setChecked(SP.getInstance().isVideoMixNsAudioOpen());
            }
            Switch videoHwcodec = itemView.findViewById(R.id.setting_video_hwcodec_switch);
            if (videoHwcodec != null) {
                videoHwcodec.setChecked(SP.getInstance().isVideoHwcodecOpen());
            }
            Switch audioHwcodec = itemView.findViewById(R.id.setting_audio_hwcodec_switch);
            if (audioHwcodec != null) {
                audioHwcodec.setChecked(SP.getInstance().isAudioHwcodecOpen2());
            }
            Switch uploadRouter = itemView.findViewById(R.id.setting_upload_router_switch);
            if (uploadRouter != null) {
                uploadRouter.setChecked(SP.getInstance().isUploadRouterOpen());
            }
            Switch focusFixed = itemView.findViewById(R.id.setting_camera_focus_fixed_switch);
            if (focusFixed != null) {
                focusFixed.setChecked(SP.getInstance().isFocusModeFixedOpen());
            }
        }

        private void copyImei(View v) {
            Context context = v.getContext();
            // Copies the IMEI as plain text labelled "imei". The setting_str23 toast is shown only
            // if the host fragment can still be reached.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String imei = AppConfig.getInstance().getImei();
            ClipData cd = ClipData.newPlainText("imei", imei);
            cm.setPrimaryClip(cd);
            HostFragment f = getFragment();
            if (f != null) f.showToast(f.getResString(R.string.setting_str23));
        }

        private void setUploadRouterEnabled(CompoundButton buttonView, boolean isChecked) {
            // Only a real change is handled, so a rebind's setChecked neither saves again nor
            // re-broadcasts.
            if (isChecked != SP.getInstance().isUploadRouterOpen()) {
                SP.getInstance().setUploadRouterOpen(isChecked);
                HostFragment f = getFragment();
                if (f != null) {
                    // The change is announced as the "UpdateUploadRouterState" local broadcast,
                    // sent with null data.
                    f.sendLocalBroadcast("UpdateUploadRouterState", null);
                }
                // The router check starts, asynchronously, only when the option has just been
                // turned on; turning it off starts nothing.
                if (SP.getInstance().isUploadRouterOpen()) {
                    OssMediaUploader.getInstance().checkRouterAsync(new OssMediaUploader.RouterCallback() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onResult(boolean needUploadForceIP) {

                        }
                    });
                }
            }
        }

        /**
         * Saves the chosen factor, then rebinds this holder directly so the text updates without a
         * full list refresh. The only caller passes a fragment already checked to be a
         * UCSettingAdvancedFragment, so the cast holds.
         */
        private void applyNormalVolumeFactor(BaseSimpleFragment f, float factor) {
            SP.getInstance().setPcmAdjustVolumeNormalFactorF(factor);
            UCSettingAdvancedFragment fragment = (UCSettingAdvancedFragment) f;
            bind(fragment.headsetPlugType);
        }

        /**
         * Re-reads the volume mode at click time instead of using headsetPlugType. The normal
         * factor can be edited in any mode except 1; in mode 1 the setting_str10 toast is shown
         * instead.
         */
        private void onNormalVolumeClick(View v) {
            BaseSimpleFragment f = getFragment();
            if (f instanceof UCSettingAdvancedFragment) {
                UCSettingAdvancedFragment fragment = (UCSettingAdvancedFragment) f;
                AudioProcessor.getInstance().init(fragment.getContext());
                int volumeMode = AudioProcessor.getInstance().getVolumeMode();
                if (volumeMode != 1) {
                    Bundle args = new Bundle();
                    float factor = SP.getInstance().getPcmAdjustVolumeNormalFactorF();
                    // The dialog is seeded with the current factor under "Factor", and the chosen
                    // value comes back through the listener.
                    args.putFloat("Factor", factor);
                    PCMAdjustVolumeFactorSelector selector = new PCMAdjustVolumeFactorSelector();
                    selector.setArguments(args);
                    selector.setOnFactorSelectListener(factor1 -> applyNormalVolumeFactor(fragment, factor1));
                    fragment.showDialogFragment(selector);
                } else {
                    String notify = fragment.getResString(R.string.setting_str10);
                    fragment.showToast(notify);
                }
            }
        }

        /**
         * Saves through setPcmAdjustVolumeFactorF; bind reads the headset text back through
         * getPcmAdjustVolumeFactor.
         */
        private void applyHeadsetVolumeFactor(BaseSimpleFragment f, float factor) {
            SP.getInstance().setPcmAdjustVolumeFactorF(factor);
            UCSettingAdvancedFragment fragment = (UCSettingAdvancedFragment) f;
            bind(fragment.headsetPlugType);
        }

        /**
         * Same as onNormalVolumeClick with the condition reversed. The headset factor can be
         * edited only when the mode is 1; otherwise the setting_str11 toast is shown.
         */
        private void onHeadsetVolumeClick(View v) {
            BaseSimpleFragment f = getFragment();
            if (f instanceof UCSettingAdvancedFragment) {
                UCSettingAdvancedFragment fragment = (UCSettingAdvancedFragment) f;
                AudioProcessor.getInstance().init(fragment.getContext());
                int volumeMode = AudioProcessor.getInstance().getVolumeMode();
                if (volumeMode == 1) {
                    Bundle args = new Bundle();
                    float factor = SP.getInstance().getPcmAdjustVolumeFactor();
                    args.putFloat("Factor", factor);
                    PCMAdjustVolumeFactorSelector selector = new PCMAdjustVolumeFactorSelector();
                    selector.setArguments(args);
                    selector.setOnFactorSelectListener(factor1 -> applyHeadsetVolumeFactor(fragment, factor1));
                    fragment.showDialogFragment(selector);
                } else {
                    String notify = fragment.getResString(R.string.setting_str11);
                    fragment.showToast(notify);
                }
            }
        }
    }
}
