/*
 * Holds a daily profit response: a total and a list of Profit rows, one per date. Profit getters
 * turn a null or empty money field into "0" and a null or empty URL into "", so rows can be shown
 * without null checks; only getDate returns its raw field.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class DayProfitResult extends YLResult {
	public static class Data {
		private String total_money;
		private List<Profit> day_list;

		private Data() {
		}
	}

	/**
	 * One day's figures, all kept as strings as received.
	 */
	public static class Profit {
		private String p_date;
		private String total_money;
		private String article_money;
		private String pv_money;
		private String va_money;
		private String rm_money;
		private String mz_service_money;
		private String self_ask_money;
		private String word_ask_money;
		private String video_money;
		private String ugc_video_money;
		private String order_url;
		private String ask_url;
		private String ugc_url;
		private String voice_url;

		public String getArticleMoney() {
			return TextUtils.isEmpty(article_money) ? "0" : article_money;
		}

		public String getAskUrl() {
			return TextUtils.isEmpty(ask_url) ? "" : ask_url;
		}

		/**
		 * No fallback, unlike the other getters; may return null.
		 */
		public String getDate() {
			return p_date;
		}

		public String getMZServiceMoney() {
			return TextUtils.isEmpty(mz_service_money) ? "0" : mz_service_money;
		}

		public String getOrderUrl() {
			return TextUtils.isEmpty(order_url) ? "" : order_url;
		}

		public String getPVMoney() {
			return TextUtils.isEmpty(pv_money) ? "0" : pv_money;
		}

		public String getRmMoney() {
			return TextUtils.isEmpty(rm_money) ? "0" : rm_money;
		}

		public String getSelfAskMoney() {
			return TextUtils.isEmpty(self_ask_money) ? "0" : self_ask_money;
		}

		public String getTotalMoney() {
			return TextUtils.isEmpty(total_money) ? "0" : total_money;
		}

		public String getUgcUrl() {
			return TextUtils.isEmpty(ugc_url) ? "" : ugc_url;
		}

		public String getUgcVideoMoney() {
			return TextUtils.isEmpty(ugc_video_money) ? "0" : ugc_video_money;
		}

		public String getVaMoney() {
			return TextUtils.isEmpty(va_money) ? "0" : va_money;
		}

		public String getVideoMoney() {
			return TextUtils.isEmpty(video_money) ? "0" : video_money;
		}

		public String getVoiceUrl() {
			return TextUtils.isEmpty(voice_url) ? "" : voice_url;
		}

		public String getWordAskMoney() {
			return TextUtils.isEmpty(word_ask_money) ? "0" : word_ask_money;
		}
	}

	/**
	 * Null when the response has no data block.
	 */
	private Data data;

	/**
	 * Null, not an empty list, when data is absent.
	 */
	public List<Profit> getProfits() {
		return data == null ? null : data.day_list;
	}

	/**
	 * Returns "" rather than "0" when data is missing, and otherwise the raw value, possibly null;
	 * Profit.getTotalMoney returns "0" in both cases instead.
	 */
	public String getTotalMoney() {
		return data == null ? "" : data.total_money;
	}
}
