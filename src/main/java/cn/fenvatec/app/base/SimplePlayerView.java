/*
 * Builds its three children in code, left to right, with the seek bar taking whatever width the
 * button and the text leave. setPlaying keeps the playing flag and the button's selected state and
 * label in step. The page feeds it a duration through prepare, positions through setProgress and
 * the end through complete. Taps and seeks come back to the page through the two listener setters.
 */
package cn.fenvatec.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * A small audio player bar: a play/pause button, a seek bar over the duration (in ms) and the
 * duration text. It only shows state; the page drives playback through its listeners.
 */
public class SimplePlayerView extends LinearLayout {
    public TextView playButton;
    public SeekBar seekBar;
    public TextView durationText;
    /**
     * Matches the button's selected state and label whenever it is changed through setPlaying.
     */
    public boolean playing = false;

    public SimplePlayerView(Context context) {
        this(context, null);
    }

    public SimplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp in pixels; the button gets 8dp on the sides and half that on top and bottom.
        int pad = dp(8);

        playButton = new TextView(context);
        playButton.setGravity(Gravity.CENTER);
        playButton.setTextColor(0xFFFFFFFF);
        playButton.setBackgroundResource(R.drawable.bg_simple_player_action);
        playButton.setPadding(pad, pad / 2, pad, pad / 2);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // A max of 0 keeps the bar empty until prepare supplies the duration.
        seekBar.setMax(0);
        LayoutParams seekParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(seekBar, seekParams);

        durationText = new TextView(context);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        durationText.setTextColor(0xFF666666);
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setPlaying(false);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 8dp is 22.0 + 0.5 = 22.5, which truncates
        // to 22.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnPlayClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public void setOnPlayProgressSeekChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setSelected(playing);
        // Selected state and label change together. The constructor calls this with false, so a
        // new view shows the play label.
        playButton.setText(playing ? R.string.simple_player_pause : R.string.simple_player_play);
    }

    /** The answer is ready: the bar spans its duration (ms). */
    public void prepare(int duration) {
        // A negative duration becomes 0, leaving an empty bar instead of a negative max.
        seekBar.setMax(Math.max(duration, 0));
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /** Playback reached the end: back to the start, not playing. */
    public void complete() {
        // Progress goes back to 0 but the max stays, so the same answer can be played again
        // without calling prepare.
        seekBar.setProgress(0);
        setPlaying(false);
    }

    public void setDurationText(String text) {
        durationText.setText(text);
    }
}
