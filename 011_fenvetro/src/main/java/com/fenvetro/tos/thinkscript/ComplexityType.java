/*
 * Three-way complexity label, each value with a one-letter short name. findByShortName maps a
 * short name back case-sensitively and returns UNDEFINED for unknown or null input.
 */
package com.fenvetro.tos.thinkscript;

public enum ComplexityType {
    SIMPLE("S"), COMPLEX("C"), UNDEFINED("U");

    private String shortName;

    ComplexityType(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }

    public static ComplexityType findByShortName(String shortName) {
        for (ComplexityType complexityType : ComplexityType.values())
            if (complexityType.getShortName().equals(shortName))
                return complexityType;
        return UNDEFINED;
    }
}
