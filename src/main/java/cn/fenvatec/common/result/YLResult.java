package cn.fenvatec.common.result;

import com.dalritec.core.base.result.BaseResult;

/**
 * The app's API answer. Besides success, the server ends a session with one of four codes:
 * the session expired, the account signed in elsewhere (shot off), the account was banned, or its
 * doctor application was rejected.
 */
public class YLResult extends BaseResult {
    public static final int CODE_SESSION_EXPIRED = 10001;
    public static final int CODE_SHOT_OFF = 10002;
    public static final int CODE_BANNED = 10003;
    public static final int CODE_REJECT = 10004;

    public static boolean isShotOff(int code) {
        return code == CODE_SHOT_OFF;
    }

    public static boolean isBanned(int code) {
        return code == CODE_BANNED;
    }

    public static boolean isReject(int code) {
        return code == CODE_REJECT;
    }

    @Override
    public boolean isForceLogout() {
        int code = getCode();
        return code == CODE_SESSION_EXPIRED || isShotOff(code) || isBanned(code) || isReject(code);
    }

    /**
     * A message from a web page's JS bridge: type names what the page asks for.
     */
    public static class JSBridgeData {
        public String type;
    }
}
