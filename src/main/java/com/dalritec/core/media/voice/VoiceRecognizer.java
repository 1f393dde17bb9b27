package com.dalritec.core.media.voice;

/**
 * The dictation engines the app can use. KDXF is the iFlytek engine (a stand-in here, see
 * stubs/standin/speech).
 */
public enum VoiceRecognizer {
    KDXF
}
