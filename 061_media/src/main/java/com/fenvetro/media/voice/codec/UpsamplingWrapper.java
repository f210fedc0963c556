package com.fenvetro.media.voice.codec;

import com.fenvetro.media.voice.processing.ButterworthLowPassFilter;

/**
 * A decoder that gives the samples of another decoder at a rate that is a whole multiple of its
 * rate: each sample is repeated and the repeats are smoothed by a low-pass filter at half the
 * source rate.
 */
public class UpsamplingWrapper implements VoiceDecoder {
    private final VoiceDecoder decoder;
    private final int factor;
    private final ButterworthLowPassFilter filter;
    private int[] source = new int[0];
    private int[] decoded = new int[0];
    private int decodedNumber;

    /**
     * @param targetRate a whole multiple of {@code sourceRate}
     */
    public UpsamplingWrapper(VoiceDecoder decoder, int sourceRate, int targetRate) {
        this.decoder = decoder;
        factor = targetRate / sourceRate;
        filter = new ButterworthLowPassFilter(targetRate, sourceRate / 2d);
    }

    public void decode(byte[] data, int off, int len) throws VoiceCodecException {
        decoder.decode(data, off, len);
        int number = decoder.getDecodedSamplesNumber();
        if (source.length < number) {
            source = new int[number];
        }
        decoder.getDecodedSamples(source, 0);
        decodedNumber = number * factor;
        if (decoded.length < decodedNumber) {
            decoded = new int[decodedNumber];
        }
        // The filter keeps its state from piece to piece, so the pieces join smoothly.
        int pos = 0;
        for (int i = 0; i < number; i++) {
            for (int j = 0; j < factor; j++) {
                decoded[pos++] = (int) filter.process(source[i]);
            }
        }
    }

    public int getDecodedSamplesNumber() {
        return decodedNumber;
    }

    public void getDecodedSamples(int[] samples, int off) {
        System.arraycopy(decoded, 0, samples, off, decodedNumber);
    }
}
