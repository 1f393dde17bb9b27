/*
 * Robolectric tests that check helper code the app relies on, from memory pooling and push-message
 * jobs to animation values, barcode finder geometry, SM2 crypto and ASN.1 encoding. Each test sets
 * up what it checks within its own body and asserts on concrete numbers or bytes. Crypto results
 * are read past a 4-byte status prefix.
 */
package unnamed;

import android.app.Application;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import cn.org.bjca.wsecx.core.asn1.Asn1OutputStream;
import cn.org.bjca.wsecx.core.asn1.BerConstructedOctetString;
import cn.org.bjca.wsecx.core.asn1.BerOutputStream;
import cn.org.bjca.wsecx.core.asn1.DEROctetString;
import cn.org.bjca.wsecx.soft.crypto.SoftCryptoEngine;
import cn.org.bjca.wsecx.soft.crypto.SoftSm2Engine;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.animatable.zt;
import com.airbnb.lottie.value.Keyframe;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.memory.BasePool;
import com.facebook.imagepipeline.memory.NoOpPoolStatsTracker;
import com.xiaomi.push.ga;
import com.xiaomi.push.if_;
import com.xiaomi.push.service.PushPacketSender;
import com.xiaomi.push.service.XMPushService;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import static org.junit.Assert.*;

/**
 * The first commit's copies of library code, run against the real libraries or stand-ins.
 * They have no host in the app, so a plain Application runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryCopiesTest {

    @Test
    public void byteArrayPoolRoundsUpToBucketsAndReusesReleasedArrays() {
        ByteArrayPool pool = new ByteArrayPool(NoOpMemoryTrimmableRegistry.getInstance(),
                PoolConfigFactory.createDefaultPoolConfig(), NoOpPoolStatsTracker.getInstance());
        byte[] first = pool.get(100);
        // The test expects a 100-byte request to be served from a 16384-byte bucket, not an
        // exact-size array.
        assertEquals(16384, first.length);
        pool.release(first);
        // 16000 rounds up to the same 16384 bucket, so the array released just before must come
        // back as the same instance.
        assertSame(first, pool.get(16000));
        // The test expects a 20000-byte request to give an array of exactly 20000 bytes, unlike
        // the rounded-up 100-byte request.
        assertEquals(20000, pool.get(20000).length);
        // A zero-byte request is expected to be rejected rather than served from a bucket.
        assertThrows(BasePool.InvalidSizeException.class, () -> pool.get(0));
    }

    @Test
    public void miPushJobsQueueTheirPacketsOnTheService() {
        XMPushService service = new XMPushService();
        new UnrecognizedMessageAck(1, service, new if_("message", "cn.yl.beijing.xijingid", "m1")).b();
        new SendMiPushMessageJob(service, 2, "pkg.b", new byte[] {7}).b();
        // The ack's job ran first, so the test expects its packet to be polled before the message
        // packet.
        PushPacketSender.Packet ack = service.sendQueue.poll();
        assertEquals("cn.yl.beijing.xijingid", ack.packageName);
        String body = new String(ack.payload, StandardCharsets.UTF_8);
        // The body is passed as the failure message so a mismatch shows what was actually queued.
        assertTrue(body, body.contains("ack_message") && body.contains("m1") && body.contains("miui_message_unrecognized"));
        PushPacketSender.Packet message = service.sendQueue.poll();
        assertEquals("pkg.b", message.packageName);
        assertArrayEquals(new byte[] {7}, message.payload);
    }

    @Test
    public void miPushJobOnClosedConnectionDisconnectsWithReason10() {
        XMPushService service = new XMPushService();
        service.r(1, null);
        new SendAppAbsentMessageJob(3, service, new if_("app_absent", "pkg.c", "m2")).b();
        // After the connection is closed, the job is expected to queue nothing and to record a
        // disconnect instead.
        assertTrue(service.sendQueue.isEmpty());
        assertEquals(10, service.disconnectReason);
        assertTrue(service.disconnectError instanceof ga);
    }

    @Test
    public void pointValueAnimatesBetweenKeyframes() {
        // A single linear keyframe from (0, 0) to (10, 20) starting at frame 0.
        Keyframe<PointF> keyframe = new Keyframe<>(null, new PointF(0, 0), new PointF(10, 20), new LinearInterpolator(), 0f, null);
        BaseKeyframeAnimation<PointF, PointF> animation = new zt(Collections.singletonList(keyframe)).createAnimation();
        // At half progress, linear interpolation gives x = 0 + 0.5 × 10 = 5 and y = 0 + 0.5 × 20 =
        // 10, as checked below.
        animation.setProgress(0.5f);
        assertEquals(5f, animation.getValue().x, 1e-4f);
        assertEquals(10f, animation.getValue().y, 1e-4f);
    }

    @Test
    public void finderPatternMatchesNearbyPointsAndAveragesEstimates() {
        FinderPattern pattern = new FinderPattern(10f, 20f, 4f);
        // The expected results take the second argument as y and the third as x: 21 is 1 from 20
        // and 11 is 1 from 10, both within the module size of 4.
        assertTrue(pattern.aboutEquals(4f, 21f, 11f));
        // Here x is 15 against 10, an offset of 5, which is more than 4, so no match is expected.
        assertFalse(pattern.aboutEquals(4f, 20f, 15f));
        // The averages are x = (10 + 14) / 2 = 12, y = (20 + 22) / 2 = 21 and size = (4 + 6) / 2 =
        // 5, and the count rises to 2.
        FinderPattern combined = pattern.combineEstimate(22f, 14f, 6f);
        assertEquals(12f, combined.getX(), 0f);
        assertEquals(21f, combined.getY(), 0f);
        assertEquals(5f, combined.getEstimatedModuleSize(), 0f);
        assertEquals(2, combined.getCount());
    }

    @Test
    public void softCryptoEngineEncryptsVerifiesAndHashes() {
        SoftCryptoEngine engine = SoftCryptoEngine.getInstance();
        byte[] keys = engine.generateKeyPair();
        // The result is a 4-byte status, then X||Y (64 bytes, positions 4 to 68), then d (32
        // bytes, positions 68 to 100).
        byte[] publicKey = Arrays.copyOfRange(keys, 4, 68);
        byte[] privateKey = Arrays.copyOfRange(keys, 68, 100);
        byte[] message = "处方签名".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = engine.encryptData(message, publicKey);
        // The ciphertext's 4-byte status is stripped before decrypting, and the plaintext carries
        // its own status, which is skipped below.
        byte[] plain = engine.decryptData(Arrays.copyOfRange(cipher, 4, cipher.length), privateKey);
        assertArrayEquals(message, Arrays.copyOfRange(plain, 4, plain.length));
        byte[] sign = new SoftSm2Engine().sign(privateKey, message);
        // An all-zero status means the signature verified.
        assertArrayEquals(new byte[4], engine.verifySignature(0, message, sign, publicKey));
        // The same signature over different data is expected to give status 1.
        assertArrayEquals(new byte[] {0, 0, 0, 1}, engine.verifySignature(0, "other".getBytes(StandardCharsets.UTF_8), sign, publicKey));
        // With no key and no id, bytes 4 to 36 of the result are compared against a fixed 32-byte
        // digest.
        byte[] hash = engine.hashWithPublicKey("abc".getBytes(StandardCharsets.US_ASCII), null, null);
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(Arrays.copyOfRange(hash, 4, 36)));
    }

    @Test
    public void berConstructedOctetStringKeepsChunksOnBerStreams() throws Exception {
        Vector<DEROctetString> chunks = new Vector<>(Arrays.asList(new DEROctetString(new byte[] {1, 2}), new DEROctetString(new byte[] {3})));
        BerConstructedOctetString octets = new BerConstructedOctetString(chunks);
        ByteArrayOutputStream ber = new ByteArrayOutputStream();
        octets.encode(new BerOutputStream(ber));
        // Under BER, 0x24 is a constructed octet string and 0x80 an indefinite length. Each chunk
        // follows as its own primitive string (04 02 01 02, then 04 01 03), and 00 00 ends the
        // contents.
        assertArrayEquals(new byte[] {0x24, (byte) 0x80, 4, 2, 1, 2, 4, 1, 3, 0, 0}, ber.toByteArray());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        octets.encode(new Asn1OutputStream(plain));
        // On a plain ASN.1 stream the chunks are joined into one primitive string: tag 04, length
        // 3, then bytes 01 02 03.
        assertArrayEquals(new byte[] {4, 3, 1, 2, 3}, plain.toByteArray());
    }
}
