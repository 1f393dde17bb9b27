/*
 * Stand-in for RongCloud's call kit (callkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

/**
 * The one-to-one video call screen. It calls the intent's "targetId" at once, shows the local
 * camera view, counts the connected seconds (onCallConnectTimeUpdate, once a second) and closes
 * when the call ends. Subclasses hear of the call through the *Ex hooks.
 */
public class SingleCallActivity extends Activity implements RongCallClient.CallListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private SurfaceView mLocalVideo;
    private TextView mStatus;
    private String mTargetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_voip_activity_single_call);
        mTargetId = getIntent().getStringExtra("targetId");
        mStatus = findViewById(R.id.rc_voip_call_status);
        mLocalVideo = new SurfaceView(this);
        ((FrameLayout) findViewById(R.id.video_container)).addView(mLocalVideo);
        findViewById(R.id.rc_voip_hangup).setOnClickListener(v -> RongCallClient.getInstance().hangUpCall());
        findViewById(R.id.rc_voip_audio_chat).setOnClickListener(v -> {
            // Audio only: the camera view goes.
            mLocalVideo.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        });
        if (RongCallClient.getInstance().startCall(mTargetId, this) == null) {
            finish();
            return;
        }
        showVideoCallInformation();
    }

    /** Who is called, the call state, and the switch to audio. */
    public void showVideoCallInformation() {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
        String name = info == null || TextUtils.isEmpty(info.getName()) ? mTargetId : info.getName();
        ((TextView) findViewById(R.id.name)).setText(name);
        mStatus.setText(R.string.rc_voip_call_waiting);
        findViewById(R.id.rc_voip_audio_chat).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCallConnected(RongCallSession session) {
        mHandler.postDelayed(mTick, 1000);
        onCallConnectedEx(session, mLocalVideo);
    }

    @Override
    public final void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
        mHandler.removeCallbacks(mTick);
        long duration = session.getActiveTime() > 0 ? (SystemClock.elapsedRealtime() - session.getActiveTime()) / 1000 : 0;
        onCallDisconnectedEx(new CallSTerminateMessage(reason, duration), duration, session, reason);
    }

    private void tick() {
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session == null || session.getActiveTime() == 0) return;
        long seconds = (SystemClock.elapsedRealtime() - session.getActiveTime()) / 1000;
        mStatus.setText(String.format(Locale.CHINESE, "%02d:%02d", seconds / 60, seconds % 60));
        mHandler.postDelayed(mTick, 1000);
        onCallConnectTimeUpdate(seconds);
    }

    public void onCallConnectedEx(RongCallSession callSession, SurfaceView localVideo) {
        mStatus.setText(R.string.rc_voip_call_connected);
    }

    /** duration: connected seconds so far. */
    public void onCallConnectTimeUpdate(long duration) {
    }

    /** duration: connected seconds (0 when never answered). The screen closes afterwards. */
    public void onCallDisconnectedEx(CallSTerminateMessage callFinishedMessage, long duration,
                                     RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        finish();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        // A call never outlives its screen.
        if (RongCallClient.getInstance().getCallSession() != null) RongCallClient.getInstance().hangUpCall();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen ends the call; the end closes it.
        if (RongCallClient.getInstance().getCallSession() != null) {
            RongCallClient.getInstance().hangUpCall();
        } else {
            super.onBackPressed();
        }
    }
}
