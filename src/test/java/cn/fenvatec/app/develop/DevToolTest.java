/*
 * Drives the developer-tools fragment under Robolectric through three journeys. The first lists a
 * doctor's objects in the upload bucket and opens one as a log. The second plays a recorded PCM
 * file and encodes it to MP3. The third decrypts a recording log on a page of its own. Each test
 * opens the fragment through AppTests.openPage into a ResizeActivity. Pages that the fragment
 * starts are followed by building a new ResizeActivity from the started Intent and idling the main
 * looper before taking its first fragment.
 */
package cn.fenvatec.app.develop;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import unnamed.OssMediaUploader;

/**
 * The developer tools. The build is a release build (BuildConfig.BUILD_TYPE), so the page shows
 * only what release keeps: PCM play, MP3 conversion, the OSS listing and the log decryption; the
 * environment switch (which would end the app), log files and CA tests stay hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class DevToolTest extends AppTests {
    /**
     * Set only by open(); view() reads through it, so open() must run before any lookup.
     */
    private DevToolFragment page;

    /**
     * Opens the page with no arguments, so it starts from its own defaults, such as the date shown
     * in the date field.
     */
    private void open() {
        page = AppTests.openPage(DevToolFragment.class, ResizeActivity.class, null);
    }

    /**
     * Searches the fragment's root view by id, so the result is null for an id the layout lacks;
     * before open() it throws NullPointerException because page is still null.
     */
    private View view(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Writes the text as UTF-8 bytes under the key, through the uploader singleton's own client
     * and bucket, so the page's listing reads the same objects back.
     */
    private static void putObject(String key, String text) throws Exception {
        OssMediaUploader oss = OssMediaUploader.getInstance();
        oss.oss.putObject(new PutObjectRequest(oss.bucket, key, text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Grants storage through the application shadow, so permission checks made by the page and its
     * started pages all see it.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ossListingOpensTheDoctorsRecognitionLogs() throws Exception {
        AppTests.signIn();
        grantStorage();
        open();
        for (int id : new int[]{R.id.app_url_type, R.id.log_container, R.id.log_action,
                R.id.ignore_required_answer_action, R.id.ca_cert_action, R.id.ca_sign_action, R.id.ca_finger_container}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // The folder path is built from whatever date the page already shows, so the test needs no
        // fixed date.
        String date = ((EditText) view(R.id.doctor_date_input)).getText().toString();
        // The path is "cnkfile1/M04/<date>/" plus doctor 1001's object prefix followed by "3".
        // That trailing "3" matches the version typed into the page below.
        String folder = "cnkfile1/M04/" + date + "/" + SP.getInstance2().getDoctorObjectPrefix("1001") + "3";
        putObject(folder + "/recogn.log", "识别日志");
        putObject(folder + "/result.txt", "result");
        // The mp3 lies in the same folder, yet the expected list leaves it out: the listing keeps
        // only recogn.log and result.txt.
        putObject(folder + "/voice.mp3", "mp3");
        // Same date and version, but doctor 1002's prefix, so this object must not appear in
        // doctor 1001's list.
        putObject("cnkfile1/M04/" + date + "/" + SP.getInstance2().getDoctorObjectPrefix("1002") + "3/other.log", "x");

        ((EditText) view(R.id.doctor_id_input)).setText("1001");
        ((EditText) view(R.id.doctor_version_input)).setText("3");
        // The listing runs off the test thread, so the test waits until a started activity is
        // queued rather than checking at once.
        view(R.id.ali_object_list_action).performClick();
        waitUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
        Intent list = shadowOf(page.getActivity()).getNextStartedActivity();
        // The started page's fragment arguments travel as one bundle extra under EXTRA_ARGUMENTS.
        // Copying them into a fresh Intent lets getStringArrayListExtra read the "files" list.
        Intent args = new Intent().putExtras(list.getBundleExtra(unnamed.HostFragment.EXTRA_ARGUMENTS));
        assertEquals(Arrays.asList(folder + "/recogn.log", folder + "/result.txt"), args.getStringArrayListExtra("files"));
        // The action button is enabled again once the listing has finished.
        assertTrue(view(R.id.ali_object_list_action).isEnabled());

        ResizeActivity listHost = Robolectric.buildActivity(ResizeActivity.class, list).setup().get();
        // Idling lets the fragment transaction commit, so getFragments() holds the list page
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DevRecognLowListFragment logs = (DevRecognLowListFragment) listHost.getSupportFragmentManager().getFragments().get(0);
        // Row 0 is recogn.log, the first file in the list. The wait below checks that the detail
        // page shows that object's text exactly as it was put.
        logs.listView.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(listHost).peekNextStartedActivity() != null);
        DevLogDetailFragment detail = openStarted(listHost);
        waitUntil(() -> "识别日志".contentEquals(detail.textView.getText()));
    }

    /**
     * Uses getNextStartedActivity, which consumes the queued start, so a later peek in the same
     * test does not see it again.
     */
    private static DevLogDetailFragment openStarted(ResizeActivity from) {
        ResizeActivity host = Robolectric.buildActivity(ResizeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (DevLogDetailFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void ossListingWithoutMatchesSaysEmpty() {
        AppTests.signIn();
        grantStorage();
        open();
        View action = view(R.id.ali_object_list_action);
        ((EditText) view(R.id.doctor_date_input)).setText("");
        // With an empty date the click starts no listing: the button stays enabled and no toast is
        // awaited.
        action.performClick();
        assertTrue(action.isEnabled());
        ((EditText) view(R.id.doctor_date_input)).setText("2001-01-01");
        // A date with no stored objects yields the "Empty." toast, and no list page is started.
        action.performClick();
        waitUntil(() -> "Empty.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }

    @Test
    public void recordedPcmIsPlayedAndConvertedToMp3() throws Exception {
        // 32000 bytes hold 16000 16-bit samples; at 16000 per second that is one second of a 440
        // Hz sine with peak 8000. For example, i = 0 gives s = 0, so both bytes are 0.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            // Little-endian order, low byte first: the cast keeps the low 8 bits and s >> 8 the
            // high ones.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // Written at the very path the page reads its recorded PCM from, creating the folder
        // first.
        File pcmFile = new File(SP.getInstance2().getRecordPcmPath());
        pcmFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pcmFile)) {
            out.write(pcm);
        }
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every buffer written to an AudioTrack. The lock guards the stream because the
        // listener and the test's polling can run on different threads.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        open();

        // Without storage access the page asks for it and plays nothing.
        view(R.id.play_pcm_action).performClick();
        // Before the grant, the first click only asks for storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        view(R.id.play_pcm_action).performClick();
        waitUntil(() -> {
            synchronized (played) {
                // Playback is complete once all 32000 bytes have arrived; the next line then
                // compares them byte for byte.
                return played.size() == pcm.length;
            }
        });
        assertArrayEquals(pcm, played.toByteArray());

        // The file name the conversion writes into the media folder.
        File mp3 = new File(SP.getInstance2().getMediaFolderPath(), "yl_audio_record.mp3");
        view(R.id.process_mp3_action).performClick();
        // The button is disabled while encoding and enabled again when the MP3 is written, so its
        // state serves as the completion signal.
        assertTrue(!view(R.id.process_mp3_action).isEnabled());
        waitUntil(() -> view(R.id.process_mp3_action).isEnabled());
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        // The app's storage outlives the test: the cache size shown in the settings is another's.
        pcmFile.delete();
        mp3.delete();
        // MPEG audio frames (sync word 0xFFE), about 1 s at a low bit rate.
        assertEquals(0xFF, encoded[0] & 0xFF);
        assertEquals(0xE0, encoded[1] & 0xE0);
        // More than 1000 bytes, yet fewer than the 32000 input bytes, so real encoded frames were
        // produced.
        assertTrue(encoded.length > 1000 && encoded.length < pcm.length);
    }

    /**
     * Builds one block in the format the decrypt page parses: a dashed line, the MIME Base64 of
     * the AES/ECB/PKCS5 ciphertext, then another dashed line.
     */
    private static String block(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf pads or truncates the key's UTF-8 bytes to 16. "k3y" gives 3 bytes
        // followed by 13 zeros, a 128-bit AES key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        String dashes = "--------------------------------------";
        // Four CJK characters take 12 UTF-8 bytes; PKCS5 pads them to one 16-byte block, which is
        // 24 Base64 characters on a single line.
        return dashes + "\n" + Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) + "\n" + dashes + "\n";
    }

    @Test
    public void decryptionPageShowsEachBlockOfARecordingLog() throws Exception {
        grantStorage();
        open();
        view(R.id.decrypt_adb_log_action).performClick();
        // The decrypt action starts its own page; it is built in a fresh host and idled, like the
        // other started pages.
        ResizeActivity host = Robolectric.buildActivity(ResizeActivity.class, shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DevDecryptRecordAdbLogFragment decrypt = (DevDecryptRecordAdbLogFragment) host.getSupportFragmentManager().getFragments().get(0);
        EditText key = decrypt.getView().findViewById(R.id.decrypt_key_input);
        EditText source = decrypt.getView().findViewById(R.id.decrypt_source_input);
        TextView result = decrypt.getView().findViewById(R.id.decrypt_result);
        View action = decrypt.getView().findViewById(R.id.decrypt_action);

        // With both inputs empty, the page only toasts and decrypts nothing.
        action.performClick();
        assertEquals(decrypt.getString(R.string.dev_decrypt_empty_input), ShadowToast.getTextOfLatestToast());
        // The log file does not exist yet, so pointing the source at it shows the missing-file
        // text in the result view.
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.lg");
        key.setText("k3y");
        source.setText(log.getPath());
        action.performClick();
        assertEquals(decrypt.getString(R.string.dev_file_missing), result.getText().toString());

        // Lines outside the blocks and a block that doesn't decrypt are left out.
        Files.write(log.toPath(), ("adb log\n" + block("录音开始", "k3y") + "--------------------------------------\nbm90IGFlcw==\n"
                + "--------------------------------------\n" + block("录音结束", "k3y")).getBytes(StandardCharsets.UTF_8));
        source.setText("file://" + log.getPath());
        action.performClick();
        // Each decrypted block is followed by four newlines. The leading "adb log" line and the
        // block that fails to decrypt add nothing to the result.
        waitUntil(() -> "录音开始\n\n\n\n录音结束\n\n\n\n".contentEquals(result.getText()));
    }
}
