package com.fenvetro.media.voice.dev;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceDataSource;
import com.fenvetro.media.voice.VoiceUtil;
import com.fenvetro.tos.threads.Threads;

import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the samples of a source through the machine's sound output (16-bit mono). While open, a
 * thread of its own reads the source and writes to the output line; on a machine without sound
 * output the speaker does not open.
 */
public class Speaker {
    private static final Logging log = Logging.getLogging(Speaker.class);

    /**
     * Told, on the event thread, when the speaker opens, starts playing or closes.
     */
    public interface Listener {
        void speakerStateChanged();
    }

    private final VoiceDataSource source;
    private final int sampleRate;
    private final int bufferLength;
    private Listener listener;
    private volatile double volume = 1;
    private SourceDataLine line;
    private volatile Thread thread;
    private volatile boolean started;
    private boolean failureLogged;

    /**
     * @param source what the speaker plays
     * @param sampleRate the rate of the source's samples
     * @param bufferLength how much sound the output line holds, in milliseconds
     */
    public Speaker(VoiceDataSource source, int sampleRate, int bufferLength) {
        this.source = source;
        this.sampleRate = sampleRate;
        this.bufferLength = bufferLength;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Sets the gain the samples are played with: 0 is silence, 1 plays them as they are.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Opens the output line and starts playing; does nothing when open or when there is no
     * output.
     */
    public synchronized void open() {
        if (line != null) {
            return;
        }
        AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        try {
            SourceDataLine newLine = AudioSystem.getSourceDataLine(format);
            newLine.open(format, VoiceUtil.getPackedSize(sampleRate * bufferLength / 1000));
            newLine.start();
            line = newLine;
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            if (!failureLogged) {
                failureLogged = true;
                log.warn("No sound output available: " + e.getMessage());
            }
            return;
        }
        started = false;
        thread = new Thread(() -> play(line), "Speaker");
        thread.setDaemon(true);
        thread.start();
        fireStateChanged();
    }

    /**
     * Stops playing and closes the output line.
     */
    public synchronized void close() {
        if (line == null) {
            return;
        }
        Thread playThread = thread;
        SourceDataLine playLine = line;
        thread = null;
        line = null;
        started = false;
        playThread.interrupt();
        playLine.stop();
        playLine.flush();
        playLine.close();
        fireStateChanged();
    }

    public synchronized boolean isOpen() {
        return line != null;
    }

    /**
     * Whether sound has been handed to the output since it opened.
     */
    public boolean isStarted() {
        return started;
    }

    private void play(SourceDataLine playLine) {
        // Blocks of 20 ms; writing waits while the line is full, which paces the loop.
        int blockSamples = Math.max(1, sampleRate / 50);
        int[] samples = new int[blockSamples];
        byte[] bytes = new byte[VoiceUtil.getPackedSize(blockSamples)];
        Thread current = Thread.currentThread();
        while (thread == current) {
            try {
                source.readSamples(samples, 0, blockSamples);
            } catch (IOException | RuntimeException e) {
                log.error("Can't read samples to play", e);
                Arrays.fill(samples, 0);
            }
            double gain = volume;
            for (int i = 0; i < blockSamples; i++) {
                samples[i] = (int) (samples[i] * gain);
            }
            VoiceUtil.pack(samples, 0, blockSamples, bytes, 0);
            playLine.write(bytes, 0, bytes.length);
            if (!started && thread == current) {
                started = true;
                fireStateChanged();
            }
        }
    }

    private void fireStateChanged() {
        Threads.invokeLater(() -> {
            if (listener != null) {
                listener.speakerStateChanged();
            }
        });
    }
}
