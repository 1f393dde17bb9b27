package unnamed;

import com.alibaba.sdk.android.oss.model.OSSObjectSummary;

import java.util.List;

/**
 * The objects found by OssManager.listObjects, on the main thread; null when the listing failed.
 */
public interface OssListCallback {
    void onResult(List<OSSObjectSummary> objects);
}
