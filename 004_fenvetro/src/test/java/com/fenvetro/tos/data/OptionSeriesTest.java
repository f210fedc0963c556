/*
 * Checks that an OptionSeries of one call and one put still reports 150 as its minimum strike
 * after a serialization round trip through a byte array.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.util.Timing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OptionSeriesTest {
    @Test
    void minimumStrikeIsFoundAfterDeserialization() throws Exception {
        OptionSeries series = new OptionSeries(Arrays.asList(option(101, OptionType.CALL), option(102, OptionType.PUT)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(series);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(150, ((OptionSeries) in.readObject()).getMinStrike());
        }
    }

    /**
     * Builds an IBM option with the given id and type, expiring on a fixed day looked up in
     * Timing.GMT. Every other argument is the same for each call, and 150, the value the test
     * expects as the minimum strike, is among them.
     */
    private static Instrument option(int id, OptionType type) {
        int expiration = Timing.GMT.getByYmd(20240119).day_id;
        return Instrument.buildOption(id, "IBM", 100, 100, 150, type, null, 0, expiration, expiration, null, false,
            false, null).build();
    }
}
