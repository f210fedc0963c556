/*
 * Checks that reading back a fake future instrument leaves the stream at the next record. A fake
 * future and then a stock are written to one stream, both are read back, and the stock's symbol
 * and description must come out intact.
 */
package com.fenvetro.tos.serialization.instrument;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InstrumentSerializerV4ImplTest {

    @Test
    void instrumentAfterFakeFutureReadsBackIntact() throws IOException {
        InstrumentSerializerV4Impl serializer = new InstrumentSerializerV4Impl();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        serializer.write(out, Instrument.createFakeFutureInstrument(1, "/ESZ24"));
        serializer.write(out, Instrument.createRootInstrument(InstrumentType.STOCK, 2, "ABC", "Abc Corp"));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Reads and discards the fake future. If this read took more or fewer bytes than were
        // written, the stock read next would come out wrong.
        serializer.read(in);
        Instrument stock = serializer.read(in);
        assertEquals("ABC", stock.getSymbol());
        assertEquals("Abc Corp", stock.getDescription());
    }
}
