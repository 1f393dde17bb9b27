package com.dalritec.core.im;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * IM 消息发送监听器 (see IM.addSendMessageListener): before a message goes out, and once it was
 * sent (code null) or failed.
 */
public interface IMSendMessageListener {
    void onIMSendMessage(Message message);

    void onIMSendMessageCompleted(Message message, RongIM.SentMessageErrorCode code);
}
