/*
 * Builds a new PoolParams on each call: one bucket of 16384-byte entries holding up to 5, with
 * caps of 81920 and 1048576 bytes.
 */
package unnamed;

import android.util.SparseIntArray;

import com.facebook.imagepipeline.memory.PoolParams;

public class PoolConfigFactory {

  public static PoolParams createDefaultPoolConfig() {
    int defaultFrameSize = 16384;
    SparseIntArray DEFAULT_SIZES = new SparseIntArray();
    DEFAULT_SIZES.put(defaultFrameSize, 5);

    int defaultMaxSize = 80 * 1024;
    int biggerFrameSize = 1024 * 1024;

    PoolParams mDefaultBmpPoolParams =
            new PoolParams(defaultMaxSize, biggerFrameSize, DEFAULT_SIZES);
    return mDefaultBmpPoolParams;
  }
}
