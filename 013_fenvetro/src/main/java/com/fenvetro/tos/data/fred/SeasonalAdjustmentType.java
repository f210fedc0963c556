/*
 * Maps FRED seasonal-adjustment codes such as SAAR to constants with display names; findFromCode
 * returns empty for an unknown code.
 */
package com.fenvetro.tos.data.fred;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public enum SeasonalAdjustmentType {
    SEASONALLY_ADJUSTED("SA", "Seasonally Adjusted"),
    SEASONALLY_ADJUSTED_ANNUAL_RATE("SAAR", "Seasonally Adjusted Annual Rate"),
    SMOOTHED_SEASONALLY_ADJUSTED("SSA", "Smoothed Seasonally Adjusted"),
    NOT_SEASONALLY_ADJUSTED("NSA", "Not Seasonally Adjusted"),
    NOT_APPLICABLE("NA", "Not Applicable");

    private String code;
    private String friendlyName;

    SeasonalAdjustmentType(String code, String friendlyName) {
        this.code = code;
        this.friendlyName = friendlyName;
    }

    public String getCode() {
        return code;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public static Optional<SeasonalAdjustmentType> findFromCode(String code)
    {
        // Checked before streaming, so a null code throws NullPointerException instead of yielding
        // empty; matching is exact, so "sa" finds nothing.
        Objects.requireNonNull(code);
        return Stream.of(values()).filter(type -> type.code.equals(code)).findFirst();
    }
}
