package cn.fenvatec.app.workstation;

import cn.fenvatec.common.ResizeActivity;

/**
 * Host activity of the questions found for a disease (WSQuestionSearchListFragment).
 */
public class WSQuestionSearchListActivity extends ResizeActivity {
}
