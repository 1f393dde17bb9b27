/*
 * Builds image-pipeline producers, each call returning a new instance wired with caches, pools,
 * executors and flags captured once at construction. Callers chain the results themselves by
 * passing one producer as another's input, and the factory keeps no record of what it has built.
 * Some methods take a value from pipelineConfigSource chosen by task kind, others use the shared
 * TaskExecutor, and a few use neither. Nothing is checked for null here; arguments go through
 * unchanged.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.facebook.common.memory.PooledByteBuffer;

public class ProducerFactory {
    /**
     * Resolver, resources and assets are the only non-final fields; the constructor fills them
     * from the application context.
     */
    public ContentResolver contentResolver;
    public Resources resources;
    public AssetManager assets;
    public final MemoryCache memoryCache;
    public final KeyValueCache<CacheKey, DecodedImage> bitmapMemoryCache;
    public final RecyclePoolSupplier recyclePoolSupplier;
    public final PipelineConfigSource pipelineConfigSource;
    /**
     * Passed, together with maxThreadCount, only to BitmapMemoryRecyclingProducer.
     */
    public final int threadPoolSize;
    public final BufferedDiskCache mainBufferedDiskCache;
    public final boolean resizeAndRotateEnabled;
    public final boolean networkFetchEnabled;
    public final TaskExecutor executor;
    /**
     * Used only by newDataFetchProducer.
     */
    public final KeyValueCache<CacheKey, PooledByteBuffer> encodedMemoryCache;
    public final BufferedDiskCache smallImageBufferedDiskCache;
    public final BufferFactory pooledByteBufferFactory;
    public final BitmapPool bitmapPool;
    /**
     * Used only by newRemoteFetchProducer.
     */
    public final FetchDecoder fetchDecoder;
    public final boolean webpSupportEnabled;
    public final DecoderConfig decoderConfig;
    public final int maxThreadCount;

    public ProducerFactory(Context context, BufferFactory pooledByteBufferFactory, BitmapPool bitmapPool,
                           DecoderConfig decoderConfig, boolean resizeAndRotateEnabled,
                           boolean networkFetchEnabled, boolean webpSupportEnabled,
                           PipelineConfigSource pipelineConfigSource, MemoryCache memoryCache,
                           KeyValueCache<CacheKey, DecodedImage> bitmapMemoryCache,
                           KeyValueCache<CacheKey, PooledByteBuffer> encodedMemoryCache,
                           BufferedDiskCache mainBufferedDiskCache, BufferedDiskCache smallImageBufferedDiskCache,
                           FetchDecoder fetchDecoder, TaskExecutor executor,
                           RecyclePoolSupplier recyclePoolSupplier, int threadPoolSize, int maxThreadCount) {
        // Taking these from the application context means the factory keeps no reference to the
        // Context it was given, which it never stores.
        this.contentResolver = context.getApplicationContext().getContentResolver();
        this.resources = context.getApplicationContext().getResources();
        this.assets = context.getApplicationContext().getAssets();
        this.pooledByteBufferFactory = pooledByteBufferFactory;
        this.bitmapPool = bitmapPool;
        this.decoderConfig = decoderConfig;
        this.resizeAndRotateEnabled = resizeAndRotateEnabled;
        this.networkFetchEnabled = networkFetchEnabled;
        this.webpSupportEnabled = webpSupportEnabled;
        this.pipelineConfigSource = pipelineConfigSource;
        this.memoryCache = memoryCache;
        this.bitmapMemoryCache = bitmapMemoryCache;
        this.encodedMemoryCache = encodedMemoryCache;
        this.mainBufferedDiskCache = mainBufferedDiskCache;
        this.smallImageBufferedDiskCache = smallImageBufferedDiskCache;
        this.fetchDecoder = fetchDecoder;
        this.executor = executor;
        this.recyclePoolSupplier = recyclePoolSupplier;
        this.threadPoolSize = threadPoolSize;
        this.maxThreadCount = maxThreadCount;
    }


    /**
     * Static and stateless, like newThumbnailBranchProducer, so it can be called without a factory
     * instance.
     */
    public static BackgroundThreadHandoffProducer newBackgroundThreadHandoffProducer(
            Producer<EncodedImage> producer) {
        return new BackgroundThreadHandoffProducer(producer);
    }

    public static ThumbnailBranchProducer newThumbnailBranchProducer(
            Producer<EncodedImage> inputProducer,
            Producer<EncodedImage> thumbnailProducer) {
        return new ThumbnailBranchProducer(inputProducer, thumbnailProducer);
    }

    public EncodedCacheProducer newEncodedCacheProducer(
            Producer<EncodedImage> cachedProducer,
            boolean encodedCacheParseAccess,
            boolean mDiskCachePolicy) {
        // Parse access is granted only when requested and resize-and-rotate is off. A request of
        // true with resizeAndRotateEnabled false passes true; true with it enabled, or any false
        // request, passes false. The disk-cache flag passes through unchanged.
        EncodedCacheProducer encodedCacheProducer =
                new EncodedCacheProducer(
                        this.pipelineConfigSource.forBackgroundTasks(),
                        this.memoryCache,
                        encodedCacheParseAccess && !this.resizeAndRotateEnabled,
                        cachedProducer,
                        mDiskCachePolicy);
        return encodedCacheProducer;
    }

    public <T> SingleThreadedProducer<T> newSingleThreadedProducer(Producer<T> inputProducer) {
        // The only producer here given forLightweightBackgroundTasks from the config source.
        return new SingleThreadedProducer<T>(5, this.pipelineConfigSource.forLightweightBackgroundTasks(), inputProducer);
    }

    public MultiplexProducer newMultiplexProducer(SourceProducer<EncodedImage>[] inputProducers) {
        return new MultiplexProducer(inputProducers);
    }

    /**
     * Shares the background config value and memory cache with newEncodedCacheProducer but does
     * not read resizeAndRotateEnabled.
     */
    public ResizeAndRotateProducer newResizeAndRotateProducer(
            Producer<EncodedImage> encodedImageProducer) {
        return new ResizeAndRotateProducer(this.pipelineConfigSource.forBackgroundTasks(), this.memoryCache, encodedImageProducer);
    }

    /**
     * The rate limiter is supplied per call, so the caller decides whether several producers share
     * one limiter.
     */
    public <T> RateLimitProducer<T> newRateLimitProducer(
            Producer<T> inputProducer,
            RateLimiter rateLimiter) {
        return new RateLimitProducer<T>(inputProducer, rateLimiter);
    }

    public BitmapPrefetchProducer newBitmapPrefetchProducer(
            Producer<ImageReference<DecodedImage>> producer) {
        return new BitmapPrefetchProducer(this.bitmapMemoryCache, this.executor, producer);
    }

    public DecodedSourceProducer newDecodedSourceProducer(
            Producer<ImageReference<DecodedImage>> inputProducer) {
        return new DecodedSourceProducer(this.executor, inputProducer);
    }

    public EncodedMemoryCacheProducer newEncodedMemoryCacheProducer(
            Producer<ImageReference<DecodedImage>> inputProducer) {
        return new EncodedMemoryCacheProducer(this.bitmapMemoryCache, this.executor, inputProducer);
    }

    public BitmapMemoryRecyclingProducer newBitmapMemoryRecyclingProducer(
            Producer<ImageReference<DecodedImage>> inputProducer) {
        return new BitmapMemoryRecyclingProducer(inputProducer, this.threadPoolSize, this.maxThreadCount);
    }

    public LocalAssetFetchProducer newLocalAssetFetchProducer() {
        return new LocalAssetFetchProducer(this.memoryCache);
    }

    public LocalVideoThumbnailProducer newLocalVideoThumbnailProducer(
            Producer<EncodedImage> inputProducer) {
        // The only method that uses forDecode, the bitmap pool, the decoder config and the network
        // and webp flags; it also passes resizeAndRotateEnabled.
        return new LocalVideoThumbnailProducer(
                this.pooledByteBufferFactory,
                this.pipelineConfigSource.forDecode(),
                this.bitmapPool,
                this.decoderConfig,
                this.resizeAndRotateEnabled,
                this.networkFetchEnabled,
                this.webpSupportEnabled,
                inputProducer);
    }

    public LocalFileFetchProducer newLocalFileFetchProducer(
            Producer<EncodedImage> inputProducer) {
        // Built from the same four arguments as NetworkFetchProducer: both disk caches, the shared
        // executor and the input.
        return new LocalFileFetchProducer(
                this.mainBufferedDiskCache,
                this.smallImageBufferedDiskCache,
                this.executor,
                inputProducer);
    }

    public NetworkFetchProducer newNetworkFetchProducer(
            Producer<EncodedImage> inputProducer) {
        return new NetworkFetchProducer(
                this.mainBufferedDiskCache,
                this.smallImageBufferedDiskCache,
                this.executor,
                inputProducer);
    }

    public PostprocessedBitmapProducer newPostprocessedBitmapProducer(
            Producer<EncodedImage> inputProducer) {
        return new PostprocessedBitmapProducer(this.executor, inputProducer);
    }

    public DataFetchProducer newDataFetchProducer(
            Producer<EncodedImage> inputProducer) {
        return new DataFetchProducer(this.encodedMemoryCache, this.executor, inputProducer);
    }

    /**
     * Returns an AssetFetchProducer that reads through the app's AssetManager, unlike
     * newLocalAssetFetchProducer, which receives only the memory cache.
     */
    public AssetFetchProducer newLocalAssetFetchProducerWithResources() {
        return new AssetFetchProducer(this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.assets);
    }

    /**
     * The three content-URI producers take identical arguments; only the class built differs.
     */
    public LocalContentUriFetchProducer newLocalContentUriFetchProducer() {
        return new LocalContentUriFetchProducer(
                this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.contentResolver);
    }

    public LocalContentUriThumbnailFetchProducer newLocalContentUriThumbnailFetchProducer() {
        return new LocalContentUriThumbnailFetchProducer(
                this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.contentResolver);
    }

    public LocalContentUriPhotoFetchProducer newLocalContentUriPhotoFetchProducer() {
        return new LocalContentUriPhotoFetchProducer(
                this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.contentResolver);
    }

    public LocalResourceFetchProducer newLocalResourceFetchProducer() {
        return new LocalResourceFetchProducer(this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache);
    }

    public QualifiedResourceFetchProducer newQualifiedResourceFetchProducer() {
        return new QualifiedResourceFetchProducer(this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.resources);
    }

    public LocalVideoFetchProducer newLocalVideoFetchProducer() {
        // Gets no memory cache, unlike every other producer here built with forLocalStorageRead.
        return new LocalVideoFetchProducer(this.pipelineConfigSource.forLocalStorageRead(), this.contentResolver);
    }

    public RemoteFetchProducer newRemoteFetchProducer(
            Producer<EncodedImage> inputProducer) {
        // Gets the file and network fetch producers' arguments plus fetchDecoder, and is the only
        // producer given it.
        return new RemoteFetchProducer(
                this.mainBufferedDiskCache,
                this.smallImageBufferedDiskCache,
                this.executor,
                this.fetchDecoder,
                inputProducer);
    }

    public AddMetadataProducer newAddMetadataProducer(Fetcher tlow) {
        // The Fetcher comes from the caller on each call, while the memory cache and byte-buffer
        // factory come from the factory.
        return new AddMetadataProducer(this.memoryCache, this.pooledByteBufferFactory, tlow);
    }

    public ResizeProducer newResizeProducer(
            Producer<EncodedImage> inputProducer) {
        // Receives the main disk cache but not the small-image one.
        return new ResizeProducer(
                this.mainBufferedDiskCache,
                this.executor,
                this.memoryCache,
                this.pooledByteBufferFactory,
                inputProducer);
    }

    public ThumbnailProducer newThumbnailProducer(
            Producer<ImageReference<DecodedImage>> inputProducer) {
        return new ThumbnailProducer(this.bitmapMemoryCache, this.executor, inputProducer);
    }

    public BackgroundProducer newBackgroundProducer(
            Producer<ImageReference<DecodedImage>> inputProducer) {
        // The only producer given recyclePoolSupplier; here the input comes first in the argument
        // list.
        return new BackgroundProducer(inputProducer, this.recyclePoolSupplier, this.pipelineConfigSource.forBackgroundTasks());
    }

    public WebpTranscoderProducer newWebpTranscoderProducer() {
        // Built with the same three arguments as the content-URI fetch producers.
        return new WebpTranscoderProducer(this.pipelineConfigSource.forLocalStorageRead(), this.memoryCache, this.contentResolver);
    }
}
