package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The patient of a prescription, as the prescription answers (moreInfo) carry it.
 */
public class PresPatientResult extends YLResult {

	public static class PresPatient {
	}
}
