/*
 * Exercises the consultation chat against RongCloudServer: patient messages are injected on the
 * server, the doctor's screen is read back as text, and the app's outgoing messages are read from
 * the server. Each test opens the consultation list first, which signs the doctor in to IM, then
 * opens a patient's chat from a tab row. Results that arrive after HTTP or IM calls are awaited
 * with waitUntil.
 */
package cn.fenvatec.app.consultation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.TextMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.server.RongCloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The IM connection and the consultation chat (detail, countdown, accept or refuse). */
@RunWith(RobolectricTestRunner.class)
public class ConsChatTest extends ConsTests {
    @Test
    public void patientWritesThenTheDoctorOpensTheChatAndRefusesWithAReason() {
        openList();
        // Opening the list has signed the seed doctor in to IM.
        assertEquals("doctor_1001", RongIMClient.getInstance().getCurrentUserId());
        // Sent before the tab is shown, so the message is already waiting when the chat opens.
        RongCloudServer.sendMessage("patient806", "doctor_1001", Conversation.ConversationType.PRIVATE,
                new TextMessage("医生您好，我想咨询孕期用药"));
        showTab(1);
        ConsDetailActivity chat = openChat(tapRow(1, "郑女士"));
        assertEquals("1", chat.from);
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("郑女士", "不接诊", "接诊")));
        // The patient's message under the patient's name.
        assertEquals(Arrays.asList("郑女士", "医生您好，我想咨询孕期用药"), textsOf(chat.findViewById(io.rong.imkit.R.id.rc_message_list)));
        String left = label(chat);
        // Until the doctor accepts, the label counts down in minutes and seconds; one second of
        // looper time later it must read differently.
        assertTrue(left, left.matches("请在\\d+分\\d+秒内接诊"));
        idle(1000);
        assertNotEquals(left, label(chat));
        // Before acceptance the IM input bar is hidden, so the doctor cannot write.
        assertEquals(View.GONE, chat.findViewById(io.rong.imkit.R.id.rc_input_bar).getVisibility());

        click(R.id.consultation_detail_top_tip_action_no);
        // OK with no reason chosen only raises a toast; once the first reason is picked, the
        // second OK finishes the chat.
        click(R.id.ok);
        assertEquals("请选择或填写不接诊的原因", ShadowToast.getTextOfLatestToast());
        click(R.id.select1);
        pause();
        click(R.id.ok);
        waitUntil(chat::isFinishing);
        // The list hears of it: the consultation is over now.
        waitUntil(() -> !names(1).contains("郑女士") && names(3).contains("郑女士"));
    }

    @Test
    public void acceptingOpensTheInputAndMessagesCarryTheOrder() {
        openList();
        showTab(1);
        ConsDetailActivity chat = openChat(tapRow(1, "孙先生"));
        click(R.id.consultation_detail_top_tip_action_ok);
        pause();
        press(DialogInterface.BUTTON_NEGATIVE);
        // After the confirm dialog's negative button, the accepts state becomes 2 asynchronously,
        // so the test waits for it.
        waitUntil(() -> chat.detail.getAcceptsState() == 2);
        assertFalse(chat.isFinishing());
        assertTrue(label(chat), label(chat).startsWith("咨询剩余时间："));
        assertEquals(View.GONE, chat.findViewById(R.id.consultation_detail_top_tip_action).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(io.rong.imkit.R.id.rc_input_bar).getVisibility());

        ((EditText) chat.findViewById(io.rong.imkit.R.id.rc_input_text)).setText("您好，报告我看过了");
        click(io.rong.imkit.R.id.rc_input_send);
        List<Message> sent = RongCloudServer.getMessagesSentTo("patient802");
        assertEquals(1, sent.size());
        // Every message the doctor sends carries JSON extra data with userType 2 and this
        // consultation's order number.
        assertEquals("{\"userType\":2,\"orderNo\":\"YL20220002\"}", ((TextMessage) sent.get(0).getContent()).getExtra());
        // The patient's reply, with its own extra data, shows under the patient's name.
        TextMessage reply = new TextMessage("好的，谢谢医生");
        reply.setExtra("{\"userType\":1,\"orderNo\":\"YL20220002\"}");
        RongCloudServer.sendMessage("patient802", "doctor_1001", Conversation.ConversationType.PRIVATE, reply);
        idle(100);
        List<String> shown = textsOf(chat.findViewById(io.rong.imkit.R.id.rc_message_list));
        assertEquals(Arrays.asList("孙先生", "好的，谢谢医生"), shown.subList(shown.size() - 2, shown.size()));
        waitUntil(() -> names(2).contains("孙先生"));
    }

    @Test
    public void signedInElsewhereTheListOffersAReconnectThatConnectsAgain() {
        openList();
        View reconnect = list.getView().findViewById(R.id.reconnection_click);
        assertEquals(View.GONE, reconnect.getVisibility());
        // Kicking the doctor off on the server drops the IM connection; idling lets the list show
        // its reconnect view.
        RongCloudServer.kickOffline("doctor_1001");
        idle(0);
        assertFalse(IM.isConnected());
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();
        // Reconnecting is asynchronous, so the test waits for both the CONNECTED status and the
        // reconnect view to hide again.
        waitUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && reconnect.getVisibility() == View.GONE);

        // Messages reach the doctor again; the IM's own conversation list (its link) shows them,
        // under the name of the patient whose chat the doctor opened and left.
        showTab(2);
        openChat(tapRow(2, "周女士"));
        // Takes the last opened chat and runs it through pause, stop and destroy, as if the doctor
        // left it.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        RongCloudServer.sendMessage("patient803", "doctor_1001", Conversation.ConversationType.PRIVATE,
                new TextMessage("医生，今天还需要复查吗"));
        IM.getInstance().startIMConsListFragment(main);
        // The IM helper starts the conversation list from the main page; the test builds that
        // activity from the intent it started.
        ConsListActivity conversations = start(shadowOf(main).getNextStartedActivity(), ConsListActivity.class);
        idle(0);
        // The row shows the patient's name, the last message and an unread count of one.
        assertEquals(Arrays.asList("周女士", "医生，今天还需要复查吗", "1"),
                textsOf(conversations.findViewById(io.rong.imkit.R.id.rc_conversation_list)));
    }
}
