package com.dalritec.core.base.result;

/**
 * The IM (RongCloud) account of the signed-in user: app key, user id and connect token.
 */
public class IMInfoResult extends BaseResult {
	private Data data;

	public String getRongAppKey() {
		return data == null ? "" : data.rong_app_key;
	}

	public String getRongUserId() {
		return data == null ? "" : data.rong_user_id;
	}

	public String getRongToken() {
		return data == null ? "" : data.rong_token;
	}

	public static class Data {
		private String rong_app_key;
		private String rong_user_id;
		private String rong_token;
	}
}
