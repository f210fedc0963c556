/*
 * Serializes an Instrument as a header of type, fake flag and symbol, followed by a tail chosen by
 * type, with a missing type treated as STOCK when choosing the branch on both sides. Real futures
 * carry contract fields. Options carry underlying, contract and expiry fields, an OPOL string only
 * when not fake, and a trailing European flag, and every other type carries just a description.
 * Options are rebuilt through Instrument.Builder so the European flag can be applied before build.
 * No instrument id is stored, and read passes 0 in its place.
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

public class InstrumentSerializerV2Impl implements VersionedSerializer<Instrument> {
    private static final String SERIAL_NUMBER = "INSTRUMENT_SERIALIZER_V2";

    @Override
    public void write(DataOutput out, Instrument instrument) throws IOException {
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
            VersionedSerializerUtil.writeString(out, instrument.getAdditionalUnderlyings());
            out.writeInt(instrument.getLastTradingDayId());
            out.writeInt(instrument.getRealExpirationDayId());
            VersionedSerializerUtil.writeString(out, instrument.getMMY());
            // The OPOL string is conditional, so the European flag that follows sits at a
            // different offset for fake and real options; read mirrors this with the same fake
            // test.
            if (!instrument.isFake()) {
                VersionedSerializerUtil.writeString(out, instrument.getOPOL());
            }
            // The European flag is written after the optional OPOL string and read last in the
            // option branch, so it must stay the final option field.
            out.writeBoolean(instrument.isEuropeanOption());
        } else {
            VersionedSerializerUtil.writeString(out, instrument.getDescription());
        }
    }

    @Override
    public Instrument read(DataInput in) throws IOException {
        InstrumentType type = VersionedSerializerUtil.readEnumValue(in, InstrumentType.class);
        type = (type == null) ? InstrumentType.STOCK : type;
        boolean isFake = in.readBoolean();
        // The stored symbol is passed through FutureUtil.toTwoDigitNotation before it is handed to
        // any factory or builder.
        String symbol = FutureUtil.toTwoDigitNotation(VersionedSerializerUtil.readString(in));

        if (type == InstrumentType.CASH) {
            return Instrument.createCashInstrument(0, symbol, VersionedSerializerUtil.readString(in));
        } else if (type == InstrumentType.FUTURE) {
            if (isFake) {
                // Write emits the description for fake futures through its fallback branch.
                VersionedSerializerUtil.readString(in);
                return Instrument.createFakeFutureInstrument(0, symbol);
            }
            // Arguments are evaluated left to right, so these reads take the product symbol,
            // description, multiplier, trading schedule id, last trading day, real expiration day,
            // MMY and first notice day in the order write produced them.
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
            String additionalUnderlyings = VersionedSerializerUtil.readString(in);
            int lastTraydingDay = in.readInt();
            int expiration = in.readInt();
            String mmy = VersionedSerializerUtil.readString(in);
            // opol stays null for fake options, and the fake builder below does not take it.
            String opol = null;
            if (!isFake) {
                opol = VersionedSerializerUtil.readString(in);
            }

            // The European flag is read for both fake and real options, since write emits it in
            // the option branch whatever the fake flag.
            boolean isEuropean = in.readBoolean();

            Instrument.Builder builder;
            if (isFake) {
                builder = Instrument.buildFakeOption(0, underlyingSymbol, spc, dv, strike, optionType,
                    additionalUnderlyings, 0, lastTraydingDay, expiration, mmy, null, false);
            }
            else {
                builder = Instrument.buildOption(
                    symbol,
                    0,
                    underlyingSymbol,
                    spc,
                    dv,
                    strike,
                    optionType,
                    additionalUnderlyings,
                    opol,
                    lastTraydingDay,
                    expiration,
                    mmy);
            }
            // Both builder paths meet here, so the European flag is applied once whether or not
            // the option is fake.
            return builder.withEuropean(isEuropean).build();
        } else {
            // Any type other than CASH, FUTURE or OPTION, including a missing type mapped to
            // STOCK, reads one description string.
            return Instrument.createRootInstrument(type, 0, symbol, VersionedSerializerUtil.readString(in));
        }
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
