package com.fenvetro.tos.api.instruments.nga;

import com.fenvetro.tos.api.instruments.domain.ExpirationStyleTO;
import com.fenvetro.tos.api.instruments.domain.InstrumentStatusTO;
import com.fenvetro.tos.api.instruments.domain.InstrumentTypeTO;
import com.fenvetro.tos.api.instruments.domain.OptionTypeTO;
import com.fenvetro.tos.api.instruments.domain.ScheduleTO;
import com.fenvetro.tos.api.instruments.domain.SettlementTypeTO;
import com.dxfeed.glossary.PriceIncrements;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable transfer object. Equality and natural order both come from UNDERLYING_ATTR_COMPARATOR,
 * so the instrument id never takes part in them.
 */
public class NgaInstrumentTO implements Serializable, Comparable<NgaInstrumentTO> {

    private static final long serialVersionUID = 1L;

    /**
     * 86,400,000 and 43,200,000 ms; a day id times FULL_DAY plus HALF_DAY lands at noon UTC of
     * that day.
     */
    private static final long FULL_DAY = TimeUnit.HOURS.toMillis(24);
    private static final long HALF_DAY = TimeUnit.HOURS.toMillis(12);

    private final int id;
    private final String symbol;
    private final String productSymbol;
    private final String cusip;
    private final String sus;
    private final InstrumentTypeTO instrumentType;
    private final InstrumentStatusTO instrumentStatus;
    private final double coercedStrike;
    private final double strike;
    private final double dv;
    private final double spc;
    private final double underlyingFactor;

    private final SettlementTypeTO settlementType; // nullable

    private final boolean isStandardOption;

    private final int lastTradingDayId;
    private final int realExpirationDayId;
    private final OptionTypeTO optionType;
    private final boolean isMini;
    private final String optionRootSymbol; // nullable
    private final boolean isEuropean;
    private final ExpirationStyleTO expirationStyle; // nullable
    private final NgaInstrumentTO parentInstrument;
    private final String description;
    private final String toStringValue;
    private final String additionalUnderlyings;
    private final double[] priceIncrements;

    private final ScheduleTO schedule;

    /**
     * Bare instrument: null type, so isOption() is false; NaN numerics, zero day ids, empty
     * increments, no parent (so it becomes its own), and toString() returns an empty string.
     */
    public NgaInstrumentTO(int id, String symbol) {
        this(id, null, null, null, Double.NaN, null, Double.NaN, null, 0,
                0, Double.NaN, Double.NaN, false, symbol, null, "", "",
                Double.NaN, false, null, null, PriceIncrements.EMPTY.getPriceIncrements(),
                null, false, OptionTypeTO.UNDEFINED, null, null);
    }

    public NgaInstrumentTO(int id, @Nullable String productSymbol, String cusip, InstrumentTypeTO instrumentTypeTO,
                           double coercedStrike, NgaInstrumentTO parentInstrument, double strike,
                           InstrumentStatusTO instrumentStatus, int lastTradingDayId, int realExpirationDayId,
                           double dv, double spc, boolean isMini, String symbol, @Nullable String optionRootSymbol,
                           String description, String toStringValue, double underlyingFactor, boolean isEuropean,
                           @Nullable ExpirationStyleTO expirationStyle, String additionalUnderlyings,
                           double[] priceIncrements, @Nullable SettlementTypeTO settlementType,
                           boolean isStandardOption, OptionTypeTO optionType, ScheduleTO scheduleTO, String sus) {
        this.id = id;
        this.productSymbol = productSymbol;
        this.cusip = cusip;
        this.sus = sus;
        this.instrumentType = instrumentTypeTO;
        this.coercedStrike = coercedStrike;
        this.strike = strike;
        this.instrumentStatus = instrumentStatus;
        this.lastTradingDayId = lastTradingDayId;
        this.realExpirationDayId = realExpirationDayId;
        this.dv = dv;
        this.spc = spc;
        this.isMini = isMini;
        this.symbol = symbol;
        this.optionRootSymbol = optionRootSymbol;
        this.description = description;
        this.toStringValue = toStringValue;
        this.underlyingFactor = underlyingFactor;
        this.isEuropean = isEuropean;
        this.expirationStyle = expirationStyle;
        this.additionalUnderlyings = additionalUnderlyings;
        // Copied so the caller's array can be reused; a null array throws NullPointerException
        // here.
        this.priceIncrements = priceIncrements.clone();
        this.settlementType = settlementType;
        this.isStandardOption = isStandardOption;
        // A missing parent becomes this, so getParentInstrument() never returns null and
        // getRootInstrument() stops at a parentless instrument.
        this.parentInstrument = (parentInstrument == null) ? this : parentInstrument;
        this.optionType = optionType;
        this.schedule = scheduleTO;
    }

    /**
     * Instrument id.
     */
    public int getInstrumentId() {
        return id;
    }

    /**
     * Returns the product symbol for this instrument.
     *
     * @return product symbol, may be <code>null</code>
     */
    public String getProductSymbol() {
        return productSymbol;
    }

    public String getCusip() {
        return cusip;
    }

    public String getSUS() {
        return sus;
    }

    @Nullable
    public InstrumentTypeTO getType() {
        return instrumentType;
    }

    public boolean isOption() {
        return getType() == InstrumentTypeTO.OPTION;
    }

    /**
     * Returns coerced strike value for this option instrument.
     */
    public double getCoercedStrike() {
        return coercedStrike;
    }

    /**
     * Returns "raw" strike value for this option instrument.
     */
    public double getStrike() {
        return strike;
    }

    /**
     * Non-options return this even when they have a parent.
     */
    public NgaInstrumentTO getUnderlyingInstrument() { // underlying for option, this for other
        return isOption() ? parentInstrument : this;
    }

    /**
     * Return is this instrument is European option. Make sense only for options.
     * @return true if this instrument is European option, otherwise false.
     */
    public boolean isEuropeanOption() {
        return isOption() && isEuropean;
    }

    public double getUnderlyingFactor() {
        return underlyingFactor;
    }

    @Nullable
    public String getAdditionalUnderlyings() {
        return additionalUnderlyings;
    }

    @Nullable
    public OptionTypeTO getOptionType() {
        return optionType;
    }

    /**
     * Real day of expiration in days since 1970-01-01 (ie, today's midnight GMT, divide by 86400000 ms).
     * Is undefined (equal to <code>0</code>) for non-derivative instruments.
     */
    public int getRealExpirationDayId() {
        return realExpirationDayId;
    }

    /**
     * Real time of expiration in long int UTC milliseconds (as in <code>System.currentTimeMillis()</code> method).
     * Returned value equals to <code>getRealExpirationDayId()</code><code>*24*3600*1000 + 12*3600*1000</code>
     * <p><i>(12 hours equals to noon)</i>.
     * <p>
     * Returns 0 for instruments with {@link #getRealExpirationDayId() real} expiration day of 0.
     */
    public long getRealExpirationTime() {
        // The int day id times a long constant is computed in long, so it cannot overflow int.
        // Example: day 19000 gives 19000 * 86,400,000 + 43,200,000 = 1,641,643,200,000.
        return getRealExpirationDayId() == 0 ? 0 : getRealExpirationDayId() * FULL_DAY + HALF_DAY;
    }

    public NgaInstrumentTO getParentInstrument() {
        return parentInstrument;
    }

    /**
     * Returns underlying symbol (for Options)
     */
    public String getUnderlyingSymbol() {
        return getUnderlyingInstrument().getSymbol();
    }

    public int getUnderlyingId() {
        return getUnderlyingInstrument().getInstrumentId();
    }

    public double getDV() {
        return dv;
    }

    @Nonnull
    public double[] getPriceIncrements() {
        return priceIncrements;
    }

    /**
     * Returns whether this instrument is a Future or a Future Option (alias for {@link #isFuture()}||{@link #isFutureOption()})
     */
    public boolean isFutureOrFutureOption() {
        return isFuture() || isFutureOption();
    }

    /**
     * Returns whether this instrument is a Future Option
     */
    public boolean isFutureOption() {
        // A parentless option is its own parent, whose type is OPTION, so it is never a future
        // option.
        return isOption() && getParentInstrument().isFuture();
    }

    /**
     * Returns instrument's full long description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return true if this is "mini contract" option.
     */
    public boolean isMini() {
        return isMini;
    }

    @Nullable
    public ExpirationStyleTO getExpirationStyle() {
        return expirationStyle;
    }

    /**
     * Last trading day day in days since 1970-01-01 (ie, today's midnight GMT, divide by 86400000 ms).
     */
    public int getLastTradingDayId() {
        return lastTradingDayId;
    }

    /**
     * Last trading time in long int UTC milliseconds (as in <code>System.currentTimeMillis()</code> method).
     * Returned value equals to <code>getLastTradingDayId()</code><code>*24*3600*1000 + 12*3600*1000</code>
     * <p><i>(12 hours equals to noon)</i>.
     */
    public long getLastTradingTime() {
        // Unlike getRealExpirationTime() there is no zero check: day id 0 yields 43,200,000.
        return getLastTradingDayId() * FULL_DAY + HALF_DAY;
    }

    /**
     * For derivatives return "Shares Per Contract" (SPC) size
     */
    public double getSPC() {
        return spc;
    }

    @Nullable
    public InstrumentStatusTO getStatus() {
        return instrumentStatus;
    }

    public boolean isFuture() {
        return getType() == InstrumentTypeTO.FUTURE;
    }

    public String getSymbol() {
        return symbol;
    }

    @Nullable
    public String getOptionRoot() {
        return optionRootSymbol;
    }

    public NgaInstrumentTO getRootInstrument() {
        // Two steps up the parent chain; for a parentless instrument both steps land on this.
        return parentInstrument.parentInstrument;
    }

    /**
     * @return symbol of the {@link #getRootInstrument() root instrument}
     */
    public String getRootSymbol() {
        return getRootInstrument().getSymbol();
    }

    @Override
    public int compareTo(@Nonnull NgaInstrumentTO o) {
        return UNDERLYING_ATTR_COMPARATOR.compare(this, o);
    }

    @Override
    public String toString() {
        return toStringValue;
    }

    @Nullable
    public ScheduleTO getSchedule() {
        return schedule;
    }

    /**
     * Returns true if and only if this is a standard option.
     */
    public boolean isStandardOption() {
        return isOption() && isStandardOption;
    }

    @Nullable
    public SettlementTypeTO getSettlementType() {
        return settlementType;
    }

    /**
     * Returns the instrument mask for this instrument.
     * <p>
     * For options, the mask is defined as {@link #getOptionRoot() options root} followed
     * by {@code ".*"}; for other instruments it is the symbol of the parent instrument.
     */
    public String getMask() {
        if (isOption())
            return getOptionRoot() + ".*";
        else
            return getParentInstrument().getSymbol();
    }

    /**
     * Schedule is the final tie-breaker after all other attributes.
     */
    private static int compareAttr(NgaInstrumentTO i1, NgaInstrumentTO i2) {
        int i = compareAttrsExceptSchedule(i1, i2);
        if (i != 0) {
            return i;
        }
        return compare(i1.schedule, i2.schedule);
    }

    @Override
    public boolean equals(Object o) {
        // Consistent with compareTo: two non-options with the same symbol are equal whatever their
        // other fields or ids.
        return o instanceof NgaInstrumentTO && compareTo((NgaInstrumentTO)o) == 0;
    }

    /**
     * Hashes only the underlying symbol, which instruments that equals() reports equal always share.
     */
    @Override
    public int hashCode() {
        // Other fields are skipped: equal non-options may differ in them, and strike and SPC match within EPS
        return Objects.hashCode(getUnderlyingSymbol());
    }

    /**
     * Key order: type, real expiration day, last trading day, standard options before others, SPC,
     * DV, additional underlyings, expiration style, non-mini before mini, strike, status, option
     * root, option type, non-European before European, settlement type. Object keys sort null
     * first. Id, symbol, cusip and description are not compared here.
     */
    public static int compareAttrsExceptSchedule(NgaInstrumentTO i1, NgaInstrumentTO i2) {
        int i = compare(i1.getType(), i2.getType());
        if (i != 0) {
            return i;
        }
        // Raw difference of day ids; only its sign matters to callers.
        i = i1.getRealExpirationDayId() - i2.getRealExpirationDayId();
        if (i != 0) {
            return i;
        }
        i = i1.getLastTradingDayId() - i2.getLastTradingDayId();
        if (i != 0) {
            return i;
        }
        // Standard maps to 0 and other to 1, so standard options sort first; non-options always
        // map to 1.
        i = (i1.isStandardOption() ? 0 : 1) - (i2.isStandardOption() ? 0 : 1);
        if (i != 0) {
            return i;
        }
        i = compare(i1.getSPC(), i2.getSPC());
        if (i != 0) {
            return i;
        }
        // Exact comparison, unlike SPC and strike which use the EPS tolerance; NaN sorts last and
        // equals NaN.
        i = Double.compare(i1.getDV(), i2.getDV());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getExpirationStyle(), i2.getExpirationStyle());
        if (i != 0) {
            return i;
        }
        i = Boolean.compare(i1.isMini(), i2.isMini());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getStrike(), i2.getStrike());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getStatus(), i2.getStatus());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getOptionRoot(), i2.getOptionRoot());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getOptionType(), i2.getOptionType());
        if (i != 0) {
            return i;
        }
        i = compare(i1.isEuropeanOption(), i2.isEuropeanOption());
        if (i != 0) {
            return i;
        }
        i = compare(i1.getSettlementType(), i2.getSettlementType());
        return i;
    }

    /**
     * Orders by underlying symbol first, null first, so options sort next to an underlying whose
     * own symbol matches.
     */
    public static final Comparator<NgaInstrumentTO> UNDERLYING_ATTR_COMPARATOR = (i1, i2) -> {
        // Fast-path reference equality check
        if (i1 == i2)
            return 0;
        // Compare first by underlying symbols
        int i = compare(i1.getUnderlyingSymbol(), i2.getUnderlyingSymbol());
        if (i != 0)
            return i;
        // Two non-options with the same symbol are equal regardless of all other fields; an option
        // against a non-option falls through to type.
        if (!i1.isOption() && !i2.isOption())
            return 0;
        // Compare by other attributes
        return compareAttr(i1, i2);
    };

    /**
     * Null sorts before any value; the same reference, including two nulls, is equal. Enums
     * compare by declaration order.
     */
    private static <T extends Comparable<T>> int compare(T c1, T c2) {
        if (c1 == c2)
            return 0;
        if (c1 == null)
            return -1;
        if (c2 == null)
            return 1;
        return c1.compareTo(c2);
    }

    private static final double EPS = 5e-9;

    /**
     * Values within EPS count as equal, e.g. 100.0 and 100.000000004 give 0. Every comparison with
     * NaN is false, so the last line puts NaN after all numbers and treats two NaNs as equal.
     */
    private static int compare(double a, double b) {
        if (a > b + EPS)
            return 1;
        if (a < b - EPS)
            return -1;
        return (Double.isNaN(a) ? 1 : 0) - (Double.isNaN(b) ? 1 : 0);
    }
}
