package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The answer to searchDise: the question keywords (diseases) whose names hold the words sought.
 */
public class SearchDiseResult extends YLResult {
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
