package unnamed;

import com.google.zxing.ResultPoint;

/**
 * Keeps size c and sample count d. g returns a new instance and never changes this one.
 */
public final class zr0 extends ResultPoint {
    public final float c;
    public final int d;

    public zr0(float x, float y, float size) {
        this(x, y, size, 1);
    }

    /**
     * Arguments are (size, y, x), unlike the constructor. A size difference within 1 or within c
     * still matches.
     */
    public boolean f(float size, float y, float x) {
        float yDiff = Math.abs(y - getY());
        boolean result = false;
        if (yDiff <= size && Math.abs(x - getX()) <= size) {
            float sizeDiff = Math.abs(size - c);
            if (sizeDiff <= 1.0F || sizeDiff <= c) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Count-weighted average, arguments (y, x, size). Example: c=4, d=1, size 6 gives size 5 and
     * count 2.
     */
    public zr0 g(float y, float x, float size) {
        int count = this.d;
        int newCount = count + 1;
        float xSum = count * getX() + x;
        float divisor = newCount;
        float newY = (this.d * getY() + y) / divisor;
        float newSize = (this.d * c + size) / divisor;
        return new zr0(xSum / divisor, newY, newSize, newCount);
    }

    public int h() {
        return d;
    }

    public float i() {
        return c;
    }

    public zr0(float x, float y, float size, int count) {
        super(x, y);
        this.c = size;
        this.d = count;
    }
}
