/*
 * Declares a store for encoded images, keyed by URL and cache key, and an asynchronous lookup of
 * media variants by URL.
 */
package unnamed;

import com.facebook.imagepipeline.request.ImageRequest;

public interface FetchDecoder {
    void put(String url, ImageRequest.CacheChoice cacheChoice, CacheKey key, EncodedImage image);
    AsyncResult<MediaVariants> get(String url, MediaVariants.Builder needRequest);
}
