/*
 * Holds a list of prescribed drugs. Each Medicines entry carries both dosing fields and herbal
 * fields, and can be built in three ways: empty with every string "", from a Bundle through
 * useBundle, or from a Parcel. writeToParcel and the Parcel constructor form one round trip, so
 * the read order must match the write order exactly. getMedicines returns null while the wrapper's
 * data is null.
 */
package cn.fenvatec.app.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresMedicinesBResult extends YLResult {

    private Data data;

    public List<Medicines> getMedicines() {
        return data == null ? null : data.data;
    }

    /**
     * The inner list is also named data, so the path to it is data.data; the private constructor
     * and lack of setters mean nothing here fills it.
     */
    public static class Data {
        private List<Medicines> data;

        private Data() {
        }
    }

    /**
     * Every string field starts as "", so a default-constructed entry returns "" rather than null
     * from its getters; a Parcel-built entry can hold null wherever null was written.
     */
    public static class Medicines implements Parcelable {
        private String id = "";                                  // 药品编号
        private String medicine_id = "";                                  // 药品编号
        private String drugId = "";                             // 诊断selectdr 标记
        private String medicine_name = "";                       // 药品名称
        private String medicine_generic_name = "";               // 通用名称
        private String medicine_package_spec = "";               // 包装规格
        private String medicine_unit = "";                       // 医保单位 like 丸
        private String medicine_use_unit = "";                   // 使用单位 like 盒
        private String single_dose = "";                         // 单次用量 like 5.0
        private String single_dose_unit = "";                    // 单次用量单位 like mg
        private String dosing_frequency = "";                    // 用药频次 like 3次/天
        private String dosing_frequency_code = "";               // 用药频次编码
        private String dosing_way = "";                          // 用药方法 like 饭前
        private String medicine_days = "";                       // 用药天数 like last 3 days
        private String dose_number = "";                         // 用量 number
        private String supplement = "";                          // 用药剂量补充说明

        /**
         * Herbal-prescription fields. They travel through the Parcel, but useBundle never sets
         * them, so it leaves whatever values they already hold.
         */
        private String pres_id = ""; // 该处方ID
        private String herbal_name = ""; // 中药名称
        private String chinese_medicine_id = "";  // 中药id
        private String use_medicine_value = "";   // 用药
        private String use_medicine_units = "";  // 用量单位
        private String remarks = ""; // 备注

        /**
         * Holds the exact Bundle passed to useBundle and is written to the Parcel after all the
         * strings.
         */
        private Bundle extra;

        public Medicines() {
        }

        /**
         * Reads 22 strings and then the Bundle, in the order writeToParcel writes them. Adding,
         * removing or moving a field in one method without the other shifts every later value.
         */
        public Medicines(Parcel in) {
            id = in.readString();
            medicine_id = in.readString();
            drugId = in.readString();
            medicine_name = in.readString();
            medicine_generic_name = in.readString();
            medicine_package_spec = in.readString();
            medicine_unit = in.readString();
            medicine_use_unit = in.readString();
            single_dose = in.readString();
            single_dose_unit = in.readString();
            dosing_frequency = in.readString();
            dosing_frequency_code = in.readString();
            dosing_way = in.readString();
            medicine_days = in.readString();
            dose_number = in.readString();
            supplement = in.readString();
            pres_id = in.readString();
            herbal_name = in.readString();
            chinese_medicine_id = in.readString();
            use_medicine_value = in.readString();
            use_medicine_units = in.readString();
            remarks = in.readString();
            extra = in.readBundle();
        }

        public String getId() {

            // Falls back to medicine_id when id is null or "": with id "" and medicine_id "A1" the
            // result is "A1". If both are empty, the result is medicine_id as it stands, which may
            // be "" or null.
            return TextUtils.isEmpty(id) ? medicine_id : id;
        }

        /**
         * A null bundle leaves the entry untouched. Otherwise it keeps the bundle in extra and
         * overwrites the 15 dosing fields, using "" for any missing key; drugId and the herbal
         * fields are not touched.
         */
        public void useBundle(Bundle bundle) {
            if (bundle != null) {
                extra = bundle;

                // id and medicine_id come from the same "MedicinesId" key, so getId returns that
                // value whichever field it picks, or "" when the key is absent.
                id = bundle.getString("MedicinesId", "");
                medicine_id = bundle.getString("MedicinesId", "");
                medicine_name = bundle.getString("MedicinesName", "");
                medicine_generic_name = bundle.getString("MedicinesGenericName", "");
                // Keys are matched by exact text, so this key must equal the one used when the
                // Bundle was filled.
                medicine_package_spec = bundle.getString("MedicinesAckageSpec", "");
                medicine_unit = bundle.getString("MedicinesUnit", ""); // 单位
                medicine_use_unit = bundle.getString("MedicinesUseUnit", "");
                single_dose = bundle.getString("SingleDose", ""); // 单次剂量
                single_dose_unit = bundle.getString("SingleDoseUnit", ""); // 单次剂量单位
                dosing_frequency = bundle.getString("DosingFrequency", "");
                dosing_frequency_code = bundle.getString("DosingFrequencyCode", ""); // 用药频次的编码
                dosing_way = bundle.getString("DosingWay", "");
                medicine_days = bundle.getString("MedicinesDays", ""); // 多少天
                dose_number = bundle.getString("DoseNumber", ""); // 用量
                supplement = bundle.getString("Supplement", ""); // 用量补充
            }
        }

        public String getMedicineName() {
            return medicine_name;
        }

        public String getMedicineGenericName() {
            return medicine_generic_name;
        }

        public String getMedicinePackageSpec() {
            return medicine_package_spec;
        }

        public String getMedicineUnit() {
            return medicine_unit;
        }

        public String getMedicineUseUnit() {
            return medicine_use_unit;
        }

        public String getSingleDose() {
            return single_dose;
        }

        public String getSingleDoseUnit() {
            return single_dose_unit;
        }

        public String getDosingFrequency() {
            return dosing_frequency;
        }

        public String getDosingFrequencyCode() {
            return dosing_frequency_code;
        }

        public String getDosingWay() {
            return dosing_way;
        }

        public String getMedicineDays() {
            return medicine_days;
        }

        public String getDoseNumber() {
            return dose_number;
        }

        public String getSupplement() {
            return supplement;
        }

        public Bundle getExtra() {
            return extra;
        }

        public String getDrugId() {
            return drugId;
        }

        /**
         * drugId is the only field with a setter; useBundle never changes it, but it is carried
         * through the Parcel.
         */
        public void setDrugId(String drugId) {
            this.drugId = drugId;
        }

        public String getHerbal_name() {
            return herbal_name;
        }

        public String getPres_id() {
            return pres_id;
        }

        public String getChinese_medicine_id() {
            return chinese_medicine_id;
        }

        public String getUse_medicine_value() {
            return use_medicine_value;
        }

        public String getUse_medicine_units() {
            return use_medicine_units;
        }

        public String getRemarks() {
            return remarks;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the wire format: 16 dosing strings, 6 herbal strings, then extra.
            // The Parcel constructor reads them back in exactly this sequence.
            dest.writeString(id);
            dest.writeString(medicine_id);
            dest.writeString(drugId);
            dest.writeString(medicine_name);
            dest.writeString(medicine_generic_name);
            dest.writeString(medicine_package_spec);
            dest.writeString(medicine_unit);
            dest.writeString(medicine_use_unit);
            dest.writeString(single_dose);
            dest.writeString(single_dose_unit);
            dest.writeString(dosing_frequency);
            dest.writeString(dosing_frequency_code);
            dest.writeString(dosing_way);
            dest.writeString(medicine_days);
            dest.writeString(dose_number);
            dest.writeString(supplement);
            dest.writeString(pres_id);
            dest.writeString(herbal_name);
            dest.writeString(chinese_medicine_id);
            dest.writeString(use_medicine_value);
            dest.writeString(use_medicine_units);
            dest.writeString(remarks);
            dest.writeBundle(extra);
        }

        /**
         * Lets Android rebuild single entries and arrays of entries from a Parcel, for example
         * when a list is passed between components in an Intent.
         */
        public static final Creator<Medicines> CREATOR = new Creator<Medicines>() {
            @Override
            public Medicines createFromParcel(Parcel in) {
                return new Medicines(in);
            }

            @Override
            public Medicines[] newArray(int size) {
                return new Medicines[size];
            }
        };
    }
}
