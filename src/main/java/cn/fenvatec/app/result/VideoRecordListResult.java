/*
 * Wraps a list of recording items with two groups of counters. The outer getters unwrap Data: the
 * list and both counter objects come back null when data is missing, while the lockable count
 * falls back to "0". DoneNums and Nums format raw string counts for display, wrapping them in
 * parentheses or adding a unit suffix, and most of them return "" when a count is empty.
 * VideoRecord is one item. Its equality rests on qid alone, and it carries a selected flag and a
 * done type that callers can change after the result is built.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;
import java.util.Objects;

public class VideoRecordListResult extends YLResult {

	private Data data;

	/**
	 * return 视频审核未完成的各个类型个数
	 */
	public DoneNums getDoneNums() {
		// Returns null rather than an empty object when data is absent. Callers must check the
		// result before calling the count getters.
		return data == null ? null : data.review_statics;
	}
	
	/**
	 * return 视频未录制，以及审核未完成个数
	 */
	public Nums getNums() {
		return data == null ? null : data.statics;
	}

	public String getSelectLockNum() {
		// Both null and "" give "0", so the result is always a non-empty string. For example, "3"
		// gives "3" and an absent value gives "0".
		return data != null && !TextUtils.isEmpty(data.can_lock_num)
			? data.can_lock_num
			: "0";
	}

	public List<VideoRecord> getVideoRecords() {
		// The stored list itself is returned, not a copy. Changes made through it, such as
		// select() on an entry, show up in later calls.
		return data == null ? null : data.list;
	}

	public static class Data {
		private String can_lock_num;
		private List<VideoRecord> list;
		private DoneNums review_statics;
		private Nums statics;

		private Data() {}
	}
	
	public static class DoneNums {
		private String accept_num;
		private String deny_num;
		private String online_num;
		private String wait_num;

		/**
		 * return 后台通过个数
		 */
		public String getAcceptNum() {
			// Wraps a non-empty count in parentheses: "12" becomes "(12)", while null or "" gives
			// "". The other three DoneNums getters follow the same rule.
			return TextUtils.isEmpty(accept_num) ? "" : "(" + accept_num + ")";
		}

		/**
		 * return 后台拒绝个数
		 */
		public String getDenyNum() {
			return TextUtils.isEmpty(deny_num) ? "" : "(" + deny_num + ")";
		}
		
		/**
		 * return 视频已上线个数
		 */
		public String getOnlineNum() {
			return TextUtils.isEmpty(online_num) ? "" : "(" + online_num + ")";
		}
		
		/**
		 * return 视频待审核个数
		 */
		public String getWaitNum() {
			return TextUtils.isEmpty(wait_num) ? "" : "(" + wait_num + ")";
		}

	}

	public static class Nums {
		private String lock_time;
		private String review_deny_lock_time;
		private String review_shot_expire_soon;
		private String review_shot_num;
		private boolean review_shot_red_notice;
		private String wait_shot_expire_soon;
		private String wait_shot_num;
		private boolean wait_shot_red_notice;

		/**
		 * return 锁题时间
		 */
		public String getLockTime() {
			// Adds the day suffix 天 to a non-empty value: "7" becomes "7天". Null or "" gives ""
			// with no suffix.
			return TextUtils.isEmpty(lock_time) ? "" : lock_time + "天";
		}

		/**
		 * return 拒绝锁题时间
		 */
		public String getReviewDenyLockTime() {
			return TextUtils.isEmpty(review_deny_lock_time) ? "" : review_deny_lock_time + "天";
		}
		
		/**
		 * return 审核未完成中，即将过期个数
		 */
		public String getReviewShotExpireSoon() {
			// Unlike the getters around it, this returns the raw value with no formatting, so it
			// may be null.
			return review_shot_expire_soon;
		}
		
		/**
		 * return 视频审核未完成个数
		 */
		public String getReviewShotNum() {
			return TextUtils.isEmpty(review_shot_num) ? "" : "(" + review_shot_num + ")";
		}
		
		/**
		 * return 即将过期个数
		 */
		public String getWaitShotExpireSoon() {
			// Adds the question suffix 题: "2" becomes "2题". An empty value stays "".
			return TextUtils.isEmpty(wait_shot_expire_soon) ? "" : wait_shot_expire_soon + "题";
		}

		/**
		 * return 待录制个数
		 */
		public String getWaitShotNum() {
			return TextUtils.isEmpty(wait_shot_num) ? "" : "(" + wait_shot_num + ")";
		}
		
		/**
		 * return 审核未完成，有红点：true
		 */
		public boolean isReviewShotRedNotice() {
			return review_shot_red_notice;
		}
		
		/**
		 * return 待录制，有红点：true
		 */
		public boolean isWaitShotRedNotice() {
			return wait_shot_red_notice;
		}
	}

	/**
	 * One recording item. Most fields can only be read. selected and doneType are the only fields
	 * this class lets callers change, through select, unselect and setDoneType.
	 */
	public static class VideoRecord {
		private String aid;
		private int allot_end_time;
		private String appeal_content;
		private int appeal_num;//申诉次数
		private boolean appeal_status;//是否能申诉
		private int canshot;//是否可拍摄视频，0不可拍摄，1可拍摄
		private String check_reason;//审核失败原因
		private String dept_id;
		private String disease_id;
		private String doneType;//锁题Tag：普通、强制、拒绝锁题
		private String expire_msg;
		private int expire_seconds;
		private String follow_num;//有用数（跟进数）
		private String has;
		private String hot_type;//热点问题类型
		private String hot_type_str;
		private String native_video_url;//本地视频链接
		private String notice_msg;
		private String online_h5_url;//线上h5视频链接
		private String online_video_url;//线上视频链接
		private String ppl_keywordid;
		private String qid;
		private boolean selected;
		private String title;
		private int uploadstatus;//是否正在上传视频：0未上传，1正在上传
		private String withdraw_reason;
		private String withdraw_refuse;
		private String withdraw_status;
		private String withdraw_tag;
		

		/**
		 * return 能申诉：true
		 */
		public boolean appealable() {
			return appeal_status;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			VideoRecord that = (VideoRecord) obj;
			return Objects.equals(qid, that.qid);
		}
		
		public int getAllotEndTime() {
			return allot_end_time;
		}
		
		public String getAnswerId() {
			return aid;
		}

		/**
		 * return 申诉理由
		 */
		public String getAppealContent() {
			return appeal_content;
		}
		
		public String getCheckReason() {
			return check_reason;
		}
 
		public String getDeptId() {
			return dept_id;
		}

		public String getDiseaseId() {
			return disease_id;
		}
		
		public String getDoneType() {
			return doneType;
		}

		public String getExpireMsg() {
			return expire_msg;
		}

		public int getExpireSeconds() {
			return expire_seconds;
		}

		/**
		 * return 有用数（跟进数）
		 */
		public String getFollowNum() {
			return follow_num;
		}

		public String getHas() {
			return has;
		}

		/**
		 * return 热点问题类型
		 */
		public String getHotType() {
			return hot_type;
		}

		/**
		 * return 类型
		 */
		public String getHotTypeStr() {
			return hot_type_str;
		}

		public String getId() {
			return qid;
		}
		
		public String getNativeVideoUrl() {
			return native_video_url;
		}

		public String getNoticeMsg() {
			return notice_msg;
		}
		
		public String getOnlineH5Url() {
			return online_h5_url;
		}
		
		public String getOnlineVideoUrl() {
			return online_video_url;
		}
		
		public String getPplKeywordId() {
			return ppl_keywordid;
		}

		public String getTitle() {
			return title;
		}
		
		/**
		 * return 拒绝理由
		 */
		public String getWithdrawReason() {
			return withdraw_reason;
		}
		
		/**
		 * return 拒绝锁题剩余次数
		 */
		public String getWithdrawRefuse() {
			return withdraw_refuse;
		}
		
		/**
		 * return 拒绝锁题状态
		 */
		public String getWithdrawStatus() {
			return withdraw_status;
		}

		/**
		 * return 锁题Tag：普通、强制、拒绝
		 */
		public String getWithdrawTag() {
			return withdraw_tag;
		}

		@Override
		public int hashCode() {
			// Hashes qid alone to match equals. Since selected is left out, calling select or
			// unselect on an item held in a HashSet or used as a HashMap key does not change its
			// hash.
			return Objects.hash(qid);
		}

		public boolean isSelected() {
			return selected;
		}

		/**
		 * return 正在上传：true
		 */
		public boolean isUploading() {
			// Only 1 means uploading; any other uploadstatus, 0 included, gives false.
			return uploadstatus == 1;
		}

		public void select() {
			selected = true;
		}

		/**
		 * Overwrites the stored tag. Equality and hash are not affected, since both use qid only.
		 */
		public void setDoneType(String doneType) {
			this.doneType = doneType;
		}
		
		/**
		 * return 可以拍摄：true
		 */
		public boolean shotable() {
			return canshot == 1;
		}
		
		public void unselect() {
			selected = false;
		}
	}
}
