/*
 * Checks the video call started from an ongoing consultation chat and that chat's link to the
 * patient's earlier consultation. The test opens the chat from tab 2 of the list and starts the
 * call through the IM input plugin panel. It then drives the far side with
 * RongCloudServer.acceptCall or rejectCall and advances simulated time with idle. Results are read
 * from the call records that the backend stores for user 1001, which calls() filters.
 */
package cn.fenvatec.app.consultation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.yl.beijing.xijingid.R;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.server.RongCloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.BackendServer;

/** The video call from an ongoing consultation (and the chat's link to the earlier one). */
@RunWith(RobolectricTestRunner.class)
public class ConsVideoCallTest extends ConsTests {
    /**
     * Keeps only the messages of backend user 1001 that begin with "call:", in the order the
     * backend returns them, so tests can wait on their count.
     */
    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (String m : BackendServer.backend().messagesOf("1001")) if (m.startsWith("call:")) calls.add(m);
        return calls;
    }

    @Test
    public void ongoingChatLinksTheEarlierOneAndItsVideoCallEndsAtFifteenMinutes() {
        openList();
        showTab(2);
        // tapRow returns the intent the row started, and openChat waits until the chat has loaded
        // its detail.
        ConsDetailActivity chat = openChat(tapRow(2, "周女士"));
        TextView history = chat.findViewById(R.id.consultation_detail_top_history);
        assertEquals("该患者有1次历史问诊", history.getText().toString());
        history.performClick();
        Intent earlier = shadowOf(chat).getNextStartedActivity();
        assertEquals("705", earlier.getStringExtra("OrderId"));
        // The earlier consultation opens with order id 705, and Historiable is false, so it offers
        // no history link of its own. The default of true makes a missing extra fail the check.
        assertFalse(earlier.getBooleanExtra("Historiable", true));

        click(io.rong.imkit.R.id.rc_input_plugin);
        ViewGroup plugins = chat.findViewById(io.rong.imkit.R.id.rc_plugin_panel);
        // The plugin panel offers exactly one plugin, the video call.
        assertEquals(Collections.singletonList("视频通话"), textsOf(plugins));
        plugins.getChildAt(0).performClick();
        ConsVideoCallActivity call = start(shadowOf(chat).getNextStartedActivity(), ConsVideoCallActivity.class);
        assertEquals("patient803", RongCloudServer.getCall().getTargetId());
        // The audio-chat view is hidden because this is a video call.
        assertEquals(View.GONE, call.findViewById(com.dalritec.core.im.R.id.rc_voip_audio_chat).getVisibility());
        RongCloudServer.acceptCall();
        // Accepting yields two records: the start record and one with a duration of 0s.
        waitUntil(() -> calls().size() == 2);
        String callId = RongCloudServer.getCall().getCallId();
        // 899 s of simulated time keeps the call under its 900 s limit, so the call page is still
        // open.
        idle(899_000);
        assertFalse(call.isFinishing());
        // Two more seconds take the elapsed time to 901 s, past 900 s. The call ends and a third
        // record reports a 900s duration.
        idle(2000);
        waitUntil(() -> calls().size() == 3);
        assertTrue(call.isFinishing());
        assertEquals(Arrays.asList("call:patient803 start patient803", "call:patient803 " + callId + " 0s 0",
                "call:patient803 " + callId + " 900s 2"), calls());
        List<Message> messages = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "patient803");
        // Ending the call also leaves a CallSTerminateMessage as the newest message in the private
        // conversation with patient803.
        assertTrue(messages.get(messages.size() - 1).getContent() instanceof CallSTerminateMessage);

        // A call the patient declines is reported as ended by the far side.
        click(io.rong.imkit.R.id.rc_input_plugin);
        // The same plugin panel view from the first call is reused, so it is only reopened and not
        // looked up again.
        plugins.getChildAt(0).performClick();
        ConsVideoCallActivity declined = start(shadowOf(chat).getNextStartedActivity(), ConsVideoCallActivity.class);
        String secondId = RongCloudServer.getCall().getCallId();
        RongCloudServer.rejectCall();
        // A rejection adds two records, a start record and the end record checked next, bringing
        // the total to five.
        waitUntil(() -> calls().size() == 5);
        assertEquals("call:patient803 " + secondId + " 0s 1", calls().get(4));
        assertTrue(declined.isFinishing());
    }
}
