package unnamed;

/**
 * Progress of one OSS upload, on the main thread. remotePath is the object key, remoteUrl a signed
 * URL of the object.
 */
public interface UploadCallback {
    void onStart(String filename);

    void onProgress(String filename, long totalSize, long progressSize);

    void onSuccess(String filename, String remotePath, String remoteUrl);

    void onFailure(String filename, Exception e);
}
