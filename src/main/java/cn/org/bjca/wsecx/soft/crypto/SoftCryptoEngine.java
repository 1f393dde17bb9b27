/*
 * Implements CryptoEngine in software on top of SoftSm2Engine and Sm3Digest. Each method creates a
 * fresh SM2 engine and returns one byte array that starts with four status bytes from
 * MathUtil.intToByteArray, followed by any result bytes. The status is 0 for success and 1 where
 * decryption throws or a signature does not verify. The class keeps no state besides its single
 * lazily created instance, which getInstance hands to every caller.
 */
package cn.org.bjca.wsecx.soft.crypto;

import cn.org.bjca.wsecx.core.crypto.params.PublicKeyParams;
import cn.org.bjca.wsecx.outter.util.MathUtil;
import cn.org.bjca.wsecx.soft.sm.Sm3Digest;

import java.io.IOException;

/**
 * @Description 密码计算实现类
 */
public class SoftCryptoEngine implements CryptoEngine {
    private static SoftCryptoEngine instance = null;

    public static SoftCryptoEngine getInstance() {
        if (instance == null) {
            synchronized (SoftCryptoEngine.class) {
                if (instance == null) {
                    instance = new SoftCryptoEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加密数据
     *
     * @param pk  公钥
     */
    @Override
    public byte[] encryptData(byte[] sm4, byte[] pk) {
        // Result layout: status 0 in bytes 0–3, then the whole SM2 ciphertext of the sm4 input.
        SoftSm2Engine sm2Engine = new SoftSm2Engine();
        byte[] sm2ec = sm2Engine.encrypt(sm4, pk);
        byte[] r = new byte[sm2ec.length + 4];
        System.arraycopy(MathUtil.intToByteArray(0), 0, r, 0, 4);
        System.arraycopy(sm2ec, 0, r, 4, sm2ec.length);
        return r;
    }

    @Override
    public byte[] exportPublicKey(int keyIndex, byte[] encryptControl, byte[] accessControl) {
        // 68 bytes: status in bytes 0–3, then 64 bytes of the value that SoftSm2Engine.sign
        // returns for accessControl and encryptControl.
        byte[] r = new byte[68];
        byte[] b1 = MathUtil.intToByteArray(0);
        SoftSm2Engine engine = new SoftSm2Engine();
        byte[] b2 = engine.sign(accessControl, encryptControl);
        System.arraycopy(b1, 0, r, 0, 4);
        System.arraycopy(b2, 0, r, 4, 64);
        return r;
    }

    /**
     * 解密数据
     *
     * @param sm2ec Sm2密文
     * @param sk    私钥
     */
    @Override
    public byte[] decryptData(byte[] sm2ec, byte[] sk) {
        SoftSm2Engine engine = new SoftSm2Engine();
        byte[] b2 = null;
        try {
            b2 = engine.decrypt(sm2ec, sk);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the result is only the four status bytes for 1, with no payload, so its
            // length alone tells it apart from a success.
            return MathUtil.intToByteArray(1);
        }
        byte[] r = new byte[b2.length + 4];
        System.arraycopy(MathUtil.intToByteArray(0), 0, r, 0, 4);
        System.arraycopy(b2, 0, r, 4, b2.length);
        return r;
    }

    /**
     * 验证签名
     *
     * @param keyIndex     密钥索引
     * @param verifierData 原文
     * @param sign         签名值
     */
    @Override
    public byte[] verifySignature(int keyIndex, byte[] verifierData, byte[] sign, byte[] publicKey) {
        // The result is only the four status bytes: 0 when the signature verifies against
        // publicKey, 1 otherwise.
        byte[] r = MathUtil.intToByteArray(0);
        SoftSm2Engine engine = new SoftSm2Engine();
        boolean b = engine.verify(publicKey, verifierData, sign);
        if (b) {
            return r;
        } else {
            return MathUtil.intToByteArray(1);
        }
    }

    /**
     * 生成密钥对
     */
    @Override
    public byte[] generateKeyPair() {
        // 100 bytes: status in bytes 0–3, then the first 96 bytes of the generated key material.
        byte[] r = new byte[100];
        byte[] b = MathUtil.intToByteArray(0);
        SoftSm2Engine engine = new SoftSm2Engine();
        byte[] keys = engine.generateKeyPair();
        System.arraycopy(b, 0, r, 0, 4);
        System.arraycopy(keys, 0, r, 4, 96);
        return r;
    }

    /**
     * 用公钥hash原文
     *
     * @param data       原文
     * @param publickey  公钥
     * @param ecidString ecid值
     */
    @Override
    public byte[] hashWithPublicKey(byte[] data, byte[] publickey, byte[] ecidString) {
        byte[] bts = new byte[32];
        SoftSm2Engine engine = new SoftSm2Engine();
        Sm3Digest digest = new Sm3Digest();
        // Without a public key the hash is plain SM3 over data. With one, the decoded key's X and
        // Y coordinates and ecidString are fed into the digest first, so the same data hashes
        // differently for each key and id.
        if (publickey == null) {
            digest.update(data, 0, data.length);
            digest.doFinal(bts, 0);
        } else {
            PublicKeyParams params = engine.decodePublicKey(publickey);
            digest.initWithPublicKey(params.getX().toByteArray(), params.getY().toByteArray(), ecidString);
            digest.update(data, 0, data.length);
            digest.doFinal(bts, 0);
        }
        // 36 bytes: status in bytes 0–3, then the 32-byte SM3 value.
        byte[] r = new byte[36];
        byte[] bt = MathUtil.intToByteArray(0);
        System.arraycopy(bt, 0, r, 0, 4);
        System.arraycopy(bts, 0, r, 4, 32);
        return r;
    }
}
