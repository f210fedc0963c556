package com.fenvetro.media.voice.dev;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceDataTarget;
import com.fenvetro.media.voice.VoiceUtil;
import com.fenvetro.tos.threads.Threads;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures sound from the machine's sound input (16-bit mono) and writes it to a target, in blocks
 * of the buffer length. It captures only while {@link MicrophonesManager} has it active; on a
 * machine without sound input it does not open.
 */
public class Microphone {
    private static final Logging log = Logging.getLogging(Microphone.class);

    /**
     * Told, on the event thread, when the microphone opens, starts capturing or closes.
     */
    public interface Listener {
        void microphoneStateChanged();
    }

    private final VoiceDataTarget target;
    private final int sampleRate;
    private final int bufferLength;
    private Listener listener;
    private volatile double volume = 1;
    private TargetDataLine line;
    private volatile Thread thread;
    private volatile boolean started;

    /**
     * @param target what the captured samples are written to
     * @param sampleRate the rate to capture at
     * @param bufferLength the length of a captured block, in milliseconds
     */
    public Microphone(VoiceDataTarget target, int sampleRate, int bufferLength) {
        this.target = target;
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
     * Sets the gain the captured samples get: 0 is silence, 1 keeps them as they are.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    public synchronized boolean isOpen() {
        return line != null;
    }

    /**
     * Whether samples have been captured since the microphone opened.
     */
    public boolean isStarted() {
        return started;
    }

    synchronized void open() {
        if (line != null) {
            return;
        }
        AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        int blockSamples = Math.max(1, sampleRate * bufferLength / 1000);
        try {
            TargetDataLine newLine = AudioSystem.getTargetDataLine(format);
            newLine.open(format, VoiceUtil.getPackedSize(blockSamples) * 2);
            newLine.start();
            line = newLine;
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            log.warn("No sound input available: " + e.getMessage());
            fireStateChanged();
            return;
        }
        started = false;
        thread = new Thread(() -> capture(line, blockSamples), "Microphone");
        thread.setDaemon(true);
        thread.start();
        fireStateChanged();
    }

    synchronized void close() {
        if (line == null) {
            return;
        }
        TargetDataLine captureLine = line;
        thread = null;
        line = null;
        started = false;
        captureLine.stop();
        captureLine.close();
        fireStateChanged();
    }

    private void capture(TargetDataLine captureLine, int blockSamples) {
        byte[] bytes = new byte[VoiceUtil.getPackedSize(blockSamples)];
        int[] samples = new int[blockSamples];
        Thread current = Thread.currentThread();
        while (thread == current) {
            int read = 0;
            while (read < bytes.length && thread == current) {
                int n = captureLine.read(bytes, read, bytes.length - read);
                if (n <= 0) {
                    break;
                }
                read += n;
            }
            if (thread != current || read < bytes.length) {
                continue;
            }
            VoiceUtil.unpack(bytes, 0, blockSamples, samples, 0);
            double gain = volume;
            for (int i = 0; i < blockSamples; i++) {
                samples[i] = VoiceUtil.clip((int) (samples[i] * gain));
            }
            try {
                target.writeSamples(samples, 0, blockSamples);
            } catch (IOException | RuntimeException e) {
                log.error("Can't write captured samples", e);
            }
            if (!started) {
                started = true;
                fireStateChanged();
            }
        }
    }

    private void fireStateChanged() {
        Threads.invokeLater(() -> {
            if (listener != null) {
                listener.microphoneStateChanged();
            }
        });
    }
}
