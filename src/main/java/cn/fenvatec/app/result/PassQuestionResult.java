package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to passTextQuestion: the next question to answer in place of the one passed over.
 */
public class PassQuestionResult extends YLResult {
	private Data data;

	public String getId() {
		return data == null ? "" : data.id;
	}

	public String getTitle() {
		return data == null ? "" : data.title;
	}

	public String getSeekCount() {
		return data == null ? "" : data.seek_count;
	}

	public static class Data {
		private String id;
		private String title;
		private String seek_count;
	}
}
