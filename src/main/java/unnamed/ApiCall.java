package unnamed;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One request of an API interface method: the Retrofit call and what it was made from.
 */
public class ApiCall<T> {
    public final String method;
    public final Map<String, ?> params;
    public final String ownerId;
    public Call<T> call;

    public ApiCall(String method, Map<String, ?> params, String ownerId, Call<T> call) {
        this.method = method;
        this.params = params;
        this.ownerId = ownerId;
        this.call = call;
    }

    public String getMethod() {
        return method;
    }

    /** Runs the request on the calling thread. */
    public Response<T> execute() throws IOException {
        return fresh().execute();
    }

    /** A Retrofit call runs once; a second run uses a copy. */
    public final Call<T> fresh() {
        if (call.isExecuted()) {
            call = call.clone();
        }
        return call;
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public String toString() {
        return "ApiCall{" + method + " " + call.request().url() + " " + params + "}";
    }
}
