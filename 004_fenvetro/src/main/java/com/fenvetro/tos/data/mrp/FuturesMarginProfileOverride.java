/*
 * Holds one symbol's futures margin override: a rate, a start and end time, a type, an end of
 * instrument trading time and a TDAML marker. Instances are made through the nested Builder, which
 * can copy, merge, clamp and validate values before build() passes them to the private
 * constructor. For external serialization, writeExternal packs the presence of each non-default
 * field into a bit set and writes only those fields after the base class state. readExternal must
 * read in that same order, and it restores defaults for fields that were not written.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.util.Flag;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.WideDecimal;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

public class FuturesMarginProfileOverride extends AbstractMarginProfileOverride {
    private static final long serialVersionUID = 1646864973588219849L;
    /**
     * Each flag marks whether the matching field was written; a clear flag means the field holds
     * its default (NaN rate, null time, REGULAR type, undefined end of trading time, false TDAML).
     */
    private static final Flag RATE_FLAG;
    private static final Flag START_TIME_FLAG;
    private static final Flag END_TIME_FLAG;
    private static final Flag TYPE_FLAG;
    private static final Flag END_OF_INSTRUMENT_TRADING_TIME_FLAG;
    private static final Flag TDAML_FLAG;

    static {
        // All six flags are made in sequence from one builder, and both writeExternal and
        // readExternal test them against the same int.
        Flag.Builder fb = new Flag.Builder();
        RATE_FLAG = fb.createBooleanFlag();
        START_TIME_FLAG = fb.createBooleanFlag();
        END_TIME_FLAG = fb.createBooleanFlag();
        TYPE_FLAG = fb.createBooleanFlag();
        END_OF_INSTRUMENT_TRADING_TIME_FLAG = fb.createBooleanFlag();
        TDAML_FLAG = fb.createBooleanFlag();
    }

    /**
     * NaN means no rate, and it is the value that leaves RATE_FLAG clear.
     */
    private double rate = Double.NaN;
    private Date startTime;
    private Date endTime;
    private FutureMargingProfOverType type = FutureMargingProfOverType.REGULAR;
    private boolean tdaml;

    /**
     * -1 is the default when no end of instrument trading time is given, and readExternal restores
     * it when the flag is clear.
     */
    private long endOfInstrumentTradingTime = -1L;
    // for serialization
    public FuturesMarginProfileOverride() {}

    /**
     * Takes every value from the builder as it is, including Date references shared with the
     * builder; no validation happens here.
     */
    private FuturesMarginProfileOverride(Builder builder) {
        super(builder.symbol);
        this.rate = builder.rate;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.type = builder.type;
        this.endOfInstrumentTradingTime = builder.endOfInstrumentTradingTime;
        this.tdaml = builder.tdaml;
    }

    public double getRate() {
        return rate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public FutureMargingProfOverType getType() {
        return type;
    }

    public long getEndOfInstrumentTradingTime() {
        return endOfInstrumentTradingTime;
    }

    public boolean isTdaml() {
        return tdaml;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // For example, an override with only a rate and an end time sets RATE_FLAG and
        // END_TIME_FLAG, so just two compact longs follow the flags int.
        int serializationFlags = 0;
        serializationFlags = RATE_FLAG.setValue(serializationFlags, !Double.isNaN(rate));
        serializationFlags = START_TIME_FLAG.setValue(serializationFlags, startTime != null);
        serializationFlags = END_TIME_FLAG.setValue(serializationFlags, endTime != null);
        serializationFlags = TYPE_FLAG.setValue(serializationFlags, type != FutureMargingProfOverType.REGULAR);
        boolean isEndOfTradingTimeDefined = !FuturesMarginHelper.isUndefinedTime(endOfInstrumentTradingTime);
        serializationFlags = END_OF_INSTRUMENT_TRADING_TIME_FLAG.setValue(serializationFlags, isEndOfTradingTimeDefined);
        serializationFlags = TDAML_FLAG.setValue(serializationFlags, tdaml);
        // The base class state comes first, then the flags int, then the optional fields in flag
        // order; readExternal relies on this exact sequence.
        super.writeExternal(out);
        IOUtil.writeCompactInt(out, serializationFlags);

        if (RATE_FLAG.getBooleanValue(serializationFlags)) {
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(rate));
        }

        if (START_TIME_FLAG.getBooleanValue(serializationFlags)) {
            IOUtil.writeCompactLong(out, startTime.getTime());
        }
        if (END_TIME_FLAG.getBooleanValue(serializationFlags)) {
            IOUtil.writeCompactLong(out, endTime.getTime());
        }
        if (TYPE_FLAG.getBooleanValue(serializationFlags)) {
            // Only a non-REGULAR type is written, as its id string, and readOverrideType parses it
            // back.
            IOUtil.writeUTFString(out, type.getId());
        }
        if (END_OF_INSTRUMENT_TRADING_TIME_FLAG.getBooleanValue(serializationFlags)) {
            IOUtil.writeCompactLong(out, endOfInstrumentTradingTime);       
        }
        // tdaml is written only when true, so the flag already carries the value; the boolean
        // still follows because readExternal reads one whenever the flag is set.
        if (TDAML_FLAG.getBooleanValue(serializationFlags)) {
            out.writeBoolean(tdaml);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields must be read in the order writeExternal wrote them; each clear flag yields the
        // field's default instead of consuming input.
        super.readExternal(in);
        int serializationFlags = IOUtil.readCompactInt(in);

        rate = RATE_FLAG.getBooleanValue(serializationFlags) ? WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        startTime = START_TIME_FLAG.getBooleanValue(serializationFlags) ? new Date(IOUtil.readCompactLong(in)) : null;
        endTime = END_TIME_FLAG.getBooleanValue(serializationFlags) ? new Date(IOUtil.readCompactLong(in)) : null;
        type = TYPE_FLAG.getBooleanValue(serializationFlags) ? readOverrideType(in) : FutureMargingProfOverType.REGULAR;
        endOfInstrumentTradingTime = END_OF_INSTRUMENT_TRADING_TIME_FLAG.getBooleanValue(serializationFlags) 
            ? IOUtil.readCompactLong(in) : -1L;
        tdaml = TDAML_FLAG.getBooleanValue(serializationFlags) ? in.readBoolean() : false;
    }

    private static FutureMargingProfOverType readOverrideType(ObjectInput in) throws IOException {
        return FutureMargingProfOverType.parseType(IOUtil.readUTFString(in));
    }

    /**
     * Builder for {@code FuturesMarginProfileOverride}
     */
    public static class Builder {
        /**
         * Builder fields mirror the override's fields, and the no-argument constructor gives them
         * the same defaults the override uses, with an empty symbol.
         */
        private String symbol;
        private double rate;
        private Date startTime;
        private Date endTime;
        private FutureMargingProfOverType type;
        private long endOfInstrumentTradingTime;
        private boolean tdaml;

        public Builder() {
            this.symbol = "";
            this.rate = Double.NaN;
            this.startTime = null;
            this.endTime = null;
            this.type = FutureMargingProfOverType.REGULAR;
            this.endOfInstrumentTradingTime = -1L;
            this.tdaml = false;
        }

        /**
         * Copies all fields, including symbol; Date objects are shared with the source builder,
         * not cloned.
         */
        public Builder(Builder override) {
            this.symbol = override.symbol;
            this.rate = override.rate;
            this.startTime = override.startTime;
            this.endTime = override.endTime;
            this.type = override.type;
            this.endOfInstrumentTradingTime = override.endOfInstrumentTradingTime;
            this.tdaml = override.tdaml;
        }

        /**
         * Turns a built override back into a builder with identical values, so it can be changed
         * and rebuilt.
         */
        public Builder(FuturesMarginProfileOverride override) {
            this.symbol = override.symbol;
            this.rate = override.rate;
            this.startTime = override.startTime;
            this.endTime = override.endTime;
            this.type = override.type;
            this.endOfInstrumentTradingTime = override.endOfInstrumentTradingTime;
            this.tdaml = override.tdaml;
        }

        public String getSymbol() {
            return symbol;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        /**
         * Returns the double boxed as a Double, so an unset rate comes back as NaN, not null.
         */
        public Double getRate() {
            return rate;
        }

        public Builder setRate(double rate) {
            this.rate = rate;
            return this;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Builder setStartTime(Date startTime) {
            this.startTime = startTime;
            return this;
        }

        public Date getEndTime() {
            return endTime;
        }

        public Builder setEndTime(Date endTime) {
            this.endTime = endTime;
            return this;
        }

        public FutureMargingProfOverType getType() {
            return type;
        }

        public Builder setType(FutureMargingProfOverType type) {
            this.type = type;
            return this;
        }

        public long getEndOfInstrumentTradingTime() {
            return endOfInstrumentTradingTime;
        }

        public Builder setEndOfInstrumentTradingTime(long endOfInstrumentTradingTime) {
            this.endOfInstrumentTradingTime = endOfInstrumentTradingTime;
            return this;
        }

        /**
         * Method limits the end of instrument trading time and the end time of this override
         * by the given end of trading time.
         * @param endOfTradingTime updated end of trading time;
         */
        public Builder correctOverrideTimes(long endOfTradingTime) {
            // Zero is refused outright, and any other value clamps both times. Example: with
            // endOfTradingTime 1000, an instrument time of 1500 or an undefined one becomes 1000,
            // a null endTime becomes Date(1000), and an endTime of 800 stays.
            if (endOfTradingTime == 0L) {
                throw new InvalidUsageException("End of TradingTime cannot be zero for futures symbol  " + symbol);
            }
            if (FuturesMarginHelper.isUndefinedTime(endOfInstrumentTradingTime) 
                    || endOfInstrumentTradingTime > endOfTradingTime) 
            {
                endOfInstrumentTradingTime = endOfTradingTime;
            }
            if (endTime == null || endTime.getTime() > endOfTradingTime) {
                endTime = new Date(endOfTradingTime);
            }
            return this;
        }

        public boolean isTdaml() {
            return tdaml;
        }

        public Builder setTdaml(boolean tdaml) {
            this.tdaml = tdaml;
            return this;
        }

        public Builder copyValuesFrom(FuturesMarginProfileOverride override) {
            // A null source leaves the builder unchanged.
            if (override == null) {
                return this;
            }
            // Rate, start, end and instrument end times are merged only when the source defines
            // them; type and tdaml are always taken, and symbol is never copied.
            if (!Double.isNaN(override.rate)) {
                rate = override.rate;
            }
            if (override.startTime != null) {
                startTime = override.startTime;
            }
            if (override.endTime != null) {
                endTime = override.endTime;
            }

            type = override.type;

            if (!FuturesMarginHelper.isUndefinedTime(override.endOfInstrumentTradingTime)) {
                endOfInstrumentTradingTime = override.endOfInstrumentTradingTime;
            }
            tdaml = override.tdaml;
            return this;
        }

        public String validateEntity() {
            // Returns an empty string when the values pass, and also for any inactive type, which
            // skips every check; otherwise the message of the first failing check is returned.
            if (!type.isActive()) {
                return "";
            } else if (symbol == null || symbol.isEmpty()) {
                return "Symbol is empty";
            } else if (!SymbolUtil.isFuturesSymbol(symbol)) {
                return "Symbol must denote either futures or product instrument";
            } else if (symbol.length() > 30) {
                return "Symbol is too long: " + symbol;
            } else if (startTime != null && startTime.getTime() <= 0) {
                return "Start Time is invalid for symbol " + SymbolUtil.dropDefaultNamespace(symbol) 
                    + ", start time " + startTime;
            } else if (endTime == null || isInvalidEndTime()) {
                return "End Time is empty for symbol " + SymbolUtil.dropDefaultNamespace(symbol);
            } else if (endTime.getTime() <= 0) {
                return "End Time is invalid for symbol " + SymbolUtil.dropDefaultNamespace(symbol) + ", end time " 
                    + endTime;
            } else if (FuturesMarginProfile.overriddenTimeEquals(startTime, endTime)) {
                return "Override for symbol '" + SymbolUtil.dropDefaultNamespace(symbol) 
                    + "' has equal start and end time";
            }
            return "";
        }

        /**
         * Called only after endTime is known to be non-null; here, only -1 counts as no end of
         * instrument trading time.
         */
        private boolean isInvalidEndTime() {
            return endOfInstrumentTradingTime != -1L && 
                endOfInstrumentTradingTime < endTime.getTime();
        }

        /**
         * Method builds immutable override instance
         * @return override instance
         */
        public FuturesMarginProfileOverride build() {
            // Builds without calling validateEntity, so callers must validate first if they need
            // it.
            return new FuturesMarginProfileOverride(this);
        }
    }
}
