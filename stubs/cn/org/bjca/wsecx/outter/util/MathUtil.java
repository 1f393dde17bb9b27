// Stand-in for the BJCA signing SDK (not served by any registry here): byte helpers.
package cn.org.bjca.wsecx.outter.util;

public final class MathUtil {

    private MathUtil() {
    }

    /** The int as 4 bytes, most significant first. */
    public static byte[] intToByteArray(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
