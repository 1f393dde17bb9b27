package cn.fenvatec.app.consultation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.VideoCallResult;

import com.dalritec.core.im.IM;
import com.dalritec.core.im.R;

import io.rong.callkit.SingleCallActivity;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.ResponseCallback;

/**
 * Video call screen on top of SingleCallActivity. onCreate sets the window to draw behind
 * transparent system bars and reports the call start to the server. During the call, connect-time
 * updates keep callDuration current and end the call at the 15-minute limit. Connect and
 * disconnect each send pushCallInfo with the call ID, order number, duration and a hang-up code.
 * The requests are fire-and-forget: every response callback is empty.
 */
public class ConsVideoCallActivity extends SingleCallActivity {
    /**
     * Holds the latest duration passed to onCallConnectTimeUpdate; the 60 * 15 limit treats it as
     * seconds. It is reset when the call connects.
     */
    public long callDuration = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        pushStartCall();
    }

    public void configureWindow() {
        // Draw behind transparent system bars
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams params = window.getAttributes();
        // Clears FLAG_FULLSCREEN so the status bar stays visible over the content.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        // These layout flags lay the content out under the status and navigation bars while
        // leaving both bars shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void showVideoCallInformation() {
        super.showVideoCallInformation();
        // The audio chat view is hidden when video information is shown, and the null check covers
        // layouts without this view.
        View videoCallLinearLayout = findViewById(R.id.rc_voip_audio_chat);
        if (videoCallLinearLayout != null) {
            videoCallLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a call "c1" for order "o9" that ends after 120 s by remote hang-up sends callId=c1,
     * orderNo=o9, times=120, hangup=1. If the originTargetId extra is missing, orderNo is null.
     */
    public final void pushCallInfo(String callId, String hangup) {
        String originTargetId = getIntent().getStringExtra("originTargetId");
        Map<String, String> params = new HashMap<>();
        params.put("callId", callId);
        params.put("orderNo", originTargetId);
        params.put("times", String.valueOf(callDuration));
        params.put("hangup", hangup);
        ApiManager.getInstance()
                .request(YLApplication.getQuestionerCallback(),
                        AppCBSApi.class, // 接口定义类
                        "pushVideoCallInfo", // 接口方法名
                        params, // 参数
                        new ResponseCallback<VideoCallResult>() {
                            @Override
                            public void onRequest(ApiCall<VideoCallResult> apiCall) {
                            }

                            @Override
                            public void onWaiting(ApiCall<VideoCallResult> apiCall) {
                            }

                            @Override
                            public void onResponse(ApiCall<VideoCallResult> call, VideoCallResult result) {
                            }

                            @Override
                            public void onFailure(ApiCall<VideoCallResult> call, Throwable t) {
                            }

                            @Override
                            public void onNoNetwork(ApiCall<VideoCallResult> call) {
                            }
                        });
    }

    /**
     * Sends the caller, taken from IM.getUserId(), the callee from the targetId extra, and the
     * order number, which goes under the key "order_no" here but "orderNo" in pushCallInfo.
     */
    public final void pushStartCall() {
        String targetId = getIntent().getStringExtra("targetId");
        String orderNo = getIntent().getStringExtra("originTargetId");
        String fromUserId = IM.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("fromUserId", fromUserId);
        params.put("toUserId", targetId);
        params.put("order_no", orderNo);
        ApiManager.getInstance()
                .request(YLApplication.getQuestionerCallback(),
                        AppCBSApi.class, // 接口定义类
                        "pushStartVideoCall", // 接口方法名
                        params, // 参数
                        new ResponseCallback<VideoCallResult>() {
                            @Override
                            public void onRequest(ApiCall<VideoCallResult> apiCall) {
                            }

                            @Override
                            public void onWaiting(ApiCall<VideoCallResult> apiCall) {
                            }

                            @Override
                            public void onResponse(ApiCall<VideoCallResult> call, VideoCallResult result) {
                            }

                            @Override
                            public void onFailure(ApiCall<VideoCallResult> call, Throwable t) {
                            }

                            @Override
                            public void onNoNetwork(ApiCall<VideoCallResult> call) {
                            }
                        });
    }

    /**
     * 记录通话时长，满15分钟自动挂断
     */
    @Override
    public void onCallConnectTimeUpdate(long duration) {
        callDuration = duration;

        // 60 * 15 = 900; every update at or above 900 asks for a hang-up, so the request repeats
        // until the call actually disconnects.
        if (duration >= 60 * 15) RongCallClient.getInstance().hangUpCall();
    }

    @Override
    public void onCallConnectedEx(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnectedEx(callSession, localVideo);

        // 接通时重置通话时长
        callDuration = 0;
        // 上报到服务器
        pushCallInfo(callSession.getCallId(), "0");
    }

    @Override
    public void onCallDisconnectedEx(CallSTerminateMessage callFinishedMessage, long duration, RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        super.onCallDisconnectedEx(callFinishedMessage, duration, callSession, reason);
        String originTargetId = getIntent().getStringExtra("originTargetId");
        // The terminate message is stored as a sent message in the private conversation for
        // originTargetId, timestamped now; this step is skipped when the extra is missing or
        // empty.
        if (!TextUtils.isEmpty(originTargetId)) {
            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, originTargetId, Message.SentStatus.SENT, callFinishedMessage, System.currentTimeMillis(), null);
        }

        // Hang-up code: a local CANCEL or HANGUP gives "2", a REMOTE_HANGUP or REMOTE_REJECT gives
        // "1", and any other reason stays "0", the same code used for the connect report.
        String hangup = "0";
        if (reason == RongCallCommon.CallDisconnectedReason.CANCEL || reason == RongCallCommon.CallDisconnectedReason.HANGUP) {
            hangup = "2";
        } else if (reason == RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP || reason == RongCallCommon.CallDisconnectedReason.REMOTE_REJECT) {
            hangup = "1";
        }
        // 上报到服务器
        pushCallInfo(callSession.getCallId(), hangup);
    }
    
}
