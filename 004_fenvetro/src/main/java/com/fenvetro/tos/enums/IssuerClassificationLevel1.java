package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The issuer classification level 1
 */
public enum IssuerClassificationLevel1 implements SchwabClassificationLevel {
    UNKNOWN,
    CORP,
    PART,
    TRST,
    ORG,
    MUNI,
    SOV,
    SUPR,

    ;

    public static IssuerClassificationLevel1 find(String name) {
        return SchwabClassificationLevel.find(IssuerClassificationLevel1.class, name);
    }

    public static String encode(IssuerClassificationLevel1 value) {
        // UNKNOWN encodes to null. Every other value goes to the shared encoder.
        if (value == UNKNOWN)
            return null;

        return SchwabClassificationLevel.encode(value);
    }

    @Override
    public String getCode() {
        // The code is the constant name, e.g. "CORP".
        return name();
    }

    /**
     * Gets the list of values supported by UI
     * @return the list of values supported by UI
     */
    public static List<IssuerClassificationLevel1> getDisplayValues() {
        // Omits UNKNOWN and keeps declaration order.
        return Arrays.stream(IssuerClassificationLevel1.values()).filter(x -> x != UNKNOWN)
            .collect(Collectors.toList());
    }
}
