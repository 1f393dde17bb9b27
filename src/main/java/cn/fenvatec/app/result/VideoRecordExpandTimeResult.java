package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to expandVideoRecordTime: the recording time of the question was extended.
 */
public class VideoRecordExpandTimeResult extends YLResult {
}
