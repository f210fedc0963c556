/*
 * Extends Date with an expiration style, a settlement type, format details and an optional fixed
 * display string. Text comes from stringValue when it is set, and otherwise from the default or
 * the localized expiration formatter. Ordering keeps Date's time order and breaks ties by style,
 * then settlement type, then format details. Equality also requires the same class and the same
 * string. FormatDetails is a nested immutable pair of flags taken from an instrument, and its hash
 * code also serves as its sort key.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.ExpirationFormatters;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ExpirationDate extends Date {
    private static final long serialVersionUID = -4948775869908321673L;
    private final ExpirationStyle expirationStyle;
    private final SettlementType settlementType;
    private final FormatDetails formatDetails;
    /**
     * When non-null, toString and getGuiValue return this text as it is instead of formatted text.
     */
    private final String stringValue; // custom string value

    public ExpirationDate(long date) {
        this(date, (SettlementType) null);
    }

    /**
     * Uses no custom string, no expiration style and the DEFAULT format details.
     */
    public ExpirationDate(long date, SettlementType settlementType) {
        this(date, null, null, settlementType, FormatDetails.DEFAULT);
    }

    public ExpirationDate(long date, String stringValue, ExpirationStyle expirationStyle,
        SettlementType settlementType, @NotNull FormatDetails formatDetails)
    {
        super(date);
        this.expirationStyle = expirationStyle;
        this.stringValue = stringValue;
        this.settlementType = settlementType;
        this.formatDetails = formatDetails;
    }

    @Override
    public String toString() {
        return stringValue != null ? stringValue :
            ExpirationFormatters.DEFAULT.formatExpiration(this);
    }

    /**
     * Follows the same override rule as toString, but falls back to the localized formatter.
     */
    public String getGuiValue() {
        return stringValue != null ? stringValue :
            ExpirationFormatters.LOCALIZED.formatExpiration(this);
    }

    public ExpirationStyle getExpirationStyle() {
        return expirationStyle;
    }

    public SettlementType getSettlementType() {
        return settlementType;
    }

    @NotNull
    public FormatDetails getFormatDetails() {
        return formatDetails;
    }

    /**
     * The extra fields are compared only when the times match and the other value is also an
     * ExpirationDate. Against a plain Date, only the time counts.
     */
    @Override
    public int compareTo(Date anotherDate) {
        int result = super.compareTo(anotherDate);
        if (result == 0 && anotherDate instanceof ExpirationDate) {
            ExpirationDate anotherExpirationDate = (ExpirationDate) anotherDate;
            result = TosMath.compare(getExpirationStyle(), anotherExpirationDate.getExpirationStyle());
            if (result == 0) {
                result = TosMath.compare(getSettlementType(), anotherExpirationDate.getSettlementType());
            }
            if (result == 0) {
                result = TosMath.compare(getFormatDetails(), anotherExpirationDate.getFormatDetails());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Date's equals compares the millisecond time, so this requires the same instant on top of
        // the fields below.
        if (!super.equals(o)) return false;
        ExpirationDate that = (ExpirationDate) o;
        return expirationStyle == that.expirationStyle &&
            settlementType == that.settlementType &&
            Objects.equals(formatDetails, that.formatDetails) &&
            Objects.equals(stringValue, that.stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), expirationStyle, settlementType, formatDetails, stringValue);
    }

    // marker for additional details, like: future option, mini option and so on
    public static final class FormatDetails implements Serializable, Comparable<FormatDetails> {
        private static final long serialVersionUID = 8956749445121001808L;
        /**
         * Shared instance with both flags false, used by the shorter ExpirationDate constructors.
         */
        public static final FormatDetails DEFAULT = new FormatDetails(false, false);
        private final boolean futureOption;
        private final boolean mini;

        private FormatDetails(boolean futureOption, boolean mini) {
            this.futureOption = futureOption;
            this.mini = mini;
        }

        @NotNull
        public static FormatDetails create(@NotNull Instrument instrument) {
            return new FormatDetails(instrument.isFutureOption(), instrument.isMini());
        }

        public boolean isFutureOption() {
            return futureOption;
        }

        public boolean isMini() {
            return mini;
        }

        /**
         * Sorts by the bit mask from hashCode: plain 0, future option 1, mini 2, both 3.
         */
        @Override
        public int compareTo(@NotNull FormatDetails o) {
            return Integer.compare(hashCode(), o.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof FormatDetails)) return false;
            FormatDetails other = (FormatDetails)obj;
            return futureOption == other.futureOption && mini == other.mini;
        }

        /**
         * Bit 0 holds futureOption and bit 1 holds mini, so each of the four flag combinations
         * gets its own value. A mini that is not a future option gives 2.
         */
        @Override
        public int hashCode() {
            int result = 0;
            if (futureOption)
                result |= 1;
            if (mini)
                result |= 1 << 1;
            return result;
        }
    }
}
