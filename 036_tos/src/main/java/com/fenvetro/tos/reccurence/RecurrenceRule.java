/*
 * Immutable, serializable description of a repeating event. It holds the frequency, the interval,
 * a fixed day, a trading-days flag, a day offset, and weekdays with their order in the month.
 * Instances come only from the nested Builder, which defaults the frequency to DAY, clamps
 * interval and day, and passes its weekdays as an unmodifiable set. equals and hashCode cover
 * every field, so rules built with the same settings compare equal and hash alike.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.tos.api.CustomCalendarException;
import com.fenvetro.tos.api.UsedByNGA;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

@UsedByNGA
public class RecurrenceRule implements Serializable {

    private static final long serialVersionUID = -2787964283374282621L;

    private final EventFrequency frequency;
    private final int interval;

    /**
     * Zero means no fixed day, and setDay turns any negative value into zero.
     */
    private final int day;
    private final boolean tradingDays;
    /**
     * Not clamped, so it may be negative.
     */
    private final int offset;
    /**
     * Never null, and empty means no weekday constraint.
     */
    private final @NotNull Set<DayOfWeek> daysOfWeek;
    /**
     * May be null when no order was set.
     */
    private final DayOfWeekOrder dayOrder;

    public static RecurrenceRule.Builder createBuilder(final EventFrequency frequency) {
        return new Builder(frequency);
    }

    private RecurrenceRule(final Builder builder) {
        this.frequency = builder.frequency;
        this.interval = builder.interval;
        this.day = builder.day;
        this.tradingDays = builder.tradingDays;
        this.offset = builder.offset;
        this.daysOfWeek = builder.getWeekdays();
        this.dayOrder = builder.dayOrder;
    }

    public EventFrequency getFrequency() {
        return frequency;
    }

    public int getInterval() {
        return interval;
    }

    public int getDay() {
        return day;
    }

    public boolean isTradingDays() {
        return tradingDays;
    }

    public int getOffset() {
        return offset;
    }

    public @NotNull Set<DayOfWeek> getDaysOfWeek() {
        return daysOfWeek;
    }

    public DayOfWeekOrder getDayOrder() {
        return dayOrder;
    }

    public void check() throws CustomCalendarException {
        // empty
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RecurrenceRule)) {
            return false;
        }

        final RecurrenceRule that = (RecurrenceRule) obj;

        if (this.day != that.day) {
            return false;
        }
        if (this.interval != that.interval) {
            return false;
        }
        if (this.tradingDays != that.tradingDays) {
            return false;
        }
        if (this.offset != that.offset) {
            return false;
        }
        if (this.dayOrder != that.dayOrder) {
            return false;
        }
        if (this.frequency != that.frequency) {
            return false;
        }
        // Set equality compares contents, so two rules with the same weekdays match whatever Set
        // class holds them.
        return this.daysOfWeek.equals(that.daysOfWeek);
    }

    @Override
    public int hashCode() {
        // frequency cannot be null because the builder defaults it, so only dayOrder needs a null
        // guard.
        int result = frequency.hashCode();
        result = 31 * result + interval;
        result = 31 * result + day;
        result = 31 * result + (tradingDays ? 1 : 0);
        result = 31 * result + offset;
        result = 31 * result + daysOfWeek.hashCode();
        result = 31 * result + (dayOrder != null ? dayOrder.hashCode() : 0);
        return result;
    }

    /**
     * Starts at DAY, interval 1, day 0, no trading days, offset 0, no weekdays and no day order.
     * Each setter returns the builder for chaining.
     */
    public static class Builder {
        private EventFrequency frequency = EventFrequency.DAY;
        private int interval = 1;
        private int day;
        private boolean tradingDays;
        private int offset;
        private final Set<DayOfWeek> weekdays = EnumSet.noneOf(DayOfWeek.class);
        private DayOfWeekOrder dayOrder;

        private Builder(final EventFrequency frequency) {
            // Going through setFrequency turns a null frequency into DAY.
            setFrequency(frequency);
        }

        public RecurrenceRule createRule() {
            return new RecurrenceRule(this);
        }

        private Builder setFrequency(final EventFrequency frequency) {
            this.frequency = frequency != null ? frequency : EventFrequency.DAY;
            return this;
        }

        public Builder setInterval(final int interval) {
            // Values below one become one, so 0 or -3 give 1.
            this.interval = Math.max(1, interval);
            return this;
        }

        public Builder setDay(final int day) {
            this.day = Math.max(0, day);
            return this;
        }

        public Builder setTradingDays(final boolean tradingDays) {
            this.tradingDays = tradingDays;
            return this;
        }

        public Builder setOffset(final int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setDayOrder(final DayOfWeekOrder dayOrder) {
            this.dayOrder = dayOrder;
            return this;
        }

        public Builder addWeekdays(final DayOfWeek... weekdays) {
            // A null or empty argument array is ignored. The EnumSet drops duplicates, so adding
            // MONDAY twice keeps one entry.
            if (!ArrayUtils.isEmpty(weekdays)) {
                this.weekdays.addAll(Arrays.asList(weekdays));
            }
            return this;
        }

        private @NotNull Set<DayOfWeek> getWeekdays() {
            // An empty set is replaced by the shared immutable empty set.
            return weekdays.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(weekdays);
        }
    }
}
