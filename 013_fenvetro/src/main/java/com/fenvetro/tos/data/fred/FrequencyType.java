/*
 * Ties FRED frequency codes to display names and dxFeed candle periods; findFromCode resolves a
 * code to its constant, or empty when nothing matches.
 */
package com.fenvetro.tos.data.fred;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public enum FrequencyType {
    DAILY("D", "Daily", CandlePeriod.valueOf(1, CandleType.DAY)),
    WEEKLY("W", "Weekly", CandlePeriod.valueOf(1, CandleType.WEEK)),
    BIWEEKLY("BW", "Biweekly", CandlePeriod.valueOf(2, CandleType.WEEK)),
    MONTHLY("M", "Monthly", CandlePeriod.valueOf(1, CandleType.MONTH)),
    /**
     * Quarterly and semiannual periods are built as multiples of a month, e.g. QUARTERLY is a
     * 3-month candle period.
     */
    QUARTERLY("Q", "Quarterly", CandlePeriod.valueOf(3, CandleType.MONTH)),
    SEMIANNUAL("SA", "Semiannual", CandlePeriod.valueOf(6, CandleType.MONTH)),
    ANNUAL("A", "Annual", CandlePeriod.valueOf(1, CandleType.YEAR)),
    FIVEYEAR("5Y", "5-Years", CandlePeriod.valueOf(5, CandleType.YEAR));

    private final String code;
    private final String friendlyName;
    private final CandlePeriod period;

    FrequencyType(String code, String friendlyName, CandlePeriod period) {
        this.code = code;
        this.friendlyName = friendlyName;
        this.period = period;
    }

    public String getCode() {
        return code;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    public static Optional<FrequencyType> findFromCode(String code)
    {
        // The null check runs inside the filter on the first constant, so a null code throws
        // NullPointerException rather than returning empty; matching is exact and case-sensitive.
        return Stream.of(values()).filter(type -> type.getCode().equals(Objects.requireNonNull(code))).findFirst();
    }
}
