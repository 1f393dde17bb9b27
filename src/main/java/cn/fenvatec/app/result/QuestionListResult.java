/*
 * Holds one page of questions with answer counters, paging, a free count and the settings for a
 * share prompt shown when there is no data. Each getter guards against missing data by returning
 * "", 0, false or null. Question entries come from a Parcel, from nothing, or from an
 * AnswerListResult.Answer, which supplies only an id and a title.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class QuestionListResult extends YLResult {

	private Data data;

	/**
	 * Returns null, not an empty list, when data is missing.
	 */
	public List<Question> getQuestionList() {
		return data == null ? null : data.list;
	}

	public String getAnswerCount() {
		return data == null ? "" : data.answer_count;
	}
	public String getAnswerProfit() {
		return data == null ? "" : data.answer_profit;
	}
	public int getTotalPage() {
		return data == null ? 0 : data.totalPage;
	}
	public int getFreeCount() {
		return data == null ? 0 : data.free;
	}

	/**
	 * True only when data exists and its data_count flag is true.
	 */
	public boolean isShowQuestionLowTip() {
		return data != null && data.data_count;
	}

	/**
	 * invit_act_open must be exactly 1; a value of 0, 2 or any other number gives false.
	 */
	public boolean isShowNoDataShareTip() {
		return data != null && data.invit_act_open == 1;
	}

	public String getNoDataShareActId() {
		return data == null ? "" : data.act_id;
	}

	public String getNoDataShareAnswerMoney() {
		return data == null ? "" : data.answer_money;
	}

	public String getNoDataShareDepa() {
		return data == null ? "" : data.question_most_depa;
	}

	public String getNoDataShareMoney() {
		return data == null ? "" : data.invit_money;
	}

	public String getNoDataShareUrl() {
		return data == null ? "" : data.invit_url;
	}


	/**
	 * The public fields can be read or changed directly, but the outer getters are the only path
	 * that guards against a null data.
	 */
	public static class Data {
		public List<Question> list;
		public String answer_count;
		public String answer_profit;
		public int totalPage;
		public int free;

		public String act_id;
		public int invit_act_open;

		public String answer_money;
		public String question_most_depa;
		public String invit_money;
		public String invit_url;
		public boolean data_count;

		private Data() {
		}
	}

	public static class Question implements Parcelable {

		private String id; // 问题 id
		private String title; // the title
		private String amount;
		private String seek_count; // 围观数
		private String answer_count;
		private int answer_status; // 回答状态
		private String content;

		@Override
		public int describeContents() {
			return 0;
		}

		public Question(){

		}
		/**
		 * A null answer leaves every field null and answer_status 0. Otherwise only id and title
		 * are copied; amount, counts and content stay null.
		 */
		public Question(AnswerListResult.Answer answer){
			// 我的回答
			if (answer != null){
				id = answer.getId();
				title = answer.getTitle();
			}
		}

		/**
		 * Reads five strings, one int and one string, matching writeToParcel's order; changing one
		 * method without the other misplaces values.
		 */
		public Question(Parcel in) {
			id = in.readString();
			title = in.readString();
			amount = in.readString();
			seek_count = in.readString();
			answer_count = in.readString();
			answer_status = in.readInt();
			content = in.readString();
		}
		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getAmount() {
			return amount;
		}
		public String getSeekCount() {
			return seek_count;
		}
		public String getAnswerCount() {
			return answer_count;
		}
		public int getAnswerStatus() { return answer_status;	}
		public String getContent() {
			return content;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order here defines the Parcel layout: id, title, amount, seek_count,
			// answer_count, answer_status, content.
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(amount);
			dest.writeString(seek_count);
			dest.writeString(answer_count);
			dest.writeInt(answer_status);
			dest.writeString(content);
		}

		public static final Parcelable.Creator<Question> CREATOR = new Creator<Question>() {
			@Override
			public Question createFromParcel(Parcel in) {
				return new Question(in);
			}

			@Override
			public Question[] newArray(int size) {
				return new Question[size];
			}
		};

	}
}
