/*
 * Wraps a recording-check result: ids, title and message strings, a noise-reduction level, and a
 * set of beauty and filter intensities. Each outer getter delegates to the nested Data. When data
 * is absent, the strings become "" and the float and noise-level getters return whatever
 * SP.getInstance2() supplies. In the same case isBeautifyOn defaults to true and isTimeShow to
 * false. Data only converts the noise level from text to a number; its other getters return fields
 * as stored.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.result.YLResult;

public class VideoRecordCheckResult extends YLResult {

	private Data data;

	public String getAnswerId() {
		return data == null ? "" : data.getAnswerId();
	}

	/**
	 * return 磨皮（美颜）
	 */
	public float getBeautify() {
		// The SP fallback is used only when the whole data object is missing. If data exists but
		// this key was absent, the float is 0 and 0 is returned, not the SP value. Every float
		// getter here follows this rule.
		return data == null ? 
				SP.getInstance2().getVrBasicBeautify() 
						: data.getBeautify();
	}

	/**
	 * return 大眼
	 */
	public float getEyeIntensity() {
		return data == null ? 
				SP.getInstance2().getVrEffectEye() 
						: data.getEyeIntensity();
	}

	public String getId() {
		return data == null ? "" : data.getId();
	}

	/**
	 * return 全局滤镜
	 */
	public float getOverallIntensity() {
		return data == null ? 
				SP.getInstance2().getVrEffectOverall() 
						: data.getOverallIntensity();
	}

	/**
	 * return 美白（美白，红润）
	 */
	public float getRedden() {
		return data == null ? 
				SP.getInstance2().getVrBasicRedden() 
						: data.getRedden();
	}
	
	/**
	 * key，锐化
	 */
	public float getSharpIntensity() {
		return data == null ? 
				SP.getInstance2().getVrEffectSharp() 
						: data.getSharpIntensity();
	}

	/**
	 * return 磨皮（滤镜）
	 */
	public float getSmoothIntensity() {
		return data == null ? 
				SP.getInstance2().getVrEffectSmooth() 
						: data.getSmoothIntensity();
	}

	public String getTipMsg() {
		return data == null ? "" : data.getMsg();
	}

	public String getTitle() {
		return data == null ? "" : data.getTitle();
	}

	/**
	 * return 降噪标准
	 * 
	 * @return 0-NS模式关闭，1-低级别降噪，2-中级别降噪，3-高级别降噪
	 */
	public int getVideoNSLevel() {
		// The same fallback rule applies. With data present, any unrecognised
		// noise_reduction_level gives 0, not the SP value.
		return data == null ? 
				SP.getInstance2().getVoiceNsMode() 
						: data.getVideoNSLevel();
	}

	/**
	 * return 美白（滤镜）
	 */
	public float getWhiten() {
		return data == null ? 
				SP.getInstance2().getVrBasicWhiten() 
						: data.getWhiten();
	}
	
	/**
	 * return 滤镜白度
	 */
	public float getWhitenIntensity() {
		return data == null ? 
				SP.getInstance2().getVrEffectWhiten() 
						: data.getWhitenIntensity();
	}
	
	/**
	 * return 默认开启美颜
	 */
	public boolean isBeautifyOn() {
		// Defaults differ by flag: missing data means beauty is on here, but isTimeShow reports no
		// time limit.
		return data == null ? true : data.isBeautifyOn();
	}
	
	/**
	 * return 视频录制有时间限制：true
	 */
	public boolean isTimeShow() {
		return data != null && data.isTimeShow();
	}

	public static class Data {
		private String answer_id;
		private float beautify;
		private int beautify_mode_on;
		private float eye_intensity;
		private String msg;
		private String noise_reduction_level;
		private float overall_intensity;
		private String qid;
		private float redden;
		private float sharp_intensity;
		private float smooth_intensity;
		private boolean time_show;
		private String title;
		private float whiten;
		private float whiten_intensity;

		/**
		 * A private constructor, so other classes cannot build Data with new.
		 */
		private Data() {}
		
		public String getAnswerId() {
			return answer_id;
		}

		/**
		 * return 磨皮（美颜）
		 */
		public float getBeautify() {
			return beautify;
		}

		/**
		 * return 大眼
		 */
		public float getEyeIntensity() {
			return eye_intensity;
		}

		public String getId() {
			return qid;
		}

		public String getMsg() {
			return msg;
		}
		
		/**
		 * return 全局滤镜
		 */
		public float getOverallIntensity() {
			return overall_intensity;
		}

		/**
		 * return 美白（美白，红润）
		 */
		public float getRedden() {
			return redden;
		}
		
		/**
		 * key，锐化
		 */
		public float getSharpIntensity() {
			return sharp_intensity;
		}

		/**
		 * return 磨皮（滤镜）
		 */
		public float getSmoothIntensity() {
			return smooth_intensity;
		}

		public String getTitle() {
			return title;
		}
		
		/**
		 * return 降噪标准
		 */
		public int getVideoNSLevel() {
			// Maps the text codes "3", "2" and "1" to the same numbers. Anything else gives 0,
			// which the outer getter documents as noise reduction off. That includes null, "0",
			// "4" and " 2" with a leading space.
			if ("3".equals(noise_reduction_level)) {
				return 3;
			} else if ("2".equals(noise_reduction_level)) {
				return 2;
			} else if ("1".equals(noise_reduction_level)) {
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * return 美白（滤镜）
		 */
		public float getWhiten() {
			return whiten;
		}
		
		/**
		 * return 滤镜白度
		 */
		public float getWhitenIntensity() {
			return whiten_intensity;
		}
		
		/**
		 * return 开启美颜：true
		 */
		public boolean isBeautifyOn() {
			// beautify_mode_on is an int code and only 1 turns beauty on. So once data exists, an
			// absent key (0) means off, even though the outer getter defaults to on when data is
			// missing.
			return 1 == beautify_mode_on;
		}
		
		/**
		 * return 视频录制有时间限制：true
		 */
		public boolean isTimeShow() {
			return time_show;
		}
	}
}
