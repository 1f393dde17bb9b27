package unnamed;

import com.google.zxing.ResultPoint;

/**
 * Keeps the estimated module size and the count of estimates averaged into it. combineEstimate
 * returns a new instance and never changes this one.
 */
public final class FinderPattern extends ResultPoint {
    public final float estimatedModuleSize;
    public final int count;

    public FinderPattern(float x, float y, float size) {
        this(x, y, size, 1);
    }

    /**
     * Arguments are (size, y, x), unlike the constructor. A size difference within 1 or within
     * estimatedModuleSize still matches.
     */
    public boolean aboutEquals(float size, float y, float x) {
        float yDiff = Math.abs(y - getY());
        boolean result = false;
        if (yDiff <= size && Math.abs(x - getX()) <= size) {
            float sizeDiff = Math.abs(size - estimatedModuleSize);
            if (sizeDiff <= 1.0F || sizeDiff <= estimatedModuleSize) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Count-weighted average, arguments (y, x, size). Example: estimated module size 4, count 1,
     * size 6 gives size 5 and count 2.
     */
    public FinderPattern combineEstimate(float y, float x, float size) {
        int newCount = count + 1;
        float xSum = count * getX() + x;
        float divisor = newCount;
        float newY = (count * getY() + y) / divisor;
        float newSize = (count * estimatedModuleSize + size) / divisor;
        return new FinderPattern(xSum / divisor, newY, newSize, newCount);
    }

    public int getCount() {
        return count;
    }

    public float getEstimatedModuleSize() {
        return estimatedModuleSize;
    }

    public FinderPattern(float x, float y, float size, int count) {
        super(x, y);
        this.estimatedModuleSize = size;
        this.count = count;
    }
}
