package com.fenvetro.media.voice;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.codec.UpsamplingWrapper;
import com.fenvetro.media.voice.codec.VoiceCodecException;
import com.fenvetro.media.voice.codec.VoiceCodecFactory;
import com.fenvetro.media.voice.codec.VoiceDecoder;

/**
 * Plays the chunks of one speaker: decodes them, lays their samples out by the chunks' times
 * (silence fills the gaps, chunks that come too late are dropped) and gives them out once enough
 * is gathered to play without breaks.
 */
public class VoiceChannel implements VoiceDataSource {
    private static final Logging log = Logging.getLogging(VoiceChannel.class);

    private final VoiceFormat format;
    private final int sampleRate;
    private final int prefetchSamples;
    private final int bufferSamples;
    private final DroppingBuffer buffer;
    private final VoiceDecoder decoder;
    private int[] decoded = new int[0];
    /**
     * The time, in milliseconds, of the next sample to be written; Long.MIN_VALUE until the first
     * chunk after a start.
     */
    private long writePosition = Long.MIN_VALUE;
    private boolean playing;

    /**
     * @param format the encoding of the chunks
     * @param sampleRate the rate the channel plays at
     * @param prefetchSamples how many samples are gathered before playing starts
     * @param bufferSamples how many samples the channel keeps at most
     */
    public VoiceChannel(VoiceFormat format, int sampleRate, int prefetchSamples, int bufferSamples) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.prefetchSamples = prefetchSamples;
        this.bufferSamples = bufferSamples;
        buffer = new DroppingBuffer(bufferSamples, false);
        decoder = createDecoder(format, sampleRate);
    }

    private static VoiceDecoder createDecoder(VoiceFormat format, int sampleRate) {
        try {
            VoiceDecoder decoder = VoiceCodecFactory.createDecoder(format);
            return format.getSampleRate() == sampleRate ? decoder : new UpsamplingWrapper(decoder, format.getSampleRate(), sampleRate);
        } catch (VoiceCodecException e) {
            log.warn("Voice of format " + format + " can't be played: " + e.getMessage());
            return null;
        }
    }

    public VoiceFormat getFormat() {
        return format;
    }

    /**
     * The time that the first chunk after a start is laid out from; by default the chunk's own
     * time, so it plays at once.
     */
    protected long getInitialPosition(VoiceChunk chunk) {
        return chunk.getTime();
    }

    /**
     * Adds the chunk's samples at the chunk's time.
     */
    public synchronized void process(VoiceChunk chunk) {
        if (decoder == null) {
            return;
        }
        int samplesNumber;
        try {
            byte[] data = chunk.getData();
            decoder.decode(data, 0, data.length);
            samplesNumber = decoder.getDecodedSamplesNumber();
            if (decoded.length < samplesNumber) {
                decoded = new int[samplesNumber];
            }
            decoder.getDecodedSamples(decoded, 0);
        } catch (VoiceCodecException e) {
            log.warn("Can't decode " + chunk + ": " + e.getMessage());
            return;
        }
        // A channel that ran dry starts again from the chunk.
        if (writePosition == Long.MIN_VALUE || buffer.available() == 0 && !playing) {
            writePosition = getInitialPosition(chunk);
        }
        if (chunk.getEndTime() <= writePosition) {
            return; // too late
        }
        int skip = 0;
        if (chunk.getTime() > writePosition) {
            // More silence than the buffer keeps would only push itself out.
            int gap = (int) Math.min(bufferSamples, (chunk.getTime() - writePosition) * sampleRate / 1000);
            buffer.write(new int[gap], 0, gap);
        } else {
            skip = (int) Math.min(samplesNumber, (writePosition - chunk.getTime()) * sampleRate / 1000);
        }
        buffer.write(decoded, skip, samplesNumber - skip);
        writePosition = chunk.getEndTime();
    }

    /**
     * Gives the next samples; until enough are gathered, and after the channel runs dry, it gives
     * silence.
     */
    public synchronized int readSamples(int[] samples, int off, int len) {
        if (!playing && buffer.available() >= Math.max(1, prefetchSamples)) {
            playing = true;
        }
        if (!playing) {
            for (int i = off; i < off + len; i++) {
                samples[i] = 0;
            }
            return 0;
        }
        int read = buffer.read(samples, off, len);
        if (read < len) {
            playing = false;
        }
        return read;
    }

    /**
     * Whether the channel has samples to play.
     */
    public synchronized boolean isSpeaking() {
        return buffer.available() > 0;
    }

    /**
     * Drops what the channel holds; the next chunk starts it again.
     */
    public synchronized void flush() {
        buffer.clear();
        playing = false;
        writePosition = Long.MIN_VALUE;
    }
}
