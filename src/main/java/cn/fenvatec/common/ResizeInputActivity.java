package cn.fenvatec.common;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Host activity of a page that is opened for typing: like ResizeActivity, with the soft keyboard
 * shown at once.
 */
public class ResizeInputActivity extends ResizeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
