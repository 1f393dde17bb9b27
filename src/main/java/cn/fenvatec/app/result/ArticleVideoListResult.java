/*
 * Wraps a page of educational articles and videos along with a total count. getAVCount returns 0
 * and getAVList returns null when no payload is present. Each AV item exposes its text fields,
 * including the add time and video duration, exactly as received as strings, along with its play
 * and view counts.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * 宣教文章及视频列表数据
 */
public class ArticleVideoListResult extends YLResult {

    /**
     * Null when the response has no payload; both accessors guard on it.
     */
    private Data data;

    public int getAVCount() {
        return (data == null ? 0 : data.count);
    }

    public List<AV> getAVList() {
        // Returns null rather than an empty list when data is absent, so callers must null-check
        // before iterating.
        return (data == null ? null : data.data);
    }

    public static class Data {
        /**
         * Unlike the other payload classes these fields are public, so other code can read or
         * change them directly.
         */
        public int count;
        public List<AV> data;

        private Data() {}
    }

    public static class AV {
        private String id;//编号
        private String addtime;//添加时间
        private String litpic;//缩略图
        private String title;//标题
        private String description;//描述
        private String url;//链接地址
        private String videotime;
        private int playtimes;
        private int view_num;

        public String getId() {
            return id;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getLitpic() {
            return litpic;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getVideotime() {
            return videotime;
        }

        public int getPlaytimes() {
            return playtimes;
        }

        public int getViewNum() {
            return view_num;
        }

    }
}
