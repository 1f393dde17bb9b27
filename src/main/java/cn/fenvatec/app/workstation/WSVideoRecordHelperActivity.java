package cn.fenvatec.app.workstation;

import cn.fenvatec.common.ResizeActivity;

/**
 * Host activity of the video-recording help video (WSVideoRecordHelperFragment).
 */
public class WSVideoRecordHelperActivity extends ResizeActivity {
}
