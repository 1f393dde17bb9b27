package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getAliOSSParams: temporary (STS) credentials for the OSS buckets. expiration is
 * in GMT form, such as "2022-02-08T10:00:00Z".
 */
public class AliOSSParamsResult extends YLResult {
	private Data data;

	public String getAccessKeyId() {
		return data == null ? "" : data.access_key_id;
	}

	public String getAccessKeySecret() {
		return data == null ? "" : data.access_key_secret;
	}

	public String getSecurityToken() {
		return data == null ? "" : data.security_token;
	}

	public String getExpiration() {
		return data == null ? "" : data.expiration;
	}

	public static class Data {
		private String access_key_id;
		private String access_key_secret;
		private String security_token;
		private String expiration;
	}
}
