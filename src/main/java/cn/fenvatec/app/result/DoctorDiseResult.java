package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The answer to getDoctorDise: the diseases the doctor chose to answer questions about.
 */
public class DoctorDiseResult extends YLResult {
	private List<Dise> data;

	public List<Dise> getDises() {
		return data;
	}

	public static class Dise {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
