/*
 * The notices sit under data.list. getNotices returns null, not an empty list, when data is
 * missing, so callers must check for null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * One page of getNotices.
 */
public class NoticeResult extends YLResult {
	private Data data;

	public List<Notice> getNotices() {
		return data == null ? null : data.list;
	}

	public static class Data {
		private List<Notice> list;
	}

	/**
	 * Every field is returned as the raw string. create_time is not parsed here.
	 */
	public static class Notice {
		private String title;
		private String create_time;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getCreateTime() {
			return create_time;
		}

		public String getUrl() {
			return url;
		}
	}
}
