/*
 * Wraps a yearly earnings result: totals and dates as strings, plus a list of per-month Profit
 * rows. The outer getters give "" when data is missing, except getProfits, which gives null.
 * Profit turns each empty income field into "0". The overall money and the two month fields are
 * returned as stored.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class YearProfitResult extends YLResult {
	
	private Data data;

	public String getEndDate() {
		return data == null ? "" : data.end_date;
	}

	public String getLastMonthMoney() {
		return data == null ? "" : data.last_month_money;
	}

	public List<Profit> getProfits() {
		// Returns null, not an empty list, when data is missing. Otherwise it returns the stored
		// list, not a copy.
		return data == null ? null : data.month;
	}

	public String getTotalMoney() {
		return data == null ? "" : data.total_money;
	}

	public String getTrialWordAskMoney() {
		return data == null ? "" : data.on_trial_word_ask_money;
	}

	public String getYesMoney() {
		return data == null ? "" : data.yes_money;
	}

	public static class Data {
		private String end_date;
		private String last_month_money;
		private List<Profit> month;
		private String on_trial_word_ask_money;
		private String total_money;
		private String yes_money;

		private Data() {}
	}

	public static class Profit {
		private String article_money;
		private String money;
		private String month;
		private String mz_service_money;
		private String pv_money;
		private String rm_money;
		private String self_ask_money;
		private String ugc_video_money;
		private String va_money;
		private String video_money;
		private String word_ask_money;
		private String y_month;

		public String getArticleMoney() {
			// Both null and "" become "0": an absent article_money gives "0", while "12.50" is
			// returned unchanged. The text is not checked to be a number. The other breakdown
			// getters follow the same rule.
			return TextUtils.isEmpty(article_money) ? "0" : article_money;
		}

		public String getMZServiceMoney() {
			return TextUtils.isEmpty(mz_service_money) ? "0" : mz_service_money;
		}

		public String getMoney() {
			// Unlike the breakdown getters, this has no "0" fallback. It, getMonth and
			// getYearMonth can all return null.
			return money;
		}

		public String getMonth() {
			return month;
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

		public String getUgcVideoMoney() {
			return TextUtils.isEmpty(ugc_video_money) ? "0" : ugc_video_money;
		}

		public String getVaMoney() {
			return TextUtils.isEmpty(va_money) ? "0" : va_money;
		}

		public String getVideoMoney() {
			return TextUtils.isEmpty(video_money) ? "0" : video_money;
		}

		public String getWordAskMoney() {
			return TextUtils.isEmpty(word_ask_money) ? "0" : word_ask_money;
		}

		public String getYearMonth() {
			return y_month;
		}
	}
}
