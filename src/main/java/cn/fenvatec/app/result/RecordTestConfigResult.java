/*
 * Reads a low-volume tip switch and two volume thresholds from the Android block; both thresholds
 * fall back to -40 when the value is missing or not an integer.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class RecordTestConfigResult extends YLResult {

	private Data data;

	// 开关
	public boolean showVolumeLowTip(){
		// Only the exact string "1" turns the tip on; null, "0" or "true" give false.
		return data != null && data.Android != null && "1".equals(data.Android.is_switch);

	}
	// 全局默认值
	public int getVolumeAllAdB(){
		// parseInt throws for null or for text such as "abc", and the catch turns that into -40;
		// "-35" gives -35.
		try {
			if (data != null && data.Android != null)
				return Integer.parseInt(data.Android.average_all_volume);
		} catch (Throwable e) {
		}
		return -40;
	}
	// 二次默认值
	public int getVolumeSecAdB(){
		try {
			if (data != null && data.Android != null)
				return Integer.parseInt(data.Android.average_sec_volume);
		} catch (Throwable e) {
		}
		return -40;
	}

	public static class Data {
		private Config Android;
	}

	public static class Config {
		private String average_sec_volume;
		private String average_all_volume;
		private String is_switch;
	}
}
