/*
 * Wraps the details returned for a live session in LiveInfo and exposes them through getters that
 * check both data and live_info for null. When either is missing, text getters give "", the start
 * time gives 0, and the count and the state give "1".
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class LiveStartResult extends YLResult {

	public static class LiveInfo {
		private String live_name;
		private String room_num;
		private String stream_name;
		private String publish_path;
		private String curent_count;
		private String status;
		private long start_time;

		private LiveInfo() {
		}
	}

	public static class Data {
		private LiveInfo live_info;

		private Data() {
		}
	}

	private Data data;

	/**
	 * Reads curent_count as spelled; defaults to "1" rather than "0" when the info is missing.
	 */
	public String getCount() {
		return data == null || data.live_info == null ? "1" : data.live_info.curent_count;
	}

	public String getPublishUrl() {
		return data == null || data.live_info == null ? "" : data.live_info.publish_path;
	}

	public String getRoomId() {
		return data == null || data.live_info == null ? "" : data.live_info.room_num;
	}

	public String getRoomName() {
		return data == null || data.live_info == null ? "" : data.live_info.live_name;
	}

	public long getStartTime() {
		return data == null || data.live_info == null ? 0 : data.live_info.start_time;
	}

	public String getState() {
		return data == null || data.live_info == null ? "1" : data.live_info.status;
	}

	public String getStreamName() {
		return data == null || data.live_info == null ? "" : data.live_info.stream_name;
	}

}
