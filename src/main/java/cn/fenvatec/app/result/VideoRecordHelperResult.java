package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getVideoRecordHelpInfo: the video that shows how to record.
 */
public class VideoRecordHelperResult extends YLResult {
	private Data data;

	public String getVideoUrl() {
		return data == null ? "" : data.video_url;
	}

	public static class Data {
		private String video_url;
	}
}
