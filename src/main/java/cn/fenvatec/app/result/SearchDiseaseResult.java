package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * One page of searchDisease: the diagnoses whose names hold the words sought.
 */
public class SearchDiseaseResult extends YLResult {
	private Data data;

	public List<Disease> getDiseases() {
		return data == null ? null : data.list;
	}

	public static class Data {
		private List<Disease> list;
	}

	public static class Disease {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
