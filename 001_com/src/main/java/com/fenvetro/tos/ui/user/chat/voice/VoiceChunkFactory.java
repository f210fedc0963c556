package com.fenvetro.tos.ui.user.chat.voice;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceFormat;
import com.fenvetro.media.voice.codec.VoiceCodecException;
import com.fenvetro.media.voice.codec.VoiceCodecFactory;
import com.fenvetro.media.voice.codec.VoiceEncoder;

import org.jetbrains.annotations.Nullable;

/**
 * Encodes captured samples into voice chunks of one format. Samples that do not fill a whole
 * encoder frame wait for the next call.
 */
public class VoiceChunkFactory {
    private static final Logging log = Logging.getLogging(VoiceChunkFactory.class);

    private final VoiceFormat format;
    /**
     * Null when the program holds no encoder for the format; then no chunk is made.
     */
    @Nullable
    private final VoiceEncoder encoder;
    private final int[] pending;
    private int pendingCount;
    private long time;

    public VoiceChunkFactory(VoiceFormat format) {
        this.format = format;
        VoiceEncoder voiceEncoder = null;
        try {
            voiceEncoder = VoiceCodecFactory.createEncoder(format);
        } catch (VoiceCodecException e) {
            log.warn("Voice is not sent: " + e.getMessage());
        }
        encoder = voiceEncoder;
        pending = new int[encoder != null ? encoder.getFrameSize() : 0];
    }

    /**
     * The time the samples of the next call end at.
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Encodes the whole frames that the samples complete into a chunk that ends at the time last
     * set, or returns null when they complete no frame or cannot be encoded.
     */
    @Nullable
    public VoiceChunk getVoiceChunk(int[] samples, int off, int len, int userId, int chatId) {
        if (encoder == null) {
            return null;
        }
        int frameSize = pending.length;
        int frames = (pendingCount + len) / frameSize;
        if (frames == 0) {
            System.arraycopy(samples, off, pending, pendingCount, len);
            pendingCount += len;
            return null;
        }
        int[] frameSamples = new int[frames * frameSize];
        System.arraycopy(pending, 0, frameSamples, 0, pendingCount);
        int used = frameSamples.length - pendingCount;
        System.arraycopy(samples, off, frameSamples, pendingCount, used);
        pendingCount = len - used;
        System.arraycopy(samples, off + used, pending, 0, pendingCount);
        try {
            byte[] data = encoder.encode(frameSamples, 0, frameSamples.length);
            int duration = (int) (frameSamples.length * 1000L / format.getSampleRate());
            return new VoiceChunk(time - duration, userId, chatId, format, data, duration);
        } catch (VoiceCodecException e) {
            log.error("Voice encoding failed", e);
            return null;
        }
    }
}
