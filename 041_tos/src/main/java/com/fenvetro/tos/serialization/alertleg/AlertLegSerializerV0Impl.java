/*
 * Converts an AlertLeg to and from a binary stream as three fields in a fixed order: the
 * instrument, written through the shared INSTRUMENT serializer, then the quantity as a double and
 * the index as an int. read consumes them in the same order, so the two methods must change
 * together.
 */
package com.fenvetro.tos.serialization.alertleg;

import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Provides serialization and deserialization of {@code AlertLeg}.
 *
 */
public class AlertLegSerializerV0Impl implements VersionedSerializer<AlertLeg> {

    private static final String SERIAL_NUMBER = "ALERT_LEG_SERIALIZATION_V0";

    @Override
    public void write(DataOutput out, AlertLeg alertLeg) throws IOException {
        VersionedSerializerUtil.writeSerializable(out, alertLeg.getInstrument(),
            VersionedSerializerFactory.INSTRUMENT);
        out.writeDouble(alertLeg.getQuantity());
        out.writeInt(alertLeg.getIndex());
    }

    @Override
    public AlertLeg read(DataInput in) throws IOException {
        Instrument instrument =
            VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.INSTRUMENT);
        double quantity = in.readDouble();
        int index = in.readInt();
        // The constructor takes only instrument and quantity, so the index read above is applied
        // separately afterwards.
        AlertLeg alertLeg = new AlertLeg(instrument, quantity);
        alertLeg.setIndex(index);
        return alertLeg;
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
