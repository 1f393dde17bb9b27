package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The answer to getVideoRecordConfig: the lines of the short video rules shown to the doctor.
 */
public class VideoRecordConfigResult extends YLResult {
	private Data data;

	public List<String> getConfigs() {
		return data == null ? null : data.configs;
	}

	public static class Data {
		private List<String> configs;
	}
}
