/*
 * Names how often a fund pays distributions and turns free text into a frequency, falling back to
 * UNDEFINED for blank or unmatched input.
 */
package com.fenvetro.tos.data.etfholding;

import org.apache.commons.lang3.StringUtils;

public enum DistributionFrequency {
    MONTHLY("Monthly"),
    QUARTERLY("Quarterly"),
    SEMI_ANNUAL("Semi-Annual"),
    UNDEFINED("-");

    private final String description;

    DistributionFrequency(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static DistributionFrequency getByDescription(String description) {
        if (StringUtils.isBlank(description))
            return UNDEFINED;
        for (DistributionFrequency df : values()) {
            // The match ignores case and checks only the start of the input, so "quarterly est."
            // yields QUARTERLY, and the first constant in declaration order wins.
            if (description.toUpperCase().startsWith(df.description.toUpperCase()))
                return df;
        }
        return UNDEFINED;
    }
}
