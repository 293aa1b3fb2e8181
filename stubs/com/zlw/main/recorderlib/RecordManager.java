// Stand-in for com.zlw.main.recorderlib.RecordManager (zlw audio recorder library, not on Maven Central).
// Records mono PCM from the microphone (silence where no audio comes) into a WAV file in the app's cache
// and hands the file to the result listener on the main thread after stop().
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private Application context;
    private RecordConfig config = new RecordConfig();
    private RecordResultListener resultListener;
    private volatile boolean recording;
    private Thread worker;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The showLog argument is ignored in this stub, whereas the real library uses it to turn its
     * logging on or off.
     */
    public void init(Application application, boolean showLog) {
        context = application;
    }

    /**
     * The format is only stored in this stub and record() never reads it, whereas the real library
     * writes an MP3 file when MP3 is chosen.
     */
    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public synchronized void start() {
        if (recording || context == null) {
            return;
        }
        recording = true;
        final int rate = config.getSampleRate();
        final int bytesPerSample = config.getEncodingConfig() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record(rate, bytesPerSample);
            }
        }, "RecordManager");
        worker.start();
    }

    public synchronized void stop() {
        recording = false;
    }

    private void record(int rate, int bytesPerSample) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int chunk = rate * bytesPerSample / 10; // 100 ms
        byte[] buf = new byte[chunk];
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    config.getEncodingConfig(), Math.max(chunk, AudioRecord.getMinBufferSize(rate,
                    AudioFormat.CHANNEL_IN_MONO, config.getEncodingConfig())));
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord = null;
        }
        long start = System.currentTimeMillis();
        while (recording) {
            if (pcm.size() >= (System.currentTimeMillis() - start) * rate / 1000 * bytesPerSample) {
                sleep(20); // a microphone gives no more than real time (a host's stand-in may give it at once)
                continue;
            }
            int n = audioRecord == null ? -1 : audioRecord.read(buf, 0, chunk);
            if (n > 0) {
                pcm.write(buf, 0, n);
            } else {
                sleep(100);
            }
            // Pad with silence so the file lasts as long as the recording did.
            long due = (System.currentTimeMillis() - start) * rate / 1000 * bytesPerSample;
            while (pcm.size() + chunk <= due) {
                pcm.write(new byte[chunk], 0, chunk);
            }
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
        }
        final File file = new File(context.getCacheDir(), "record_" + start + ".wav");
        try {
            writeWav(file, pcm.toByteArray(), rate, bytesPerSample);
        } catch (IOException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static void writeWav(File file, byte[] pcm, int rate, int bytesPerSample) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * bytesPerSample).putShort((short) bytesPerSample).putShort((short) (8 * bytesPerSample));
        h.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
        }
    }
}
