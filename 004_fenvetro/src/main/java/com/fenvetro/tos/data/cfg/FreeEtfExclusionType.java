package com.fenvetro.tos.data.cfg;

/**
 * Exclusions for free ETFs, based on client's office or rep codes.
 */
public enum FreeEtfExclusionType {
    OFFICE_CODE("OFFICE"),
    REP_CODE("REP");

    /**
     * Returned by prefixForParsing() as the marker for this exclusion type.
     */
    private final String prefixForParsing;

    FreeEtfExclusionType(String prefixForParsing) {
        this.prefixForParsing = prefixForParsing;
    }

    public String prefixForParsing() {
        return prefixForParsing;
    }
}
