package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to commitAuthVideoInfo: the authentication video was taken for review.
 */
public class CommitAuthVideoResult extends YLResult {
}
