/*
 * Same prescription-detail shape as the herbal variant, except that the drug list is a flat list
 * of PresMedicinesResult.Medicines; each getter yields null until data is set.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresInfoResult extends YLResult {

	private Data data;

	// 诊断
	public List<Diagnosis> getDiagnosis() {
		return data == null ? null : data.diseaseDiagList;
	}

	// 药
	public List<PresMedicinesResult.Medicines> getMedicines() {
		return data == null ? null : data.presDrugList;
	}

	// 病人信息
	public PresPatientResult.PresPatient getPresPatient() {
		return data == null ? null : data.moreInfo;
	}

	public static class Data {
		private List<Diagnosis> diseaseDiagList;
		private List<PresMedicinesResult.Medicines> presDrugList;
		private PresPatientResult.PresPatient moreInfo;

		private Data() {
		}
	}

	public static class Diagnosis {

		private String content;
		private String id;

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
			return id;
		}
	}
}
