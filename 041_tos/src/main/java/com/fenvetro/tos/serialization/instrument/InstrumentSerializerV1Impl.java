/*
 * Serializes an Instrument as a common header of type, fake flag and symbol, followed by a tail
 * that depends on the type. write and read branch on the same type, and both treat a missing type
 * as STOCK, so the tail layouts match. CASH and the other types that are neither futures nor
 * options carry only a description, real futures carry contract fields, and options carry
 * underlying and contract details plus an OPOL string when not fake. No instrument id is stored,
 * and read passes a literal 0 where each factory takes one.
 */
package com.fenvetro.tos.serialization.instrument;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;
import com.fenvetro.tos.util.FutureUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class InstrumentSerializerV1Impl implements VersionedSerializer<Instrument> {
    private static final String SERIAL_NUMBER = "INSTRUMENT_SERIALIZER_V1";

    @Override
    public void write(DataOutput out, Instrument instrument) throws IOException {
        // The raw type is written, possibly null; the null-to-STOCK fallback below only selects
        // the branch and is not what gets stored.
        VersionedSerializerUtil.writeEnumValue(out, instrument.getType());
        out.writeBoolean(instrument.isFake());
        VersionedSerializerUtil.writeString(out, instrument.getSymbol());

        InstrumentType type = instrument.getType();
        type = (type == null) ? InstrumentType.STOCK : type;
        if (type == InstrumentType.CASH) {
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
        } else if (type == InstrumentType.FUTURE && !instrument.isFake()) {
            VersionedSerializerUtil.writeString(out, instrument.getProductSymbol());
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
            out.writeDouble(instrument.getMultiplier());
            out.writeInt(instrument.getTradingScheduleId());
            out.writeInt(instrument.getLastTradingDayId());
            out.writeInt(instrument.getRealExpirationDayId());
            VersionedSerializerUtil.writeString(out, instrument.getMMY());
            out.writeInt(instrument.getFirstNoticeDayId());
        } else if (type == InstrumentType.OPTION) {
            VersionedSerializerUtil.writeString(out, instrument.getUnderlyingSymbol());
            out.writeDouble(instrument.getSPC());
            out.writeDouble(instrument.getDV());
            out.writeDouble(instrument.getStrike());
            VersionedSerializerUtil.writeEnumValue(out, instrument.getOptionType());
            VersionedSerializerUtil.writeString(out, null); // unused field, always written as null
            VersionedSerializerUtil.writeString(out, instrument.getAdditionalUnderlyings());
            out.writeInt(instrument.getLastTradingDayId());
            out.writeInt(instrument.getRealExpirationDayId());
            VersionedSerializerUtil.writeString(out, instrument.getMMY());
            // OPOL is written only for non-fake options, so read must check the fake flag before
            // deciding whether another string follows.
            if (!instrument.isFake()) {
                VersionedSerializerUtil.writeString(out, instrument.getOPOL());
            }
        } else {
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
        }
    }

    @Override
    public Instrument read(DataInput in) throws IOException {
        InstrumentType type = VersionedSerializerUtil.readEnumValue(in, InstrumentType.class);
        type = (type == null) ? InstrumentType.STOCK : type;
        boolean isFake = in.readBoolean();
        // Every symbol passes through FutureUtil.toTwoDigitNotation as it is read, before any
        // factory sees it, whatever the type.
        String symbol = FutureUtil.toTwoDigitNotation(VersionedSerializerUtil.readString(in));

        if (type == InstrumentType.CASH) {
            return Instrument.createCashInstrument(0, symbol, VersionedSerializerUtil.readString(in));
        } else if (type == InstrumentType.FUTURE) {
            if (isFake) {
                VersionedSerializerUtil.readString(in); // description written by the default write branch
                return Instrument.createFakeFutureInstrument(0, symbol);
            }
            // Java evaluates arguments left to right, so these inline reads take the product
            // symbol, description, multiplier, trading schedule id, last trading day, real
            // expiration day, MMY and first notice day in exactly the order write emitted them;
            // reordering the arguments would misalign the stream.
            return Instrument.createFutureInstrument(0,
                symbol,
                VersionedSerializerUtil.readString(in),
                VersionedSerializerUtil.readString(in),
                in.readDouble(),
                in.readInt(),
                in.readInt(),
                in.readInt(),
                VersionedSerializerUtil.readString(in),
                in.readInt(), 0);
        } else if (type == InstrumentType.OPTION) {
            String underlyingSymbol = VersionedSerializerUtil.readString(in);
            double spc = in.readDouble();
            double dv = in.readDouble();
            double strike = in.readDouble();
            OptionType optionType = VersionedSerializerUtil.readEnumValue(in, OptionType.class);
            VersionedSerializerUtil.readString(in); // skip unused field
            String additionalUnderlyings = VersionedSerializerUtil.readString(in);
            int lastTraydingDay = in.readInt();
            int expiration = in.readInt();
            String mmy = VersionedSerializerUtil.readString(in);

            // No OPOL string was written for fake options, so this path returns without reading
            // further and does not pass on the symbol read from the header.
            if (isFake) {
                return Instrument.createFakeOptionInstrument(0, underlyingSymbol, spc, dv, strike, optionType,
                    additionalUnderlyings, 0, lastTraydingDay, expiration, mmy, null, false);
            }
            // Only the OPOL string is read inline here, and every other field is already in a
            // local, so it is consumed after mmy to match write, even though it sits before
            // lastTraydingDay in the argument list.
            return Instrument.createOptionInstrument(
                    symbol,
                    0,
                    underlyingSymbol,
                    spc,
                    dv,
                    strike,
                    optionType,
                    additionalUnderlyings,
                    VersionedSerializerUtil.readString(in),
                    lastTraydingDay,
                    expiration,
                    mmy);
        } else {
            // Covers STOCK, a missing type and every other type not matched above, each reading
            // the single description string.
            return Instrument.createRootInstrument(type, 0, symbol, VersionedSerializerUtil.readString(in));
        }
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
