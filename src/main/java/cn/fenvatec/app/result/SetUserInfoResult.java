package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to setUserInfo: the profile field was saved.
 */
public class SetUserInfoResult extends YLResult {
}
