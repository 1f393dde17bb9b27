/*
 * Custom IM message content under the tag YL:TipMsg holding one fixed notice text and a settable
 * extra string.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 提示消息: a notice shown in the middle of the conversation.
 */
@MessageTag("YL:TipMsg")
public class TipMessage extends MessageContent {
    private final String content;
    /**
     * Settable after construction, unlike the notice text.
     */
    private String extra;

    public TipMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
