/*
 * Builds a developer screen of debug controls: switching the server environment, certificate and
 * signing actions, a debug flag, log file browsing, listing stored objects by prefix, converting a
 * recorded PCM file to MP3 and playing PCM audio. Nearly every control is hidden when
 * AppUtils.isReleaseBuild() is true, and wired to listeners otherwise. onContentViewCreated runs
 * the init methods in order, and initAudioActions must run before playPcmFile because it creates
 * the background handler that playback posts to. Playback state (handler, audioTrack,
 * playbackStopped) is shared between that handler thread and the UI thread, with stopPlayback and
 * the write loop both synchronizing on the fragment.
 */
package cn.fenvatec.app.develop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;

import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.MediaNUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.LogFiles;
import unnamed.AppUtils;
import unnamed.StoragePermission;
import unnamed.CertCallback;
import unnamed.HostFragment;
import unnamed.BaseFragmentPresenter;
import unnamed.OssListCallback;
import unnamed.OssManager;
import unnamed.PermissionChecker;
import unnamed.AnalyticsManager;

/**
 * Fragment holding the debug tools; its content view is inflated from fragment_dev_tool and
 * populated in onContentViewCreated.
 */
public class DevToolFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * Set by stopPlayback and cleared at the start of each playPcmFile run; volatile because the
     * playback loop reads it on the handler thread outside the lock.
     */
    public volatile boolean playbackStopped;
    /**
     * Handler bound to the "AudioTrack-Thread" looper created in initAudioActions; null until then
     * and again after onDestroy, in which case playPcmFile does nothing.
     */
    public Handler handler;
    /**
     * The track currently playing, or null; created on the handler thread and cleared by whichever
     * of the playback loop or stopPlayback finishes it first.
     */
    public AudioTrack audioTrack;

    public DevToolFragment() {
        // Required empty public constructor
        playbackStopped = false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the host can add the returned view itself.
        return inflater.inflate(R.layout.fragment_dev_tool, container, false);
    }

    /**
     * Requests storage permission through PermissionChecker, but only when the host is a
     * BaseActivity; under any other host, or with no activity attached, it returns silently.
     */
    public final void runSelfCheck() {
        final FragmentActivity activity = getActivity();
        // The instanceof test also covers a detached fragment, since getActivity() then returns
        // null.
        if (!(activity instanceof BaseActivity)) return;
        BaseActivity baseActivity = (BaseActivity) activity;
        // 存储权限
        PermissionChecker.checkStorage(new StoragePermission(baseActivity));
    }

    @SuppressLint("SetTextI18n")
    public final void initUrlTypeSwitch() {
        // Container of the four environment radio buttons; if the layout lacks it, nothing is
        // wired.
        final View switchContainer = findView(R.id.app_url_type);
        if (switchContainer == null) return;
        // 正式环境 ?
        if (AppUtils.isReleaseBuild()) {
            switchContainer.setVisibility(View.GONE);
            return;
        } else {
            // Outside release builds the switch is shown and each button below is checked only
            // when the stored type string matches its own key.
            switchContainer.setVisibility(View.VISIBLE);
        }
        // 初始化切换按钮
        String urlType = SP.getInstance().getAppUrlType();
        // 开发地址
        final RadioButton develop = switchContainer.findViewById(R.id.app_url_type_develop);
        if (develop != null) {
            develop.setText("http://dapi.example/");
            develop.setChecked("develop".equals(urlType));
            develop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only acts when the click left the button checked; the choice is stored first
                    // and then killApp is called, so the stored value is in place before the
                    // process is ended.
                    if (develop.isChecked()) {
                        SP.getInstance().setUrlTypeDevelop();
                        YLApplication.killApp();
                    }
                }
            });
        }
        // 测试地址
        final RadioButton test = switchContainer.findViewById(R.id.app_url_type_test);
        if (test != null) {
            test.setText("http://dapi.example/");
            test.setChecked("test".equals(urlType));
            test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (test.isChecked()) {
                        SP.getInstance().setUrlTypeTest();
                        YLApplication.killApp();
                    }
                }
            });
        }
        // 沙盒地址
        final RadioButton sandbox = switchContainer.findViewById(R.id.app_url_type_sandbox);
        if (sandbox != null) {
            sandbox.setText("http://dapi.example/");
            sandbox.setChecked("sandbox".equals(urlType));
            sandbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sandbox.isChecked()) {
                        SP.getInstance().setUrlTypeSandbox();
                        YLApplication.killApp();
                    }
                }
            });
        }
        // 正式地址
        final RadioButton release = switchContainer.findViewById(R.id.app_url_type_release);
        if (release != null) {
            release.setText("http://dapi.example/");
            release.setChecked("release".equals(urlType));
            release.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (release.isChecked()) {
                        SP.getInstance().setUrlTypeRelease();
                        YLApplication.killApp();
                    }
                }
            });
        }
    }

    // 初始化CA签章测试按钮
    public final void initCaCertActions() {
        // The certificate and PIN actions below share a pattern: each is skipped if its view is
        // missing, hidden in release builds, and otherwise given a listener whose CertCallback
        // result is shown as a toast.
        final View caCertAction = findView(R.id.ca_cert_action);
        if (caCertAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caCertAction.setVisibility(View.GONE);
            } else {
                caCertAction.setVisibility(View.VISIBLE);
                caCertAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only asks AnalyticsManager to show a certificate when it reports one
                        // exists; otherwise a plain "No Cert!" toast is shown.
                        if (AnalyticsManager.getInstance().hasCert()) {
                            final FragmentActivity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                AnalyticsManager.getInstance().showCert((BaseActivity) activity, new CertCallback() {
                                    @Override
                                    public void onResult(String tag, String cert) {
                                        showToast(cert);
                                    }
                                });
                            }
                        } else {
                            showToast("No Cert!");
                        }
                    }
                });
            }
        }
        final View caCertDownloadAction = findView(R.id.ca_cert_download_action);
        final EditText caCertDownloadPhone = findView(R.id.ca_cert_phone_input);
        // Both the button and the phone input are required; if either is missing neither is wired
        // or shown.
        if (caCertDownloadAction != null && caCertDownloadPhone != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caCertDownloadAction.setVisibility(View.GONE);
                caCertDownloadPhone.setVisibility(View.GONE);
            } else {
                caCertDownloadAction.setVisibility(View.VISIBLE);
                caCertDownloadPhone.setVisibility(View.VISIBLE);
                caCertDownloadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            // The phone text is read at click time, not when the listener is set,
                            // so later edits are used.
                            String userInputPhone = caCertDownloadPhone.getText().toString();
                            AnalyticsManager.getInstance().downloadCert((BaseActivity) activity, userInputPhone, new CertCallback() {
                                @Override
                                public void onResult(String tag, String cert) {
                                    showToast(cert);
                                }
                            });
                        }
                    }
                });
            }
        }
        final View caCertUpdateAction = findView(R.id.ca_cert_update_action);
        if (caCertUpdateAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caCertUpdateAction.setVisibility(View.GONE);
            } else {
                caCertUpdateAction.setVisibility(View.VISIBLE);
                caCertUpdateAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            AnalyticsManager.getInstance().updateCert((BaseActivity) activity, new CertCallback() {
                                @Override
                                public void onResult(String tag, String cert) {
                                    showToast(cert);
                                }
                            });
                        }
                    }
                });
            }
        }
        final View caSignAction = findView(R.id.ca_sign_action);
        final EditText caSignUidInput = findView(R.id.ca_sign_uid_input);
        // Button and uid input must both exist for the signing action to be set up.
        if (caSignAction != null && caSignUidInput != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caSignAction.setVisibility(View.GONE);
                caSignUidInput.setVisibility(View.GONE);
            } else {
                caSignAction.setVisibility(View.VISIBLE);
                caSignUidInput.setVisibility(View.VISIBLE);
                caSignAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String userUids = caSignUidInput.getText().toString();
                        // Splits the input on commas, e.g. "a,b" gives ["a","b"]; empty input
                        // gives a one-element array holding an empty string, which is still passed
                        // to sign.
                        final String[] uids = userUids.split(",");
                        // Passes the fragment itself rather than the activity, unlike the other
                        // certificate actions.
                        AnalyticsManager.getInstance().sign(DevToolFragment.this, new CertCallback() {
                            @Override
                            public void onResult(String tag, String cert) {
                                showToast(cert);
                            }
                        }, uids);
                    }
                });
            }
        }
        final View caClearCertAction = findView(R.id.ca_clear_cert_action);
        if (caClearCertAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caClearCertAction.setVisibility(View.GONE);
            } else {
                caClearCertAction.setVisibility(View.VISIBLE);
                caClearCertAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // clearCert returns an identifier that is shown with the
                        // "ClearCert-OpenId:" prefix.
                        String openId = AnalyticsManager.getInstance().clearCert();
                        showToast("ClearCert-OpenId:" + openId);
                    }
                });
            }
        }
        final View caClearPinAction = findView(R.id.ca_clear_pin_action);
        if (caClearPinAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caClearPinAction.setVisibility(View.GONE);
            } else {
                caClearPinAction.setVisibility(View.VISIBLE);
                caClearPinAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The boolean result from clearSignPin is shown directly in the toast.
                        boolean isSuccess = AnalyticsManager.getInstance().clearSignPin();
                        showToast("ClearSignPin:" + isSuccess);
                    }
                });
            }
        }
        final View caResetPinAction = findView(R.id.ca_reset_pin_action);
        if (caResetPinAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caResetPinAction.setVisibility(View.GONE);
            } else {
                caResetPinAction.setVisibility(View.VISIBLE);
                caResetPinAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            AnalyticsManager.getInstance().resetPin((BaseActivity) activity, new CertCallback() {
                                @Override
                                public void onResult(String tag, String cert) {
                                    showToast(cert);
                                }
                            });
                        }
                    }
                });
            }
        }
        final View caKeepPinAction = findView(R.id.ca_keep_pin_action);
        final EditText caKeepPinInput = findView(R.id.ca_keep_pin_input);
        // Requires both the keep-PIN button and its hours input.
        if (caKeepPinAction != null && caKeepPinInput != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caKeepPinAction.setVisibility(View.GONE);
                caKeepPinInput.setVisibility(View.GONE);
            } else {
                caKeepPinAction.setVisibility(View.VISIBLE);
                caKeepPinInput.setVisibility(View.VISIBLE);
                caKeepPinAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            int pinHour = 0;
                            String pinHourStr = caKeepPinInput.getText().toString();
                            try {
                                // Input that is not an integer keeps pinHour at 0, e.g. "12" gives
                                // 12 while "" or "abc" gives 0, and keepPin is still called.
                                pinHour = Integer.parseInt(pinHourStr);
                            } catch (NumberFormatException numberFormatException) {
                                // Do Nothing
                            }
                            AnalyticsManager.getInstance().keepPin((BaseActivity) activity, pinHour, new CertCallback() {
                                @Override
                                public void onResult(String tag, String cert) {
                                    showToast(cert);
                                }
                            });
                        }
                    }
                });
            }
        }
        final View caCheckKeepPinAction = findView(R.id.ca_check_keep_pin_action);
        if (caCheckKeepPinAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caCheckKeepPinAction.setVisibility(View.GONE);
            } else {
                caCheckKeepPinAction.setVisibility(View.VISIBLE);
                caCheckKeepPinAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the current keep-PIN state from AnalyticsManager without
                        // changing it.
                        boolean isRemember = AnalyticsManager.getInstance().isKeepPin();
                        showToast("isKeepSignPin:" + isRemember);
                    }
                });
            }
        }
        final View caFingerContainer = findView(R.id.ca_finger_container);
        if (caFingerContainer != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                caFingerContainer.setVisibility(View.GONE);
            } else {
                caFingerContainer.setVisibility(View.VISIBLE);
                final RadioButton caFingerOff = findView(R.id.ca_finger_off);
                final RadioButton caFingerOn = findView(R.id.ca_finger_on);
                // Both radio buttons must be present before the fingerprint state is read and
                // shown.
                if (caFingerOff != null && caFingerOn != null) {
                    FingerSignState fingerSignState = AnalyticsManager.getInstance().getFingerSignState();
                    // Any state other than on, including null, starts with the off button checked.
                    if (fingerSignState == FingerSignState.on) {
                        caFingerOff.setChecked(false);
                        caFingerOn.setChecked(true);
                    } else {
                        caFingerOff.setChecked(true);
                        caFingerOn.setChecked(false);
                    }
                    // Only the off button has a listener: becoming checked requests the off state,
                    // and becoming unchecked (because on was picked) requests the on state.
                    caFingerOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton radioButton, boolean b) {
                            if (b) {
                                AnalyticsManager.getInstance().setFingerSignState(DevToolFragment.this, FingerSignState.off, new CertCallback() {
                                    @Override
                                    public void onResult(String tag, String cert) {
                                        // After the request completes, the off button is set again
                                        // from the state AnalyticsManager now reports, so the
                                        // display follows the real result rather than the click.
                                        if (AnalyticsManager.getInstance().getFingerSignState() == FingerSignState.on) {
                                            caFingerOff.setChecked(false);
                                        } else {
                                            caFingerOff.setChecked(true);
                                        }
                                        showToast(cert);
                                    }
                                });
                            } else {
                                AnalyticsManager.getInstance().setFingerSignState(DevToolFragment.this, FingerSignState.on, new CertCallback() {
                                    @Override
                                    public void onResult(String tag, String cert) {
                                        if (AnalyticsManager.getInstance().getFingerSignState() == FingerSignState.on) {
                                            caFingerOff.setChecked(false);
                                        } else {
                                            caFingerOff.setChecked(true);
                                        }
                                        showToast(cert);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    // 初始化忽略必答题选择按钮
    public final void initIgnoreRequiredAnswer() {
        // CheckBox mirroring the stored debug flag for ignoring required answers.
        final CheckBox ignoreRequiredAnswer = findView(R.id.ignore_required_answer_action);
        if (ignoreRequiredAnswer != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                ignoreRequiredAnswer.setVisibility(View.GONE);
            } else {
                ignoreRequiredAnswer.setVisibility(View.VISIBLE);
                // The stored value is applied before the listener is attached, so this initial
                // setChecked does not write the flag back.
                ignoreRequiredAnswer.setChecked(SP.getInstance2().isDebugIgnoreRequiredAnswer());
                ignoreRequiredAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Each toggle is persisted at once through SP.getInstance2().
                        SP.getInstance2().setDebugIgnoreRequiredAnswer(checked);
                    }
                });
            }
        }
    }

    public final void initShortAndLiveActions() {
        // Both actions are wired without a release-build check, so they appear in every build.
        final View shortAction = findView(R.id.short_action);
        if (shortAction != null) {
            shortAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        final View liveAction = findView(R.id.live_action);
        if (liveAction != null) {
            liveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The live action only shows a toast.
                    showToast("敬请期待");
                }
            });
        }
    }

    // 初始化日志处理按钮
    public final void initLogAction() {
        // Entry point to the full log list, shown only outside release builds.
        final View logAction = findView(R.id.log_action);
        if (logAction != null) {
            // 正式环境 ?
            if (AppUtils.isReleaseBuild()) {
                logAction.setVisibility(View.GONE);
            } else {
                logAction.setVisibility(View.VISIBLE);
                logAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startFragment(DevLogListFragment.class);
                    }
                });
            }
        }
    }

    /**
     * 初始化语音相关事宜
     */
    public final void initAudioActions() {
        // Quits any previous audio looper before starting a new one, so calling this method again
        // does not leave an extra thread running.
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
        // A single dedicated thread serializes playPcmFile runs: a new file starts only after the
        // previous run's loop has returned.
        HandlerThread handlerThread = new HandlerThread("AudioTrack-Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // 播放PCM文件
        final View playPcmAction = findView(R.id.play_pcm_action);
        if (playPcmAction != null) {
            playPcmAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The self-check may ask for permission; playback starts only if
                    // PermissionChecker reports storage access at click time.
                    runSelfCheck();
                    if (PermissionChecker.checkStorage(new StoragePermission())) {
                        // Plays the PCM path stored in SP, the same file the MP3 action converts.
                        playPcmFile(SP.getInstance().getRecordPcmPath());
                    }
                }
            });
        }
        final EditText doctorIdInput = findView(R.id.doctor_id_input);
        final EditText doctorVersionInput = findView(R.id.doctor_version_input);
        final EditText doctorDateInput = findView(R.id.doctor_date_input);
        // Pre-fills the date field with today's date as yyyy-MM-dd, the form used in the object
        // prefix below.
        if (doctorDateInput != null) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            String dateStr = format.format(new Date());
            doctorDateInput.setText(dateStr);
        }
        final View objectListAction = findView(R.id.ali_object_list_action);
        if (objectListAction != null) {
            objectListAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Missing inputs count as empty strings, and the values are read at click
                    // time.
                    final String userId = doctorIdInput == null ? "" : doctorIdInput.getText().toString();
                    String userVersion = doctorIdInput == null ? "" : doctorVersionInput.getText().toString();
                    String userDate = doctorDateInput == null ? "" : doctorDateInput.getText().toString();
                    // With an id and date, the prefix is "cnkfile1/M04/" + date + "/" + the
                    // id-derived prefix + version; e.g. date D, id prefix P and version V give
                    // "cnkfile1/M04/D/PV".
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userDate)) {
                        String prefix = String.format(Locale.CHINESE, "%s/%s/%s%s",
                                "cnkfile1/M04", userDate,
                                SP.getInstance2().getDoctorObjectPrefix(userId), userVersion);
                        // The button stays disabled until the list callback runs, so repeated
                        // clicks cannot start overlapping listings.
                        objectListAction.setEnabled(false);
                        OssManager.getInstance().listObjects(prefix, new OssListCallback() {
                            @Override
                            public void onResult(List<OSSObjectSummary> objects) {
                                AppUtils.log("DevToolFragment", "ListObjects: " +
                                        (objects == null ? "null" : objects.size()));
                                showObjectList(objects);
                                objectListAction.setEnabled(true);
                            }
                        });
                    } else if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userDate)) {
                        String prefix = String.format(Locale.CHINESE, "%s/%s",
                                "cnkfile1/M04", userDate);
                        objectListAction.setEnabled(false);
                        OssManager.getInstance().listObjects(prefix, new OssListCallback() {
                            @Override
                            public void onResult(List<OSSObjectSummary> objects) {
                                AppUtils.log("DevToolFragment", "ListObjects: " +
                                        (objects == null ? "null" : objects.size()));
                                showObjectList(objects);
                                objectListAction.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
        // MP3录制处理
        final View processMp3Action = findView(R.id.process_mp3_action);
        if (processMp3Action != null) {
            processMp3Action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled while converting; every exit path below re-enables it, either
                    // directly or by posting to the UI thread.
                    processMp3Action.setEnabled(false);
                    String sourcePcmPath = SP.getInstance().getRecordPcmPath();
                    if (TextUtils.isEmpty(sourcePcmPath)) {
                        processMp3Action.setEnabled(true);
                        return;
                    }
                    final File sourcePcmFile = new File(sourcePcmPath);
                    if (!sourcePcmFile.exists()) {
                        processMp3Action.setEnabled(true);
                        return;
                    }
                    // Conversion runs on its own thread so file reading and encoding stay off the
                    // UI thread.
                    Thread processMp3Thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File mp3 = null;
                            RandomAccessFile pcmFile = null;
                            FileInputStream fis = null;
                            try {
                                // The output always goes to yl_audio_record.mp3 in the media
                                // folder; any existing copy is deleted first so the new output
                                // starts empty.
                                mp3 = new File(String.format(Locale.CHINESE, "%s/yl_audio_record.mp3",
                                        SP.getInstance2().getMediaFolderPath()));
                                if (mp3.exists()) mp3.delete();
                                mp3.createNewFile();
                                // Configures the encoder before any samples are passed to it.
                                MediaNUtils.initMp3Encoder(16 * 1000, 16, 16 * 1000, 8 * 16);
                                // Despite its name, pcmFile is the RandomAccessFile open on the
                                // MP3 output.
                                pcmFile = new RandomAccessFile(mp3, "rw");
                                // 1600 shorts hold exactly the samples in one 3200-byte read, at
                                // two bytes per sample.
                                short[] buffer = new short[1600];
                                byte[] pcmBuffer = new byte[3200];
                                // MP3 output buffer of 3200 * 1.25 + 7200 = 11200 bytes per chunk.
                                byte[] mp3Buffer = new byte[(int) (pcmBuffer.length * 1.25 + 7200)];
                                fis = new FileInputStream(sourcePcmFile);
                                int readLen;
                                // Reads up to 3200 bytes per pass; an odd trailing byte in a read
                                // is dropped by the division by two.
                                while ((readLen = fis.read(pcmBuffer)) > 0) {
                                    // 小端字节序转16位采样
                                    for (int i = 0; i < readLen / 2; i++) {
                                        // The low byte is masked to 0..255 while the high byte
                                        // keeps its sign when shifted; e.g. bytes 0x34,0x12 give
                                        // 0x1234 (4660) and bytes 0xFF,0xFF give -1.
                                        int v0 = (pcmBuffer[i * 2] & 0xFF);
                                        int v1 = pcmBuffer[i * 2 + 1] << 8;
                                        int v = v0 | v1;
                                        buffer[i] = (short) v;
                                    }
                                    // Encodes the samples just converted and appends only the
                                    // encodedSize bytes produced.
                                    int encodedSize = MediaNUtils.lamemp3Encode(buffer, buffer, readLen / 2, mp3Buffer);
                                    pcmFile.write(mp3Buffer, 0, encodedSize);
                                    // Both buffers are cleared before the next read.
                                    Arrays.fill(buffer, (short) 0);
                                    Arrays.fill(pcmBuffer, (byte) 0);
                                }
                                // After the last chunk, remaining encoded data is taken from the
                                // encoder and written if there is any.
                                int flushSize = MediaNUtils.lamemp3Flush(mp3Buffer);
                                if (flushSize > 0) {
                                    pcmFile.write(mp3Buffer, 0, flushSize);
                                }
                                pcmFile.close();
                                // post runs the re-enable on the UI thread, since this code is on
                                // the worker thread.
                                processMp3Action.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processMp3Action.setEnabled(true);
                                    }
                                });
                            } catch (Throwable e) {
                                AppUtils.log("DevToolFragment", "ProcessMp3 failed: " + e);
                                if (mp3 != null) mp3.delete();
                                processMp3Action.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processMp3Action.setEnabled(true);
                                    }
                                });
                            } finally {
                                // Streams are closed here on both success and failure;
                                // closeQuietly ignores null and close errors.
                                closeQuietly(fis);
                                closeQuietly(pcmFile);
                            }
                        }
                    });
                    processMp3Thread.start();
                }
            });
        }
        // 解密ADB日志
        final View decryptAdbLogAction = findView(R.id.decrypt_adb_log_action);
        if (decryptAdbLogAction != null) {
            decryptAdbLogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ADB log decrypting screen.
                    startFragment(DevDecryptRecordAdbLogFragment.class);
                }
            });
        }
    }

    /**
     * Fills the log container with at most count log file rows; e.g. count 1 with five files found
     * shows only the first, and zero files shows nothing.
     */
    public final void loadLogFiles(final int count) {
        final LinearLayout logContainer = findView(R.id.log_container);
        if (logContainer == null) return;
        // 正式环境 ?
        if (AppUtils.isReleaseBuild()) {
            logContainer.setVisibility(View.GONE);
            return;
        } else {
            // Existing rows are removed first so a repeat call, such as after a permission grant,
            // does not duplicate them.
            logContainer.removeAllViews();
            logContainer.setVisibility(View.VISIBLE);
        }
        // Row creation is posted to the main looper, so views are changed on the UI thread
        // whichever thread delivers the LogFiles result.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        LogFiles.getLogFileItems(new LogFiles.Callback() {
            @Override
            public void onResult(final List<LogFiles.Item> logFileItems) {
                // A null result leaves the cleared container empty.
                if (logFileItems == null) {
                    return;
                }
                int size = logFileItems.size();
                // subSize is min(count, size); a count larger than the list length would otherwise
                // make subList throw.
                int subSize = size >= count ? count : size;
                final List<LogFiles.Item> list = logFileItems.subList(0, subSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater layoutInflater = LayoutInflater.from(logContainer.getContext());
                        for (LogFiles.Item item : list) {
                            View logFileItemView = layoutInflater.inflate(R.layout.view_log_file_item, logContainer, false);
                            TextView name = logFileItemView.findViewById(R.id.name);
                            if (name != null) {
                                name.setText(item.name);
                                // The item is stored as the view tag and read back on click rather
                                // than captured from the loop.
                                name.setTag(item);
                                name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Object tag = view.getTag();
                                        if (tag instanceof LogFiles.Item) {
                                            LogFiles.Item logItem = (LogFiles.Item) tag;
                                            DevLogDetailFragment.open(DevToolFragment.this, logItem.name,
                                                    String.format(Locale.CHINESE, "file://%s", logItem.path));
                                        }
                                    }
                                });
                            }
                            logContainer.addView(logFileItemView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queues playback of raw 16 kHz mono 16-bit PCM on the audio handler thread; a missing file is
     * ignored there.
     */
    public final void playPcmFile(final String pcmPath) {
        final File file = new File(pcmPath);
        if (handler != null) {
            handler.post(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    if (file.exists()) {
                        // 停止上一次播放
                        if (audioTrack != null) {
                            // A track left from an earlier run is stopped and released before the
                            // new one is created.
                            audioTrack.stop();
                            audioTrack.release();
                            audioTrack = null;
                        }
                        // 初始化播放标识
                        playbackStopped = false;
                        // 配置播放参数
                        int sampleRateInHz = 16000;
                        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                        // The minimum buffer size for this format sizes the streaming track.
                        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
                        // 获取AudioTrack
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                                channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
                        // 开启播放
                        audioTrack.play();
                        // 开启数据读取
                        int read;
                        byte[] buffer = new byte[4096];
                        try (FileInputStream fis = new FileInputStream(file)) {
                            // The loop ends at end of file or once stopPlayback has set the flag;
                            // the null check under the lock covers stopPlayback releasing the
                            // track between reads.
                            while (!playbackStopped && (read = fis.read(buffer)) > 0) {
                                synchronized (DevToolFragment.this) {
                                    if (audioTrack == null) break;
                                    audioTrack.write(buffer, 0, read);
                                }
                            }
                            // If playback ran to its end without being stopped, the track is
                            // released here; when stopped, stopPlayback has already done so.
                            synchronized (DevToolFragment.this) {
                                if (!playbackStopped) {
                                    audioTrack.stop();
                                    audioTrack.release();
                                    audioTrack = null;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes a stream while ignoring null and any IOException.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Holds the same lock as the playback loop, so the track is never written to after being
     * released here; the flag also ends the loop at its next check.
     */
    public final void stopPlayback() {
        synchronized (this) {
            playbackStopped = true;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Only a grant of external storage write permission reloads the list, showing a single log
        // file.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (granted) {
                loadLogFiles(1);
            }
        }
    }

    /**
     * Keeps only keys ending in .txt or .log and opens the list screen with them under "files";
     * null objects and empty keys are skipped, and no matches shows "Empty.".
     */
    public final void showObjectList(List<OSSObjectSummary> objects) {
        if (objects == null) return;
        ArrayList<String> targets = new ArrayList<>();
        for (OSSObjectSummary object : objects) {
            // A null entry becomes an empty key, which is logged and then skipped.
            String objectKey = object == null ? "" : object.getKey();
            AppUtils.log("DevToolFragment", "ListObject: " + objectKey);
            if (TextUtils.isEmpty(objectKey)) continue;
            if (objectKey.endsWith(".txt") || objectKey.endsWith(".log")) {
                targets.add(objectKey);
            }
        }
        if (targets.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("files", targets);
            startFragment(DevRecognLowListFragment.class, bundle);
        } else {
            showToast("Empty.");
        }
    }

    @Override
    public void onContentViewCreated(View fragmentRootView, Bundle savedInstanceState) {
        super.onContentViewCreated(fragmentRootView, savedInstanceState);
        // The init calls below each find their own views, so they need the content view already
        // inflated.
        showToolbar();
        setToolbarTitle("Dev Tool");
        // 环境切换按钮
        initUrlTypeSwitch();
        // 日志文件列表展示
        loadLogFiles(1);
        // 日志处理按钮
        initLogAction();
        // 是否必答题
        initIgnoreRequiredAnswer();
        // CA签章测试按钮
        initCaCertActions();
        // 语音相关事宜
        initAudioActions();
        initShortAndLiveActions();
        // 自检
        runSelfCheck();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // Acts only on a successful result for request code 8006 that carries data, while still
        // attached to an activity.
        if (activity != null && requestCode == 8006 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    // Strips "/document/raw:" from the URI path, e.g. "/document/raw:/x/a.pcm"
                    // becomes "/x/a.pcm".
                    path = path.replaceAll("/document/raw:", "");
                    AppUtils.log("DevToolFragment", "PCMFile: " + path);
                    playPcmFile(path);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the looper is quit so a running read loop sees the flag and
        // exits.
        stopPlayback();
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
        super.onDestroy();
    }
}
