// Stand-in for the BJCA signing SDK (not served by any registry here): the crypto engine interface
// that SoftCryptoEngine implements. Each result starts with a 4-byte status, 0 for success.
package cn.org.bjca.wsecx.soft.crypto;

public interface CryptoEngine {

    byte[] encryptData(byte[] data, byte[] publicKey);

    byte[] exportPublicKey(int keyIndex, byte[] encryptControl, byte[] accessControl);

    byte[] decryptData(byte[] cipher, byte[] privateKey);

    byte[] verifySignature(int keyIndex, byte[] data, byte[] sign, byte[] publicKey);

    byte[] generateKeyPair();

    byte[] hashWithPublicKey(byte[] data, byte[] publicKey, byte[] id);
}
