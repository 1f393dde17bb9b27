package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getUserPhone: the doctor's mobile number.
 */
public class UserPhoneResult extends YLResult {
	private Data data;

	public String getPhone() {
		return data == null ? "" : data.phone;
	}

	public static class Data {
		private String phone;
	}
}
