package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to selectVideoRecord and unselectVideoRecord.
 */
public class VideoRecordSelectResult extends YLResult {
}
