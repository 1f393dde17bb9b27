package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * Uploads files to one Aliyun OSS bucket with the temporary (STS) credentials that the
 * TokenProvider fetches from the backend. The endpoint is the one given to init, unless the system
 * property "oss.endpoint" names another (a stand-in on this machine, say). An endpoint named by IP
 * address gets the bucket's own domain (bucket.host of init's endpoint) as its Host header, the way
 * the SDK reaches OSS by IP.
 */
public class OssUploader {
    public static final String ENDPOINT_PROPERTY = "oss.endpoint";
    /** How long a signed object URL stays valid, in seconds. */
    public static final long URL_SECONDS = 3600;

    private static final OssUploader INSTANCE = new OssUploader();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public OSS oss;
    public String endpoint;
    public String bucket;

    protected OssUploader() {
    }

    public static OssUploader getInstance() {
        return INSTANCE;
    }

    public interface TokenProvider {
        /** The current temporary credentials, or null when they can't be had. */
        OSSFederationToken getToken();
    }

    public void init(Context context, String endpoint, String bucket, final TokenProvider tokenProvider) {
        String override = System.getProperty(ENDPOINT_PROPERTY);
        this.endpoint = TextUtils.isEmpty(override) ? endpoint : override;
        this.bucket = bucket;
        OSSFederationCredentialProvider credentials = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                OSSFederationToken token = tokenProvider.getToken();
                if (token == null) throw new ClientException("No OSS token");
                return token;
            }
        };
        ClientConfiguration configuration = new ClientConfiguration();
        try {
            if (OSSUtils.isValidateIP(Uri.parse(this.endpoint).getHost())) {
                configuration.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getHost());
            }
        } catch (Exception e) {
            // No host at all: the SDK reports the endpoint on the first request.
        }
        oss = new OSSClient(context.getApplicationContext(), this.endpoint, credentials, configuration);
    }

    /**
     * Uploads the local file as folder/name-of-file. Every callback runs on the main thread.
     */
    public void upload(String folder, String localPath, final UploadCallback callback) {
        final String filename = new File(localPath).getName();
        final String key = TextUtils.isEmpty(folder) ? filename : folder + "/" + filename;
        mainHandler.post(() -> callback.onStart(filename));
        PutObjectRequest put = new PutObjectRequest(bucket, key, localPath);
        put.setProgressCallback((request, current, total) ->
                mainHandler.post(() -> callback.onProgress(filename, total, current)));
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                try {
                    final String url = oss.presignConstrainedObjectURL(bucket, key, URL_SECONDS);
                    mainHandler.post(() -> callback.onSuccess(filename, key, url));
                } catch (ClientException e) {
                    mainHandler.post(() -> callback.onFailure(filename, e));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                final Exception e = clientException != null ? clientException : serviceException;
                mainHandler.post(() -> callback.onFailure(filename, e));
            }
        });
    }
}
