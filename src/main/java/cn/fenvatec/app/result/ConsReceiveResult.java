package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to putConsultationReceiveStatus: the consultation was accepted or refused.
 */
public class ConsReceiveResult extends YLResult {
}
