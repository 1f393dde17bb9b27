package unnamed;

/**
 * The owner ("questioner") of API requests and downloads: a page, an activity or a plain holder.
 * ApiManager asks it before each callback whether callbacks may still run, and tells it about
 * success and errors when it wants to hear of them.
 */
public interface DownloadRequest {
    /** True when the owner wants onQuestionerResponseSuccess / onQuestionerError. */
    boolean questionerResponsable();

    /** True while the owner's callbacks may still run (a page still attached, say). */
    boolean responseCallbackable();

    /** A stable id naming this owner's requests. */
    String giveRequestId();

    void onQuestionerResponseSuccess();

    /** errno is the HTTP status, or ApiManager.ERROR_NO_NETWORK / ERROR_FAILURE. */
    void onQuestionerError(int errno, String error);
}
