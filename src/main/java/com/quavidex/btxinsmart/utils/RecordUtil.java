package com.quavidex.btxinsmart.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the phone's microphone into the WAV file that Constants.RECORD names (16-bit PCM, mono,
 * 44.1 kHz). startRecord() starts a recording thread; stopRecord() ends it and returns once the file
 * is complete, with its header written. stopRecord() does nothing when no recording runs, so it can
 * be called whenever the screen hides.
 */
public class RecordUtil {

    private static final String TAG = "RecordUtil";

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;
    /** How long stopRecord waits for the recording thread to finish the file. */
    private static final long STOP_WAIT_MS = 3000;

    private static Thread sRecordThread;
    private static volatile boolean sRecording;

    /**
     * Starts recording unless a recording already runs. The file is written from the start, so an
     * earlier recording is replaced. Without the microphone (or its permission) nothing is recorded
     * and the reason is logged.
     */
    public static synchronized void startRecord() {
        if (sRecordThread != null) {
            return;
        }
        final File file = new File(Constants.RECORD);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + file, e);
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // 100 ms of audio
            bufferSize = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8 / 10;
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("microphone not available");
            }
            record.startRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot start recording", e);
            closeQuietly(out);
            return;
        }
        sRecording = true;
        final byte[] buffer = new byte[bufferSize];
        sRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long dataLength = 0;
                try {
                    while (sRecording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            Log.e(TAG, "read error " + read);
                            break;
                        }
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            dataLength += read;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "write failed", e);
                } finally {
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "stop failed", e);
                    }
                    record.release();
                    try {
                        out.seek(0);
                        out.write(wavHeader(dataLength));
                    } catch (IOException e) {
                        Log.e(TAG, "header failed", e);
                    }
                    closeQuietly(out);
                }
            }
        }, "RecordUtil");
        sRecordThread.start();
    }

    /**
     * Stops the running recording, if any, and waits until the WAV file is complete.
     */
    public static synchronized void stopRecord() {
        Thread thread = sRecordThread;
        if (thread == null) {
            return;
        }
        sRecording = false;
        try {
            thread.join(STOP_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sRecordThread = null;
    }

    /** The 44-byte RIFF/WAVE header for PCM data of the given length. */
    private static byte[] wavHeader(long dataLength) {
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLength + HEADER_SIZE - 8));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);              // size of the fmt chunk
        putShort(h, 20, 1);             // PCM
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, blockAlign);
        putShort(h, 34, BITS_PER_SAMPLE);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void closeQuietly(RandomAccessFile f) {
        try {
            f.close();
        } catch (IOException ignored) {
        }
    }
}
