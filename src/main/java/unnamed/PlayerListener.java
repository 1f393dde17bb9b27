package unnamed;

/**
 * Playback events of an audio answer: prepared (duration in ms), progress (position and duration
 * in ms), completed, and resumed after a pause.
 */
public interface PlayerListener {
    void onPrepared(int duration);

    void onProgress(int position, int duration, boolean isPlaying);

    void onComplete();

    void onPlayResume();
}
