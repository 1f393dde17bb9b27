package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to contact: the message reached the service staff.
 */
public class ContactResult extends YLResult {
}
