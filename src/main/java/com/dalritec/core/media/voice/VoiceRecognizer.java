package com.dalritec.core.media.voice;

/**
 * The dictation engines the app can use. KDXF is the iFlytek speech engine.
 */
public enum VoiceRecognizer {
    KDXF
}
