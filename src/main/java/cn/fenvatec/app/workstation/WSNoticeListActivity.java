package cn.fenvatec.app.workstation;

import cn.fenvatec.common.ResizeActivity;

/**
 * Host activity of the notice list (WSNoticeListFragment).
 */
public class WSNoticeListActivity extends ResizeActivity {
}
