/*
 * Top tier of a three-level security classification, where each code is the constant's name.
 * Lookup goes through the shared find, so an unmatched name gives UNKNOWN. Both encode and
 * getDisplayValues leave UNKNOWN out, and encode turns it into null.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Highest level of Security Classification.
 */
@SuppressWarnings("unused")
public enum SecurityClassificationLevel1 implements SchwabClassificationLevel {

    UNKNOWN, EQ, DEBT, POOL, DV, SP, COM, OTH;


    public static SecurityClassificationLevel1 find(String name) {
        return SchwabClassificationLevel.find(SecurityClassificationLevel1.class, name);
    }

    public static String encode(SecurityClassificationLevel1 value) {
        if (value == UNKNOWN) {
            return null;
        }
        return SchwabClassificationLevel.encode(value);
    }

    public static List<SecurityClassificationLevel1> getDisplayValues() {
        return Arrays.stream(values())
                .filter(v -> v != UNKNOWN)
                .collect(Collectors.toList());
    }

    @Override
    public String getCode() {
        return name();
    }
}
