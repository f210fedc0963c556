/*
 * Writes and reads an Instrument as its enum type, its symbol, then a tail chosen by type. Cash
 * and every type other than future or option carry only a description, futures carry a fixed run
 * of fields, and options a longer one. The stream has no field names, so write and read must
 * branch the same way and take each tail field in the same order. Both sides treat a null type as
 * STOCK. read rebuilds each instrument through Instrument's factory methods and normalizes the
 * symbol with FutureUtil.toTwoDigitNotation.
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

/**
 * First layout: type and symbol, then a tail that depends on the type. It has no fake flag, so
 * every instrument is a real one, and the option tail still carries the string that V1 writes as
 * null. No instrument id is stored, so read passes 0.
 */
public class InstrumentSerializerV0Impl implements VersionedSerializer<Instrument> {
    /**
     * The header naming this layout, returned by getSerializationHeader.
     */
    private static final String SERIAL_NUMBER = "INSTRUMENT_SERIALIZER_V0";

    @Override
    public void write(DataOutput out, Instrument instrument) throws IOException {
        // The type is written before the null check, so a null type goes out as null and read maps
        // it back to STOCK.
        VersionedSerializerUtil.writeEnumValue(out, instrument.getType());
        VersionedSerializerUtil.writeString(out, instrument.getSymbol());

        InstrumentType type = instrument.getType();
        // A null type is branched on as STOCK, matching read, so it takes the description tail.
        type = (type == null) ? InstrumentType.STOCK : type;
        if (type == InstrumentType.CASH) {
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
        } else if (type == InstrumentType.FUTURE) {
            // Future tail order: product symbol, description, multiplier, trading schedule id,
            // last trading day, real expiration day, MMY, first notice day.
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
            VersionedSerializerUtil.writeString(out, null); // field no longer kept, written as null
            VersionedSerializerUtil.writeString(out, instrument.getAdditionalUnderlyings());
            out.writeInt(instrument.getLastTradingDayId());
            out.writeInt(instrument.getRealExpirationDayId());
            VersionedSerializerUtil.writeString(out, instrument.getMMY());
            VersionedSerializerUtil.writeString(out, instrument.getOPOL());
        } else {
            // STOCK, a null type and every other unmatched type write only the description.
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
        }
    }

    @Override
    public Instrument read(DataInput in) throws IOException {
        // A null read here becomes STOCK, mirroring write's branch.
        InstrumentType type = VersionedSerializerUtil.readEnumValue(in, InstrumentType.class);
        type = (type == null) ? InstrumentType.STOCK : type;
        // Only the read side normalizes the symbol to two-digit notation; write stores it as the
        // instrument has it.
        String symbol = FutureUtil.toTwoDigitNotation(VersionedSerializerUtil.readString(in));

        if (type == InstrumentType.CASH) {
            // Cash gets only the description that follows the symbol.
            return Instrument.createCashInstrument(0, symbol, VersionedSerializerUtil.readString(in));
        } else if (type == InstrumentType.FUTURE) {
            // Arguments are evaluated left to right, in the write order of the future tail.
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
            // The option tail is read into locals in stream order because the factory takes the
            // values in a different order.
            String underlyingSymbol = VersionedSerializerUtil.readString(in);
            double spc = in.readDouble();
            double dv = in.readDouble();
            double strike = in.readDouble();
            OptionType optionType = VersionedSerializerUtil.readEnumValue(in, OptionType.class);
            VersionedSerializerUtil.readString(in); // skip field no longer kept
            String additionalUnderlyings = VersionedSerializerUtil.readString(in);
            int lastTradingDay = in.readInt();
            int expiration = in.readInt();
            String mmy = VersionedSerializerUtil.readString(in);
            String opol = VersionedSerializerUtil.readString(in);
            // The factory takes the symbol first and OPOL ahead of the day ids, with MMY last; the
            // skipped string is not passed on.
            return Instrument.createOptionInstrument(symbol, 0, underlyingSymbol, spc, dv, strike, optionType,
                additionalUnderlyings, opol, lastTradingDay, expiration, mmy);
        } else {
            // Any other type, STOCK included, becomes a root instrument with the description read
            // next.
            return Instrument.createRootInstrument(type, 0, symbol, VersionedSerializerUtil.readString(in));
        }
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
