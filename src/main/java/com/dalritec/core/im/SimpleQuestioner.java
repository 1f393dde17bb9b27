package com.dalritec.core.im;

import unnamed.DownloadRequest;

/**
 * The owner of IM's own requests (the token fetch) when no page owns them: always there, and
 * wanting no success or error reports.
 */
public class SimpleQuestioner implements DownloadRequest {
    @Override
    public boolean questionerResponsable() {
        return false;
    }

    @Override
    public boolean responseCallbackable() {
        return true;
    }

    @Override
    public String giveRequestId() {
        return "IM.SimpleQuestioner";
    }

    @Override
    public void onQuestionerResponseSuccess() {
    }

    @Override
    public void onQuestionerError(int errno, String error) {
    }
}
