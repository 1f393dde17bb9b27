/*
 * Holds a user profile result that extends YLResult, together with three nested data shapes:
 * UserAuthInfo, UserInfo and UserStatusInfo. The outer getters reach only the data field, of type
 * UserInfo. Each one reads a single UserInfo field and falls back to "" or 0 when data is absent,
 * so callers get a value without checking data first. getUserInfoJsonString turns the whole
 * UserInfo back into JSON with Gson. UserStatusInfo turns integer and string codes into boolean
 * flags, and several of its string getters turn null or empty into "".
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;

public class UserInfoResult extends YLResult {

	/**
	 * Null when the result carried no data. Every outer getter tests it before reading, so none of
	 * them throws on a bare result.
	 */
	private UserInfo data;

	public String getAdeptIntroduction() {
		// The "" fallback covers only a missing data object. If data exists but this key was
		// absent, the UserInfo field is null and null is returned. The same holds for every other
		// String getter in the outer class.
		return data == null ? "" : data.adept_introduction;
	}

	public String getAdeptNotice() {
		return data == null ? "" : data.adept_notice;
	}

	public int getAdeptSet() {
		// Numeric getters fall back to 0, which is also what an int field holds when its key was
		// missing. A caller therefore cannot tell "no data" apart from a real code of 0.
		return data == null ? 0 : data.adept_set;
	}

	public int getAdeptStatus() {
		return data == null ? 0 : data.adept_status;
	}

	public String getAuthenNotice() {
		return data == null ? "" : data.authen_notice;
	}

	public int getAuthenStatus() {
		return data == null ? 0 : data.authen_status;
	}

	public String getDept2Name() {
		return data == null ? "" : data.dept2_name;
	}
	
	public String getDoctorId() {
		return data == null ? "" : data.doctor_id;
	}
	
	public String getHeadImage() {
		return data == null ? "" : data.head_image;
	}
	
	public String getHeadImageAudit() {
		return data == null ? "" : data.head_image_audit;
	}

	public String getHeadNotice() {
		return data == null ? "" : data.head_notice;
	}
	
	public int getHeadSet() {
		return data == null ? 0 : data.head_set;
	}
	
	public int getHeadStatus() {
		return data == null ? 0 : data.head_status;
	}

	public String getHospitalName() {
		return data == null ? "" : data.hospital_name;
	}

	public String getIntroNotice() {
		return data == null ? "" : data.intro_notice;
	}

	public int getIntroSet() {
		return data == null ? 0 : data.intro_set;
	}

	public int getIntroStatus() {
		return data == null ? 0 : data.intro_status;
	}

	public String getIntroduction() {
		return data == null ? "" : data.introduction;
	}

	public String getMedicalTitle() {
		return data == null ? "" : data.medical_title;
	}

	public String getMobile() {
		return data == null ? "" : data.mobile;
	}
	
	public String getName() {
		return data == null ? "" : data.name;
	}

	public String getUserInfoJsonString() {
		// Gson writes UserInfo's fields under their own names, such as adept_introduction and
		// doctor_id, so renaming a field changes the keys in this string. With default Gson
		// settings, null fields are left out. With no data the result is the empty object "{}",
		// not "" or null.
		return data != null ? new Gson().toJson(data) : "{}";
	}

	/**
	 * A read-only pair of token and uid strings. There are no setters, and the getters return the
	 * stored values, null included.
	 */
	public static class UserAuthInfo {
		private String token;
		private String uid;
		
		public String getToken() {
			return token;
		}
		public String getUid() {
			return uid;
		}
	}
	
	/**
	 * The profile payload behind the outer getters. Fields come in groups by prefix (adept,
	 * authen, authen_video, head, intro), each with a notice text and a status code. The two
	 * authen_video fields are reachable only through this class's own getters, not through
	 * UserInfoResult.
	 */
	public static class UserInfo {
		private String adept_introduction;
		private String adept_notice;
		private int adept_set;
		private int adept_status;
		private String authen_notice;
		private int authen_status;
		private String authen_video_notice;
		private int authen_video_status;
		private String dept2_name;
		private String doctor_id;
		private String head_image;
		private String head_image_audit;
		private String head_notice;
		private int head_set;
		private int head_status;
		private String hospital_name;
		private String intro_notice;
		private int intro_set;
		private int intro_status;
		private String introduction;
		private String medical_title;
		private String mobile;
		private String name;
		
		public String getAdeptIntroduction() {
			return adept_introduction;
		}
		public String getAdeptNotice() {
			return adept_notice;
		}
		public int getAdeptSet() {
			return adept_set;
		}
		public int getAdeptStatus() {
			return adept_status;
		}
		public String getAuthenNotice() {
			return authen_notice;
		}
		public int getAuthenStatus() {
			return authen_status;
		}
		public String getAuthenVideoNotice() {
			return authen_video_notice;
		}
		public int getAuthenVideoStatus() {
			return authen_video_status;
		}
		public String getDept2Name() {
			return dept2_name;
		}
		public String getDoctorId() {
			return doctor_id;
		}
		public String getHeadImage() {
			return head_image;
		}
		public String getHeadImageAudit() {
			return head_image_audit;
		}
		public String getHeadNotice() {
			return head_notice;
		}
		public int getHeadSet() {
			return head_set;
		}
		public int getHeadStatus() {
			return head_status;
		}
		public String getHospitalName() {
			return hospital_name;
		}
		public String getIntroNotice() {
			return intro_notice;
		}
		public int getIntroSet() {
			return intro_set;
		}
		public int getIntroStatus() {
			return intro_status;
		}
		public String getIntroduction() {
			return introduction;
		}
		public String getMedicalTitle() {
			return medical_title;
		}
		public String getMobile() {
			return mobile;
		}
		public String getName() {
			return name;
		}
	}

	/**
	 * An account-status payload, not reached through the outer data field. Plain getters return
	 * raw values, null included. getDept2Name, getHospitalName, getMedicalTitle and getName swap
	 * null or empty for "", and the is/has/show methods reduce codes to booleans.
	 */
	public static class UserStatusInfo {
		private String answerauth;
		private String authen_resaon;
		private int authen_status;
		private int authen_video_status;
		private String bankcard_id;
		private int bind_wechat;
		private String consult_desc;
		private String consult_link;
		private String consult_model;
		private int consult_num;
		private int consult_open;
		private String consult_show_desc;
		private String consult_tips;
		private int coupe_num;
		private String dept2_name;
		private String doctor_id;
		private int expire_num;
		private String fail_reason;
		private String head_image;
		private int help_num;
		private String hospital_name;
		private String invit_amount;
		private String invit_name;
		private int is_appoint;//是否支持指定回答， 1支持，0不支持
		private int is_need_video_authen;
		private int like_num;//点赞数
		private String lower_config_phone;
		private String main_page;
		private String medical_title;
		private int message_num;
		private String mobile;
		private String name;
		private boolean open_ugc_page;
		private int text_answer_num;//主站流量用户审核中和审核失败个数
		private String text_answer_tips;
		private float total_money;
		private int type;
		private int ugc_answer_num;
		private int ugc_auth;
		private int ugc_delete_auth;
		private int ugc_num;
		private int userstatus;
		private int video_litpic_horizontal;
		private String video_unit_price;//问视频价格
		private int voice_answer_num;//主站语音用户审核中和审核失败个数
		private String voice_answer_tips;
		private int yest_coupe_num;
		private int yest_help_num;
		private int yest_like_num;
		private float yest_money;
		
		/**
		 * return true:显示服务状态结果页点评提示
		 */
		public boolean firstConsStateTip() {
			// Only the exact string "1" gives true. Values such as "0", "true" or null all give
			// false.
			return "1".equals(consult_show_desc);
		}
		
		public String getAnswerAuth() {
			return answerauth;
		}

		public String getAuthenResaon() {
			return authen_resaon;
		}
		
		public int getAuthenStatus() {
			return authen_status;
		}
		
		public int getAuthenVideoStatus() {
			return authen_video_status;
		}
		
		public String getBankcardId() {
			return bankcard_id;
		}
		
		public String getConsultDesc() {
			return consult_desc;
		}
		
		public int getConsultNum() {
			return consult_num;
		}

		public String getConsultTips() {
			return consult_tips;
		}
		
		public String getConsultUrl() {
			return consult_link;
		}
		
		public int getCoupeNum() {
			return coupe_num;
		}

		public String getDept2Name() {
			// TextUtils.isEmpty is true for both null and "", so this always returns a non-null
			// string that can be shown directly.
			return TextUtils.isEmpty(dept2_name) ? "" : dept2_name;
		}
		
		public String getDoctorId() {
			return doctor_id;
		}
		
		public int getExpireNum() {
			return expire_num;
		}
		
		public String getHeadImage() {
			return head_image;
		}
		
		public int getHelpNum() {
			return help_num;
		}
		
		public String getHospitalName() {
			return TextUtils.isEmpty(hospital_name) ? "" : hospital_name;
		}
		
		public String getInvitAmount() {
			return invit_amount;
		}
		
		public String getInvitName() {
			return invit_name;
		}

		public int getLikeNum() {
			return like_num;
		}

		public String getLowerConfigPhone() {
			return lower_config_phone;
		}
		
		public String getMainPage() {
			return main_page;
		}
		
		public String getMedicalTitle() {
			return TextUtils.isEmpty(medical_title) ? "" : medical_title;
		}
		
		public int getMessageNum() {
			return message_num;
		}
		
		public String getMobile() {
			return mobile;
		}
		
		public String getName() {
			return TextUtils.isEmpty(name) ? "" : name;
		}
		
		public int getTextAnswerNum() {
			return text_answer_num;
		}
		
		public String getTextAnswerTips() {
			return text_answer_tips;
		}
		
		public float getTotalMoney() {
			return total_money;
		}
		
		public int getType() {
			return type;
		}
		
		public int getUgcAnswerNum() {
			return ugc_answer_num;
		}
		
		public int getUgcNum() {
			return ugc_num;
		}
		
		public String getUserFailReason() {
			return fail_reason;
		}

		public int getUserStatus() {
			return userstatus;
		}
		
		public String getVideoUnitPrice() {
			return video_unit_price;
		}

		public int getVoiceAnswerNum() {
			return voice_answer_num;
		}

		public String getVoiceAnswerTips() {
			return voice_answer_tips;
		}
		
		public int getYestCoupeNum() {
			return yest_coupe_num;
		}
		
		public int getYestHelpNum() {
			return yest_help_num;
		}

		public int getYestLikeNum() {
			return yest_like_num;
		}
		
		public float getYestMoney() {
			return yest_money;
		}
		
		public boolean hasConsultModel() {
			// Any non-empty model gives true. So a value other than "jisu" or "zhuanjia" makes
			// this true while isConsultModelFast and isConsultModelPro are both false.
			return !TextUtils.isEmpty(consult_model);
		}
		
		public boolean hasDoctorId() {
			// The string "0" counts as no id, the same as null or "". For example, "0" gives false
			// and "105" gives true.
			return !TextUtils.isEmpty(doctor_id) && !"0".equals(doctor_id);
		}
		
		/**
		 * return true，问有视频或直播
		 */
		public boolean hasLive() {
			// contains is a substring test on the whole answerauth string. For example, "3,12,5"
			// gives true and "3,5" gives false. Null or "" stops at isEmpty before contains is
			// called, so no NullPointerException is thrown.
			return !TextUtils.isEmpty(answerauth) && answerauth.contains("12");
		}
		
		public boolean hasVideoLitpic() {
			// Only 1 gives true. 0, which is also the value when the key was absent, and any other
			// number give false.
			return video_litpic_horizontal == 1;
		}
		
		/**
		 * return true，已经绑定微信
		 */
		public boolean isBindWeChat() {
			return bind_wechat == 1;
		}
		
		/**
		 * return true，极速问诊模式
		 */
		public boolean isConsultModelFast() {
			// An exact, case-sensitive match. Calling equals on the literal also returns false
			// rather than throwing when consult_model is null.
			return "jisu".equals(consult_model);
		}

		/**
		 * return true，专家问诊模式
		 */
		public boolean isConsultModelPro() {
			return "zhuanjia".equals(consult_model);
		}

		/**
		 * return true，问诊开启状态
		 */
		public boolean isConsultOpen() {
			// Like the other int flags in this class, only the value 1 means on. 0, the value left
			// when the key is missing, means off.
			return consult_open == 1;
		}

		public boolean isNeedVideoAuthen() {
			return 1 == is_need_video_authen;
		}

		public boolean isOpenUgcPage() {
			return open_ugc_page;
		}

		public boolean isRequiredAnswer() {
			return is_appoint == 1;
		}

		public boolean isUgcAuth() {
			return ugc_auth == 1;
		}

		public boolean isUgcDeleteAuth() {
			return ugc_delete_auth == 1;
		}

		/**
		 * return true，显示竖版视频认证通过红点
		 */
		public boolean showVideoAuthenRedPoint() {
			// Tied to status code 2 only. Every other authen_video_status value, including the
			// default 0, shows no red point.
			return authen_video_status == 2;
		}
	}
}
