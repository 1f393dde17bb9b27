package com.dalritec.core.media;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * The LAME MP3 encoder, one stream at a time: initMp3Encoder, then lamemp3Encode for each chunk of
 * 16-bit samples, then lamemp3Flush. Handed on to jump3r (de.sciss:jump3r), the Java port of LAME;
 * its core needs no javax.sound, so it runs on Android. Each call returns the number of MP3 bytes
 * written into the buffer, or a negative LAME error (an encoder that could not be set up, a buffer
 * too small).
 */
public final class MediaNUtils {

    private static Lame lame;
    private static LameGlobalFlags flags;

    private MediaNUtils() {
    }

    /**
     * Sets up a constant-bitrate encoder: input sample rate (Hz) and channels (1 gives a mono MP3,
     * any other count a joint-stereo one of left and right), output sample rate (Hz) and bitrate
     * (kbit/s). Returns 0, or a negative LAME error.
     */
    public static synchronized int initMp3Encoder(int inSampleRate, int channels, int outSampleRate, int bitrate) {
        Lame l = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        l.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(l);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, l.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(l, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags f = l.lame_init();
        f.num_channels = channels;
        f.in_samplerate = inSampleRate;
        f.out_samplerate = outSampleRate;
        f.brate = bitrate;
        f.bWriteVbrTag = false;
        f.write_id3tag_automatic = false;
        int result = l.lame_init_params(f);
        if (result < 0) {
            lame = null;
            flags = null;
            return result;
        }
        lame = l;
        flags = f;
        return 0;
    }

    /** Encodes samples from left (and right, for two channels) into mp3buf. */
    public static synchronized int lamemp3Encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (lame == null) return -3;
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            // LAME's int input spans the whole int range: a 16-bit sample sits in the top half.
            l[i] = left[i] << 16;
            r[i] = (right == null ? left[i] : right[i]) << 16;
        }
        return lame.lame_encode_buffer_int(flags, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes the frames still held by the encoder into mp3buf and ends the stream. */
    public static synchronized int lamemp3Flush(byte[] mp3buf) {
        if (lame == null) return -3;
        int size = lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
        lame.lame_close(flags);
        lame = null;
        flags = null;
        return size;
    }
}
