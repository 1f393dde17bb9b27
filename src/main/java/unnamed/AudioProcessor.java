/*
 * Serves two roles from one singleton, both reading the context that init stores. getVolumeMode
 * and isBluetoothScoSupported ask AudioManager about routing on each call. Recording is a small
 * state machine: startRecord creates a Recording and calls begin, pauseRecord and resumeRecord end
 * and begin listening stretches on it, and stopRecord ends it and closes its file. Each stretch
 * has its own capture thread and dictation engine, while the file stays open across stretches so
 * pauses leave one continuous WAV file.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.voice.Voice;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.speech.SpeechEngine;

/**
 * The app's audio processing: which output the sound goes to (volume mode 0 for the speaker, 1 for
 * a headset, whose PCM volume factor is set apart) and the processing settings (ProcessConfig).
 */
public final class AudioProcessor {
    public static final int VOLUME_MODE_NORMAL = 0;
    public static final int VOLUME_MODE_HEADSET = 1;

    private static final AudioProcessor INSTANCE = new AudioProcessor();

    /**
     * The application context of whatever init receives; null until init, and getVolumeMode then
     * reports VOLUME_MODE_NORMAL.
     */
    public Context context;

    public static AudioProcessor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** 1 while a wired, USB or Bluetooth headset is connected, otherwise 0. */
    public int getVolumeMode() {
        if (context == null) return VOLUME_MODE_NORMAL;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return VOLUME_MODE_NORMAL;
        // From API 23 the output devices are checked and the first headset-type device decides;
        // older versions fall back to AudioManager's wired and Bluetooth flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                        return VOLUME_MODE_HEADSET;
                    default:
                        break;
                }
            }
            return VOLUME_MODE_NORMAL;
        }
        return am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn()
                ? VOLUME_MODE_HEADSET : VOLUME_MODE_NORMAL;
    }

    /** Whether the device can route audio to a Bluetooth headset through SCO outside calls. */
    public static boolean isBluetoothScoSupported(Context context) {
        // A null context or a missing audio service counts as unsupported.
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isBluetoothScoAvailableOffCall();
    }

    /**
     * Settings of the recording pipeline: device volume levels, PCM mixing and resampling, the
     * volume factors (normal and headset) with their dB ceiling, and noise suppression.
     */
    public static class ProcessConfig {
        public final int micVolumeLevel;
        public final int speakVolumeLevel;
        public final int pcmDataMixMaxAdjust;
        public final boolean pcmDataMixEnable;
        public final int resampleQuality;
        public final boolean needBluetoothSco;
        public final float pcmAdjustVolumeNormalFactor;
        public final float pcmAdjustVolumeFactor;
        public final float pcmVolumeMaxDb;
        public final boolean ffmpegAudioEnable;
        public final boolean voiceNsEnable;
        public final int voiceNsLevel;
        public final String ffmpegAudioFilter;

        public ProcessConfig(int micVolumeLevel, int speakVolumeLevel, int pcmDataMixMaxAdjust,
                             boolean pcmDataMixEnable, int resampleQuality, boolean needBluetoothSco,
                             float pcmAdjustVolumeNormalFactor, float pcmAdjustVolumeFactor,
                             float pcmVolumeMaxDb, boolean ffmpegAudioEnable, boolean voiceNsEnable,
                             int voiceNsLevel, String ffmpegAudioFilter) {
            this.micVolumeLevel = micVolumeLevel;
            this.speakVolumeLevel = speakVolumeLevel;
            this.pcmDataMixMaxAdjust = pcmDataMixMaxAdjust;
            this.pcmDataMixEnable = pcmDataMixEnable;
            this.resampleQuality = resampleQuality;
            this.needBluetoothSco = needBluetoothSco;
            this.pcmAdjustVolumeNormalFactor = pcmAdjustVolumeNormalFactor;
            this.pcmAdjustVolumeFactor = pcmAdjustVolumeFactor;
            this.pcmVolumeMaxDb = pcmVolumeMaxDb;
            this.ffmpegAudioEnable = ffmpegAudioEnable;
            this.voiceNsEnable = voiceNsEnable;
            this.voiceNsLevel = voiceNsLevel;
            this.ffmpegAudioFilter = ffmpegAudioFilter;
        }
    }

    // ---- recording with dictation (BaseAudioRecorderFragment) ----

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int SAMPLE_RATE = 16000;

    public String voiceAppKey;
    public int voiceAppId;
    public ProcessConfig processConfig;
    /**
     * Written by the record methods; volatile so any thread reads the latest value.
     */
    public volatile int state = STATE_IDLE;
    /**
     * The current recording; null when idle. stopRecord clears it before ending, so it never
     * points at a finished recording.
     */
    public Recording recording;

    /** Readies dictation with the engine's credentials and the processing settings. */
    public void init(BaseApplication application, String appKey, int appId, ProcessConfig config) {
        init(application);
        voiceAppKey = appKey;
        voiceAppId = appId;
        processConfig = config;
    }

    /** True when the microphone may be used; otherwise asks the page for it and returns false. */
    public boolean checkPermission(Fragment fragment) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives in the fragment's onRequestPermissionsResult with request code 1;
        // this method does not wait for it.
        fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        return false;
    }

    /** STATE_IDLE, STATE_RECORDING or STATE_PAUSED. */
    public int getState() {
        return state;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    /** Records 16 kHz mono 16-bit sound into path (a WAV file) and dictates it; events go to listener. */
    public void startRecord(String path, VoiceListener listener) {
        // Any earlier recording is ended first with its file kept, so a new one never runs beside
        // an old capture thread.
        stopRecord(true);
        recording = new Recording(path, listener);
        // The state is set before begin so isRecording is already true while the capture thread
        // starts.
        state = STATE_RECORDING;
        recording.begin();
    }

    /** Stops listening and ends the dictation session; resumeRecord starts a new one. */
    public void pauseRecord() {
        if (recording != null && state == STATE_RECORDING) {
            // The state changes first; end then blocks up to a second while the capture thread
            // finishes.
            state = STATE_PAUSED;
            recording.end();
        }
    }

    public void resumeRecord() {
        if (recording != null && state == STATE_PAUSED) {
            state = STATE_RECORDING;
            // A new stretch with a fresh engine and thread; the file is still open, so its PCM is
            // appended after the earlier data with no second header.
            recording.begin();
        }
    }

    /** Ends the recording; without keepFile the recorded file is deleted. */
    public void stopRecord(boolean keepFile) {
        // The fields are cleared before the slow end and close, so callers see STATE_IDLE at once,
        // and a second call finds r null and does nothing.
        Recording r = recording;
        recording = null;
        state = STATE_IDLE;
        if (r != null) {
            r.end();
            r.close(keepFile);
        }
    }

    /**
     * One recording: a capture thread per listening stretch (begin to end) that appends the PCM
     * to the file and feeds the dictation engine, whose events are posted to the main thread.
     */
    public static final class Recording {
        public final String path;
        public final VoiceListener listener;
        public final Handler main = new Handler(Looper.getMainLooper());
        public FileOutputStream out;
        public Thread thread;
        public volatile boolean listening;

        public Recording(String path, VoiceListener listener) {
            this.path = path;
            this.listener = listener;
        }

        public void begin() {
            // Set before the thread starts, or its loop would find it false and end at once.
            listening = true;
            // One engine per stretch; its callbacks are posted to the main thread, so listener
            // methods run there. An empty result text is dropped, while a last result still sends
            // onLastResult.
            final SpeechEngine engine = new SpeechEngine(SAMPLE_RATE, Voice.isUseKDXFDWAParameter(), new SpeechEngine.Listener() {
                @Override
                public void onBeginOfSpeech() {
                    main.post(() -> listener.onStart(VoiceRecognizer.KDXF, ""));
                }

                @Override
                public void onResult(final String text, final boolean last) {
                    main.post(() -> {
                        if (text.length() > 0) listener.onResult(VoiceRecognizer.KDXF, text);
                        if (last) listener.onLastResult(VoiceRecognizer.KDXF);
                    });
                }

                @Override
                public void onEndOfSpeech() {
                    main.post(() -> listener.onEnd(VoiceRecognizer.KDXF));
                }
            });
            thread = new Thread(() -> capture(engine), "VoiceRecord");
            thread.start();
            main.post(() -> listener.onReady(VoiceRecognizer.KDXF));
        }

        public void capture(SpeechEngine engine) {
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                record.startRecording();
                // Locks the same object as close. Only the first stretch creates the file and
                // writes 44 zero bytes as room for the WAV header; later stretches find out set
                // and append.
                synchronized (this) {
                    if (out == null) {
                        File file = new File(path);
                        if (file.getParentFile() != null) file.getParentFile().mkdirs();
                        out = new FileOutputStream(file);
                        out.write(new byte[44]);
                    }
                }
                short[] buffer = new short[size / 2];
                byte[] bytes = new byte[buffer.length * 2];
                long started = System.currentTimeMillis();
                long samples = 0;
                while (listening) {
                    int n = record.read(buffer, 0, buffer.length);
                    // A zero or negative count writes nothing and retries after 20 ms.
                    if (n <= 0) {
                        Thread.sleep(20);
                        continue;
                    }
                    // A real microphone delivers in real time; a source that answers at once is
                    // paced to it.
                    samples += n;
                    // Audio time read so far minus wall time of this stretch: after 3200 samples
                    // (200 ms of audio) with 40 ms elapsed, ahead is 160 and the thread sleeps 160
                    // ms. Up to 50 ms ahead is tolerated.
                    long ahead = samples * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - started);
                    if (ahead > 50) Thread.sleep(ahead);
                    for (int i = 0; i < n; i++) {
                        // Low byte first, the little-endian order of WAV PCM.
                        bytes[2 * i] = (byte) buffer[i];
                        bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    }
                    synchronized (this) {
                        // out is null once close has run, and these bytes are then not written.
                        if (out != null) out.write(bytes, 0, 2 * n);
                    }
                    engine.write(buffer, n);
                }
                // Reached only when listening is cleared, not after an exception; the join in end
                // waits for this call.
                engine.stop();
            } catch (final Exception e) {
                // Any exception from the recorder, the file or the engine ends the stretch with
                // onError code -1; a null message becomes "null".
                main.post(() -> listener.onError(VoiceRecognizer.KDXF, -1, String.valueOf(e.getMessage())));
            } finally {
                if (record != null) {
                    try {
                        // stop can throw when recording never started; that is ignored so release
                        // still runs.
                        record.stop();
                    } catch (Exception ignored) {
                    }
                    record.release();
                }
            }
        }

        /** Stops listening and waits for the capture thread to hand over its last result. */
        public void end() {
            listening = false;
            Thread t = thread;
            if (t != null) {
                try {
                    // The wait is capped at one second; thread is cleared afterwards even if the
                    // capture thread is still running.
                    t.join(1000);
                } catch (InterruptedException ignored) {
                }
            }
            thread = null;
        }

        /** Closes the file, a WAV file once its header is filled in. */
        public synchronized void close(boolean keepFile) {
            if (out != null) {
                try {
                    out.close();
                    // The header is written after the stream is closed, from the final file
                    // length; an IOException from either step is ignored and out is still cleared.
                    writeWavHeader(new File(path));
                } catch (IOException ignored) {
                }
                out = null;
            }
            // Without keepFile the path is deleted even when no file was opened.
            if (!keepFile) new File(path).delete();
        }

        public static void writeWavHeader(File file) throws IOException {
            // One second of audio gives 32000 data bytes, a 32044-byte file and a RIFF size of 36
            // + 32000 = 32036.
            int data = (int) file.length() - 44;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // In order: RIFF size, a 16-byte fmt chunk, format 1 (PCM), 1 channel, 16000 Hz, byte
            // rate 32000, block align 2, 16 bits, then the data size.
            b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                    .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(data);
            // Writing at offset 0 overwrites the 44 placeholder bytes and leaves the audio after
            // them untouched.
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw")) {
                raf.write(b.array());
            }
        }
    }
}
