package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.result.BaseResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Runs the app's API requests. A request is a method of an API interface (AppCBSApi) named by
 * string, called with a field map, to which the signed-in user's parameters
 * (BaseApplication.getPushParams) are added. Requests run on OkHttp's threads; every callback runs
 * on the main thread, and only while the owner (DownloadRequest.responseCallbackable) still wants
 * it. An answer whose code ends the session reaches BaseApplication.onForceLogout.
 *
 * The base URL is the one given to init, unless the system property "api.base.url" names another
 * (a stand-in server on this machine, say).
 */
public final class ApiManager {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    public static final int ERROR_NO_NETWORK = -1;
    public static final int ERROR_FAILURE = -2;

    private static final ApiManager INSTANCE = new ApiManager();

    public Context context;
    public String baseUrl;
    public String secret;
    public ApiOptions.Provider provider;
    public long waitingMillis;
    public boolean debug;
    public OkHttpClient client;
    public Retrofit retrofit;
    public final Gson gson = new Gson();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<Class<?>, Object> services = new HashMap<>();
    /**
     * The calls sent by request() and not yet answered, by their owner's request id. They belong
     * to the signed-in session: clearSession cancels them.
     */
    public final Map<String, List<ApiCall<?>>> requests = new HashMap<>();
    /** Counts the sessions, ended by clearSession or begun by beginSession. */
    public volatile int session;
    public final AtomicLong downloadIds = new AtomicLong();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int timeoutSeconds, String baseUrl, String secret, Interceptor interceptor,
                     ApiOptions.Provider provider, long waitingMillis, boolean debug) {
        this.context = context.getApplicationContext();
        String override = System.getProperty(BASE_URL_PROPERTY);
        this.baseUrl = TextUtils.isEmpty(override) ? baseUrl : override;
        if (!this.baseUrl.endsWith("/")) this.baseUrl += "/";
        this.secret = secret;
        this.provider = provider;
        this.waitingMillis = waitingMillis;
        this.debug = debug;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The app secret signs the time of each request.
                    String time = String.valueOf(System.currentTimeMillis());
                    return chain.proceed(chain.request().newBuilder()
                            .header("X-App-Time", time)
                            .header("X-App-Sign", md5(time + this.secret))
                            .build());
                });
        if (interceptor != null) builder.addInterceptor(interceptor);
        client = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers are handed to the main thread by deliver(), not by Retrofit.
                .callbackExecutor(Runnable::run)
                .build();
        services.clear();
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build();
            Fresco.initialize(this.context, config, null, false);
        }
    }

    /** The base URL without its last slash, for joining with "%s/%s". */
    public String getBaseUrl() {
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    /**
     * The request of the api interface's method with this name, called with the params and the
     * signed-in user's parameters. The method's return type (Call&lt;SomeResult&gt;) gives the
     * result class.
     */
    @SuppressWarnings("unchecked")
    public <T> ApiCall<T> createCall(DownloadRequest owner, Class<?> api, String method, Map<String, ?> params) {
        Map<String, Object> fields = new HashMap<>();
        // A field without a value is left out (Retrofit refuses null field values).
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) fields.put(entry.getKey(), entry.getValue());
            }
        }
        Map<String, Object> pushParams = BaseApplication.getInstance() == null
                ? null : BaseApplication.getInstance().getPushParams();
        if (pushParams != null) {
            for (Map.Entry<String, Object> entry : pushParams.entrySet()) {
                if (!fields.containsKey(entry.getKey())) fields.put(entry.getKey(), entry.getValue());
            }
        }
        Method apiMethod = ReflectUtils.findMethod(api, method, Map.class);
        if (apiMethod == null) {
            throw new IllegalArgumentException("No API method " + api.getSimpleName() + "." + method);
        }
        try {
            Call<T> call = (Call<T>) apiMethod.invoke(service(api), fields);
            return new ApiCall<>(method, fields, owner == null ? null : owner.giveRequestId(), call);
        } catch (Exception e) {
            throw new IllegalStateException("Can't call " + method, e);
        }
    }

    public synchronized Object service(Class<?> api) {
        Object service = services.get(api);
        if (service == null) {
            service = retrofit.create(api);
            services.put(api, service);
        }
        return service;
    }

    /** Creates the request and sends it for its owner; see request(owner, call, callback). */
    public <T> void request(DownloadRequest owner, Class<?> api, String method, Map<String, ?> params,
                            ResponseCallback<T> callback) {
        ApiCall<T> call = createCall(owner, api, method, params);
        request(owner, call, callback);
    }

    /** Sends the call as one of its owner's calls in this session, until answered or removed. */
    public <T> void request(DownloadRequest owner, ApiCall<T> call, ResponseCallback<T> callback) {
        if (owner != null && call != null) {
            synchronized (requests) {
                List<ApiCall<?>> calls = requests.get(owner.giveRequestId());
                if (calls == null) {
                    calls = new ArrayList<>();
                    requests.put(owner.giveRequestId(), calls);
                }
                calls.add(call);
            }
        }
        enqueue(owner, call, callback);
    }

    public void removeRequest(DownloadRequest owner, ApiCall<?> call) {
        if (owner == null) return;
        synchronized (requests) {
            List<ApiCall<?>> calls = requests.get(owner.giveRequestId());
            if (calls != null) {
                calls.remove(call);
                if (calls.isEmpty()) requests.remove(owner.giveRequestId());
            }
        }
    }

    /**
     * Sends the call, outside any session. onRequest runs at once; without a network only
     * onNoNetwork follows. A null callback sends the request and hears nothing.
     */
    public <T> void enqueue(final DownloadRequest owner, final ApiCall<T> call, final ResponseCallback<T> callback) {
        if (call == null) return;
        if (callbackable(owner) && callback != null) callback.onRequest(call);
        log("request " + call);
        if (!isNetworkConnected()) {
            untrack(call);
            deliver(owner, () -> {
                if (callback != null) callback.onNoNetwork(call);
            }, ERROR_NO_NETWORK, "No network");
            return;
        }
        final Runnable waiting = () -> {
            if (callbackable(owner) && callback != null) callback.onWaiting(call);
        };
        mainHandler.postDelayed(waiting, waitingMillis);
        final int sentInSession = session;
        call.fresh().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                finish(call, waiting);
                log("response " + call.method + " " + response.code());
                if (!response.isSuccessful()) {
                    onFailure(c, new IOException("HTTP " + response.code()));
                    return;
                }
                final T result = response.body();
                deliver(owner, () -> {
                    // Several answers may end the same session; only the first logs out.
                    if (result instanceof BaseResult && ((BaseResult) result).isForceLogout() && sentInSession == session) {
                        BaseResult r = (BaseResult) result;
                        BaseApplication.getInstance().onForceLogout(r.getCode(), r.getMsg());
                    }
                    if (callback != null) callback.onResponse(call, result);
                }, 0, null);
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                finish(call, waiting);
                // A call cancelled by clearSession belongs to a session that is over.
                if (c.isCanceled()) return;
                log("failure " + call.method + " " + t);
                deliver(owner, () -> {
                    if (callback != null) callback.onFailure(call, t);
                }, ERROR_FAILURE, String.valueOf(t.getMessage()));
            }
        });
    }

    public final void finish(ApiCall<?> call, Runnable waiting) {
        mainHandler.removeCallbacks(waiting);
        untrack(call);
    }

    public final void untrack(ApiCall<?> call) {
        synchronized (requests) {
            for (List<ApiCall<?>> calls : requests.values()) calls.remove(call);
        }
    }

    /**
     * Runs the callback on the main thread if the owner still takes callbacks, after telling an
     * owner that wants to hear it of the success (errno 0) or the error.
     */
    public final void deliver(final DownloadRequest owner, final Runnable callback, final int errno, final String error) {
        mainHandler.post(() -> {
            if (!callbackable(owner)) return;
            if (owner != null && owner.questionerResponsable()) {
                if (errno == 0) owner.onQuestionerResponseSuccess();
                else owner.onQuestionerError(errno, error);
            }
            callback.run();
        });
    }

    /** Runs the callback on the main thread while the owner takes callbacks, reporting no success or error. */
    private void post(final DownloadRequest owner, final Runnable callback) {
        mainHandler.post(() -> {
            if (callbackable(owner)) callback.run();
        });
    }

    public static boolean callbackable(DownloadRequest owner) {
        return owner == null || owner.responseCallbackable();
    }

    /** A sign-in begins a session: answers to calls sent before it, signed out, don't end it. */
    public void beginSession() {
        session++;
    }

    /** Ends the signed-in session: calls under way are cancelled and their owners forgotten. */
    public void clearSession() {
        session++;
        synchronized (requests) {
            for (List<ApiCall<?>> calls : requests.values()) {
                for (ApiCall<?> call : calls) call.cancel();
            }
            requests.clear();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- downloads and uploads

    /**
     * Downloads url into destPath (with the extra request headers, if any). The listener hears of
     * it on the main thread while the owner takes callbacks.
     */
    public void download(final DownloadRequest owner, final String url, final String destPath,
                         Map<String, String> headers, final DownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
        }
        post(owner, () -> listener.onDownloadStart(url));
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliver(owner, () -> listener.onDownloadFail(url, e), ERROR_FAILURE, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    save(response, new File(destPath), (current, total) ->
                            post(owner, () -> listener.onDownloadProgress(url, current, total)));
                    deliver(owner, () -> listener.onDownloadComplete(destPath), 0, null);
                } catch (IOException e) {
                    deliver(owner, () -> listener.onDownloadFail(url, e), ERROR_FAILURE, e.getMessage());
                }
            }
        });
    }

    /**
     * Downloads url into the app's download folder under fileName; the listener hears the percent
     * done, or the failure, on the main thread. Returns the download's id.
     */
    public long download(String fileName, String url, final DownloadProgressListener listener) {
        final long id = downloadIds.incrementAndGet();
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) folder = new File(context.getFilesDir(), "download");
        final File file = new File(folder, fileName);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                log("download " + url + " failed: " + e);
                mainHandler.post(() -> listener.onDownloadFail(e));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    save(response, file, (current, total) -> {
                        final long percent = total > 0 ? current * 100 / total : 0;
                        mainHandler.post(() -> listener.onProgress(percent));
                    });
                    mainHandler.post(() -> listener.onProgress(100));
                } catch (IOException e) {
                    log("download " + url + " failed: " + e);
                    mainHandler.post(() -> listener.onDownloadFail(e));
                }
            }
        });
        return id;
    }

    public interface Progress {
        void onProgress(long current, long total);
    }

    public static void save(okhttp3.Response response, File file, Progress progress) throws IOException {
        // The body is closed on every path, a refused answer's too.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("Can't make " + parent);
            long total = body.contentLength();
            long current = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    progress.onProgress(current, total);
                }
            }
        }
    }

    /** The backend's file upload: the file and the signed-in user's parameters. */
    public interface UploadApi {
        @Multipart
        @POST("uploadFile")
        Call<UploadFileResult> uploadFile(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
    }

    /** Uploads the file to the backend for its owner; the answer holds the file's URL. */
    public void uploadFile(DownloadRequest owner, String localPath, ResponseCallback<UploadFileResult> callback) {
        File file = new File(localPath);
        Map<String, RequestBody> fields = new HashMap<>();
        Map<String, Object> pushParams = BaseApplication.getInstance().getPushParams();
        MediaType text = MediaType.parse("text/plain");
        for (Map.Entry<String, Object> entry : pushParams.entrySet()) {
            fields.put(entry.getKey(), RequestBody.create(text, String.valueOf(entry.getValue())));
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Call<UploadFileResult> call = ((UploadApi) service(UploadApi.class)).uploadFile(fields, part);
        request(owner, new ApiCall<>("uploadFile", pushParams, owner == null ? null : owner.giveRequestId(), call), callback);
    }

    /** Uploads the file to OSS (the media bucket) under the folder. */
    public void uploadFile(String folder, String localPath, UploadCallback callback) {
        OssMediaUploader.getInstance().upload(folder, localPath, callback);
    }

    // ---------------------------------------------------------------- images

    public void loadImage(SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) return;
        view.setImageURI(Uri.parse(url));
    }

    /** Loads the image decoded down to about width x height. */
    public void loadImage(SimpleDraweeView view, String url, int width, int height) {
        if (view == null || TextUtils.isEmpty(url)) return;
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build())
                .build());
    }

    /**
     * Writes srcPath scaled to fit maxSize, in the format and quality given, to destDir/destName
     * and returns that path. A file no bigger than ignoreBytes is used as it is; so is the source
     * when it can't be read or written.
     */
    public String compressImage(Context context, int quality, ImageSize maxSize, Bitmap.CompressFormat format,
                                String srcPath, String destDir, String destName, long ignoreBytes) {
        File src = new File(srcPath);
        if (!src.exists() || src.length() <= ignoreBytes) return srcPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return srcPath;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxSize.width && options.outHeight / (sample * 2) >= maxSize.height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) return srcPath;
        float scale = Math.min(1f, Math.min((float) maxSize.width / bitmap.getWidth(), (float) maxSize.height / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dest = new File(destDir, destName);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(format, quality, out);
            return dest.getPath();
        } catch (IOException e) {
            return srcPath;
        } finally {
            bitmap.recycle();
        }
    }

    // ---------------------------------------------------------------- device and log

    /** The device as JSON: IMEI (the app's device id), brand, model, OS and SDK level. */
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("IMEI", provider == null ? "" : provider.getDeviceId());
            info.put("Brand", Build.BRAND);
            info.put("Model", Build.MODEL);
            info.put("OS", Build.VERSION.RELEASE);
            info.put("SDK", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // JSONObject.put throws only for bad numbers.
        }
        return info.toString();
    }

    /** In a debuggable build, notes a line in api.log of the provider's log folder. */
    public void log(String line) {
        if (!debug) return;
        Log.d("ApiManager", line);
        File dir = LogFiles.getLogFolder();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) return;
        try (FileWriter writer = new FileWriter(new File(dir, "api.log"), true)) {
            writer.write(String.format(Locale.CHINESE, "%tF %<tT %s%n", System.currentTimeMillis(), line));
        } catch (IOException e) {
            Log.w("ApiManager", "log: " + e);
        }
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
