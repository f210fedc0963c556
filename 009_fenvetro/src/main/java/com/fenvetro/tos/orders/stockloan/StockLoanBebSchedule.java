/*
 * Serializable schedule that pairs a time pattern string with a time zone, both required to be
 * non-null. The parsed TimePattern is transient and built lazily under the object lock on first
 * use, so a deserialized instance parses the pattern again on demand. isNotApplicableNow tests the
 * trading clock's current millis against that pattern in the stored zone.
 */
package com.fenvetro.tos.orders.stockloan;

import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.timepattern.TimePattern;

import java.io.Serializable;
import java.util.TimeZone;

public class StockLoanBebSchedule implements Serializable {
    private static final long serialVersionUID = 5061651543689351215L;
    private final String pattern;
    private final TimeZone timeZone;
    private transient TimePattern timePattern;

    public StockLoanBebSchedule(String pattern, TimeZone timeZone) {
        if (pattern == null || timeZone == null) {
            throw new IllegalArgumentException("Pattern and timezone should be not null");
        }
        this.pattern = pattern;
        this.timeZone = timeZone;
    }

    public String getPattern() {
        return pattern;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized TimePattern getTimePattern() {
        // Null after construction and after deserialization; synchronized so concurrent callers
        // build a single instance.
        if (timePattern == null) {
            timePattern = new TimePattern(pattern, null);
        }
        return timePattern;
    }

    public boolean isNotApplicableNow() {
        // True when the current trading time falls outside the pattern.
        return !getTimePattern().matches(TradingTime.getMillis(), timeZone);
    }
}
