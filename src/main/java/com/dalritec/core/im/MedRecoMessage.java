/*
 * Custom IM message content under the tag YL:MedRecoMsg, holding a title and text fixed at
 * construction plus an extra string that can be set later.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 用药建议消息: a medication recommendation, a title and its text.
 */
@MessageTag("YL:MedRecoMsg")
public class MedRecoMessage extends MessageContent {
    private final String title;
    private final String content;
    /**
     * Not final, unlike title and content, so it can be attached after the message is built.
     */
    private String extra;

    public MedRecoMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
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
