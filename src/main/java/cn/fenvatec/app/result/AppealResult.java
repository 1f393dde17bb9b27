/*
 * Wraps an appeal-reason response; getContent returns the appeal text, or "" when no payload is
 * present.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 申诉理由数据
 */
public class AppealResult extends YLResult {

    private Appeal data;

    public String getContent() {
        return (data == null ? "" : data.content);
    }

    public static class Appeal {

        private String content;

        public String getContent() {
            return content;
        }

    }
}
