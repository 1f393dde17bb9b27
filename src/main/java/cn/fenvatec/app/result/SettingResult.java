package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The result type of the settings screens, which load nothing from the server.
 */
public class SettingResult extends YLResult {
}
