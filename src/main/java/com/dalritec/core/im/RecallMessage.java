/*
 * Custom IM message content under the tag YL:RecallMsg that carries no data of its own beyond an
 * optional extra string.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 撤回消息: stands where a withdrawn message was.
 */
@MessageTag("YL:RecallMsg")
public class RecallMessage extends MessageContent {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
