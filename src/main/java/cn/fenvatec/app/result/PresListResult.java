/*
 * The prescriptions sit under data.list. getPrescriptions returns null when data is missing. Each
 * prescription keeps its fields as raw strings, except yaopin, which is a nested Medicines object.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * One page of sendPrescriptionList: the prescriptions the doctor wrote. zhenduan is the
 * diagnosis, yaopin the first medicine.
 */
public class PresListResult extends YLResult {
	private Data data;

	public List<Prescription> getPrescriptions() {
		return data == null ? null : data.list;
	}

	public static class Data {
		private List<Prescription> list;
	}

	public static class Prescription {
		private String name;
		private String gender;
		private String age;
		private String status;
		/**
		 * generate_time and status stay strings. No parsing or mapping is done here.
		 */
		private String generate_time;
		private String zhenduan;
		/**
		 * A single object, not a list. It can be null, so check it before calling getName or
		 * getMedicinePackageSpec.
		 */
		private Medicines yaopin;
		private String detail_url;

		public String getName() {
			return name;
		}

		public String getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

		public String getStatus() {
			return status;
		}

		public String getGenerateTime() {
			return generate_time;
		}

		public String getZhenduan() {
			return zhenduan;
		}

		public Medicines getYaopin() {
			return yaopin;
		}

		public String getDetailUrl() {
			return detail_url;
		}
	}

	/**
	 * Holds only the two fields a list row needs: the name and the package spec.
	 */
	public static class Medicines {
		private String name;
		private String medicine_package_spec;

		public String getName() {
			return name;
		}

		public String getMedicinePackageSpec() {
			return medicine_package_spec;
		}
	}
}
