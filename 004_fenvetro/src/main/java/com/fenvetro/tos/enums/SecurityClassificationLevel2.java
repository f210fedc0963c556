/*
 * Middle tier of the classification. Each constant names its Level1 parent and, where one applies,
 * the InstrumentType it maps to. Codes are the constant names. getValuesForLevel1 filters on the
 * parent link, and getInstrumentType resolves a code string through the shared find. UNKNOWN is
 * left out of display lists and encodes to null.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
public enum SecurityClassificationLevel2 implements SchwabClassificationLevel {

    /**
     * Has an UNKNOWN parent and no instrument type; find returns this constant for unmatched
     * names.
     */
    UNKNOWN(SecurityClassificationLevel1.UNKNOWN),
    // Equities
    CE(SecurityClassificationLevel1.EQ, InstrumentType.STOCK),
    PRF(SecurityClassificationLevel1.EQ, InstrumentType.STOCK),
    REIT(SecurityClassificationLevel1.EQ, InstrumentType.STOCK),
    DR(SecurityClassificationLevel1.EQ, InstrumentType.STOCK),
    // Debt
    DEB(SecurityClassificationLevel1.DEBT, InstrumentType.BOND),
    MBS(SecurityClassificationLevel1.DEBT, InstrumentType.BOND),
    ABS(SecurityClassificationLevel1.DEBT, InstrumentType.BOND),
    MM(SecurityClassificationLevel1.DEBT, InstrumentType.BOND),
    // Structured Products
    CD(SecurityClassificationLevel1.SP, InstrumentType.BOND),
    PPN(SecurityClassificationLevel1.SP, InstrumentType.BOND),
    PAR(SecurityClassificationLevel1.SP, InstrumentType.BOND),
    OS(SecurityClassificationLevel1.SP, InstrumentType.BOND),
    // Pooled
    ETF(SecurityClassificationLevel1.POOL, InstrumentType.ETF),
    ETP(SecurityClassificationLevel1.POOL, InstrumentType.ETF),
    UIT(SecurityClassificationLevel1.POOL, InstrumentType.ETF),
    CEMF(SecurityClassificationLevel1.POOL, InstrumentType.ETF),
    OEMF(SecurityClassificationLevel1.POOL, InstrumentType.FUND),
    /**
     * Constants built with the one-argument constructor, such as SPCL, CUR or AGR, keep a null
     * instrument type.
     */
    SPCL(SecurityClassificationLevel1.POOL),
    // Derivatives
    OPT(SecurityClassificationLevel1.DV, InstrumentType.OPTION),
    WAR(SecurityClassificationLevel1.DV, InstrumentType.WARRANT),
    RGT(SecurityClassificationLevel1.DV, InstrumentType.RIGHT),
    FUT(SecurityClassificationLevel1.DV, InstrumentType.FUTURE),
    FWD(SecurityClassificationLevel1.DV),
    SWP(SecurityClassificationLevel1.DV),
    MIX(SecurityClassificationLevel1.DV, InstrumentType.STOCK),
    // Other
    IDX(SecurityClassificationLevel1.OTH, InstrumentType.INDEX),
    CUR(SecurityClassificationLevel1.OTH),
    COLL(SecurityClassificationLevel1.OTH),
    ALT(SecurityClassificationLevel1.OTH, InstrumentType.STOCK),
    // Commodity
    AGR(SecurityClassificationLevel1.COM),
    PREC(SecurityClassificationLevel1.COM),
    EGY(SecurityClassificationLevel1.COM);

    private final SecurityClassificationLevel1 level1;
    /**
     * Not final because the one-argument constructor leaves it unset, so it stays null for those
     * constants.
     */
    private InstrumentType instrumentType;

    SecurityClassificationLevel2(SecurityClassificationLevel1 level1) {
        this.level1 = level1;
    }

    SecurityClassificationLevel2(SecurityClassificationLevel1 level1, InstrumentType instrumentType) {
        this.level1 = level1;
        this.instrumentType = instrumentType;
    }

    public SecurityClassificationLevel1 getLevel1() {
        return level1;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public static List<SecurityClassificationLevel2> getDisplayValues() {
        return Arrays.stream(values())
                .filter(v -> v != UNKNOWN)
                .collect(Collectors.toList());
    }

    /**
     * Every constant has a non-null parent, so a null argument gives an empty list rather than an
     * exception.
     */
    public static List<SecurityClassificationLevel2> getValuesForLevel1(SecurityClassificationLevel1 value1)
    {
        return Arrays.stream(values())
                .filter(v -> v.level1.equals(value1))
                .collect(Collectors.toList());
    }

    public static SecurityClassificationLevel2 find(String name) {
        return SchwabClassificationLevel.find(SecurityClassificationLevel2.class, name);
    }

    /**
     * UNKNOWN and null both give null; any other constant gives its name, for example PRF gives
     * "PRF".
     */
    public static String encode(SecurityClassificationLevel2 value) {
        if (value == UNKNOWN) {
            return null;
        }
        return SchwabClassificationLevel.encode(value);
    }

    /**
     * Blank input gives null from find, and an unmatched code gives UNKNOWN, whose type is null.
     * For example, "ETF" gives ETF, "OEMF" gives FUND, and "CUR" or "xyz" gives null.
     */
    public static InstrumentType getInstrumentType(String value) {
        SecurityClassificationLevel2 securityClassificationLevel2 = find(value);
        return securityClassificationLevel2 != null ? securityClassificationLevel2.instrumentType : null;
    }

    @Override
    public String getCode() {
        return name();
    }
}
