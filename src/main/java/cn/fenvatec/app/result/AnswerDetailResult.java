/*
 * Wraps an answer-detail response whose payload sits in one nested Data object. Each top-level
 * accessor reads through data and returns a neutral default when it is absent: "" for text, 0 for
 * numbers, false for the flag, null for the nested objects. Callers can skip a null check on data
 * itself but must still check the Detail and Doctor they get back. Doctor resolves names by
 * preferring one field and falling back to an alternative one.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

public class AnswerDetailResult extends YLResult {

    /**
     * Null when the response carried no payload; every accessor below checks it before reading.
     */
    private Data data;

    @Override
    public String getMsg() {
        // Replaces the inherited message with the payload's msg, and gives "" rather than the
        // inherited message when data is null.
        return (data == null ? "" : data.msg);
    }

    /**
     * 可否重复回答
     */
    public boolean canReset() {
        // Only the exact value 1 counts, so an absent payload and any other value, for example 2,
        // both give false.
        return (data != null && data.can_reset == 1);
    }

    public int getCanResetDay() {
        // A missing payload and an explicit zero both give 0, so callers cannot tell them apart.
        return (data == null ? 0 : data.can_reset_day);
    }

    public Detail getDetail() {
        // Unlike the scalar getters, this and getDoctor return null rather than a default object
        // when data is absent.
        return (data == null ? null : data.detail);
    }

    public Doctor getDoctor() {
        return (data == null ? null : data.doctor);
    }

    public int getAppealType() {
        return (data == null ? 0 : data.appeal_type);
    }

    public String getVoiceNotice() {
        return (data == null ? "" : data.voice_notice);
    }

    /**
     * The private constructor keeps other code from building Data directly, so instances can only
     * come from reflective creation.
     */
    public static class Data {
        private String msg;
        private String voice_notice;
        private Detail detail;
        private Doctor doctor;

        private int appeal_type;
        /**
         * 是否可以重复回答  0:否  1:是
         **/
        private int can_reset;
        private int can_reset_day;

        private Data() {}
    }

    public static class Doctor {
        private String doctor_name;
        private String name;
        private String hospital_name;
        private String cnk_dept2_name;
        private String dept2_name;
        private String head_image;
        private String medical_title;
        private int dept2_id;
        private int medical_title_id;
        private int hospital_id;

        public String getName() {
            // Prefers name and uses doctor_name when name is null or empty. For example, name ""
            // with doctor_name "A" gives "A". When both are empty, doctor_name is returned as it
            // is, which may be null.
            return TextUtils.isEmpty(name) ? doctor_name : name;
        }

        public String getHospitalName() {
            return hospital_name;
        }

        public String getDept2Name() {
            // Same fallback as getName: dept2_name wins unless it is null or empty, in which case
            // cnk_dept2_name is returned unchecked.
            return TextUtils.isEmpty(dept2_name) ? cnk_dept2_name : dept2_name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getMedicalTitle() {
            return medical_title;
        }

        public int getDept2Id() {
            return dept2_id;
        }

        public int getMedicalTitleId() {
            return medical_title_id;
        }

        public int getHospitalId() {
            return hospital_id;
        }
    }

    public static class Detail {
        private String id;
        private String title;
        private String qid;
        private String content;

        private String doctor_id;
        /**
         * Counts, lengths and measurements here are kept as String, so the getters return raw text
         * that callers must parse themselves.
         */
        private String seek_count;
        private String source_voice_url;
        private String source_voice_len;
        private int praises;//点赞数

        private String ctime;

        private String voice_status;
        private String voice_reason;
        private String voice_average_db;
        private String voice_time;
        private int audit_status;
        private int views;//浏览量
        private int gm;//是否是必须问题 1是 0否

        private int refuse_type;//拒绝申诉类型
        private String appeal_content;//申诉内容

        public boolean isRequired() {
            // Any gm other than 1, including 0 and the unset default, counts as not required.
            return gm == 1;
        }

        public int getAuditStatus() {
            return audit_status;
        }

        public String getAppealContent() {
            return appeal_content;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getQid() {
            return qid;
        }

        public String getContent() {
            return content;
        }

        public String getDoctorId() {
            return doctor_id;
        }

        public String getSeekCount() {
            return seek_count;
        }

        public String getSourceVoiceUrl() {
            return source_voice_url;
        }

        public String getSourceVoiceLen() {
            return source_voice_len;
        }

        public int getPraises() {
            return praises;
        }

        public String getCTime() {
            return ctime;
        }

        public String getVoiceStatus() {
            return voice_status;
        }

        public String getVoiceReason() {
            return voice_reason;
        }

        public String getVoiceAverageDB() {
            return voice_average_db;
        }

        public String getVoiceTime() {
            return voice_time;
        }

        public int getViews() {
            return views;
        }

        public int getRefuseType() {
            return refuse_type;
        }

    }
}
