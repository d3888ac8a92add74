// Stand-in for the recording library's recorder (com.skd.androidrecording.audio.AudioRecordingThread):
// records 16-bit mono PCM from AudioRecord into a WAV file and hands each buffer's spectrum to the
// handler as levels 0..255, one byte a frequency bin.
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Runs until stopRecording. The 44-byte header is first written as zeros and filled in after
 * recording, once the data size is known. Each run ends with exactly one handler callback, and a
 * read error is reported ahead of a save error.
 */
public class AudioRecordingThread extends Thread {
    private static final int SAMPLE_RATE = 44100;
    private static final int FFT_SIZE = 256;
    private static final int HEADER_SIZE = 44;

    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean recording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    /**
     * Ends the recording and waits (at most a second) until the file is complete.
     */
    public void stopRecording() {
        recording = false;
        if (Thread.currentThread() != this) {
            try {
                join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FFT_SIZE * 2) * 2);
        } catch (RuntimeException e) {
            audioRecord = null;
        }
        if (minSize <= 0 || audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            handler.onRecordingError();
            return;
        }
        RandomAccessFile file;
        try {
            File parent = new File(fileName).getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file = new RandomAccessFile(fileName, "rw");
            file.setLength(0);
            file.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            audioRecord.release();
            handler.onRecordSaveError();
            return;
        }
        // Each read gives at most this many samples. Spectra come only from reads of at least
        // FFT_SIZE samples, so shorter reads are saved but not shown.
        short[] samples = new short[Math.max(minSize / 2, FFT_SIZE)];
        boolean readError = false;
        boolean saveError = false;
        long dataSize = 0;
        try {
            audioRecord.startRecording();
            while (recording) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    readError = true;
                    break;
                }
                if (read == 0) {
                    continue;
                }
                byte[] bytes = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    // Little-endian, low byte first, as WAV expects.
                    bytes[i * 2] = (byte) samples[i];
                    bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                }
                file.write(bytes);
                dataSize += bytes.length;
                if (read >= FFT_SIZE) {
                    handler.onFftDataCapture(fft(samples));
                }
            }
        } catch (IOException e) {
            saveError = true;
        } catch (IllegalStateException e) {
            readError = true;
        } finally {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
        try {
            file.seek(0);
            file.write(wavHeader(dataSize));
            file.close();
        } catch (IOException e) {
            saveError = true;
        }
        if (readError) {
            handler.onRecordingError();
        } else if (saveError) {
            handler.onRecordSaveError();
        } else {
            handler.onRecordSuccess();
        }
    }

    private static byte[] wavHeader(long dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        putInt(h, 4, (int) (dataSize + 36), 4);
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16, 4);
        putInt(h, 20, 1, 2);                 // PCM
        putInt(h, 22, 1, 2);                 // mono
        putInt(h, 24, SAMPLE_RATE, 4);
        putInt(h, 28, SAMPLE_RATE * 2, 4);   // byte rate
        putInt(h, 32, 2, 2);                 // block align
        putInt(h, 34, 16, 2);                // bits per sample
        putText(h, 36, "data");
        putInt(h, 40, (int) dataSize, 4);
        return h;
    }

    private static void putText(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int value, int length) {
        for (int i = 0; i < length; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Magnitudes of the first FFT_SIZE samples (Hann window, radix-2), FFT_SIZE / 2 bins, each as a
     * level 0..255 over 80 dB below full scale.
     */
    static byte[] fft(short[] samples) {
        double[] re = new double[FFT_SIZE];
        double[] im = new double[FFT_SIZE];
        for (int i = 0; i < FFT_SIZE; i++) {
            re[i] = samples[i] / 32768.0 * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1)));
        }
        for (int i = 1, j = 0; i < FFT_SIZE; i++) {
            int bit = FFT_SIZE >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= FFT_SIZE; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < FFT_SIZE; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        byte[] levels = new byte[FFT_SIZE / 2];
        for (int k = 0; k < levels.length; k++) {
            double magnitude = Math.hypot(re[k], im[k]) / (FFT_SIZE / 4.0);
            double db = 20 * Math.log10(magnitude + 1e-9);
            // A full-scale sine centred on a bin has magnitude about 1, which is 0 dB and gives
            // level 255; -40 dB gives 128, and -80 dB or quieter gives 0.
            int level = (int) Math.round((db + 80) / 80 * 255);
            levels[k] = (byte) Math.max(0, Math.min(255, level));
        }
        return levels;
    }
}
