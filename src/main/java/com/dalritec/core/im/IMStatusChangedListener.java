package com.dalritec.core.im;

/**
 * IM 连接状态监听器 (see IM.addStatusChangedListener): connection changes and the unread total.
 */
public interface IMStatusChangedListener {
    void onIMConnecting();

    void onIMConnected();

    void onIMDisConnected();

    /** Signed out, blocked, or signed in on another device. */
    void onIMOffline();

    void onUnReadMessageCountChanged(int count);
}
