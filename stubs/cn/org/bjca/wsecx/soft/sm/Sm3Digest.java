// Stand-in for the BJCA signing SDK (not served by any registry here): SM3, handed on to
// BouncyCastle, plus the SM2 signer's start value Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA).
package cn.org.bjca.wsecx.soft.sm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public class Sm3Digest extends SM3Digest {

    /**
     * Restarts the digest with Z for the public key (x, y) and the signer id, so that what is
     * hashed next gives the value an SM2 signature is made over. The coordinates are read as
     * unsigned numbers and written as 32 bytes each.
     */
    public void initWithPublicKey(byte[] x, byte[] y, byte[] id) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        SM3Digest z = new SM3Digest();
        int bits = id.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(id, 0, id.length);
        BigInteger[] values = {curve.getCurve().getA().toBigInteger(), curve.getCurve().getB().toBigInteger(),
                curve.getG().getAffineXCoord().toBigInteger(), curve.getG().getAffineYCoord().toBigInteger(),
                new BigInteger(1, x), new BigInteger(1, y)};
        for (BigInteger value : values) {
            z.update(BigIntegers.asUnsignedByteArray(32, value), 0, 32);
        }
        byte[] zValue = new byte[32];
        z.doFinal(zValue, 0);
        reset();
        update(zValue, 0, zValue.length);
    }
}
