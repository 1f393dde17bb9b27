package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to videoRecordSelectTellUs.
 */
public class VideoRecordTellUsResult extends YLResult {
}
