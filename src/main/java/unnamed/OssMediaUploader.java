package unnamed;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

/**
 * The uploader of the media bucket (recordings and videos). It can also check whether the upload
 * route to its endpoint is open.
 */
public class OssMediaUploader extends OssUploader {
    private static final OssMediaUploader INSTANCE = new OssMediaUploader();

    public static OssMediaUploader getInstance() {
        return INSTANCE;
    }

    public interface RouterCallback {
        /** The endpoint could not be reached. */
        void onFailure();

        /** The endpoint answered: true when the bucket takes requests. */
        void onResult(boolean isUploadRouterOpen);
    }

    /** Asks the bucket for one object key; the answer comes on the main thread. */
    public void checkRouterAsync(final RouterCallback callback) {
        ListObjectsRequest request = new ListObjectsRequest(bucket);
        request.setMaxKeys(1);
        oss.asyncListObjects(request, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                mainHandler.post(() -> callback.onResult(true));
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                mainHandler.post(() -> {
                    if (serviceException != null) callback.onResult(false);
                    else callback.onFailure();
                });
            }
        });
    }
}
