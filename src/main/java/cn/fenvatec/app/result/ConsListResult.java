/*
 * Holds a consultation-list response: a Data object with counters, flags, texts and a list of
 * Consultation rows, read through null-safe getters on the outer class. Nothing here assigns the
 * fields, so every getter reports whatever values the fields already hold. When data is null,
 * getters return a default instead of throwing: "" for texts, 0 for counts, -1 for the two open
 * statuses, false for flags and null for the consultation list. When data is present, text getters
 * return the raw field, which can itself be null. The two open-URL getters share one rule that
 * resolves relative paths against the API base URL.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;
import java.util.Locale;

import unnamed.ApiManager;

public class ConsListResult extends YLResult {
	/**
	 * Null whenever the response carried no data block; every getter below checks it first.
	 */
	private Data data;

	/**
	 * One consultation row; its getters return the raw fields with no defaults, so string getters
	 * may return null.
	 */
	public static class Consultation {
		private String id;
		private int age;
		private String age_str;
		private String cuid;
		private String duid;
		private String name;
		private int sex;
		private String create_time;
		private String last_time;
		private String to_uid;
		private int surplus_second;
		private String order_no;
		private String order_amount;
		private String pay_time;
		private String patient_id;
		private String ill_desc;
		private String history_url;
		private String over_time;
		private int doctor_noread_count;
		private int read_status;
		private int order_type;
		private int sender_type;

		public int getAge() {
			return age;
		}

		public String getAgeStr() {
			return age_str;
		}

		public String getCreateTime() {
			return create_time;
		}

		public String getCuid() {
			return cuid;
		}

		public String getDuid() {
			return duid;
		}

		public String getHistoryUrl() {
			return history_url;
		}

		/**
		 * Reads to_uid; there is no separate IM user field.
		 */
		public String getIMUserId() {
			return to_uid;
		}

		public String getId() {
			return id;
		}

		public String getIllDesc() {
			return ill_desc;
		}

		public String getLastTime() {
			return last_time;
		}

		public String getName() {
			return name;
		}

		public String getOrderAmount() {
			return order_amount;
		}

		public String getOrderNo() {
			return order_no;
		}

		public String getOverTime() {
			return over_time;
		}

		public String getPatientId() {
			return patient_id;
		}

		public String getPayTime() {
			return pay_time;
		}

		public int getReadStatus() {
			return read_status;
		}

		public int getSenderType() {
			return sender_type;
		}

		public int getSex() {
			return sex;
		}

		public int getSurplusSecond() {
			return surplus_second;
		}

		/**
		 * Backed by doctor_noread_count.
		 */
		public int getUnreadCount() {
			return doctor_noread_count;
		}

		/**
		 * True only for order_type 2 or 3; for example 0 or 1 gives false.
		 */
		public boolean isFastCons() {
			return order_type == 2 || order_type == 3;
		}
	}

	/**
	 * Payload of the response. The jisu_yizhen_, jisu_sanjia_ and jisu_putong_ groups repeat the
	 * same set of fields, and each group has matching getters and show/use checks on the outer
	 * class.
	 */
	public static class Data {
		private String url;
		private String doctor_qr_code;
		private int jisu_open_status;
		private String jisu_open_url;
		private int fw_open_status;
		private String fw_open_url;
		private int is_show_contact_service;
		private String show_text_1;
		private String show_text_2;
		private String show_text_notice;
		private String desc;
		private int wait_num;
		private int over_num;
		private int talking_num;
		private List<Consultation> list;
		private int cur;
		private int zhuanjia_red;
		private int over_red;
		private int taking_red;
		private int jisu_red;
		private String order_count;
		private int jisu_dept_doctor_num;
		private int jisu_order_num;
		private String title;
		private String jisu_yizhen_can_use;
		private String jisu_yizhen_module_show;
		private String jisu_yizhen_notice;
		private String jisu_yizhen_num_1;
		private String jisu_yizhen_num_2;
		private String jisu_yizhen_price;
		private String jisu_yizhen_str_1;
		private String jisu_yizhen_str_2;
		private String jisu_yizhen_title;
		private String jisu_sanjia_can_use;
		private String jisu_sanjia_module_show;
		private String jisu_sanjia_num_1;
		private String jisu_sanjia_num_2;
		private String jisu_sanjia_price;
		private String jisu_sanjia_str_1;
		private String jisu_sanjia_str_2;
		private String jisu_sanjia_title;
		private String jisu_sanjia_notice;
		private String jisu_putong_can_use;
		private String jisu_putong_module_show;
		private String jisu_putong_num_1;
		private String jisu_putong_num_2;
		private String jisu_putong_price;
		private String jisu_putong_str_1;
		private String jisu_putong_str_2;
		private String jisu_putong_title;
		private String jisu_putong_notice;

		/**
		 * Only code within ConsListResult can call this constructor.
		 */
		private Data() {
		}
	}

	public String getConsDesc() {
		return data == null ? "" : data.desc;
	}

	/**
	 * Returns null, not an empty list, when data is absent, so callers must check before
	 * iterating.
	 */
	public List<Consultation> getConsultations() {
		return data == null ? null : data.list;
	}

	public int getCur() {
		return data == null ? 0 : data.cur;
	}

	public String getDoctorQRCodeUrl() {
		return data == null ? "" : data.doctor_qr_code;
	}

	public int getFastConsDoctorCount() {
		return data == null ? 0 : data.jisu_dept_doctor_num;
	}

	public int getFastConsOrderCount() {
		return data == null ? 0 : data.jisu_order_num;
	}

	/**
	 * Returns -1 rather than 0 when there is no data, so a missing block reads differently from a
	 * status of 0.
	 */
	public int getFastConsStatus() {
		return data == null ? -1 : data.jisu_open_status;
	}

	/**
	 * Reads data.url, the same field getProConsOpenUrl uses. Empty or null gives "". A value
	 * starting with "http", which also covers "https", is returned as is. Anything else is joined
	 * to the base URL with one slash, so "page/x" becomes "<base>/page/x".
	 */
	public String getFastConsOpenUrl() {
		String url = data == null ? "" : data.url;
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.startsWith("http")) {
			return url;
		}
		// relative paths are resolved against the base url
		return String.format(Locale.CHINESE, "%s/%s", ApiManager.getInstance().getBaseUrl(), url);
	}

	/**
	 * Backed by jisu_red, not wait_num.
	 */
	public int getFastWaitNum() {
		return data == null ? 0 : data.jisu_red;
	}

	/**
	 * Returns "0" when data is missing, the count is null or empty, or it holds the text "null" in
	 * any letter case; "NULL" gives "0" while "12" gives "12".
	 */
	public String getOrderCount() {
		return data == null || TextUtils.isEmpty(data.order_count) || "null".equalsIgnoreCase(data.order_count) ?
				"0" : data.order_count;
	}

	/**
	 * Backed by over_red, not over_num.
	 */
	public int getOverNum() {
		return data == null ? 0 : data.over_red;
	}

	/**
	 * Same resolution as getFastConsOpenUrl, also from data.url: empty gives "", an http prefix
	 * passes through, and a relative path such as "a/b" becomes "<base>/a/b".
	 */
	public String getProConsOpenUrl() {
		String url = data == null ? "" : data.url;
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.startsWith("http")) {
			return url;
		}
		// relative paths are resolved against the base url
		return String.format(Locale.CHINESE, "%s/%s", ApiManager.getInstance().getBaseUrl(), url);
	}

	/**
	 * -1 when there is no data, the same convention as getFastConsStatus.
	 */
	public int getProConsStatus() {
		return data == null ? -1 : data.fw_open_status;
	}

	/**
	 * Backed by zhuanjia_red.
	 */
	public int getProWaitNum() {
		return data == null ? 0 : data.zhuanjia_red;
	}

	public String getShowText1() {
		return data == null ? "" : data.show_text_1;
	}

	public String getShowText2() {
		return data == null ? "" : data.show_text_2;
	}

	public String getShowTextNotice() {
		return data == null ? "" : data.show_text_notice;
	}

	/**
	 * Backed by taking_red, not talking_num.
	 */
	public int getTalkingNum() {
		return data == null ? 0 : data.taking_red;
	}

	public String getTitle() {
		return data == null ? "" : data.title;
	}

	/**
	 * The jisu_putong_, jisu_sanjia_ and jisu_yizhen_ getters return "" only when data is missing;
	 * a field that is present but null comes back as null.
	 */
	public String getjisu_putong_notice() {
		return data == null ? "" : data.jisu_putong_notice;
	}

	public String getjisu_putong_num_1() {
		return data == null ? "" : data.jisu_putong_num_1;
	}

	public String getjisu_putong_num_2() {
		return data == null ? "" : data.jisu_putong_num_2;
	}

	public String getjisu_putong_price() {
		return data == null ? "" : data.jisu_putong_price;
	}

	public String getjisu_putong_str_1() {
		return data == null ? "" : data.jisu_putong_str_1;
	}

	public String getjisu_putong_str_2() {
		return data == null ? "" : data.jisu_putong_str_2;
	}

	public String getjisu_putong_title() {
		return data == null ? "" : data.jisu_putong_title;
	}

	public String getjisu_sanjia_notice() {
		return data == null ? "" : data.jisu_sanjia_notice;
	}

	public String getjisu_sanjia_num_1() {
		return data == null ? "" : data.jisu_sanjia_num_1;
	}

	public String getjisu_sanjia_num_2() {
		return data == null ? "" : data.jisu_sanjia_num_2;
	}

	public String getjisu_sanjia_price() {
		return data == null ? "" : data.jisu_sanjia_price;
	}

	public String getjisu_sanjia_str_1() {
		return data == null ? "" : data.jisu_sanjia_str_1;
	}

	public String getjisu_sanjia_str_2() {
		return data == null ? "" : data.jisu_sanjia_str_2;
	}

	public String getjisu_sanjia_title() {
		return data == null ? "" : data.jisu_sanjia_title;
	}

	public String getjisu_yizhen_notice() {
		return data == null ? "" : data.jisu_yizhen_notice;
	}

	public String getjisu_yizhen_num_1() {
		return data == null ? "" : data.jisu_yizhen_num_1;
	}

	public String getjisu_yizhen_num_2() {
		return data == null ? "" : data.jisu_yizhen_num_2;
	}

	public String getjisu_yizhen_price() {
		return data == null ? "" : data.jisu_yizhen_price;
	}

	public String getjisu_yizhen_str_1() {
		return data == null ? "" : data.jisu_yizhen_str_1;
	}

	public String getjisu_yizhen_str_2() {
		return data == null ? "" : data.jisu_yizhen_str_2;
	}

	public String getjisu_yizhen_title() {
		return data == null ? "" : data.jisu_yizhen_title;
	}

	/**
	 * True only when the int flag equals exactly 1; 0, 2 or missing data give false.
	 */
	public boolean isShowContactService() {
		return data != null && data.is_show_contact_service == 1;
	}

	/**
	 * Each show/use check is true only when the string field equals exactly "1"; null, "0", "true"
	 * or " 1" all give false.
	 */
	public boolean jisu_putong_can_show() {
		return data != null && "1".equals(data.jisu_putong_module_show);
	}

	public boolean jisu_putong_can_use() {
		return data != null && "1".equals(data.jisu_putong_can_use);
	}

	public boolean jisu_sanjia_can_show() {
		return data != null && "1".equals(data.jisu_sanjia_module_show);
	}

	public boolean jisu_sanjia_can_use() {
		return data != null && "1".equals(data.jisu_sanjia_can_use);
	}

	public boolean jisu_yizhen_can_show() {
		return data != null && "1".equals(data.jisu_yizhen_module_show);
	}

	public boolean jisu_yizhen_can_use() {
		return data != null && "1".equals(data.jisu_yizhen_can_use);
	}
}
