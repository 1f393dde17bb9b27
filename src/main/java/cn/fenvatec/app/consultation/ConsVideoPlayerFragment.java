/*
 * Drives a video player screen whose overlay controls (play button, seek bar, time label) sit in
 * an inflated mask view and follow the JSON events that the player reports through onPlayerEvent.
 * The video URL comes from the "VideoUrl" argument and is loaded when the surface texture becomes
 * available, or when play is pressed and nothing is playing or paused. The controls live in the
 * play_actions_container view, and hideTimer is the state they share: showActionsWithTimeout
 * schedules a fade after 3 seconds, and every explicit show or hide cancels any pending timer
 * first. Dragging the seek bar pauses playback, then seeks and resumes when the thumb is released.
 */
package cn.fenvatec.app.consultation;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragmentPresenter;

public class ConsVideoPlayerFragment extends BaseVideoPlayerFragment<BaseFragmentPresenter> {

    /**
     * Inflated in onContentViewCreated. The visibility methods return early while it is null, but
     * onContentReady relies on it already being set.
     */
    public View maskView;
    /**
     * Pending auto-hide from showActionsWithTimeout. A java.util.Timer cannot be reused once
     * cancelled, so a new one is created for each timeout.
     */
    public Timer hideTimer;
    /**
     * Loaded in onContentViewCreated and swapped onto the play button by player events: pauseIcon
     * while playing, playIcon when paused or completed.
     */
    public Drawable playIcon, pauseIcon;

    /**
     * Progress uses the same units as the max set from the "Started" duration, which
     * updateTimeLabel treats as milliseconds.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Android calls this for programmatic setProgress calls from "Playing" events as well
            // as for user drags, so the time label follows both.
            int duration = seekBar.getMax();
            updateTimeLabel(duration, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback stays paused for the whole drag and restarts only at release.
            pauseVideo();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks before resuming, so playback continues from the position where the thumb was
            // released.
            seekVideo(seekBar.getProgress());
            resumeVideo();
        }
    };

    /**
     * Fades the controls out instead of hiding them at once; the auto-hide timer uses this path.
     */
    public final void hideActionsAnimated() {
        hideActions(false);
    }

    /**
     * With gone true the controls become invisible immediately; with false they fade over 500 ms.
     * In both cases any pending auto-hide is cancelled first, so an older timeout cannot fire
     * later.
     */
    public final void hideActions(boolean gone) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        // Looked up here, but its visibility is changed only inside runnables posted to the mask
        // view, so the change happens on the UI thread.
        final View actions = maskView.findViewById(R.id.play_actions_container);

        if (gone) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (actions != null) actions.setVisibility(View.INVISIBLE);
                }
            });
            return;
        }

        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fades from full to zero opacity over 500 ms. The listener marks the container INVISIBLE
        // as the fade starts, so toggleActionsVisibility sees it as hidden from that moment.
        final AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnim.setDuration(500);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (actions != null) actions.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The animation is started from a runnable posted to the mask view.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (actions != null) actions.startAnimation(hideAnim);
            }
        });
    }

    /**
     * Shows the controls and schedules a fade 3000 ms later. showActions has already cancelled any
     * previous timer, so only the newest timeout can fire.
     */
    public final void showActionsWithTimeout() {
        showActions();

        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, hence the null check and the
                // post back to the view before any UI call.
                if (maskView == null) {
                    return;
                }

                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideActionsAnimated();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Shows the controls with no timeout. Any scheduled hide is cancelled, so the controls stay on
     * screen for paused, completed and errored states.
     */
    public final void showActions() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        final View actions = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (actions != null) actions.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tap handler for the touch area: visible controls hide at once; hidden ones appear and
     * auto-hide after 3 seconds.
     */
    public final void toggleActionsVisibility() {
        if (maskView == null) {
            return;
        }

        View actions = maskView.findViewById(R.id.play_actions_container);
        if (actions == null) {
            return;
        }

        // Stops a fade that is still running before the new show or hide begins.
        actions.clearAnimation();

        if (actions.getVisibility() == View.VISIBLE) {
            hideActions(true);
        } else {
            showActionsWithTimeout();
        }
    }

    /**
     * Plays the "VideoUrl" argument. Missing arguments or an empty URL leave the player untouched.
     */
    public final void loadVideoFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String videoUrl = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        playVideo(videoUrl);
    }

    /**
     * Formats "elapsed/total" as mm:ss. Both values are taken as milliseconds and truncated to
     * whole seconds: duration 125000 and progress 61500 give 125 s and 61 s, shown as
     * "01:01/02:05". Minutes are not capped at 59, so 6000000 ms shows as "100:00".
     */
    public final void updateTimeLabel(final int duration, final int progress) {
        final TextView timeLabel = findView(R.id.record_play_time);
        if (timeLabel != null) {
            // Posted so the text is set from the label's UI thread, whichever thread reports the
            // values.
            timeLabel.post(new Runnable() {
                @Override
                public void run() {
                    int hint = duration / 1000;
                    int min = hint / 60;
                    int sec = hint % 60;

                    int hiint = progress / 1000;
                    int hmin = hiint / 60;
                    int hsec = hiint % 60;
                    String time = String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", hmin, hsec, min, sec);
                    timeLabel.setText(time);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onScreenConfigurationChanged(Configuration configuration) {
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        setToolbarBackground(new ColorDrawable(getResources().getColor(cn.fenvatec.common.R.color.color_base_bar_hint)));
        setToolbarTitle("");

        refreshToolbar();

        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout container = topBarContainer;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public void onPlayerCreated() {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public String getDefaultVideoUrl() {
        return "";
    }

    /**
     * Each event is a JSON object with a "type" and, for some types, "duration" and "position".
     * The base handling runs first, text that is not valid JSON is dropped by the catch, and
     * unknown types do nothing.
     */
    @Override
    public void onPlayerEvent(String event) {
        super.onPlayerEvent(event);

        try {
            JSONObject object = new JSONObject(event);

            String type = object.optString("type", "");

            // The controls hide immediately, the seek bar is enabled with its max set to the
            // reported duration (0 if absent), and the button shows the pause icon.
            if ("Started".equals(type)) {
                hideActions(true);

                final int duration = object.optInt("duration", 0);
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }

                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseIcon);
                        }
                    });
                }
            } else if ("Resumed".equals(type)) {
                // On resume the controls show briefly and then hide after 3 seconds.
                showActionsWithTimeout();

                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                }

                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseIcon);
                        }
                    });
                }
            } else if ("Paused".equals(type)) {
                // Uses showActions with no timeout, so the controls stay visible while paused.
                showActions();

                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playIcon);
                        }
                    });
                }
            } else if ("Completed".equals(type)) {
                // On completion the seek bar is disabled and reset to 0, the button returns to the
                // play icon, and the player is sought back to position 0.
                showActions();

                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }

                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playIcon);
                        }
                    });
                }

                View view = getView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            seekVideo(0);
                        }
                    });
                }
            } else if ("Playing".equals(type)) {
                // Both fields default to 0 when absent; the seek bar position and the time label
                // are refreshed from them.
                final int duration = object.optInt("duration", 0);
                final int position = object.optInt("position", 0);

                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }

                //更新时间
                updateTimeLabel(duration, position);
            } else if ("Errored".equals(type)) {
                // Errors leave the controls shown with no auto-hide.
                showActions();
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        maskView.setBackgroundColor(0xFF222222);
        RelativeLayout container = findView(io.rong.callkit.R.id.video_container);
        ViewParent viewParent = videoView.getParent();
        if (container != null && viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(videoView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(lp);
            container.addView(videoView);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);

        Drawable playIcon = getResources().getDrawable(R.drawable.vr_play_play);
        this.playIcon = playIcon;
        if (playIcon != null) {
            // Sets the bounds to the drawable's intrinsic size, so it has a defined draw area
            // wherever it is used.
            playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        }

        Drawable pauseIcon = getResources().getDrawable(R.drawable.vr_play_pause);
        this.pauseIcon = pauseIcon;
        if (pauseIcon != null) {
            pauseIcon.setBounds(0, 0, pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight());
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // attachToRoot is false: the container view only supplies layout params, and the view is
        // handed to addMaskView.
        maskView = inflater.inflate(R.layout.view_cons_video_player_mask, getContainerView(), false);
        addMaskView(maskView);

        // The back button and the title both close the screen; the title text comes from the
        // "Title" argument, or is empty.
        View back = findView(R.id.navigation_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView title = findView(R.id.navigation_title);
        if (title != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                title.setText(bundle.getString("Title", ""));
            } else {
                title.setText("");
            }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        ImageView play = findView(R.id.record_play);
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses while playing and resumes when the state is 2. With no player or any
                    // other state, it clears pendingVideoUrl and reloads the argument URL.
                    if (player != null) {
                        if (player.isPlaying()) {
                            pauseVideo();
                        } else {
                            // state 2: paused
                            if (player.getState() == 2) {
                                resumeVideo();
                            } else {
                                pendingVideoUrl = "";
                                loadVideoFromArguments();
                            }
                        }
                    } else {
                        pendingVideoUrl = "";
                        loadVideoFromArguments();
                    }
                }
            });
        }

        // Taps on this area toggle the controls.
        View touchRange = maskView.findViewById(R.id.play_touch_range);
        if (touchRange != null) {
            touchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActionsVisibility();
                }
            });
        }
        // The controls start hidden until a tap or a player event shows them.
        hideActions(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);

        pendingVideoUrl = "";
        loadVideoFromArguments();
    }
}
