package com.quavidex.btxinsmart.utils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the part of an audio file between two times, for the audio editor. A WAV keeps the PCM
 * bytes of the part behind a header that fits them (its own fmt chunk, a new data chunk); an MP3
 * keeps the whole Layer III frames inside the part, without its ID3v2 tag or a leading
 * Xing/Info/VBRI frame (that frame gives the whole file's length). Other formats are not cut.
 */
public class AudioCut {

    /** Kbit/s by bitrate index: MPEG-1 Layer III, then MPEG-2 and 2.5 Layer III. */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /** MPEG-1 sample rates by index; MPEG-2 halves them, MPEG-2.5 quarters them. */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    /** The longest Layer III frame: 320 kbit/s at 32 kHz, or 160 kbit/s at 8 kHz, padded. */
    private static final int MAX_FRAME = 1441;

    /**
     * Writes the part from startMs to endMs of the audio to out and answers the part's length in
     * ms, or -1 when the audio is neither a WAV nor an MP3; then nothing has been written.
     */
    public static int cut(InputStream source, OutputStream out, int startMs, int endMs) throws IOException {
        BufferedInputStream in = new BufferedInputStream(source);
        byte[] riff = new byte[12];
        in.mark(riff.length);
        if (read(in, riff, 0, riff.length) && ascii(riff, 0, "RIFF") && ascii(riff, 8, "WAVE")) {
            return cutWav(in, out, startMs, endMs);
        }
        in.reset();
        return cutMp3(in, out, startMs, endMs);
    }

    private static int cutWav(InputStream in, OutputStream out, int startMs, int endMs) throws IOException {
        byte[] fmt = null;
        byte[] chunk = new byte[8];
        while (read(in, chunk, 0, chunk.length)) {
            long size = intAt(chunk, 4) & 0xFFFFFFFFL;
            if (ascii(chunk, 0, "fmt ")) {
                fmt = new byte[(int) size];
                if (!read(in, fmt, 0, fmt.length)) {
                    return -1;
                }
                skip(in, size & 1);
            } else if (ascii(chunk, 0, "data") && fmt != null) {
                int sampleRate = intAt(fmt, 4);
                int blockAlign = (fmt[12] & 0xFF) | (fmt[13] & 0xFF) << 8;
                long from = Math.min(size, (long) startMs * sampleRate / 1000 * blockAlign);
                long to = Math.min(size, (long) endMs * sampleRate / 1000 * blockAlign);
                long length = Math.max(0, to - from);
                out.write("RIFF".getBytes("US-ASCII"));
                writeInt(out, (int) (4 + 8 + fmt.length + 8 + length + (length & 1)));
                out.write("WAVEfmt ".getBytes("US-ASCII"));
                writeInt(out, fmt.length);
                out.write(fmt);
                out.write("data".getBytes("US-ASCII"));
                writeInt(out, (int) length);
                skip(in, from);
                byte[] buffer = new byte[64 * 1024];
                for (long left = length; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new EOFException();
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
                if ((length & 1) != 0) {
                    out.write(0);
                }
                return (int) (length / blockAlign * 1000 / sampleRate);
            } else {
                skip(in, size + (size & 1));
            }
        }
        return -1;
    }

    private static int cutMp3(InputStream in, OutputStream out, int startMs, int endMs) throws IOException {
        byte[] frame = new byte[MAX_FRAME];
        in.mark(10);
        if (read(in, frame, 0, 10) && ascii(frame, 0, "ID3")) {
            // A syncsafe size, without the 10-byte header and the footer (flag 0x10) of the tag.
            int size = (frame[6] & 0x7F) << 21 | (frame[7] & 0x7F) << 14 | (frame[8] & 0x7F) << 7 | (frame[9] & 0x7F);
            skip(in, size + ((frame[5] & 0x10) != 0 ? 10 : 0));
        } else {
            in.reset();
        }
        long samples = 0;
        long kept = 0;
        int rate = 0;
        for (int frames = 0; read(in, frame, 0, 4); frames++) {
            int length = frameLength(frame);
            if (length == 0 || !read(in, frame, 4, length - 4)) {
                break; // the audio ends: an ID3v1 tag, other data or a frame cut short
            }
            rate = sampleRate(frame);
            String head = new String(frame, 0, Math.min(length, 48), "ISO-8859-1");
            if (frames == 0 && (head.contains("Xing") || head.contains("Info") || head.contains("VBRI"))) {
                continue;
            }
            int perFrame = ((frame[1] >> 3) & 3) == 3 ? 1152 : 576;
            if ((samples + perFrame) * 1000 > (long) endMs * rate) {
                break;
            }
            if (samples * 1000 >= (long) startMs * rate) {
                out.write(frame, 0, length);
                kept += perFrame;
            }
            samples += perFrame;
        }
        return rate == 0 ? -1 : (int) (kept * 1000 / rate);
    }

    /** The length of the MPEG Layer III frame whose header begins h, or 0 when h begins none. */
    private static int frameLength(byte[] h) {
        int version = (h[1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5, 1: reserved
        int bitrate = (h[2] >> 4) & 15;
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0 || version == 1 || ((h[1] >> 1) & 3) != 1
                || bitrate == 0 || bitrate == 15 || ((h[2] >> 2) & 3) == 3) {
            return 0;
        }
        int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
        return (version == 3 ? 144 : 72) * kbps * 1000 / sampleRate(h) + ((h[2] >> 1) & 1);
    }

    private static int sampleRate(byte[] h) {
        int version = (h[1] >> 3) & 3;
        return SAMPLE_RATES[(h[2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /** Reads len bytes into b at off; false when the audio ends first. */
    private static boolean read(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                return false;
            }
            off += n;
            len -= n;
        }
        return true;
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private static boolean ascii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            if (b[off + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** The little-endian 32-bit number at off. */
    private static int intAt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }
}
