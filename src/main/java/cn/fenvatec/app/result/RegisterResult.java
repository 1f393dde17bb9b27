package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to registerStep2: the new account, signed in. On success data holds the session (uid and token).
 */
public class RegisterResult extends YLResult {
	private UserInfoResult.UserAuthInfo data;

	public UserInfoResult.UserAuthInfo getUserAuthInfo() {
		return data;
	}
}
