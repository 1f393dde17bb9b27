package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to pushStartVideoCall and pushVideoCallInfo.
 */
public class VideoCallResult extends YLResult {
}
