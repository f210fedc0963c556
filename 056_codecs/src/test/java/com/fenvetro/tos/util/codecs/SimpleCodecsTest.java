/*
 * Checks that three codecs from SimpleCodecs read back what they write: the double array codec,
 * including NaN and the empty string, a list codec nested in another list codec, and the time
 * codec, which must also give null for text it cannot read.
 */
package com.fenvetro.tos.util.codecs;

import com.fenvetro.tos.data.DoubleArray;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SimpleCodecsTest {

    @Test
    void doubleArrayRoundTrips() {
        String text = SimpleCodecs.DOUBLE_ARRAY_DATA_CODEC.encode(new DoubleArray(new double[]{1.5, -2, Double.NaN}));
        assertArrayEquals(new double[]{1.5, -2, Double.NaN}, SimpleCodecs.DOUBLE_ARRAY_DATA_CODEC.decode(text).getData());
        assertEquals(0, SimpleCodecs.DOUBLE_ARRAY_DATA_CODEC.decode("").getData().length);
    }

    @Test
    void nestedListsKeepTheirElements() {
        Codec<List<List<Integer>>, String> codec = SimpleCodecs.listCodec(SimpleCodecs.listCodec(SimpleCodecs.INTEGER_CODEC));
        List<List<Integer>> value = List.of(List.of(1, 2), List.of(), List.of(3));
        // Each element is wrapped in braces, so the empty inner list shows as {} and inner lists
        // {{1}{2}} keep their own elements apart.
        assertEquals("{{1}{2}}{}{{3}}", codec.encode(value));
        assertEquals(value, codec.decode("{{1}{2}}{}{{3}}"));
    }

    @Test
    void timeCodecReadsWhatItWritesAndGivesNullForBadText() {
        Codec<Long, String> codec = SimpleCodecs.TIME_CODEC;
        long time = 1_700_000_000_000L;
        assertEquals(time, codec.decode(codec.encode(time)));
        assertEquals("0", codec.encode(0L));
        assertNull(codec.decode("not a date"));
    }
}
