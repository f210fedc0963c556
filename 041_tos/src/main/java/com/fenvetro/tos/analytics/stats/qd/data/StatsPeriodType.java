/*
 * Period kinds with string ids, parsed back by parseId.
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.text.ParseException;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum StatsPeriodType {
    LAST("last"),
    TOTAL("total");

    private final String id;

    StatsPeriodType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive id match. A null or unknown id throws ParseException with offset 0.
     */
    public static StatsPeriodType parseId(String id) throws ParseException {
        for (StatsPeriodType value : values()) {
            if (value.getId().equals(id)) {
                return value;
            }
        }

        throw new ParseException("StatsPeriodType not found: " + id, 0);
    }
}
