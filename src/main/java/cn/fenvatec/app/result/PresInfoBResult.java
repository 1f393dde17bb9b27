/*
 * Wraps a prescription-detail reply for herbal prescriptions: a nested Data holds the diagnoses, a
 * herbal drug list with its usage block, and the patient info, and the outer getters read straight
 * from it. Every getter returns null while data is null, so callers must null-check before
 * touching any list or field.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

public class PresInfoBResult extends YLResult {

	private Data data;

	// 诊断
	public List<Diagnosis> getDiagnosis() {
		return data == null ? null : data.diseaseDiagList;
	}

	public PresDrugList getPresDrugList(){
		return data==null ? null : data.presDrugList;
	}

	// 病人信息
	public PresPatientResult.PresPatient getPresPatient() {
		return data == null ? null : data.moreInfo;
	}

	/**
	 * Has a private constructor and no setters, so no code in this class fills its fields.
	 */
	public static class Data {
		private List<Diagnosis> diseaseDiagList;
		private PresDrugList presDrugList;
		private PresPatientResult.PresPatient moreInfo;

		private Data() {
		}
	}

	/**
	 * Pairs the per-herb entries with one usage block that applies to the whole herbal
	 * prescription.
	 */
	public static class PresDrugList{

		public ArrayList<HerbalInfo> herbalInfo;
		public UsageInfo usageInfo;

	}

	public static class UsageInfo{
		public String herbal_medicine;
		public String id;
		public String is_use_boi;
		public String once_use_medicine;
		public String once_use_units;
		public String pres_id;
		public String remarks;
		public String total_nums;
		public String use_days;
		public String use_frequency;
		public String use_method;

	}
	public static class HerbalInfo{
		public String herbal_name;
		public String id;
		public String pres_id;
		public String remarks;
		public String use_medicine_units;
		public String use_medicine_value;
	}

	public static class Diagnosis {

		private String content;
		private String diagId;

		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
		}

		/**
		 * @return the diagId
		 */
		public String getDiagId() {
			return diagId;
		}
	}
}
