package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to passVideoRecord: the question was passed over.
 */
public class VideoRecordPassResult extends YLResult {
}
