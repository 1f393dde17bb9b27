/*
 * Sends a byte payload for one package name through the given XMPushService. The int goes
 * unchanged to the superclass constructor.
 */
package unnamed;

import com.xiaomi.push.service.PushLog;
import com.xiaomi.push.service.PushPacketSender;
import com.xiaomi.push.service.XMPushService;

public class SendMiPushMessageJob extends XMPushService.i {
    public final XMPushService service;
    public final String packageName;
    /**
     * Stored as the given array reference, so changes the caller makes before b() runs are what
     * gets sent.
     */
    public final byte[] payload;

    // Constructor for the send mi push message job
    public SendMiPushMessageJob(
            XMPushService service,
            int n,
            String packageName,
            byte[] payload) {
        super(n);
        this.service = service;
        this.packageName = packageName;
        this.payload = payload;
    }

    @Override
    public String a() {
        return "send mi push message";
    }

    @Override
    public void b() {
        // Package name and payload go to sendMessage unchanged. A ga failure is logged and then
        // passed, with 10, to service.r instead of being rethrown.
        try {
            PushPacketSender.sendMessage(this.service, this.packageName, this.payload);
        } catch (com.xiaomi.push.ga exception) {
            PushLog.logError(exception);
            this.service.r(10, exception);
        }
    }
}
