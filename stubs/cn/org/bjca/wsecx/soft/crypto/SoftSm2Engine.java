// Stand-in for the BJCA signing SDK (not served by any registry here): SM2 on the sm2p256v1 curve,
// handed on to BouncyCastle. Public keys are X||Y (32 bytes each; a leading 0x04 is allowed),
// private keys the 32-byte d, ciphertexts C1||C3||C2, signatures r||s (32 bytes each).
package cn.org.bjca.wsecx.soft.crypto;

import cn.org.bjca.wsecx.core.crypto.params.PublicKeyParams;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class SoftSm2Engine {

    private static final ECDomainParameters DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 96 bytes: the public key X||Y, then the private key d. */
    public byte[] generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        byte[] keys = new byte[96];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()), 0, keys, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()), 0, keys, 32, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD()), 0, keys, 64, 32);
        return keys;
    }

    public PublicKeyParams decodePublicKey(byte[] publicKey) {
        int at = publicKey.length - 64;
        return new PublicKeyParams(new BigInteger(1, Arrays.copyOfRange(publicKey, at, at + 32)),
                new BigInteger(1, Arrays.copyOfRange(publicKey, at + 32, at + 64)));
    }

    public byte[] encrypt(byte[] data, byte[] publicKey) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKeyOf(publicKey), RANDOM));
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] decrypt(byte[] cipher, byte[] privateKey) throws IOException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKeyOf(privateKey));
        try {
            return engine.processBlock(cipher, 0, cipher.length);
        } catch (InvalidCipherTextException e) {
            throw new IOException(e);
        }
    }

    public byte[] sign(byte[] privateKey, byte[] data) {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(true, new ParametersWithRandom(privateKeyOf(privateKey), RANDOM));
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean verify(byte[] publicKey, byte[] data, byte[] sign) {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(false, publicKeyOf(publicKey));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sign);
    }

    private static ECPublicKeyParameters publicKeyOf(byte[] publicKey) {
        PublicKeyParams params = new SoftSm2Engine().decodePublicKey(publicKey);
        return new ECPublicKeyParameters(DOMAIN.getCurve().createPoint(params.getX(), params.getY()), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKeyOf(byte[] privateKey) {
        return new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
    }
}
