package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The result type of the avatar screen, which loads nothing from the server.
 */
public class UserAvatarResult extends YLResult {
}
