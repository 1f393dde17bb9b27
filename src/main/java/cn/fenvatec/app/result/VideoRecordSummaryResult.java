/*
 * Wraps a result holding a demo link and up to six remark texts. The first four texts are returned
 * as stored, or "" when data or remark is missing. The fifth and sixth texts are each split on a
 * literal dot into a first and a second part, so one stored string feeds two getters.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordSummaryResult extends YLResult {

	private Data data;

	public String getDemoUrl() {
		return data == null ? "" : data.example_link;
	}

	public String getTextA() {
		return data != null && data.remark != null
			? data.remark.text_1
			: "";
	}

	public String getTextB() {
		return data != null && data.remark != null
			? data.remark.text_2
			: "";
	}

	public String getTextC() {
		return data != null && data.remark != null
				? data.remark.text_3
				: "";
	}

	public String getTextD() {
		return data != null && data.remark != null
				? data.remark.text_4
				: "";
	}

	public String getTextEA() {
		String textE = data != null && data.remark != null && data.remark.text_5 != null
				? data.remark.text_5
				: "";
		// split takes a regular expression, so the dot is escaped to match a literal '.'. For
		// example, "abc.def" splits to ["abc","def"]. A null text_5 was already swapped for "",
		// which splits to [""], so this returns "".
		String[] TEs = textE.split("\\.");
		if (TEs != null && TEs.length > 0) {
			return TEs[0];
		}
		return "";
	}

	public String getTextEB() {
		String textE = data != null && data.remark != null && data.remark.text_5 != null
				? data.remark.text_5
				: "";
		String[] TEs = textE.split("\\.");
		// Needs at least two parts. "abc" gives "". "a.b.c" gives "b", and "c" is dropped. "abc."
		// gives "" because split drops trailing empty strings.
		if (TEs != null && TEs.length > 1) {
			return TEs[1];
		}
		return "";
	}

	public String getTextFA() {
		String textF = data != null && data.remark != null && data.remark.text_6 != null
				? data.remark.text_6
				: "";
		String[] TFs = textF.split("\\.");
		if (TFs != null && TFs.length > 0) {
			return TFs[0];
		}
		return "";
	}

	public String getTextFB() {
		String textF = data != null && data.remark != null && data.remark.text_6 != null
				? data.remark.text_6
				: "";
		String[] TFs = textF.split("\\.");
		if (TFs != null && TFs.length > 1) {
			return TFs[1];
		}
		return "";
	}

	public static class Data {
		private String example_link;
		private Texts remark;

		private Data() {}
	}

	public static class Texts {
		private String text_1;
		private String text_2;
		private String text_3;
		private String text_4;
		private String text_5;
		private String text_6;

		private Texts() {}
	}
}
