/*
 * The medicines sit under data.list. getMedicines returns null when data is missing, so both
 * search methods need a null check.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * One page of searchMedicines and searchMedicinesB.
 */
public class SearchMedicinesResult extends YLResult {
	private Data data;

	public List<Medicines> getMedicines() {
		return data == null ? null : data.list;
	}

	public static class Data {
		private List<Medicines> list;
	}

	/**
	 * Every field, id included, is a string returned unchanged. small_img and detail_url are
	 * passed on as received.
	 */
	public static class Medicines {
		private String id;
		private String name;
		private String generic_name;
		private String company_name;
		private String package_spec;
		private String small_img;
		private String detail_url;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getGenericName() {
			return generic_name;
		}

		public String getCompanyName() {
			return company_name;
		}

		public String getPackageSpec() {
			return package_spec;
		}

		public String getSmallImg() {
			return small_img;
		}

		public String getDetailUrl() {
			return detail_url;
		}
	}
}
