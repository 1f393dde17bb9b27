/*
 * Adds a memory-cache layer for postprocessed images in front of an input producer. Requests
 * without a postprocessor, or whose postprocessor gives no cache key, pass straight through.
 * Otherwise it looks up a key built from the request and caller context. A hit is delivered
 * immediately as the final result. A miss wraps the consumer so results from the input producer
 * are stored under that key and then forwarded. Listener events report whether a cached value was
 * found.
 */
package unnamed;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.ImmutableMap;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.BaseConsumer;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerListener2;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.facebook.imagepipeline.request.RepeatedPostprocessor;

import java.util.Map;

public class PostprocessedBitmapMemoryCacheProducer implements Producer<CloseableReference<CloseableImage>> {

    public final MemoryCache<CacheKey, CloseableImage> memoryCache;
    public final CacheKeyFactory cacheKeyFactory;
    public final Producer<CloseableReference<CloseableImage>> inputProducer;

    public PostprocessedBitmapMemoryCacheProducer(MemoryCache<CacheKey, CloseableImage> memoryCache, CacheKeyFactory keyFactory,
            Producer<CloseableReference<CloseableImage>> inputProducer) {
        this.memoryCache = memoryCache;
        this.cacheKeyFactory = keyFactory;
        this.inputProducer = inputProducer;
    }

    @Override
    public void produceResults(Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext context) {
        ProducerListener2 listener = context.getProducerListener();
        String requestId = context.getId();
        ImageRequest request = context.getImageRequest();
        Object callerContext = context.getCallerContext();

        Postprocessor postProcessor = request.getPostprocessor();
        // The pass-through path emits no listener events for this producer.
        if (postProcessor == null || postProcessor.getPostprocessorCacheKey() == null) {
            inputProducer.produceResults(consumer, context);
            return;
        }

        // 生产者开始事件
        listener.onProducerStart(context, getProducerName());

        // 生成缓存键
        CacheKey cacheKey = this.cacheKeyFactory.getPostprocessedBitmapCacheKey(request, callerContext);
        // A non-null result is a reference this method owns and must close.
        CloseableReference<CloseableImage> cachedResult = this.memoryCache.get(cacheKey);

        // 缓存命中处理
        if (cachedResult != null) {
            Map<String, String> extra = listener.requiresExtraMap(context, getProducerName())
                    ? ImmutableMap.of("cached_value_found", "true") : null;
            listener.onProducerFinishWithSuccess(context, getProducerName(), extra);
            // Only a hit marks this producer as the one that ended the request; the miss path
            // hands work on to the input producer instead.
            listener.onUltimateProducerReached(context, "PostprocessedBitmapMemoryCacheProducer", true);

            consumer.onProgressUpdate(1.0F);
            consumer.onNewResult(cachedResult, 1);
            // Closed right after delivery; a consumer that keeps the image must take its own
            // reference during onNewResult.
            cachedResult.close();
        } else {
            // 缓存未命中处理
            RepeatedPostprocessor repeatedPostprocessor = postProcessor instanceof RepeatedPostprocessor
                    ? (RepeatedPostprocessor) postProcessor : null;
            // Only a RepeatedPostprocessor makes intermediate results worth caching.
            MemoryCacheConsumer cacheConsumer = new MemoryCacheConsumer(consumer, cacheKey, repeatedPostprocessor != null, this.memoryCache);

            Map<String, String> extra = listener.requiresExtraMap(context, getProducerName())
                    ? ImmutableMap.of("cached_value_found", "false") : null;
            // Reported finished before the input producer starts, since this producer's own work
            // ends with the failed lookup.
            listener.onProducerFinishWithSuccess(context, getProducerName(), extra);
            inputProducer.produceResults(cacheConsumer, context);
        }
    }

    public String getProducerName() {
        return "PostprocessedBitmapMemoryCacheProducer";
    }

    public static class MemoryCacheConsumer
            extends DelegatingConsumer<CloseableReference<CloseableImage>, CloseableReference<CloseableImage>> {

        public final CacheKey cacheKey;
        public final boolean isRepeatable;
        public final MemoryCache<CacheKey, CloseableImage> memoryCache;

        public MemoryCacheConsumer(Consumer<CloseableReference<CloseableImage>> consumer, CacheKey cacheKey, boolean isRepeatable,
                MemoryCache<CacheKey, CloseableImage> memoryCache) {
            super(consumer);
            this.cacheKey = cacheKey;
            this.isRepeatable = isRepeatable;
            this.memoryCache = memoryCache;
        }

        @Override
        public void onNewResultImpl(CloseableReference<CloseableImage> inputResult, int status) {
            // 处理空结果
            if (inputResult == null) {
                // Null intermediate results are dropped; a null final result is still forwarded so
                // the consumer completes.
                if (BaseConsumer.isLast(status)) {
                    getConsumer().onNewResult(null, status);
                }
                return;
            }

            // 最终结果或可重复时写入缓存
            if (!BaseConsumer.isNotLast(status) || this.isRepeatable) {
                // 尝试写入缓存
                CloseableReference<CloseableImage> cachedResult = this.memoryCache.cache(this.cacheKey, inputResult);
                try {
                    getConsumer().onProgressUpdate(1.0F);
                    // 使用缓存结果或原结果
                    getConsumer().onNewResult(cachedResult != null ? cachedResult : inputResult, status);
                } finally {
                    // Only the reference from the cache is closed here, and closeSafely tolerates
                    // null; inputResult stays owned by the producer that emitted it.
                    CloseableReference.closeSafely(cachedResult);
                }
            }
        }
    }
}
