package com.fenvetro.media.voice;

/**
 * Conversions between 16-bit samples and their bytes (signed, little-endian).
 */
public class VoiceUtil {
    private VoiceUtil() {
    }

    /**
     * Writes {@code samples[off, off + len)} as two bytes each into {@code bytes} from
     * {@code bytesOff}; samples outside the 16-bit range are clipped.
     */
    public static void pack(int[] samples, int off, int len, byte[] bytes, int bytesOff) {
        for (int i = 0; i < len; i++) {
            int sample = clip(samples[off + i]);
            bytes[bytesOff++] = (byte) sample;
            bytes[bytesOff++] = (byte) (sample >> 8);
        }
    }

    /**
     * Reads {@code len} samples written by {@link #pack} from {@code bytes} at {@code bytesOff}.
     */
    public static void unpack(byte[] bytes, int bytesOff, int len, int[] samples, int off) {
        for (int i = 0; i < len; i++) {
            samples[off + i] = (bytes[bytesOff] & 0xFF) | (bytes[bytesOff + 1] << 8);
            bytesOff += 2;
        }
    }

    /**
     * The number of bytes that {@code samples} samples take when packed.
     */
    public static int getPackedSize(int samples) {
        return samples * 2;
    }

    /**
     * Limits a sample to the 16-bit range.
     */
    public static int clip(int sample) {
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
    }
}
