package com.dalritec.core.im;

/**
 * An IMStatusChangedListener that does nothing; subclasses override what they need.
 */
public class SimpleIMStatusChangedListener implements IMStatusChangedListener {
    @Override
    public void onIMConnecting() {
    }

    @Override
    public void onIMConnected() {
    }

    @Override
    public void onIMDisConnected() {
    }

    @Override
    public void onIMOffline() {
    }

    @Override
    public void onUnReadMessageCountChanged(int count) {
    }
}
