package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getQuestionRedPacketInfos: an HTML tip about the red packets on offer, or "".
 */
public class RedPacketResult extends YLResult {
	private Data data;

	public String getRedPacketTip() {
		return data == null ? "" : data.red_packet_tip;
	}

	public static class Data {
		private String red_packet_tip;
	}
}
