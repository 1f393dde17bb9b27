package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to fastConsGrabOrder: the fast consultation the doctor took.
 */
public class FastConsGrabOrderResult extends YLResult {
	private ConsListResult.Consultation data;

	public ConsListResult.Consultation getConsultation() {
		return data;
	}
}
