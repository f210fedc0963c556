/*
 * Checks that a PricesAndGreeks whose beta is set to NaN reads back NaN after it is serialized to
 * a byte array and deserialized.
 */
package com.fenvetro.tos.data.instument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PricesAndGreeksTest {

    @Test
    void unknownBetaStaysUnknownAfterRoundTrip() throws Exception {
        PricesAndGreeks source = new PricesAndGreeks();
        source.setBeta(Double.NaN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(source);
        }
        // The object is read from the written bytes, so the assertion sees only what serialization
        // kept.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertTrue(Double.isNaN(((PricesAndGreeks) in.readObject()).getBeta()));
        }
    }
}
