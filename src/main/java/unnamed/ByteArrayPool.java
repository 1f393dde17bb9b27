/*
 * Serves byte arrays through Fresco's BasePool. A requested length is rounded up to the smallest
 * configured bucket that can hold it. Requests larger than every bucket keep their exact length.
 * Arrays are created with plain new, and their reported byte size equals their length. As a
 * result, an array's length is also the bucket it is returned to.
 */
package unnamed;

import android.util.SparseIntArray;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.memory.BasePool;
import com.facebook.imagepipeline.memory.BasePool.InvalidSizeException;
import com.facebook.imagepipeline.memory.PoolParams;
import com.facebook.imagepipeline.memory.PoolStatsTracker;

/**
 * Bucket sizes come from SparseIntArray keys, which are kept in ascending order. getBucketedSize therefore
 * returns the smallest bucket that fits.
 */
public class ByteArrayPool extends BasePool<byte[]> implements com.facebook.common.memory.ByteArrayPool {

    public final int[] bucketSizes;

    public ByteArrayPool(MemoryTrimmableRegistry poolParams, PoolParams bucketConfig, PoolStatsTracker factory) {
        super(poolParams, bucketConfig, factory);

        // 提取分配桶大小
        SparseIntArray buckets = bucketConfig.bucketSizes;
        // Only the keys of the config's SparseIntArray are copied, which are the bucket sizes; the
        // per-bucket values are not read here.
        this.bucketSizes = new int[buckets.size()];

        // 填充桶大小数组
        for (int i = 0; i < buckets.size(); ++i) {
            this.bucketSizes[i] = buckets.keyAt(i);
        }

        // Called last, once bucketSizes has been filled in.
        initialize();
    }

    @Override
    public int getBucketedSize(int requestSize) {
        // Zero and negative lengths are rejected with the pool's own exception.
        if (requestSize <= 0) {
            throw new InvalidSizeException(requestSize);
        }

        // 查找首个可用的桶大小
        for (int bucketSize : bucketSizes) {
            if (bucketSize >= requestSize) {
                return bucketSize;
            }
        }
        // With buckets 16 and 64, a request for 20 gives 64, while a request for 100 fits no
        // bucket and comes back as 100.
        return requestSize;
    }

    @Override
    public int getSizeInBytes(int requestSize) {
        return requestSize;
    }

    @Override
    public byte[] alloc(int length) {
        return new byte[length];
    }

    @Override
    public void free(byte[] value) {
        // Only a null check is made; the array itself is left to the garbage collector.
        Preconditions.checkNotNull(value);
    }

    @Override
    public int getBucketedSizeForValue(byte[] value) {
        Preconditions.checkNotNull(value);
        // Because alloc is called with bucketed lengths, an array's length identifies its bucket.
        return value.length;
    }
}
