/*
 * Sends one if_ message through the given XMPushService as a packet built from message.b() and
 * message.a_5(). The int goes straight to the superclass constructor.
 */
package unnamed;

import com.xiaomi.push.if_;
import com.xiaomi.push.service.PushLog;
import com.xiaomi.push.service.PushPacketSender;
import com.xiaomi.push.service.XMPushService;

public final class SendAppAbsentMessageJob extends XMPushService.i {
    public final XMPushService service;
    public final if_ message;

    public SendAppAbsentMessageJob(
            int n,
            XMPushService service,
            if_ message) {
        super(n);
        this.service = service;
        this.message = message;
    }

    // Gets the name of the job
    @Override
    public String a() {
        return "send app absent message.";
    }

    // Executes this job
    @Override
    public void b() {
        // A ga thrown while building or sending is logged and then passed, with 10, to service.r
        // instead of propagating.
        try {
            PushPacketSender.sendPacket(this.service, PushPacketSender.buildPacket(this.message.b(),
                                   this.message.a_5()));
        } catch (com.xiaomi.push.ga e) {
            PushLog.logError(e);
            this.service.r(10, e);
        }
    }
}
