package unnamed;

/**
 * Callbacks of one API request, all run on the main thread. onRequest comes at once, onWaiting
 * when the answer takes longer than the waiting delay given to ApiManager.init, then one of
 * onResponse (result null when the body could not be read), onFailure or onNoNetwork.
 */
public interface ResponseCallback<T> {
    void onRequest(ApiCall<T> call);

    void onWaiting(ApiCall<T> call);

    void onResponse(ApiCall<T> call, T result);

    void onFailure(ApiCall<T> call, Throwable t);

    void onNoNetwork(ApiCall<T> call);
}
