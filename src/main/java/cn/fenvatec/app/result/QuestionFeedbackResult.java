package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to sendQuestionFeedback.
 */
public class QuestionFeedbackResult extends YLResult {
}
