/*
 * Holds one expiration of options on a single underlying: contract parameters (spc, dv,
 * underlyingDv), expiration day ids, style flags, and a list of option pairs that the constructor
 * sorts by strike. Every constructor leads into the twelve-argument one and fills absent values
 * with defaults: realExpirationDayId = expirationDayId - 1, underlyingDv = 1 and settlement AM.
 * write() and read() encode the series as compact ints and char arrays in a fixed field order, and
 * the series version decides which fields exist and which option pair format is used. Older
 * formats are upgraded while reading: a style stored in additionalUnderlyings is moved out, and
 * the underlying symbol is rewritten to two-digit notation.
 */
package com.fenvetro.tos.snapshot;

import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.util.Decimal;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.InstrumentUtil;
import com.fenvetro.tos.util.OptionSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Represents a bunch of options on one underlying with the same expiration (roughly called month).
 * Option pairs are kept sorted by strike.
 */
public class OptionSeriesMonthData implements Serializable {
    private static final long serialVersionUID = -17042562401001732L;

    /**
     * Changed after construction only through updateUnderlyingSymbol.
     */
    private String underlyingSymbol;
    private String additionalUnderlyings;

    /**
     * Together with spc and underlyingDv, this feeds getUnderlyingFactor and is passed to
     * OptionPairData.read when pairs are decoded.
     */
    private double dv;
    private double underlyingDv;
    private double spc;

    /**
     * Treated as an epoch day, meaning days since 1970-01-01, when read() converts it with
     * LocalDate.ofEpochDay.
     */
    private int expirationDayId;
    /**
     * Set to expirationDayId - 1 by the constructors and stream formats that do not supply it.
     */
    private int realExpirationDayId;
    private List<OptionPairData> optionPairDatas;
    private boolean isEuropean;
    private ExpirationStyle expirationStyle;
    private SettlementType settlementType;
    private boolean isMini;

    /**
     * @deprecated Use {@link #OptionSeriesMonthData(String, String, double, double, int, int, List, boolean, ExpirationStyle, boolean, SettlementType)}
     */
    @Deprecated
    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 int expirationDayId, List<OptionPairData> optionPairDatas, boolean isEuropean,
                                 ExpirationStyle expirationStyle, boolean isMini) {
        // Delegates to the deprecated ten-argument form with realExpirationDayId = expirationDayId
        // - 1. That form in turn sets underlyingDv to 1 and settlement to AM.
        this(underlyingSymbol, additionalUnderlyings, spc, dv, expirationDayId, expirationDayId - 1,
            optionPairDatas, isEuropean, expirationStyle, isMini);
    }

    /**
     * @deprecated Use {@link #OptionSeriesMonthData(String, String, double, double, double, int, int, List, boolean, ExpirationStyle, boolean, SettlementType)}
     */
    @Deprecated
    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 double underlyingDv, int expirationDayId, List<OptionPairData> optionPairDatas,
                                 boolean isEuropean, ExpirationStyle expirationStyle, boolean isMini) {
        this(underlyingSymbol, additionalUnderlyings, spc, dv, underlyingDv, expirationDayId, expirationDayId - 1,
            optionPairDatas, isEuropean, expirationStyle, isMini, SettlementType.AM);
    }

    /**
     * @deprecated Use {@link #OptionSeriesMonthData(String, String, double, double, double, int, int, List, boolean, ExpirationStyle, boolean, SettlementType)}
     */
    @Deprecated
    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 int expirationDayId, int realExpirationDayId, List<OptionPairData> optionPairDatas,
                                 boolean isEuropean, ExpirationStyle expirationStyle, boolean isMini) {
        // Fills underlyingDv with 1 and settlement with AM.
        this(underlyingSymbol, additionalUnderlyings, spc, dv, 1, expirationDayId, realExpirationDayId, optionPairDatas,
            isEuropean, expirationStyle, isMini, SettlementType.AM);
    }

    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 int expirationDayId, int realExpirationDayId, List<OptionPairData> optionPairDatas,
                                 boolean isEuropean,
                                 ExpirationStyle expirationStyle, boolean isMini, SettlementType settlementType) {
        this(underlyingSymbol, additionalUnderlyings, spc, dv, 1, expirationDayId, realExpirationDayId, optionPairDatas,
            isEuropean, expirationStyle, isMini, settlementType);
    }

    /**
     * @deprecated Use {@link #OptionSeriesMonthData(String, String, double, double, double, int, int, List, boolean, ExpirationStyle, boolean, SettlementType)}
     */
    @Deprecated
    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 double underlyingDv, int expirationDayId, int realExpirationDayId,
                                 List<OptionPairData> optionPairDatas,
                                 boolean isEuropean, ExpirationStyle expirationStyle, boolean isMini) {
        this(underlyingSymbol, additionalUnderlyings, spc, dv, underlyingDv, expirationDayId, realExpirationDayId,
            optionPairDatas, isEuropean, expirationStyle, isMini, SettlementType.AM);
    }

    public OptionSeriesMonthData(String underlyingSymbol, String additionalUnderlyings, double spc, double dv,
                                 double underlyingDv, int expirationDayId, int realExpirationDayId,
                                 List<OptionPairData> optionPairDatas, boolean isEuropean, ExpirationStyle expirationStyle,
                                 boolean isMini, SettlementType settlementType) {
        this.underlyingSymbol = underlyingSymbol;
        this.additionalUnderlyings = additionalUnderlyings;

        this.dv = dv;
        this.underlyingDv = underlyingDv;
        this.spc = spc;

        this.expirationDayId = expirationDayId;
        this.realExpirationDayId = realExpirationDayId;
        this.optionPairDatas = optionPairDatas;
        this.isEuropean = isEuropean;
        this.expirationStyle = expirationStyle;
        this.settlementType = settlementType;
        this.isMini = isMini;
        // Sorts the caller's list in place, so the list must be modifiable and the caller sees the
        // new strike order. Collections.sort is stable, so pairs with equal strikes keep their
        // relative order.
        Collections.sort(optionPairDatas, (o1, o2) -> TosMath.compare(o1.getStrike(), o2.getStrike()));
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    /**
     * @return the underlying_factor as {@code SPS / DV * UDV}.
     */
    public double getUnderlyingFactor() {
        // Example: spc 100, dv 50 and underlyingDv 1 give 100 / 50 * 1 = 2.0. Because this is
        // double arithmetic, a dv of 0 gives Infinity or NaN rather than an exception.
        return spc / dv * underlyingDv;
    }

    public String getAdditionalUnderlyings() {
        return additionalUnderlyings;
    }

    public String getAdditionalInfo() {
        // Passes expirationDayId - 1 as the last trading day.
        return getAdditionalInfo(expirationStyle, isMini, additionalUnderlyings, underlyingSymbol, expirationDayId - 1);
    }

    /**
     * Builds space-separated tokens in a fixed order: a style or weekly marker, then "Mini", then
     * additionalUnderlyings. It trims the result and returns null instead of an empty string.
     * Example: style null, isMini true and additionalUnderlyings null give "Mini ", which is
     * trimmed to "Mini".
     */
    public static String getAdditionalInfo(ExpirationStyle expirationStyle, boolean isMini, String additionalUnderlyings, String underlyingSymbol, int lastTradingDayId) {
        String additionalInfo = "";
        if (expirationStyle != null) {
            if (SymbolUtil.isFuturesSymbol(underlyingSymbol) && expirationStyle == ExpirationStyle.WEEKLYS) {
                // Futures weeklys show "Wk" plus the Friday number of the last trading day. The
                // day id becomes epoch milliseconds at 86400000 per day, plus 43200000, which is
                // noon of that day.
                additionalInfo += "Wk" + OptionSymbolUtil.getExpirationFridayNumber((86400000L * lastTradingDayId) + 43200000L) + " ";
            } else {
                additionalInfo += expirationStyle.getCode() + " ";
            }
        }
        if (isMini)
            additionalInfo += "Mini ";
        if (additionalUnderlyings != null) {
            additionalInfo += additionalUnderlyings;
        }
        // Removes the trailing space left by the last token.
        additionalInfo = additionalInfo.trim();
        return additionalInfo.isEmpty() ? null : additionalInfo;
    }

    public double getDV() {
        return dv;
    }

    public double getUnderlyingDV() {
        return underlyingDv;
    }

    public double getSPC() {
        return spc;
    }

    public int getExpirationDayId() {
        return expirationDayId;
    }

    public int getRealExpirationDayId() {
        return realExpirationDayId;
    }

    public List<OptionPairData> getOptionPairDatas() {
        return optionPairDatas;
    }

    public boolean isMini() {
        return isMini;
    }

    public ExpirationStyle getExpirationStyle() {
        return expirationStyle;
    }

    public SettlementType getSettlementType() {
        return settlementType;
    }

    public boolean isEuropean() {
        return isEuropean;
    }

    /**
     * Called by UnderlyingSnapshot when it renames a futures underlying after decoding.
     */
    void updateUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    // ========== Serialization / Deserialization ==========

    public static final int VERSION0 = 0;
    public static final int VERSION1 = 1; // VERSION0 + optionPairs v1
    public static final int VERSION2 = 2; // VERSION1 + optionPairs v2
    public static final int VERSION3 = 3; // VERSION1 + optionPairs v3
    public static final int VERSION4 = 4; // VERSION1 + ExpirationStyle instead of AdditionalUnderlying
    public static final int VERSION5 = 5; // VERSION1 + realExpirationDayId
    public static final int VERSION6 = 6; // VERSION5 + optionPairs v4
    public static final int VERSION7 = 7; // VERSION6 + Settlement Type


    /**
     * The field order here is mirrored by read(). The version chooses which fields are written
     * and the option pair format, and must pass checkVersion.
     */
    public void write(DataOutput out, int version) throws IOException {
        // Rejects any version outside VERSION0..VERSION7 before a byte is written, so a bad
        // version leaves the output untouched.
        checkVersion(version);
        writeDouble(out, dv);
        writeDouble(out, underlyingDv);
        writeDouble(out, spc);
        writeInt(out, expirationDayId);
        // Formats before VERSION5 leave this out. read() then rebuilds it as expirationDayId - 1,
        // so any other value does not survive the round trip.
        if (version >= VERSION5)
            writeInt(out, realExpirationDayId);

        writeString(out, additionalUnderlyings);
        writeInt(out, isEuropean ? 1 : 0);
        // Before VERSION4, neither the style nor isMini is written. For those versions, read()
        // tries to recover a style from additionalUnderlyings instead.
        if (version >= VERSION4) {
            writeString(out, expirationStyle == null ? null : expirationStyle.getCode());
            writeInt(out, isMini ? 1 : 0);
        }

        // The count comes before the pairs so that read() knows how many to decode.
        writeInt(out, optionPairDatas.size());
        int optVer = getOptionPairVersion(version);
        // One fresh compression state is passed to every pair of this series in list order. read()
        // creates one the same way for each series, so pairs must be decoded in the order they
        // were written.
        DeltaCompressionState dc = new DeltaCompressionState(null, out);
        for (OptionPairData op : optionPairDatas) {
            op.write(out, dc, optVer);
        }

        // Appended last so that earlier fields keep their positions. A null settlement is written
        // as AM, and formats before VERSION7 read back as AM.
        if (version >= VERSION7)
            writeChar(out, settlementType == null ? SettlementType.AM.getCode() : settlementType.getCode());
    }

    private static void checkVersion(int version) {
        if (version < VERSION0 || version > VERSION7)
            throw new IllegalStateException("Unexpected version: " + version);
    }


    /**
     * Mirrors write() field by field for the given version and builds the result through the full
     * constructor, which sorts the pairs by strike. The supplied underlyingSymbol is kept unless
     * the format is older than VERSION6.
     */
    public static OptionSeriesMonthData read(String underlyingSymbol, DataInput in, int version) throws IOException {
        checkVersion(version);
        double dv = readDouble(in);
        double underlyingDv = readDouble(in);
        double spc = readDouble(in);
        int expirationDayId = readInt(in);
        // Needed both for the two-digit symbol conversion and by each OptionPairData.read call.
        LocalDate expDate = LocalDate.ofEpochDay(expirationDayId);

        int realExpirationDayId = version >= VERSION5 ? readInt(in) : expirationDayId - 1;

        String additionalUnderlyings = readString(in);
        boolean isEuropeanOption = readInt(in) != 0;
        ExpirationStyle expirationStyle = null;
        boolean isMini = false;

        if (version >= VERSION4) {
            expirationStyle = ExpirationStyle.decodeFromString(readString(in));
            isMini = readInt(in) != 0;
        } else {
            // Older formats kept the style in additionalUnderlyings. When that text decodes as a
            // style, it is moved out and additionalUnderlyings becomes null. MINI becomes isMini =
            // true with no style.
            expirationStyle = ExpirationStyle.decodeFromString(additionalUnderlyings);
            if (expirationStyle != null) {
                additionalUnderlyings = null;
                if (expirationStyle == ExpirationStyle.MINI) {
                    expirationStyle = null;
                    isMini = true;
                }
            }
        }
        if (version < VERSION6) {
            // Formats before VERSION6 held the symbol in another notation, and the expiration date
            // selects the two-digit form.
            underlyingSymbol = SymbolUtil.toTwoDigitNotation(underlyingSymbol, expDate);
        }
        int cnt = readInt(in);
        List<OptionPairData> optionPairDatas = new ArrayList<>();

        DeltaCompressionState decompression = new DeltaCompressionState(in, null);

        int optVer = getOptionPairVersion(version);
        // Computed after the clean-up above, so a string that decoded as a style no longer adds
        // cash.
        double additionalCash = InstrumentUtil.getAdditionalCash(additionalUnderlyings);
        for (int i = 0; i < cnt; i++)
            optionPairDatas.add(OptionPairData.read(in, isEuropeanOption, decompression, additionalCash, expDate, spc, dv, underlyingDv, optVer));

        SettlementType settlementType = SettlementType.AM;
        if (version >= VERSION7) {
            // The settlement code is a single UTF char, matching writeChar in write().
            settlementType = SettlementType.decodeFromChar((char) IOUtil.readUTFChar(in));
        }

        return new OptionSeriesMonthData(underlyingSymbol, additionalUnderlyings, spc,
            dv, underlyingDv, expirationDayId, realExpirationDayId, optionPairDatas, isEuropeanOption, expirationStyle, isMini, settlementType);
    }

    /**
     * Maps the series format to the option pair format. Versions 0, 1 and 2 map to themselves, 3
     * to 5 map to 3, and 6 and 7 map to 4; anything else throws.
     */
    private static int getOptionPairVersion(int version) {
        if (version == VERSION0)
            return 0;
        if (version == VERSION1)
            return 1;
        if (version == VERSION2)
            return 2;
        if (version == VERSION3)
            return 3;
        if (version == VERSION4)
            return 3;
        if (version == VERSION5)
            return 3;
        if (version == VERSION6)
            return 4;
        if (version == VERSION7)
            return 4;
        throw new IllegalStateException("Unexpected version: " + version);
    }

    private static void writeDouble(DataOutput dataOutput, double d) throws IOException {
        IOUtil.writeCompactInt(dataOutput, Decimal.compose(d));
    }

    private static void writeInt(DataOutput dataOutput, int i) throws IOException {
        IOUtil.writeCompactInt(dataOutput, i);
    }

    private static void writeString(DataOutput dataOutput, String s) throws IOException {
        IOUtil.writeCharArray(dataOutput, s);
    }

    private static void writeChar(DataOutput output, char c) throws IOException {
        IOUtil.writeUTFChar(output, c);
    }

    private static double readDouble(DataInput dataInput) throws IOException {
        return Decimal.toDouble(IOUtil.readCompactInt(dataInput));
    }

    private static int readInt(DataInput dataInput) throws IOException {
        return IOUtil.readCompactInt(dataInput);
    }

    /**
     * A null char array, which is how a null string is written, becomes null rather than an empty
     * string.
     */
    private static String readString(DataInput dataInput) throws IOException {
        char[] cs = IOUtil.readCharArray(dataInput);
        return cs == null ? null : new String(cs);
    }

    // ========== toString ==========

    @Override
    public String toString() {
        // The expiration is shown through a Timing.LOCAL lookup of expirationDayId.
        return "OptionSeriesMonthData{'" + underlyingSymbol + "', " + Timing.LOCAL.getById(expirationDayId) + "}";
    }

    /**
     * Unlike toString, this lists every flag and parameter, and a null additionalUnderlyings
     * prints as an empty string.
     */
    public String getSummaryString() {
        StringBuilder sb = new StringBuilder();
        return sb
            .append("OptionSeriesMonthData { Underlying=").append(underlyingSymbol)
            .append(", Expiration=").append(Timing.LOCAL.getById(expirationDayId))
            .append(", SettlementType=").append(settlementType)
            .append(", DV=").append(TosMath.round3(dv))
            .append(", SPS=").append(TosMath.round3(spc))
            .append(", ExpirationStyle=").append(ExpirationStyle.notNull(expirationStyle).getCode())
            .append(", isMini=").append(isMini)
            .append(", isEuropean=").append(isEuropean)
            .append(", AdditionalUnderlyings=").append(Optional.ofNullable(additionalUnderlyings).orElse(""))
            .append(" }")
            .toString();
    }

}
