package com.dalritec.core.base.result;

/**
 * The envelope of every API answer: {"code": 200, "msg": "...", "data": ...}. Subclasses add the
 * data field in the shape of their method.
 */
public class BaseResult {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** True when the server ended the session with this answer; ApiManager then logs out. */
    public boolean isForceLogout() {
        return false;
    }
}
