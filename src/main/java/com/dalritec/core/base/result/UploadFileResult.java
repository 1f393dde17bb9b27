package com.dalritec.core.base.result;

/**
 * The answer to a file upload: where the file can now be fetched.
 */
public class UploadFileResult extends BaseResult {
	private Data data;

	public String getFileUrl() {
		return data == null ? "" : data.file_url;
	}

	public static class Data {
		private String file_url;
	}
}
