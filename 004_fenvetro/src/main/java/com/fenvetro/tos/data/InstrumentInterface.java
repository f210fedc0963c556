/*
 * Declares the read-only view of an instrument that margining and data code work against. It
 * covers identity, parent and underlying links, contract terms such as SPC, DV, strike and
 * expiration, and classification flags. InstrumentComparators builds its orderings from these
 * getters.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.live.TimingContext;

/**
 * The self-referencing type parameter makes parent and underlying lookups return the implementing
 * type, and makes instruments comparable only with that same type.
 */
public interface InstrumentInterface<I extends InstrumentInterface> extends MarginableInstrument, Comparable <I> {
    InstrumentType getType();

    int getInstrumentId();

    I getParentInstrument();

    int getTradingScheduleId();

    I getUnderlyingInstrument();

    String getRootSymbol();

    String getDescription();

    String getCusip();

    String getOPOL();

    SettlementType getSettlementType();

    InstrumentStatus getStatus();

    boolean isOptionEligible();

    double getSPC();

    double getDV();

    /**
     * InstrumentComparators multiplies this value by 24*3600*1000 ms and formats the result as a
     * GMT date, so it is used as a count of days since the epoch.
     */
    int getRealExpirationDayId();

    long getRealExpiration();

    int getLastTradingDayId();

    @Deprecated
    long getExpiration();

    String getMMY();

    OptionType getOptionType();

    ExpirationStyle getExpirationStyle();

    String getRefSymbol();

    boolean isStandardOption();

    boolean isMiniOption();

    boolean isMini();

    boolean isEuropeanOption();

    long getEndOfTradingTime(TimingContext context, long time);

    String getOptionRoot();

    String getMask();

    boolean isOption();

    boolean isFuture();

    boolean isProduct();

    /**
     * Returns what tells the instrument's option series apart beyond expiration and deliverable,
     * such as expiration style and additional underlyings.
     */
    String getAdditionalInfo();
}
