/*
 * Drives a video player screen with an overlay of playback controls: a play/pause button, a seek
 * bar and an elapsed/total time label. Player events arrive as JSON strings in onPlayerEvent,
 * which set the button icon and the seek bar's range and progress, and decide whether the controls
 * stay shown or fade out. Tapping the overlay toggles the controls, and showing them after a
 * resume arms a three-second Timer that hides them again; every show or hide first cancels the
 * previous timer. isAutoPlay returns false, so playback starts from the "VideoUrl" argument,
 * either when the surface texture becomes available or when the play button is pressed outside a
 * paused session.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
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
import unnamed.WindowUtils;

public class WSVideoRecordDemoFragment extends BaseVideoPlayerFragment<BaseFragmentPresenter> {

    /**
     * Overlay inflated in onContentViewCreated and null before then, which is why each show, hide
     * and toggle method returns early when it is missing.
     */
    public View maskView;
    /**
     * Pending auto-hide. Only showPlayActionsWithTimer creates one, and it first calls
     * showPlayActions, which cancels the old timer, so at most one schedule is live.
     * fadeOutPlayActions and onDestroyView cancel it too.
     */
    public Timer hideTimer;
    /**
     * Icons swapped into the play button: playDrawable when paused, completed or not yet started,
     * pauseDrawable while playing. Both are loaded in onContentViewCreated with bounds set to
     * their intrinsic size.
     */
    public Drawable playDrawable;
    public Drawable pauseDrawable;

    @Override
    public boolean isAutoPlay() {
        // Playback here is started explicitly through loadVideoFromArguments.
        return false;
    }

    @Override
    public String getDefaultVideoUrl() {
        // Empty default; the real address is read from the "VideoUrl" argument.
        return "";
    }

    @Override
    public void onPlayerEvent(String msg) {
        // The base class sees the event first. The message is then parsed, and its "type" field
        // picks at most one branch. A message that is not valid JSON is dropped by the catch
        // below, and a missing or unknown type matches no branch.
        super.onPlayerEvent(msg);

        try {
            JSONObject json = new JSONObject(msg);
            String type = json.optString("type", "");
            if ("Started".equals(type)) {
                // On start the controls hide at once, and the seek bar is enabled with its max set
                // to the reported duration (0 if absent), so later "Playing" positions use the
                // same units.
                fadeOutPlayActions(true);
                final int duration = json.optInt("duration", 0);
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    // The view changes are posted to the view's message queue, so they run on the
                    // UI thread.
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Resumed".equals(type)) {
                // A resume shows the controls and arms the three-second auto-hide.
                showPlayActionsWithTimer();
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Paused".equals(type)) {
                // A pause leaves the controls visible with no timer, because showPlayActions
                // cancels any pending hide.
                showPlayActions();
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Completed".equals(type)) {
                // On completion the seek bar is rewound to 0 and disabled until the next
                // "Started", and the button goes back to the play icon.
                showPlayActions();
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
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Playing".equals(type)) {
                // Progress tick: the position moves the seek bar, and together with the duration
                // it refreshes the label. Both default to 0 when the fields are missing.
                // setProgress also fires seekBarListener.onProgressChanged, which writes the label
                // again using the bar's max.
                final int duration = json.optInt("duration", 0);
                final int position = json.optInt("position", 0);
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }
                updatePlayTime(duration, position);
            } else if ("Errored".equals(type)) {
                // An error only brings the controls back; the button icon and the seek bar keep
                // their current state.
                showPlayActions();
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 别忘了隐藏导航栏
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        playDrawable = this.getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = this.getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        // Inflated with the container for layout parameters but not attached (false); addMaskView
        // adds it. play_touch_range and play_actions_container are looked up inside this mask.
        maskView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_video_record_demo_mask, getContainerView(), false);
        addMaskView(maskView);

        // Handle navigation back
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Handle navigation title
        View navigationTitle = findView(R.id.navigation_title);
        // Tapping the title closes the screen, the same as the back control.
        if (navigationTitle != null) {
            navigationTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // The bar starts disabled with max 0 until a "Started" event supplies the duration.
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        final ImageView playBtn = findView(R.id.record_play);
        if (playBtn != null) {
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses by player state. A playing player pauses, and state 2 resumes. Any
                    // other state, or no player at all, clears pendingVideoUrl and loads again
                    // from the arguments.
                    if (player != null) {
                        if (player.isPlaying()) {
                            pauseVideo();
                        } else if (player.getState() == 2) {
                            resumeVideo();
                        } else {
                            pendingVideoUrl = "";
                            loadVideoFromArguments();
                        }
                    } else {
                        pendingVideoUrl = "";
                        loadVideoFromArguments();
                    }
                }
            });
        }

        // A tap on this area shows or hides the controls through togglePlayActions.
        View playTouchRange = maskView.findViewById(R.id.play_touch_range);
        if (playTouchRange != null) {
            playTouchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayActions();
                }
            });
        }

        // The controls start hidden. They come back on a tap, pause, resume, completion or error.
        fadeOutPlayActions(true);
    }

    /**
     * Animated hide, run when the auto-hide timer fires.
     */
    public final void hidePlayActions() {
        fadeOutPlayActions(false);
    }

    /**
     * The pending auto-hide is cancelled before the null check, so it stops even when there is no
     * mask. With immediately set, the container is set INVISIBLE on the next UI pass; otherwise a
     * 500 ms alpha animation is started. In full screen the status bar is also hidden, unless
     * WindowUtils reports the window's system UI as managed.
     */
    public final void fadeOutPlayActions(boolean immediately) {
        if (hideTimer != null) hideTimer.cancel();
        if (maskView == null) return;

        if (isFullScreen) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null) {
                boolean systemUiManaged = WindowUtils.getInstance().isSystemUiManaged(window);
                if (!systemUiManaged) {
                    View decorView = window.getDecorView();
                    int uiOptions;
                    // FULLSCREEN hides the status bar. LAYOUT_STABLE and LAYOUT_FULLSCREEN keep
                    // the content laid out behind it, so the layout does not shift when the bar
                    // toggles.
                    uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        }

        final View actionsContainer = maskView.findViewById(R.id.play_actions_container);
        if (immediately) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (actionsContainer != null) {
                        actionsContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.0f);
            aa1.setInterpolator(new AccelerateDecelerateInterpolator());
            aa1.setDuration(500);
            aa1.setAnimationListener(new Animation.AnimationListener() {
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

            // This animation is the one started on the container, and its start is posted to the
            // mask's queue. Its start callback sets the container INVISIBLE as the animation
            // begins, not when it ends.
            final AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
            aa2.setInterpolator(new AccelerateDecelerateInterpolator());
            aa2.setDuration(500);
            aa2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (actionsContainer != null) {
                        actionsContainer.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (actionsContainer != null) {
                        actionsContainer.startAnimation(aa2);
                    }
                }
            });
        }
    }

    /**
     * Shows the controls, then schedules hidePlayActions after 3000 ms. A TimerTask runs on the
     * Timer's own background thread, so the hide is posted back to the mask's UI queue. Each call
     * creates a fresh Timer, because a cancelled Timer cannot take new tasks.
     */
    public final void showPlayActionsWithTimer() {
        showPlayActions();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) return;
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hidePlayActions();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Cancels any pending auto-hide and makes the controls VISIBLE with no timer. In full screen
     * it drops SYSTEM_UI_FLAG_FULLSCREEN, so the status bar returns while the same layout flags
     * stay set.
     */
    public final void showPlayActions() {
        if (hideTimer != null) hideTimer.cancel();
        if (maskView == null) return;

        final View actionsContainer = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (actionsContainer != null) {
                    actionsContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        Activity activity = getActivity();
        if (isFullScreen) {
            Window window = activity == null ? null : activity.getWindow();
            if (window != null) {
                boolean systemUiManaged = WindowUtils.getInstance().isSystemUiManaged(window);
                if (!systemUiManaged) {
                    View decorView = window.getDecorView();
                    int uiOptions;
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        }
    }

    /**
     * Chooses by the container's current visibility: VISIBLE hides at once, anything else shows
     * with auto-hide. clearAnimation first stops a running fade so it does not carry on over the
     * new state.
     */
    public final void togglePlayActions() {
        if (maskView == null) return;
        final View actionsContainer = maskView.findViewById(R.id.play_actions_container);
        if (actionsContainer == null) return;
        actionsContainer.clearAnimation();
        if (actionsContainer.getVisibility() == View.VISIBLE) {
            fadeOutPlayActions(true);
        } else {
            showPlayActionsWithTimer();
        }
    }

    /**
     * Writes position/duration as mm:ss; both are in milliseconds and cut down to whole seconds.
     * Example: duration 125000 and position 61500 give t1=125 (m1=2, s1=5) and t2=61 (m2=1, s2=1),
     * shown as "01:01/02:05". Minutes never roll into hours, so 3600000 ms shows as 60:00.
     */
    public final void updatePlayTime(final int duration, final int position) {
        final TextView time = findView(R.id.record_play_time);
        if (time != null) {
            time.post(new Runnable() {
                @Override
                public void run() {
                    int t1;
                    int t2;
                    int m1;
                    int m2;
                    int s1;
                    int s2;

                    t1 = duration / 1000;
                    m1 = t1 / 60;
                    s1 = t1 % 60;

                    t2 = position / 1000;
                    m2 = t2 / 60;
                    s2 = t2 % 60;

                    // A fixed locale makes the output independent of the device's default locale.
                    time.setText(String.format(Locale.CHINESE,
                            "%02d:%02d/%02d:%02d",
                            m2, s2,
                            m1, s1));
                }
            });
        }
    }

    /**
     * Starts playback from the "VideoUrl" argument. If there are no arguments, or the value is
     * missing or empty, it returns without doing anything.
     */
    public final void loadVideoFromArguments() {
        Bundle args = getArguments();
        if (args == null) return;

        String path = args.getString("VideoUrl", "");
        if (TextUtils.isEmpty(path)) return;

        playVideo(path);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Loading here ties the first playback to the moment the rendering surface exists.
        loadVideoFromArguments();
    }

    @Override
    public boolean onBackPressed() {
        // Reports false for every back press.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-hide timer before the views are torn down, so no hide gets posted after
        // they are gone.
        if (hideTimer != null) hideTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Drag handling: while the thumb is held the video is paused and the label follows it; on
     * release the player seeks to the thumb's position and resumes.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar's max is the duration set by "Started", so the label shows the thumb's
            // position against the full length.
            int max = seekBar.getMax();
            updatePlayTime(max, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pauseVideo();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Seek comes before resume, so playback continues from the new position.
            seekVideo(progress);
            resumeVideo();
        }
    };
}
