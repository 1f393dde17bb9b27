package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getSMSCode: the code was sent, or why not.
 */
public class SMSCodeResult extends YLResult {
}
