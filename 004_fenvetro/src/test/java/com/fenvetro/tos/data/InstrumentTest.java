/*
 * Checks that a root instrument whose beta is set to NaN still reports NaN after Java
 * serialization writes it to bytes and reads it back.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class InstrumentTest {

    @Test
    void unknownBetaStaysUnknownAfterRoundTrip() throws Exception {
        Instrument source = Instrument.createRootInstrument(InstrumentType.STOCK, 7, "XYZ", "XYZ Corp");
        source.setBeta(Double.NaN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(source);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Double.isNaN is used because under == NaN compares unequal to every value, itself
            // included.
            assertTrue(Double.isNaN(((Instrument) in.readObject()).getBeta()));
        }
    }
}
