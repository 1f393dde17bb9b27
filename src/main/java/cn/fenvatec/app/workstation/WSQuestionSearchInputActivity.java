package cn.fenvatec.app.workstation;

import cn.fenvatec.common.ResizeInputActivity;

/**
 * Host activity of the disease search input (WSQuestionSearchInputFragment), keyboard up at once.
 */
public class WSQuestionSearchInputActivity extends ResizeInputActivity {
}
