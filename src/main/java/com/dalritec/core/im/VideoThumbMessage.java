/*
 * Custom IM message content under the tag YL:VideoThumbMsg: a video URL and a duration fixed at
 * construction, plus a settable extra string.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 视频消息: a video (its URL and its length in seconds).
 */
@MessageTag("YL:VideoThumbMsg")
public class VideoThumbMessage extends MessageContent {
    private final String videoUrl;
    /**
     * Read by the card provider as whole seconds and shown as minutes and seconds.
     */
    private final long duration;
    private String extra;

    public VideoThumbMessage(String videoUrl, long duration) {
        this.videoUrl = videoUrl;
        this.duration = duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
