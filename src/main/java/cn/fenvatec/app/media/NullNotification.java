package cn.fenvatec.app.media;

import android.app.Notification;

/**
 * An empty notification: nothing new to show, so the service leaves its notification as it is.
 */
public class NullNotification extends Notification {
}
