package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getConsultationHowInfo and readConsultationHowInfo: the page that explains the
 * consultation service, and whether the doctor has read it (is_read 1).
 */
public class ConsHowResult extends YLResult {
	private Data data;

	public String getUrl() {
		return data == null ? "" : data.url;
	}

	public boolean isRead() {
		return data != null && data.is_read == 1;
	}

	public static class Data {
		private String url;
		private int is_read;
	}
}
