package unnamed;

/**
 * Progress of one ApiManager.download, on the main thread.
 */
public interface DownloadListener {
    void onDownloadStart(String url);

    void onDownloadProgress(String url, long current, long total);

    void onDownloadComplete(String file);

    void onDownloadFail(String url, Exception e);
}
