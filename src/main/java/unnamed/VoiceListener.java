package unnamed;

import com.dalritec.core.media.voice.VoiceRecognizer;

/**
 * Events of a dictation session, on the main thread: onReady when recording starts, onStart when
 * speech begins, onResult for each recognised text, then onLastResult and onEnd when the session
 * ends (on pause or stop); onError when recording fails.
 */
public interface VoiceListener {
    void onError(VoiceRecognizer recognizer, int code, String message);

    void onResult(VoiceRecognizer recognizer, String text);

    void onLastResult(VoiceRecognizer recognizer);

    void onEnd(VoiceRecognizer recognizer);

    void onReady(VoiceRecognizer recognizer);

    void onStart(VoiceRecognizer recognizer, String message);
}
