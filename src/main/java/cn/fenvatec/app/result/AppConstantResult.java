/*
 * Carries app-wide configuration: bank-related wording, a set of icons for workstation home
 * actions, and record-time tip texts. Getters walk two levels, data and then the section, and
 * return "" or null when either level is missing. Each WSIcon gives three image addresses for the
 * normal, pressed and disabled states. BankWords can travel through a Parcel and reports whether
 * all three of its texts are present.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

/**
 * APP常量配置数据结果
 */
public class AppConstantResult extends YLResult {

    private AppConstant data;

    public String getVoiceRecordTimeTip() {
        // Both levels are checked. If mark_words exists but voice_k does not, the result is null
        // rather than "".
        return (data == null || data.mark_words == null ? "" : data.mark_words.voice_k);
    }

    public String getKnowledgeRecordTimeTip() {
        // The knowledge tip comes from the menzhen_k key.
        return (data == null || data.mark_words == null ? "" : data.mark_words.menzhen_k);
    }

    public BankWords getBankWords() {
        return (data == null ? null : data.bank_words);
    }

    public WSIcon getWSHomeActionIconArticle() {
        // Each icon getter returns null when data or app_workst_pic is missing, and may also
        // return null for an individual missing icon, so callers must check the icon itself.
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.article);
    }

    public WSIcon getWSHomeActionIconKnowledge() {
        // The knowledge action reads menzhen, the consultation action reads mzfw, the help action
        // reads relation and the share action reads recommend; these pairings are not obvious from
        // the getter names.
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.menzhen);
    }

    public WSIcon getWSHomeActionIconVoice() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.voice);
    }

    public WSIcon getWSHomeActionIconText() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.text);
    }

    public WSIcon getWSHomeActionIconVideo() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.video);
    }

    public WSIcon getWSHomeActionIconConsultation() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.mzfw);
    }

    public WSIcon getWSHomeActionIconHelp() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.relation);
    }

    public WSIcon getWSHomeActionIconShare() {
        return (data == null || data.app_workst_pic == null ? null : data.app_workst_pic.recommend);
    }

    public static class AppConstant {
        private BankWords bank_words;
        private WSIcons app_workst_pic;
        private Tips mark_words;

        private AppConstant() {}
    }

    public static class WSIcons {
        private WSIcon article;
        private WSIcon text;
        private WSIcon voice;
        private WSIcon video;
        private WSIcon relation;
        private WSIcon mzfw;
        private WSIcon menzhen;
        private WSIcon recommend;

        private WSIcons() {}
    }

    public static class WSIcon {
        private String normal;
        private String press;
        private String forbidden;
        private int module_type;

        public String getNormalUrl() {
            return normal;
        }

        public String getPressedUrl() {
            return press;
        }

        public String getDisableUrl() {
            return forbidden;
        }
    }

    public static class Tips {
        private String voice_k;
        private String menzhen_k;

        private Tips() {}
    }

    public static class BankWords implements Parcelable {
        /**
         * The "" defaults keep the getters from returning null on a freshly constructed instance,
         * which still fails isValid.
         */
        private String title = "";
        private String content = "";
        private String notice = "";

        public BankWords() {
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNotice() {
            return notice;
        }

        public boolean isValid() {
            // True only when all three texts are non-null and non-empty. For example, a title and
            // content with notice "" gives false.
            return (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(notice));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeString(content);
            parcel.writeString(notice);
        }

        /**
         * Android locates this field by the name CREATOR to rebuild BankWords from a Parcel.
         */
        public static final Parcelable.Creator<BankWords> CREATOR = new Parcelable.Creator<BankWords>() {
            @Override
            public BankWords createFromParcel(Parcel source) {
                return new BankWords(source);
            }

            @Override
            public BankWords[] newArray(int size) {
                return new BankWords[size];
            }
        };

        /**
         * Reads title, content and notice in the order writeToParcel writes them. The "" defaults
         * are overwritten, so a null that was written is read back as null.
         */
        public BankWords(Parcel in) {
            title = in.readString();
            content = in.readString();
            notice = in.readString();
        }
    }

}
