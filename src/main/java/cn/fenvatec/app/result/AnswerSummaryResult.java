/*
 * Holds a summary of answering statistics in one nested Summary object. Every value is kept as a
 * String, and each getter returns "" when the payload is absent, so callers can display the values
 * directly or parse them. Several getter names differ from the fields they read; for example,
 * getRequiredAmount reads amount and getRequiredVoiceNum reads voiceNum.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class AnswerSummaryResult extends YLResult {

    /**
     * Null when the response has no payload; every getter returns "" in that case.
     */
    private Summary data;

    public String getRequiredAmount() {
        return (data == null ? "" : data.amount);
    }

    public String getRequiredVoiceNum() {
        return (data == null ? "" : data.voiceNum);
    }

    public String getAnswerValidNum() {
        return (data == null ? "" : data.answervalid_num);
    }

    public String getAnsweringDoctorNum() {
        return (data == null ? "" : data.answering_doctor_num);
    }

    public String getAnsweredDoctorNum() {
        return (data == null ? "" : data.answered_doctor_num);
    }

    public String getAnswerViewSum() {
        return (data == null ? "" : data.answer_view_sum);
    }

    public String getCurrentDoctorAnsweredNum() {
        return (data == null ? "" : data.current_doctor_answerednum);
    }

    public String getOverRank() {
        return (data == null ? "" : data.over_rank);
    }

    public String getAnswerProfit() {
        return (data == null ? "" : data.answer_profit);
    }

    public String getAnswerPrice() {
        return (data == null ? "" : data.answer_price);
    }

    public String getAnswerPassrate() {
        return (data == null ? "" : data.answer_passrate);
    }

    public String getAnswerInvalidCount() {
        // Reads current_doctor_invalid_answerednum even though the getter is named a count.
        return (data == null ? "" : data.current_doctor_invalid_answerednum);
    }

    public static class Summary {
        private String answer_view_sum;
        private String answering_doctor_num;
        private String answered_doctor_num;
        private String current_doctor_answerednum;
        private String answervalid_num;
        private String answer_passrate;
        private String answer_price;
        private String voiceNum;
        private String amount;
        private String over_rank;
        private String answer_profit;
        private String current_doctor_invalid_answerednum;

        /**
         * Private constructor: Summary can only be created reflectively.
         */
        private Summary() {}
    }

}
