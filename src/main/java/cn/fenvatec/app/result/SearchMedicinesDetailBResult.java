/*
 * Describes one drug's detail together with its option lists for units, frequencies and ways of
 * use. The raw use_rate map must be turned by updateUseRate into a sorted key list, a matching
 * value list and a reverse value-to-key map, which getUseRateKey, getUseRate and getUseRateCode
 * then read. Only the derived lists travel through a Parcel. After unparceling, use_rate and the
 * reverse map are both null, so getUseRateCode returns "" and updateUseRate does nothing.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchMedicinesDetailBResult extends YLResult {

    /**
     * The value whose key getUseRateCode falls back to when the requested value has no entry of
     * its own.
     */
    public static final String sCustomItemText = "手动添加";

    private MedicinesDetail data;

    public MedicinesDetail getMedicinesDetail() {
        return data;
    }

    public static class MedicinesDetail implements Parcelable {
        private String id;
        private String small_img;
        private String name;
        private String package_spec;
        private String company_name;
        private String unit;
        private String use_day;
        private List<String> use_unit;
        private Map<String, String> use_rate;
        private List<String> use_rate_key;
        private List<String> use_rate_value;
        private List<String> use_way;
        private List<Units> medicinesUnits;
        /**
         * Filled only by updateUseRate and null before that; it is never parceled.
         */
        private Map<String, String> use_rate_; // 由value反查key

        public String getId() {
            return id;
        }

        public MedicinesDetail() {
        }

        /**
         * Reads seven strings, four string lists and the Units list, matching writeToParcel;
         * use_rate and use_rate_ are not part of the layout.
         */
        public MedicinesDetail(Parcel in) {
            id = in.readString();
            small_img = in.readString();
            name = in.readString();
            package_spec = in.readString();
            company_name = in.readString();
            unit = in.readString();
            use_day = in.readString();
            use_unit = in.createStringArrayList();
            use_rate_key = in.createStringArrayList();
            use_rate_value = in.createStringArrayList();
            use_way = in.createStringArrayList();
            medicinesUnits = in.createTypedArrayList(Units.CREATOR);
        }

        public String getSmallImg() {
            return small_img;
        }

        public String getName() {
            return name;
        }

        public String getPackageSpec() {
            return package_spec;
        }

        public String getCompanyName() {
            return company_name;
        }

        public String getUnit() {
            return unit;
        }

        public String getUseDay() {
            return use_day;
        }

        public List<String> getUseUnit() {
            return use_unit;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * 更新使用频次
         */
        public void updateUseRate() {
            // With a null use_rate, the existing key list, value list and reverse map are left as
            // they were.
            if (use_rate != null) {
                use_rate_key = new ArrayList<>();
                use_rate_value = new ArrayList<>();
                // 获取use_rate中的key
                Set<String> keySet = use_rate.keySet();
                use_rate_key.addAll(keySet);
                // 排序
                Collections.sort(use_rate_key, new Comparator<String>() {
                    @Override
                    public int compare(String left, String right) {
                        int leftKeyWord = 0, rightKeyWord = 0;
                        // 非数字按0处理
                        try {
                            leftKeyWord = Integer.parseInt(left);
                        } catch (Exception e) {
                        }
                        try {
                            rightKeyWord = Integer.parseInt(right);
                        } catch (Exception e) {
                        }
                        return leftKeyWord - rightKeyWord;
                    }

                });
                // If two keys share a value, the later key in sorted order wins: "1"→"X" and
                // "3"→"X" leave "X" mapped to "3".
                use_rate_ = new HashMap<>();
                // 根据排序结果重新获取对应的value
                for (String key : use_rate_key) {
                    String value = use_rate.get(key);
                    use_rate_value.add(value);
                    use_rate_.put(value, key);
                }
            }
        }

        public List<String> getUseRateKey() {
            return use_rate_key;
        }

        /**
         * 获取对应值的key值
         */
        public String getUseRateCode(String value) {
            String ret = "";
            Map<String, String> map = use_rate_;

            // A null reverse map or an empty value leaves the result as "".
            if ((map != null) && !TextUtils.isEmpty(value)) {
                ret = map.get(value);
                // 手动添加
                if (TextUtils.isEmpty(ret)) {
                    ret = map.get(sCustomItemText);
                }

                if (TextUtils.isEmpty(ret)) {
                    ret = "";
                }
            }
            return ret;
        }

        public List<String> getUseRate() {
            return use_rate_value;
        }

        public List<String> getUseWay() {
            return use_way;
        }

        public List<Units> getMedicinesUnits() {
            return medicinesUnits;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(small_img);
            dest.writeString(name);
            dest.writeString(package_spec);
            dest.writeString(company_name);
            dest.writeString(unit);
            dest.writeString(use_day);
            // The three use_rate lists are written as plain string lists; the raw map and the
            // reverse map are left out.
            dest.writeStringList(use_unit);
            dest.writeStringList(use_rate_key);
            dest.writeStringList(use_rate_value);
            dest.writeStringList(use_way);
            dest.writeTypedList(medicinesUnits);
        }

        public static final Parcelable.Creator<MedicinesDetail> CREATOR = new Creator<MedicinesDetail>() {
            @Override
            public MedicinesDetail createFromParcel(Parcel source) {
                return new MedicinesDetail(source);
            }

            @Override
            public MedicinesDetail[] newArray(int size) {
                return new MedicinesDetail[size];
            }
        };
    }

    /**
     * The only constructor takes a Parcel, so Units objects are built through CREATOR, for example
     * by createTypedArrayList in MedicinesDetail's Parcel constructor.
     */
    public static class Units implements Parcelable {
        private String id;
        private String name;

        public Units(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, id then name, must match the Parcel constructor's read order.
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<Units> CREATOR = new Creator<Units>() {
            @Override
            public Units createFromParcel(Parcel source) {
                return new Units(source);
            }

            @Override
            public Units[] newArray(int size) {
                return new Units[size];
            }
        };
    }
}
