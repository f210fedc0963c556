/*
 * Serializes an Instrument as a header of type, fake flag, symbol and instrument id, followed by a
 * tail chosen by type, with a missing type treated as STOCK when branching on both sides. Real
 * futures carry contract fields. Options carry underlying and contract details, a mini flag, an
 * expiration style code, expiry fields, an OPOL string only when not fake, and a European flag,
 * and other types carry a description. read consumes the fields in exactly write's order and
 * passes the stored id to every factory and builder, and options go through Instrument.Builder so
 * the European flag is applied before build.
 */
package com.fenvetro.tos.serialization.instrument;

import com.fenvetro.tos.data.ExpirationStyle;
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
 * Serializer that supports fake options and futures.
 *
 */
public class InstrumentSerializerV4Impl implements VersionedSerializer<Instrument> {
    private static final String SERIAL_NUMBER = "INSTRUMENT_SERIALIZER_V4";

    @Override
    public void write(DataOutput out, Instrument instrument) throws IOException {
        VersionedSerializerUtil.writeEnumValue(out, instrument.getType());
        out.writeBoolean(instrument.isFake());

        VersionedSerializerUtil.writeString(out, instrument.getSymbol());
        // The id follows the symbol and comes before every type-specific field, so read must take
        // it before branching.
        out.writeInt(instrument.getInstrumentId());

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
            out.writeBoolean(instrument.isMini());
            // A missing expiration style is stored as a null string and any other style as its
            // code; read turns the string back into a style with ExpirationStyle.decodeFromString.
            VersionedSerializerUtil.writeString(out, instrument.getExpirationStyle() == null ? null : instrument.getExpirationStyle().getCode());
            out.writeInt(instrument.getLastTradingDayId());
            out.writeInt(instrument.getRealExpirationDayId());
            VersionedSerializerUtil.writeString(out, instrument.getMMY());
            // Only real options carry OPOL, so the offset of the European flag depends on the fake
            // flag, which read checks in the same way.
            if (!instrument.isFake()) {
                VersionedSerializerUtil.writeString(out, instrument.getOPOL());
            }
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
        // The symbol is normalized with FutureUtil.toTwoDigitNotation as it is read, and the id is
        // taken right after it, matching write.
        String symbol = FutureUtil.toTwoDigitNotation(VersionedSerializerUtil.readString(in));
        int instrumentId = in.readInt();

        if (type == InstrumentType.CASH) {
            return Instrument.createCashInstrument(instrumentId, symbol, VersionedSerializerUtil.readString(in));
        } else if (type == InstrumentType.FUTURE) {
            if (isFake) {
                // Fake futures are written through the description branch, so that string is skipped.
                VersionedSerializerUtil.readString(in);
                return Instrument.createFakeFutureInstrument(instrumentId, symbol);
            }
            // Left-to-right argument evaluation makes these inline reads take the product symbol,
            // description, multiplier, trading schedule id, last trading day, real expiration day,
            // MMY and first notice day in write's order.
            return Instrument.createFutureInstrument(instrumentId,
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
            // The mini flag and expiration style sit between the additional underlyings and the
            // last trading day, so moving either read would shift every later option field.
            boolean mini = in.readBoolean();
            ExpirationStyle expirationStyle = ExpirationStyle.decodeFromString(VersionedSerializerUtil.readString(in));
            int lastTraydingDay = in.readInt();
            int expiration = in.readInt();
            String mmy = VersionedSerializerUtil.readString(in);
            String opol = null;
            if (!isFake) {
                opol = VersionedSerializerUtil.readString(in);
            }

            // The European flag is the last option field, and it is read whether or not the option
            // is fake.
            boolean isEuropean = in.readBoolean();

            Instrument.Builder builder;
            if (isFake) {
                // The fake builder takes the id, the mini flag and the expiration style, but not
                // the header symbol or an OPOL string.
                builder = Instrument.buildFakeOption(instrumentId, underlyingSymbol, spc, dv, strike, optionType,
                    additionalUnderlyings, 0, lastTraydingDay, expiration, mmy, expirationStyle, mini);
            }
            else {
                // The real builder takes the header symbol, the id and the OPOL string; its null
                // argument has no field behind it in the stream.
                builder = Instrument.buildOption(
                    symbol,
                    instrumentId,
                    underlyingSymbol,
                    spc,
                    dv,
                    strike,
                    optionType,
                    additionalUnderlyings,
                    opol,
                    lastTraydingDay,
                    expiration,
                    mmy,
                    expirationStyle,
                    null,
                    mini);
            }
            return builder.withEuropean(isEuropean).build();
        } else {
            // Every remaining type, including a missing type mapped to STOCK, reads one
            // description string and keeps the stored id.
            return Instrument.createRootInstrument(type, instrumentId, symbol, VersionedSerializerUtil.readString(in));
        }
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }

}
