package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.DoubleArray;
import com.fenvetro.tos.util.codecs.Codec;

/**
 * Encodes an array of doubles as its values separated by commas, for example "1.5,-2.0,NaN";
 * an empty array is the empty string.
 */
public class DoubleArrayCodec implements Codec<DoubleArray, String> {
    private static final String SEPARATOR = ",";

    @Override
    public String encode(DoubleArray value) {
        StringBuilder sb = new StringBuilder();
        for (double d : value.getData()) {
            if (sb.length() > 0)
                sb.append(SEPARATOR);
            sb.append(d);
        }
        return sb.toString();
    }

    @Override
    public DoubleArray decode(String encodeValue) {
        if (encodeValue.isEmpty())
            return new DoubleArray(new double[0]);
        String[] parts = encodeValue.split(SEPARATOR);
        double[] data = new double[parts.length];
        for (int i = 0; i < parts.length; i++)
            data[i] = Double.parseDouble(parts[i].trim());
        return new DoubleArray(data);
    }
}
