package cn.fenvatec.app.workstation;

import cn.fenvatec.common.ResizeActivity;

/**
 * Host activity of the voice answer page (WSAnswerWithVoiceFragment).
 */
public class WSAnswerWithVoiceActivity extends ResizeActivity {
}
