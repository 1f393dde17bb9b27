package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to applyDoctor: the applicant's account, signed in. On success data holds the session (uid and token).
 */
public class ApplyDoctorResult extends YLResult {
	private UserInfoResult.UserAuthInfo data;

	public UserInfoResult.UserAuthInfo getUserAuthInfo() {
		return data;
	}
}
