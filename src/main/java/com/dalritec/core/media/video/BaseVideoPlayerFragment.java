package com.dalritec.core.media.video;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import unnamed.FragmentConfig;
import unnamed.HostFragment;

/**
 * A page that plays one video (Android's MediaPlayer on a TextureView). Subclasses lay their
 * controls over it with addMaskView and follow the player through onPlayerEvent, which gets JSON
 * events: {"type":"Started","duration":ms}, {"type":"Playing","duration":ms,"position":ms} (every
 * PROGRESS_MILLIS while playing), "Paused", "Resumed", "Completed" and "Errored".
 */
public abstract class BaseVideoPlayerFragment<P extends FragmentConfig> extends HostFragment<P>
        implements TextureView.SurfaceTextureListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_ERROR = 4;

    public static final long PROGRESS_MILLIS = 500;

    /** Gets the first frame of a video, or null when it can't be read. */
    public interface CoverCallback {
        void onCover(Bitmap bitmap);
    }

    /** The player of the current video; getState() is one of the STATE_ values. */
    public static class Player {
        public final MediaPlayer mediaPlayer = new MediaPlayer();
        public int state = STATE_IDLE;

        public boolean isPlaying() {
            return state == STATE_PLAYING;
        }

        public int getState() {
            return state;
        }

        public boolean isPrepared() {
            return state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
        }
    }

    public FrameLayout containerView;
    public FrameLayout topBarContainer;
    public TextureView videoView;
    public Surface surface;
    public Player player;
    /** The URL given to the player last; playVideo with the same URL keeps a player that has not ended or failed. */
    public String pendingVideoUrl = "";
    /** True while the screen is in landscape. */
    public boolean isFullScreen;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) return;
            sendPlayerEvent("Playing", player.mediaPlayer.getDuration(), player.mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, PROGRESS_MILLIS);
        }
    };

    // ---- hooks ----

    /** True to play getDefaultVideoUrl() as soon as the page is ready. */
    public boolean isAutoPlay() {
        return false;
    }

    public String getDefaultVideoUrl() {
        return "";
    }

    public boolean isLooping() {
        return false;
    }

    /** A new player was made for a video. */
    public void onPlayerCreated() {
    }

    public void onPlayerEvent(String event) {
    }

    /** Runs once the page's view and the subclass's onContentViewCreated are done. */
    public void onContentReady(Bundle savedInstanceState) {
        if (isAutoPlay()) {
            playVideo(getDefaultVideoUrl());
        }
    }

    /** The screen turned; isFullScreen tells landscape. */
    public void onScreenConfigurationChanged(Configuration configuration) {
    }

    // ---- view ----

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = new FrameLayout(inflater.getContext());
        containerView.setBackgroundColor(0xFF000000);
        videoView = new TextureView(inflater.getContext());
        videoView.setSurfaceTextureListener(this);
        containerView.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topBarContainer = new FrameLayout(inflater.getContext());
        containerView.addView(topBarContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return containerView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onContentReady(savedInstanceState);
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    /** Lays the view over the video, under the top bar. */
    public void addMaskView(View mask) {
        if (containerView == null || mask == null) return;
        containerView.addView(mask, containerView.indexOfChild(topBarContainer),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setToolbarBackground(Drawable background) {
        if (rootContainer != null) rootContainer.setToolbarBackground(background);
    }

    /** Lays the toolbar out again after its type, background or title changed. */
    public void refreshToolbar() {
        if (rootContainer != null) rootContainer.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onScreenConfigurationChanged(newConfig);
    }

    @Override
    public void onPause(Bundle args) {
        super.onPause(args);
        pauseVideo();
    }

    @Override
    public void onDestroyView() {
        releaseVideo();
        super.onDestroyView();
    }

    // ---- player ----

    /**
     * Plays the video at url (a link or a file path) from the start, unless it is the one loaded
     * and has not ended or failed.
     */
    public void playVideo(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (player != null && url.equals(pendingVideoUrl)
                && player.getState() != STATE_ERROR && player.getState() != STATE_COMPLETED) return;
        releaseVideo();
        pendingVideoUrl = url;
        final Player p = new Player();
        player = p;
        onPlayerCreated();
        MediaPlayer mp = p.mediaPlayer;
        mp.setOnPreparedListener(m -> {
            if (player != p) return;
            p.state = STATE_PLAYING;
            m.start();
            sendPlayerEvent("Started", m.getDuration(), -1);
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, PROGRESS_MILLIS);
            // Ready after the page was paused: it waits paused, as a video playing at the pause does.
            if (!isResumed()) pauseVideo();
        });
        mp.setOnCompletionListener(m -> {
            if (player != p) return;
            p.state = STATE_COMPLETED;
            handler.removeCallbacks(progressTask);
            sendPlayerEvent("Completed", m.getDuration(), -1);
        });
        mp.setOnErrorListener((m, what, extra) -> {
            if (player == p) onPlayerError(p);
            return true;
        });
        try {
            mp.setDataSource(url);
            if (surface != null) mp.setSurface(surface);
            mp.setLooping(isLooping());
            mp.prepareAsync();
        } catch (Exception e) {
            onPlayerError(p);
        }
    }

    public void pauseVideo() {
        if (player == null || !player.isPlaying()) return;
        player.mediaPlayer.pause();
        player.state = STATE_PAUSED;
        handler.removeCallbacks(progressTask);
        sendPlayerEvent("Paused", -1, -1);
    }

    public void resumeVideo() {
        if (player == null || player.getState() != STATE_PAUSED) return;
        player.mediaPlayer.start();
        player.state = STATE_PLAYING;
        sendPlayerEvent("Resumed", -1, -1);
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_MILLIS);
    }

    public void seekVideo(int millis) {
        if (player != null && player.isPrepared()) {
            player.mediaPlayer.seekTo(millis);
        }
    }

    public void releaseVideo() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.mediaPlayer.release();
            player = null;
        }
    }

    /** Reads the first frame of the video off the main thread; the callback runs on it. */
    public void loadCover(final String url, final CoverCallback callback) {
        if (callback == null) return;
        new Thread(() -> {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (url.startsWith("http")) {
                    retriever.setDataSource(url, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(url);
                }
                bitmap = retriever.getFrameAtTime();
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            final Bitmap cover = bitmap;
            handler.post(() -> callback.onCover(cover));
        }, "VideoCover").start();
    }

    public final void onPlayerError(Player p) {
        p.state = STATE_ERROR;
        handler.removeCallbacks(progressTask);
        sendPlayerEvent("Errored", -1, -1);
    }

    public final void sendPlayerEvent(String type, int duration, int position) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            if (duration >= 0) event.put("duration", duration);
            if (position >= 0) event.put("position", position);
        } catch (JSONException ignored) {
        }
        onPlayerEvent(event.toString());
    }

    // ---- TextureView.SurfaceTextureListener ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) player.mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) player.mediaPlayer.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
