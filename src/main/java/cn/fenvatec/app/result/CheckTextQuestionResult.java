package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to checkTextQuestion: whether the question can still be answered by this doctor.
 */
public class CheckTextQuestionResult extends YLResult {
}
