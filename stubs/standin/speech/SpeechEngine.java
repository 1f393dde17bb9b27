/*
 * Stand-in for the iFlytek (KDXF) dictation engine that the app reaches through
 * com.dalritec.core.media.voice.Voice / VoiceRecognizer and unnamed.AudioProcessor. No speech
 * service can be reached here, so this engine does the part that needs none: it finds the
 * stretches of speech in the 16-bit mono PCM it is fed (frames louder than a fixed level) and
 * reports each stretch as a result naming its measured length, e.g. "〔语音1.4秒〕". In
 * dynamic-correction mode (the engine's "dwa" parameter) every result carries the whole session
 * so far, as corrected results do; otherwise each result carries only the new stretch.
 */
package standin.speech;

import java.util.Locale;

public final class SpeechEngine {

    public interface Listener {
        void onBeginOfSpeech();

        void onResult(String text, boolean last);

        void onEndOfSpeech();
    }

    /** Frames of 20 ms; a frame whose RMS is above this level counts as speech. */
    public static final int SPEECH_RMS = 500;
    /** This many quiet frames in a row (0.6 s) end a stretch of speech. */
    public static final int END_SILENT_FRAMES = 30;
    /** Stretches shorter than this many frames (0.2 s) are taken as noise. */
    public static final int MIN_SPEECH_FRAMES = 10;

    private final int frameSize;
    private final int sampleRate;
    private final boolean dynamicCorrection;
    private final Listener listener;
    private final short[] frame;
    private int frameFill;
    private int speechFrames;
    private int silentFrames;
    private boolean inSpeech;
    private boolean begun;
    private boolean stopped;
    private final StringBuilder session = new StringBuilder();

    public SpeechEngine(int sampleRate, boolean dynamicCorrection, Listener listener) {
        this.sampleRate = sampleRate;
        this.frameSize = sampleRate / 50;
        this.dynamicCorrection = dynamicCorrection;
        this.listener = listener;
        this.frame = new short[frameSize];
    }

    /** Feeds recorded samples. */
    public void write(short[] pcm, int length) {
        if (stopped) {
            return;
        }
        for (int i = 0; i < length; i++) {
            frame[frameFill++] = pcm[i];
            if (frameFill == frameSize) {
                onFrame(rms(frame));
                frameFill = 0;
            }
        }
    }

    /** Ends the session: a stretch still open is reported, then the last result and the end. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        String text = inSpeech ? closeStretch() : null;
        listener.onResult(text == null ? "" : text, true);
        listener.onEndOfSpeech();
    }

    private void onFrame(double rms) {
        if (rms > SPEECH_RMS) {
            if (!begun) {
                begun = true;
                listener.onBeginOfSpeech();
            }
            inSpeech = true;
            speechFrames += 1 + silentFrames;
            silentFrames = 0;
        } else if (inSpeech && ++silentFrames >= END_SILENT_FRAMES) {
            String text = closeStretch();
            if (text != null) {
                listener.onResult(text, false);
            }
        }
    }

    /** The result for the stretch just ended, or null when it was too short to count. */
    private String closeStretch() {
        int frames = speechFrames;
        inSpeech = false;
        speechFrames = 0;
        silentFrames = 0;
        if (frames < MIN_SPEECH_FRAMES) {
            return null;
        }
        String stretch = String.format(Locale.CHINESE, "〔语音%.1f秒〕", frames * (double) frameSize / sampleRate);
        session.append(stretch);
        return dynamicCorrection ? session.toString() : stretch;
    }

    private static double rms(short[] samples) {
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        return Math.sqrt(sum / samples.length);
    }
}
