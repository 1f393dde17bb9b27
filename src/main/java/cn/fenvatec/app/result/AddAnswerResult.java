package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to addTextAnswer: the text answer was saved.
 */
public class AddAnswerResult extends YLResult {
}
