package cn.fenvatec.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * The round record button of the dictation panel. It shows whether a recording runs: idle (tap
 * to record) or recording (tap to pause).
 */
public class SimpleAudioRecorderButton extends TextView {

    public SimpleAudioRecorderButton(Context context) {
        super(context);
        showIdleState();
    }

    public SimpleAudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showIdleState();
    }

    public void showIdleState() {
        setSelected(false);
        setText(R.string.ws_record_button_idle);
    }

    public void showRecordingState() {
        setSelected(true);
        setText(R.string.ws_record_button_recording);
    }
}
