/*
 * Lists the second-level issuer classifications, each tied to its first-level parent, with UNKNOWN
 * mapped to the first-level UNKNOWN. Codes are the constant names with underscores turned into
 * hyphens, and toString returns that code. The static helpers filter the constants for display or
 * by parent, keeping declaration order.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The issuer classification level 2
 */
public enum IssuerClassificationLevel2 implements SchwabClassificationLevel {
    UNKNOWN(IssuerClassificationLevel1.UNKNOWN),
    CORP_CORP(IssuerClassificationLevel1.CORP),
    CORP_SPE(IssuerClassificationLevel1.CORP),
    CORP_GSE(IssuerClassificationLevel1.CORP),
    CORP_LLC(IssuerClassificationLevel1.CORP),
    CORP_RIC(IssuerClassificationLevel1.CORP),
    PART_LP(IssuerClassificationLevel1.PART),
    PART_MLP(IssuerClassificationLevel1.PART),
    TRST_TRST(IssuerClassificationLevel1.TRST),
    ORG_REL(IssuerClassificationLevel1.ORG),
    MUNI_ST(IssuerClassificationLevel1.MUNI),
    MUNI_AGY(IssuerClassificationLevel1.MUNI),
    MUNI_CITY(IssuerClassificationLevel1.MUNI),
    MUNI_CNTY(IssuerClassificationLevel1.MUNI),
    MUNI_LCL(IssuerClassificationLevel1.MUNI),
    SOV_TRES(IssuerClassificationLevel1.SOV),
    SOV_AGY(IssuerClassificationLevel1.SOV),
    SUPR_SUPR(IssuerClassificationLevel1.SUPR),

    ;

    /**
     * Parent at the first level. It is non-null for every declared constant.
     */
    private final IssuerClassificationLevel1 level1;

    IssuerClassificationLevel2(IssuerClassificationLevel1 level1) {
        this.level1 = level1;
    }

    public static IssuerClassificationLevel2 find(String name) {
        return SchwabClassificationLevel.find(IssuerClassificationLevel2.class, name);
    }

    public static String encode(IssuerClassificationLevel2 value) {
        // UNKNOWN encodes as null; every other value goes through the shared encoder.
        if (value == UNKNOWN)
            return null;
        return SchwabClassificationLevel.encode(value);
    }

    @Override
    public String getCode() {
        // For example, CORP_SPE becomes "CORP-SPE" and MUNI_CNTY becomes "MUNI-CNTY".
        return this.name().replace('_', '-');
    }

    public IssuerClassificationLevel1 getLevel1() {
        return level1;
    }

    @Override
    public String toString() {
        return this.getCode();
    }

    /**
     * Gets the list of values supported by UI
     * @return the list of values supported by UI
     */
    public static List<IssuerClassificationLevel2> getDisplayValues() {
        // Drops only UNKNOWN, leaving the other seventeen values.
        return Arrays.stream(IssuerClassificationLevel2.values()).filter(x -> x != UNKNOWN)
            .collect(Collectors.toList());
    }

    /**
     * Gets the list of values for the specified Level 1
     * @param level1 Level 1 value
     * @return the list of values for the specified Level 1
     */
    public static List<IssuerClassificationLevel2> getValuesForLevel1(IssuerClassificationLevel1 level1) {
        // Every constant has a non-null parent, so a null argument returns an empty list. MUNI
        // yields its five MUNI_ values, and UNKNOWN yields just UNKNOWN.
        return Arrays.stream(IssuerClassificationLevel2.values()).filter(x -> x.level1.equals(level1))
            .collect(Collectors.toList());
    }
}
