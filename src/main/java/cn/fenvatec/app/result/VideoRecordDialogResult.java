package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to the check*Dialog and showed*Dialog methods of the video record screens: whether
 * the dialog is due, and the figures it shows.
 */
public class VideoRecordDialogResult extends YLResult {
	private Data data;

	public boolean isShow() {
		return data != null && data.is_show;
	}

	public String getDoctorLockedNum() {
		return data == null ? "" : data.doctor_locked_num;
	}

	public String getLockTime() {
		return data == null ? "" : data.lock_time;
	}

	public String getReviewDenyLockTime() {
		return data == null ? "" : data.review_deny_lock_time;
	}

	public static class Data {
		private boolean is_show;
		private String doctor_locked_num;
		private String lock_time;
		private String review_deny_lock_time;
	}
}
