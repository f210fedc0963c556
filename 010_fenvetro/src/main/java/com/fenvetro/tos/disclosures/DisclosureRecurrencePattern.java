/*
 * Maps recurrence patterns to short string codes; findByCode returns the matching constant or
 * null. The only pattern is YEARLY, with code Y.
 */
package com.fenvetro.tos.disclosures;

/**
 * Recurrence pattern of a disclosure document
 */
public enum DisclosureRecurrencePattern {

    YEARLY("Y");

    private final String code;

    DisclosureRecurrencePattern(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Calls equals on each constant's code, so a null argument returns null instead of throwing.
     */
    public static DisclosureRecurrencePattern findByCode(String code) {
        for (DisclosureRecurrencePattern pattern : values()) {
            if (pattern.code.equals(code)) {
                return pattern;
            }
        }
        return null;
    }

}
