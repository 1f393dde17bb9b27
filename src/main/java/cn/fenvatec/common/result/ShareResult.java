package cn.fenvatec.common.result;

/**
 * What a web page asks the app to share, sent through the page's JS bridge as a Share object.
 */
public class ShareResult extends YLResult {

	public static class Share {
		private String frame_title;

		public String getFrameTitle() {
			return frame_title;
		}
	}
}
