/*
 * Wraps the details of one live room and exposes them through getters that check both data and
 * roomInfo for null. When either is missing, text getters give "", the start time gives 0 and the
 * state gives "1".
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class LiveRoomResult extends YLResult {

	public static class RoomInfo {
		private String id;
		private String live_name;
		private String room_num;
		private String stream_name;
		private String publish_path;
		private String status;
		private long start_time;

		private RoomInfo() {
		}
	}

	public static class Data {
		private RoomInfo roomInfo;

		private Data() {
		}
	}

	private Data data;

	public String getPublishUrl() {
		return data == null || data.roomInfo == null ? "" : data.roomInfo.publish_path;
	}

	public String getRoomId() {
		return data == null || data.roomInfo == null ? "" : data.roomInfo.room_num;
	}

	public String getRoomName() {
		return data == null || data.roomInfo == null ? "" : data.roomInfo.live_name;
	}

	public long getStartTime() {
		return data == null || data.roomInfo == null ? 0 : data.roomInfo.start_time;
	}

	/**
	 * Defaults to "1", not "", when the room details are absent.
	 */
	public String getState() {
		return data == null || data.roomInfo == null ? "1" : data.roomInfo.status;
	}

	public String getStreamName() {
		return data == null || data.roomInfo == null ? "" : data.roomInfo.stream_name;
	}
}
