/*
 * Custom IM message content under the tag YL:TxtImgsMsg: a text and a list of image URLs, both set
 * once at construction, plus a settable extra.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文消息: a text with several pictures (their URLs).
 */
@MessageTag("YL:TxtImgsMsg")
public class TextMultiImageMessage extends MessageContent {
    private final String content;
    private final List<String> imageUrls;
    private String extra;

    public TextMultiImageMessage(String content, List<String> imageUrls) {
        this.content = content;
        // Copies the caller's list, so later changes to it do not reach the message; null becomes
        // an empty list, so getImageUrls never returns null.
        this.imageUrls = imageUrls == null ? new ArrayList<>() : new ArrayList<>(imageUrls);
    }

    public String getContent() {
        return content;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
