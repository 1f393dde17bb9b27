/*
 * Wraps an answer-list response: a list of answers plus counters for the current month, yesterday
 * and pending work. The top-level accessors read through the nested Data and return "", 0 or null
 * when it is absent. Answer is Parcelable, so single answers can travel through a Parcel. Its
 * Parcel constructor and writeToParcel must handle the same fields in the same order, because a
 * Parcel has no field names and values are matched purely by position.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class AnswerListResult extends YLResult {

    /**
     * Null when the response has no payload; each accessor below guards on it.
     */
    private Data data;

    public List<Answer> getAnswerList() {
        // Returns null rather than an empty list when data is absent, and passes through whatever
        // list was stored, which may itself be null.
        return (data == null ? null : data.list);
    }

    public String getMonthName() {
        return (data == null ? "" : data.month_name);
    }

    public int getPassNum() {
        // The counters default to 0 without a payload, which looks the same as a real zero count.
        return (data == null ? 0 : data.pass_num);
    }

    public int getWaitNum() {
        return (data == null ? 0 : data.wait_num);
    }

    public int getNopassNum() {
        return (data == null ? 0 : data.nopass_num);
    }

    public int getYesterdayNum() {
        return (data == null ? 0 : data.yesterday_num);
    }

    public int getMonthNum() {
        return (data == null ? 0 : data.month_num);
    }

    public String getYesterdayName() {
        return (data == null ? "" : data.yesterday_name);
    }

    public String getOnlineName() {
        return (data == null ? "" : data.online_name);
    }

    public int getOnlineNum() {
        return (data == null ? 0 : data.online_num);
    }

    public int getCanResetNum() {
        return (data == null ? 0 : data.can_reset_num);
    }

    public static class Data {
        /**
         * Answers arrive in the order the payload lists them; nothing here sorts or de-duplicates
         * them.
         */
        private List<Answer> list;
        private String month_name;
        private int pass_num;
        private int nopass_num;
        private int wait_num;//待回答
        private int yesterday_num;//昨日已录入
        private int month_num;//本月已录入
        private int can_reset_num;//重复录音数
        private String yesterday_name;
        private String online_name;
        private int online_num;//在线待录入

        /**
         * Private constructor: Data can only be created reflectively, never by other code here.
         */
        private Data() {}
    }

    public static class Answer implements Parcelable {
        private String id;
        private String qid;
        private String title;
        private String ct;
        private String audit_notice;
        private String offline_notice;
        private String voice_reason;
        private String doctor_id;
        private String voice_len;

        private int audit_status;
        private int voice_status;
        private int base_views;
        private int views;
        private int visit;
        private int gm;//是否是必须问题 1是 0否
        private int can_reset;//是否可以再次回答 0:否 1:是

        public boolean canReset() {
            // Any non-zero can_reset counts as true here. By contrast, AnswerDetailResult.canReset
            // requires exactly 1, so a value of 2 gives true here but false there.
            return (can_reset != 0);
        }

        public boolean isRequired() {
            // Only gm equal to 1 marks the answer as required; 0 or any other value does not.
            return (gm == 1);
        }

        public String getAuditNotice() {
            return audit_notice;
        }

        public int getAuditStatus() {
            return audit_status;
        }

        public String getOfflineNotice() {
            return offline_notice;
        }

        public String getId() {
            return id;
        }

        public String getQid() {
            return qid;
        }

        public String getTitle() {
            return title;
        }

        public String getCt() {
            return ct;
        }

        public int getVoiceStatus() {
            return voice_status;
        }

        public String getVoiceReason() {
            return voice_reason;
        }

        public int getBaseViews() {
            return base_views;
        }

        public int getViews() {
            return views;
        }

        public int getVisit() {
            return visit;
        }

        public String getDoctorId() {
            return doctor_id;
        }

        public String getVoiceLen() {
            return voice_len;
        }

        public void setVoiceStatus(int voiceStatus) {
            // The only mutator on Answer, which lets a caller update one row's voice status in
            // place without reloading the list.
            voice_status = voiceStatus;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: strings and ints
         * interleaved, ending with gm and can_reset. A field added to one method must be added at
         * the same position in the other; otherwise every later value shifts, and, for example, an
         * int slot would be read as a string.
         */
        public Answer(Parcel in) {
            id = in.readString();
            qid = in.readString();
            title = in.readString();
            ct = in.readString();
            audit_status = in.readInt();
            audit_notice = in.readString();
            voice_status = in.readInt();
            voice_reason = in.readString();
            doctor_id = in.readString();
            voice_len = in.readString();
            base_views = in.readInt();
            views = in.readInt();
            visit = in.readInt();
            offline_notice = in.readString();
            gm = in.readInt();
            can_reset = in.readInt();
        }

        @Override
        public int describeContents() {
            // Returns 0 because Answer holds only strings and ints and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This order is the wire layout and must stay in step with the Parcel constructor
            // above.
            parcel.writeString(id);
            parcel.writeString(qid);
            parcel.writeString(title);
            parcel.writeString(ct);
            parcel.writeInt(audit_status);
            parcel.writeString(audit_notice);
            parcel.writeInt(voice_status);
            parcel.writeString(voice_reason);
            parcel.writeString(doctor_id);
            parcel.writeString(voice_len);
            parcel.writeInt(base_views);
            parcel.writeInt(views);
            parcel.writeInt(visit);
            parcel.writeString(offline_notice);
            parcel.writeInt(gm);
            parcel.writeInt(can_reset);
        }

        /**
         * Android finds this public static field by the name CREATOR to rebuild Answer objects
         * from a Parcel; renaming it or making it non-static breaks unparceling.
         */
        public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
            @Override
            public Answer createFromParcel(Parcel source) {
                return new Answer(source);
            }

            @Override
            public Answer[] newArray(int size) {
                // Only allocates an array of nulls; the elements are filled in by the caller.
                return new Answer[size];
            }
        };
    }

}
