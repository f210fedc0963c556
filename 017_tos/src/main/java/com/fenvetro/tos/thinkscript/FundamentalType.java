package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import static java.util.Arrays.stream;

public enum FundamentalType implements ThinkScriptEnum<Integer> {

    // PERIOD-TYPE ORDER IS CRITICAL!!!
    LOW("LOW"),
    HIGH("HIGH"),
    OPEN("OPEN"),
    CLOSE("CLOSE"),
    VOLUME("VOLUME"),

    /**
     * Kept in place because removing it would shift the ordinals of every later constant.
     */
    @Deprecated
    TIME("TIME"),

    IMP_VOLATILITY("IMP VOLATILITY"),
    OPEN_INTEREST("OPEN INTEREST"),
    VWAP("VWAP"),
    TICK_COUNT("TICK COUNT"),

    SEQUENCE("SEQUENCE"),

    SPLIT("Split"), // non plot (entity)
    DIVIDEND("Dividend"), // non plot (entity)
    EARNINGS("Earnings"), // non plot (entity)
    CONFERENCE_CALL("ConferenceCall"), // non plot (entity)
    VIDEO("VIDEO"),  // non plot (entity)

    BID("BID"),
    ASK("ASK"),

    DELTA("Delta"),
    GAMMA("Gamma"),
    RHO("Rho"),
    THETA("Theta"),
    VEGA("Vega"),

    OPTION_CALL("Option Call"), // non plot (entity)
    OPTION_PUT("Option Put"), // non plot (entity)

    HL2("(H+L)/2"),
    HLC3("(H+L+C)/3"),
    OHLC4("(O+H+L+C)/4"),

    MARKET_MAKER_MOVE("Market Maker Move");

    private String name;
    /**
     * Length of the <b>price-base</b> block in the vector of data for the interval.
     */
    public final static int DIMENSION = SEQUENCE.ordinal() + 1;

    /**
     * Same order as ordinals 0 to 4.
     */
    public final static FundamentalType[] PRICE_BASE = new FundamentalType[]{LOW, HIGH, OPEN, CLOSE, VOLUME};
    public final static FundamentalType[] EXTRA = new FundamentalType[]{IMP_VOLATILITY, OPEN_INTEREST, VWAP};

    public final static FundamentalType[] TS_CONSTANTS = new FundamentalType[]{
            HIGH,
            LOW,
            CLOSE,
            OPEN,
            HL2,
            HLC3,
            OHLC4,
            VWAP,
            VOLUME,
            OPEN_INTEREST,
            IMP_VOLATILITY,
            TICK_COUNT
    };

    public static final String CONST_PREFIX = "FundamentalType";

    static {

        // Checks only the first five ordinals. Moving any of them makes class initialization fail.
        if (LOW.ordinal() != 0) {
            throw new IllegalStateException();
        }

        if (HIGH.ordinal() != 1) {
            throw new IllegalStateException();
        }

        if (OPEN.ordinal() != 2) {
            throw new IllegalStateException();
        }

        if (CLOSE.ordinal() != 3) {
            throw new IllegalStateException();
        }

        if (VOLUME.ordinal() != 4) {
            throw new IllegalStateException();
        }

    }

    FundamentalType(String name) {
        this.name = name;
    }


    /**
     * @return the key name of the Fundamental Type.
     */
    public String getName() {
        return name;
    }

    @NotNull
    public static FundamentalType getFundamentalTypeByName(final String fundamentalName) {
        FundamentalType result = getFundamentalTypeOrNull(fundamentalName);
        if (result != null) {
            return result;
        }

        throw new IllegalArgumentException("Unexpected name: " + fundamentalName);
    }

    public static FundamentalType getFundamentalTypeOrNull(final String fundamentalName) {
        // Matches the display name or the constant name, ignoring case, e.g. "imp volatility" or
        // "IMP_VOLATILITY". The first match in declaration order wins, and null matches nothing.
        return stream(values())
                .filter(type -> type.getName().equalsIgnoreCase(fundamentalName) || type.name().equalsIgnoreCase(fundamentalName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Resolves a fundamental name used in a script to the name of the enum constant.
     *
     * @param baseImiData the name of the fundamental type from script
     * @return the name of the matching constant
     * @throws IllegalArgumentException if no fundamental type matches
     */
    @NotNull
    public static String toFundamentalTypeName(@NotNull String baseImiData) {
        // Unknown names throw IllegalArgumentException; "Option Call" gives "OPTION_CALL".
        FundamentalType result = getFundamentalTypeByName(baseImiData);

        return result.name();
    }

    public static boolean isEntityPlot(FundamentalType f) {

        // TIME is counted as an entity too. A null argument throws NullPointerException in the
        // switch.
        switch (f) {
            case SPLIT:
            case DIVIDEND:
            case EARNINGS:
            case CONFERENCE_CALL:
            case VIDEO:
            case OPTION_CALL:
            case OPTION_PUT:
            case TIME:
                return true;
        }

        return false;

    }

    public static boolean isCorporateAction(FundamentalType f) {

        // A subset of the entity types; VIDEO, OPTION_CALL and OPTION_PUT are excluded.
        switch (f) {
            case SPLIT:
            case DIVIDEND:
            case EARNINGS:
            case CONFERENCE_CALL:
                return true;
        }
        return false;
    }

    public static void assertCorporateAction(FundamentalType a) {
        if (!isCorporateAction(a)) {
            throw new IllegalArgumentException("wrong FundamentalType");
        }
    }

    @Override
    public Integer getId() {
        // Equal to the ordinal, so it depends on declaration order.
        return ordinal();
    }

    public String getConstantName() {
        // For example, "FundamentalType.HL2".
        return CONST_PREFIX + "." + name();
    }

    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

    /**
     * Total set of fundamentals that should be sent to Mobile App.
     */
    public final static FundamentalType[] PRICE_INPUT_TYPES_FOR_TOS_MOBILE =
            new FundamentalType[]{HIGH, LOW, OPEN, CLOSE, VOLUME, HLC3};
}
