package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getNotificationSetting. message_state holds one digit a channel, in SMS, client,
 * WeChat order: "101" is SMS and WeChat on, client off.
 */
public class NotificationSettingResult extends YLResult {
	private Data data;

	public boolean isSMSOpen() {
		return isOpen(0);
	}

	public boolean isClientOpen() {
		return isOpen(1);
	}

	public boolean isWXOpen() {
		return isOpen(2);
	}

	public final boolean isOpen(int index) {
		return data != null && data.message_state != null && data.message_state.length() > index
				&& data.message_state.charAt(index) == '1';
	}

	public static class Data {
		private String message_state;
	}
}
