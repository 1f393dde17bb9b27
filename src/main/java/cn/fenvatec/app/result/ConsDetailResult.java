/*
 * Describes an ongoing text consultation. getDetail hands back the payload directly, which may be
 * null, and Detail turns raw fields into flags. is_silent and triage count as true only at 1. The
 * video-call and prescription actions are shown only when their string field is exactly "0". Order
 * types 2, 3 and 4 count as a fast consultation.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 服务中图文咨询详情数据
 */
public class ConsDetailResult extends YLResult {

    private Detail data;

    public Detail getDetail() {
        // Unlike the other results, this returns the raw payload, so callers get null when the
        // response has no data.
        return data;
    }

    public static class Detail {
        private int is_silent;
        private int triage;
        private int order_type;
        private int order_state;
        private int accepts_state;
        private String lishi_name;
        private String over_time;
        private String lishi_oid;
        private String lishi_to_uid;
        private String lishi_order_url;
        private String lishi_order_count_tip;
        private String livebroadcast;
        private String prescribing;

        /**
         * The remaining value is kept as a long; nothing here states its unit.
         */
        private long remain;
        private String tip;

        public String getLishi_oid() {
            return lishi_oid;
        }

        public String getLishi_to_uid() {
            return lishi_to_uid;
        }

        public String getOverTime() {
            return over_time;
        }

        public String getLishi_name() {
            return lishi_name;
        }

        public int getAcceptsState() {
            return accepts_state;
        }

        public int getOrderState() {
            return order_state;
        }

        public long getRemain() {
            return remain;
        }

        public boolean isSilent() {
            return is_silent == 1;
        }

        public boolean getTriage() {
            return triage == 1;
        }

        public String getLishi_order_url() {
            return lishi_order_url;
        }

        public String getLishi_order_count_tip() {
            return lishi_order_count_tip;
        }

        public String getTip() {
            return tip;
        }

        public boolean showVideoCallAction() {
            // Only the exact string "0" shows the action; null or any other value hides it.
            return "0".equals(livebroadcast);
        }

        public boolean showPresAction() {
            return "0".equals(prescribing);
        }

        public boolean isFastCons() {
            // For example, order_type 3 gives true, while 1 or 5 gives false.
            return order_type == 2 || order_type == 3 || order_type == 4;
        }

    }

}
