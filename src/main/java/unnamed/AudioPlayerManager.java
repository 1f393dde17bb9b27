/*
 * Keeps a single MediaPlayer that moves through STATE_IDLE, STATE_PREPARING, STATE_PAUSED and
 * STATE_PLAYING. play and seek both load through open, which reaches STATE_PAUSED once prepared
 * and then calls resume when playback is wanted. resume and pause start and cancel the
 * self-repeating progress task on mainHandler, and the focus listener pauses on loss. stop,
 * completion and errors all end in the idle state, dropping focus and the notification service.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.fenvatec.app.media.AudioPlayService;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.BaseAudioPlayService;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The app's one audio player (answers, recordings). It plays one URL or file at a time and tells
 * its PlayerListener, on the main thread, of preparing, progress (every 200 ms), completion, and
 * of regaining audio focus after a short loss (onPlayResume). While a source is loaded,
 * AudioPlayService shows it in a notification.
 */
public final class AudioPlayerManager {
    /**
     * isPlaying counts STATE_PREPARING as playing, so a source that is still loading already reads
     * as busy.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();
    private static final long PROGRESS_INTERVAL = 200;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediaPlayer player;
    /**
     * The loaded source; null when idle. stop, completion and errors clear it, so the next play of
     * the same URL loads it again.
     */
    public String url;
    public int state = STATE_IDLE;
    public PlayerListener listener;
    /**
     * Set only by a transient focus loss; the next focus gain clears it and calls onPlayResume
     * rather than resuming, leaving the choice to the listener.
     */
    public boolean pausedByFocusLoss = false;

    /**
     * Reposts itself every PROGRESS_INTERVAL while playing; once the state leaves STATE_PLAYING or
     * the player is gone it stops rescheduling.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == STATE_PLAYING) {
                if (listener != null) listener.onProgress(player.getCurrentPosition(), player.getDuration(), true);
                mainHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        // A transient loss pauses and marks the pause so a later gain can report it; a permanent
        // loss pauses without the mark, so no onPlayResume follows. Other focus changes are
        // ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && state == STATE_PLAYING) {
            pause();
            pausedByFocusLoss = true;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedByFocusLoss) {
            pausedByFocusLoss = false;
            if (listener != null) listener.onPlayResume();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pause();
        }
    };

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Plays the URL from startMs; a URL that is already loaded only seeks and starts. */
    public void play(String url, int startMs) {
        open(url, startMs, true);
    }

    /** Moves to positionMs of the URL and stays paused there (loading it first if needed). */
    public void seek(String url, int positionMs) {
        // A source still preparing is reloaded through open, as is a different URL or a missing
        // player.
        if (player != null && url != null && url.equals(this.url) && state != STATE_PREPARING) {
            if (state == STATE_PLAYING) pause();
            player.seekTo(positionMs);
            state = STATE_PAUSED;
        } else {
            open(url, positionMs, false);
        }
    }

    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            mainHandler.removeCallbacks(progressTask);
        }
    }

    public void resume() {
        if (player != null && state == STATE_PAUSED) {
            requestFocus();
            player.start();
            state = STATE_PLAYING;
            // Removing before posting keeps a single progress chain when resume runs while one is
            // already scheduled, as from open on a source that is already playing.
            mainHandler.removeCallbacks(progressTask);
            mainHandler.post(progressTask);
        }
    }

    /** Stops and forgets the current URL; the player can be used again. */
    public void stop() {
        mainHandler.removeCallbacks(progressTask);
        if (player != null) {
            // reset returns the MediaPlayer to its idle state so open can set a new data source on
            // the same object; release discards it instead.
            player.reset();
        }
        state = STATE_IDLE;
        url = null;
        abandonFocus();
        stopService();
    }

    /** Stops and frees the platform player. */
    public void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING || state == STATE_PREPARING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public String getUrl() {
        return url;
    }

    private void open(String url, final int positionMs, final boolean start) {
        if (url == null) return;
        // A loaded source only seeks. With start, the state is first set to STATE_PAUSED so
        // resume's guard passes even when already playing: play(url, 0) during playback at 5000 ms
        // seeks to 0, starts and reposts progress.
        if (player != null && url.equals(this.url) && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            player.seekTo(positionMs);
            if (start) {
                state = STATE_PAUSED;
                resume();
            }
            return;
        }
        // Anything else, including the same URL still preparing, is reset and loaded afresh; stop
        // clears url and stops the service, so both are set again after it.
        stop();
        if (player == null) player = new MediaPlayer();
        this.url = url;
        showService(url);
        try {
            Context context = BaseApplication.getInstance();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, Uri.parse(url));
            // The listener gets the duration first, then the seek happens and the state becomes
            // STATE_PAUSED; resume runs only for play, so seek leaves a fresh source paused at
            // positionMs.
            player.setOnPreparedListener(mp -> {
                if (listener != null) listener.onPrepared(mp.getDuration());
                if (positionMs > 0) mp.seekTo(positionMs);
                state = STATE_PAUSED;
                if (start) resume();
            });
            player.setOnCompletionListener(mp -> {
                mainHandler.removeCallbacks(progressTask);
                state = STATE_IDLE;
                this.url = null;
                mp.reset();
                abandonFocus();
                stopService();
                if (listener != null) listener.onComplete();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                AppUtils.logWarn("AudioPlayerManager", "error " + what + "/" + extra + " " + this.url);
                stop();
                if (listener != null) listener.onComplete();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and onComplete is sent once.
                return true;
            });
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            AppUtils.logWarn("AudioPlayerManager", "can't play " + url + ": " + e.getMessage());
            stop();
            // Posted: the caller sets its playing state after play returns.
            mainHandler.post(() -> {
                if (listener != null) listener.onComplete();
            });
        }
    }

    /** The service's notification names the source (its last path segment). */
    private void showService(String source) {
        Context context = BaseApplication.getInstance();
        if (context == null) return;
        try {
            // A source whose path ends in rec.mp3 is named rec.mp3; one without a path segment
            // falls back to the whole string. The name is URL-encoded as UTF-8 inside the JSON
            // message.
            String name = Uri.parse(source).getLastPathSegment();
            JSONObject info = new JSONObject();
            info.put("type", "Start");
            info.put("data", URLEncoder.encode(name == null ? source : name, "utf-8"));
            BaseAudioPlayService.update(context, AudioPlayService.class, info.toString());
        } catch (Exception e) {
            AppUtils.logWarn("AudioPlayerManager", "no notification for " + source + ": " + e);
        }
    }

    private void stopService() {
        Context context = BaseApplication.getInstance();
        if (context != null) BaseAudioPlayService.stop(context, AudioPlayService.class);
    }

    private AudioManager audioManager() {
        Context context = BaseApplication.getInstance();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void requestFocus() {
        AudioManager am = audioManager();
        // Requested with AUDIOFOCUS_GAIN_TRANSIENT on every resume; abandonFocus in stop and on
        // completion gives it back.
        if (am != null) am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonFocus() {
        AudioManager am = audioManager();
        if (am != null) am.abandonAudioFocus(focusListener);
    }
}
