package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;

/**
 * The answer to getUserStatus: the signed-in doctor's status, kept by SP as JSON.
 */
public class UserStatusResult extends YLResult {
	private UserInfoResult.UserStatusInfo data;

	/** 0 before the doctor is confirmed, 6 for a confirmed doctor. */
	public int getUserStatus() {
		return data == null ? 0 : data.getUserStatus();
	}

	/** The status as JSON with the server's keys, "{}" when absent. */
	public String getUserStatusJsonString() {
		return data != null ? new Gson().toJson(data) : "{}";
	}
}
