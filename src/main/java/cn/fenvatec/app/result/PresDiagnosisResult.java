/*
 * Holds prescription diagnosis data: the prescription type, patient details and a list of
 * diagnoses. The patient and list getters return null when there is no data.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresDiagnosisResult extends YLResult {

	public static class Diagnosis {
		private String diagId;
		private String content;

		public String getContent() {
			return content;
		}

		public String getDiagId() {
			return diagId;
		}
	}

	public static class Data {
		private String pres_type;
		private PresPatientResult.PresPatient moreInfo;
		private List<Diagnosis> diseaseDiagList;

		private Data() {
		}
	}

	private Data data;

	public List<Diagnosis> getDiagnosis() {
		return data == null ? null : data.diseaseDiagList;
	}

	public PresPatientResult.PresPatient getPresPatient() {
		return data == null ? null : data.moreInfo;
	}

	/**
	 * Returns "0" when data is missing or pres_type is null or empty.
	 */
	public String getPresType() {
		return data == null || TextUtils.isEmpty(data.pres_type) ? "0" : data.pres_type;
	}
}
