package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to checkSMSCode: whether the code sent to the mobile matches.
 */
public class CheckInviteCodeResult extends YLResult {
}
