/*
 * Runs as a push-service task that builds an acknowledgement for a received packet. It adds the
 * "miui_message_unrecognized" entry with value "1" and sends the result. An exception of type ga
 * is logged and then passed to the service's r method with the code 10.
 */
package unnamed;

import com.xiaomi.push.ga;
import com.xiaomi.push.if_;
import com.xiaomi.push.service.PushLog;
import com.xiaomi.push.service.PushMessageHelper;
import com.xiaomi.push.service.PushMessageSender;
import com.xiaomi.push.service.XMPushService;

public final class UnrecognizedMessageAck extends XMPushService.i {

    public final XMPushService xmPushService;
    public final if_ packet;

    /**
     * The id goes to the base task; a() supplies this task's description text.
     */
    public UnrecognizedMessageAck(int id, XMPushService xmPushService, if_ packet) {
        super(id);
        this.xmPushService = xmPushService;
        this.packet = packet;
    }

    @Override
    public String a() {
        return "send ack message for unrecognized new miui message.";
    }

    @Override
    public void b() {
        try {
            if_ msgToSend = PushMessageHelper.buildAckMessage(xmPushService, packet);
            // The entry is added to the object returned by a_4 before sending, so the built
            // acknowledgement leaves with it.
            msgToSend.a_4().a("miui_message_unrecognized", "1");
            PushMessageSender.send(xmPushService, msgToSend);
        } catch (ga e) {
            PushLog.logError(e);
            xmPushService.r(10, e);
        }
    }
}
