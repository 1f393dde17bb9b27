package unnamed;

/**
 * Progress of a file download in percent (0 to 100), or its failure, on the main thread.
 */
public interface DownloadProgressListener {
    void onProgress(long downloadProgress);

    void onDownloadFail(Exception e);
}
