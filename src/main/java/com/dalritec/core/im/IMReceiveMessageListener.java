package com.dalritec.core.im;

import io.rong.imlib.model.Message;

/**
 * IM 消息接收监听器 (see IM.addReceiveMessageListener).
 */
public interface IMReceiveMessageListener {
    void onRongMessageReceived(Message message);
}
