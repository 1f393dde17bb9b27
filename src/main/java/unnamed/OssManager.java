/*
 * Lists the objects in the bucket of the OssMediaUploader singleton, using that uploader's client.
 * Results come back on the main thread through one shared Handler. The uploader's init must have
 * set its bucket and client before any listing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

/**
 * Looks into the media bucket that OssMediaUploader uploads to.
 */
public final class OssManager {
    private static final OssManager INSTANCE = new OssManager();

    /**
     * The handler uses the main looper, so callbacks reach the UI thread whatever thread the SDK
     * calls back on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OssManager getInstance() {
        return INSTANCE;
    }

    /** Lists the objects whose keys start with prefix; the callback runs on the main thread. */
    public void listObjects(String prefix, final OssListCallback callback) {
        OssMediaUploader uploader = OssMediaUploader.getInstance();
        // bucket and oss are read at call time. Before init they are null, and the call on oss
        // then throws NullPointerException.
        ListObjectsRequest request = new ListObjectsRequest(uploader.bucket);
        request.setPrefix(prefix);
        uploader.oss.asyncListObjects(request, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                // Only this response's summaries are passed on; no further pages are requested.
                mainHandler.post(() -> callback.onResult(result.getObjectSummaries()));
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                // Client and service failures both become null, so the callback cannot tell them
                // apart.
                mainHandler.post(() -> callback.onResult(null));
            }
        });
    }
}
