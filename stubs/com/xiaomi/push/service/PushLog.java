// Stand-in for the Xiaomi push SDK (not served by any registry here): its logger.
package com.xiaomi.push.service;

import android.util.Log;

public final class PushLog {

    private PushLog() {
    }

    public static void logError(Throwable error) {
        Log.e("MiPush", String.valueOf(error.getMessage()), error);
    }
}
