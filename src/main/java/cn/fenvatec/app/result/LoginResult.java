package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to login, by password or by SMS code. On success data holds the session (uid and token).
 */
public class LoginResult extends YLResult {
	private UserInfoResult.UserAuthInfo data;

	public UserInfoResult.UserAuthInfo getUserAuthInfo() {
		return data;
	}
}
