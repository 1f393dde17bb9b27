/*
 * Wraps one MediaPlayer: the constructor registers its listeners, then setDataSource, optional
 * setSurface and setLooping, and prepare, with onPrepared starting playback. The prepared flag
 * keeps pause, resume and stop from touching a player that is not ready; stop and release clear
 * it. release nulls the player, after which every method does nothing. Events are built as an
 * Event, turned into a string, and either posted through the handler or passed straight to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Plays a video file onto a Surface with the platform MediaPlayer. Its events reach the listener
 * as small JSON objects: {"type":"Prepared","duration":ms}, {"type":"Completed"} and
 * {"type":"Error","what":n,"extra":n}; through the handler when one is given.
 */
public class VideoPlayer {
    /** Play modes: sound only, picture only, or both. */
    public static final int MODE_AUDIO = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_AUDIO_VIDEO = 3;

    public interface EventListener {
        void onEvent(String json);
    }

    public final Context context;
    public final EventListener listener;
    public final Handler handler;
    public MediaPlayer mediaPlayer;
    /**
     * setSurface and onPrepared both read this, so set it before either runs.
     */
    public int playMode = MODE_AUDIO_VIDEO;
    public boolean prepared = false;

    public VideoPlayer(Context context, EventListener listener, Handler handler) {
        // The application context is kept so the player holds no activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.handler = handler;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // MODE_VIDEO silences audio by volume only; the sound track is still played, at zero
            // volume.
            if (playMode == MODE_VIDEO) mp.setVolume(0f, 0f);
            mp.start();
            // The duration is in milliseconds, as MediaPlayer reports it.
            dispatch(event("Prepared").put("duration", mp.getDuration()));
        });
        mediaPlayer.setOnCompletionListener(mp -> dispatch(event("Completed")));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            dispatch(event("Error").put("what", what).put("extra", extra));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setSurface(Surface surface) {
        // In MODE_AUDIO a null surface is set, so no picture is drawn.
        if (mediaPlayer != null) mediaPlayer.setSurface(playMode == MODE_AUDIO ? null : surface);
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    public void setDataSource(String url) throws IOException {
        if (mediaPlayer != null) mediaPlayer.setDataSource(context, Uri.parse(url));
    }

    /** Prepares and then starts playing; "Prepared" follows. */
    public void prepare() throws IOException {
        // Asynchronous; the prepared listener set in the constructor then starts playback.
        if (mediaPlayer != null) mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public void resume() {
        // Only a prepared player that is not playing is restarted.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                AppUtils.logWarn("VideoPlayer", "stop: " + e.getMessage());
            }
        }
        // Cleared even when stop was skipped, so resume and pause do nothing until prepared is set
        // again.
        prepared = false;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling makes every later call a no-op; a released player cannot be reused.
            mediaPlayer = null;
        }
        prepared = false;
    }

    private static Event event(String type) {
        return new Event(type);
    }

    private void dispatch(final Event event) {
        if (listener == null) return;
        // The string is built before posting, so the posted runnable carries a fixed text.
        final String json = event.json.toString();
        if (handler != null) {
            handler.post(() -> listener.onEvent(json));
        } else {
            // Without a handler, the listener runs on the thread that delivered the MediaPlayer
            // callback.
            listener.onEvent(json);
        }
    }

    /** A JSON event under construction. */
    private static final class Event {
        final JSONObject json = new JSONObject();

        Event(String type) {
            put("type", type);
        }

        Event put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException ignore) {
                // keys are fixed strings
            }
            // Returning this allows chains such as put("what", ...).put("extra", ...).
            return this;
        }
    }
}
