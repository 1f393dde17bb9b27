package cn.fenvatec.common;

/**
 * How a question is answered: by a voice recording or by text. Pages pass it on under the
 * argument key "AnswerMethod".
 */
public enum AnswerMethod {
    VOICE,
    TEXT
}
