/*
 * Carries herbal-prescription usage options: dosage entries, id/name choice lists for units, usage
 * methods and frequency, and one UsageInfo record. IdName and UsageInfo implement Parcelable so
 * they can travel in Android Bundles or Intents. Each rebuilds itself by reading strings in
 * exactly the order writeToParcel wrote them. Outer getters return null when there is no data
 * block.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;

public class HerbalUsageResult extends YLResult {
	public static class IdName implements Parcelable {

		private String id;
		private String name;

		/**
		 * Reads id then name, the order writeToParcel writes them; swapping either side would
		 * exchange the two values.
		 */
		public IdName(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returning 0 declares that the parcel holds no special objects such as file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
		}

		/**
		 * Android uses this to rebuild IdName objects and arrays from a Parcel.
		 */
		public static final Creator<IdName> CREATOR = new Creator<IdName>() {

			@Override
			public IdName createFromParcel(Parcel source) {
				return new IdName(source);
			}

			@Override
			public IdName[] newArray(int size) {
				return new IdName[size];
			}
		};
	}

	/**
	 * Usage details for one prescription; the fields are public and may be set directly.
	 */
	public static class UsageInfo implements Parcelable {

		/**
		 * Reads the ten strings in the same order writeToParcel writes them; a new field has to go
		 * at the same position in both methods.
		 */
		public UsageInfo(Parcel in) {
			this.id = in.readString();
			this.pres_id = in.readString();
			this.once_use_medicine = in.readString();
			this.once_use_units = in.readString();
			this.use_frequency = in.readString();
			this.use_method = in.readString();
			this.herbal_medicine = in.readString();
			this.use_days = in.readString();
			this.is_use_boi = in.readString();
			this.remarks = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(pres_id);
			dest.writeString(once_use_medicine);
			dest.writeString(once_use_units);
			dest.writeString(use_frequency);
			dest.writeString(use_method);
			dest.writeString(herbal_medicine);
			dest.writeString(use_days);
			dest.writeString(is_use_boi);
			dest.writeString(remarks);
		}

		public static final Creator<UsageInfo> CREATOR = new Creator<UsageInfo>() {

			@Override
			public UsageInfo createFromParcel(Parcel source) {
				return new UsageInfo(source);
			}

			@Override
			public UsageInfo[] newArray(int size) {
				return new UsageInfo[size];
			}
		};

		public String id;
		public String pres_id;
		public String once_use_medicine;
		public String once_use_units;
		public String use_frequency;
		public String use_method;
		public String herbal_medicine;
		public String use_days;
		public String is_use_boi;
		public String remarks;
	}

	/**
	 * Payload; usageInfo is public, while the lists are reachable only through the outer getters.
	 */
	public static class Data {
		private ArrayList<PresMedicinesBResult.Medicines> dosageList;
		private ArrayList<IdName> medicinesUnits;
		private ArrayList<IdName> medicinesUsage;
		private ArrayList<IdName> frequency;
		public UsageInfo usageInfo;

		private Data() {
		}
	}

	private Data data;

	/**
	 * Null when data is absent; each list getter below behaves the same way and may also return
	 * null for a missing list.
	 */
	public ArrayList<PresMedicinesBResult.Medicines> getMedicines() {
		return data == null ? null : data.dosageList;
	}

	public ArrayList<IdName> getMedicinesUnits() {
		return data == null ? null : data.medicinesUnits;
	}

	public ArrayList<IdName> getMedicinesUsage() {
		return data == null ? null : data.medicinesUsage;
	}

	public ArrayList<IdName> getFrequency() {
		return data == null ? null : data.frequency;
	}

	public UsageInfo getUsageInfo() {
		return data == null ? null : data.usageInfo;
	}
}
