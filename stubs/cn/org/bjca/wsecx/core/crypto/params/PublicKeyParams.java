// Stand-in for the BJCA signing SDK (not served by any registry here): an SM2 public key's
// affine coordinates.
package cn.org.bjca.wsecx.core.crypto.params;

import java.math.BigInteger;

public class PublicKeyParams {

    private final BigInteger x;
    private final BigInteger y;

    public PublicKeyParams(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }
}
