package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.util.Timing;

/**
 * Key for matching instruments with ICE Europe SPAN split allocation records
 * by contract type, expiration month and strike.
 */
public class SpanAllocationKey {
    /**
     * Equality uses all three fields. Strike is -1 for non-options, so futures keys differ only by
     * contract type and expiration month.
     */
    private final MarginableInstrumentType contractType;
    private final long expirationId;
    private final double strike;

    public SpanAllocationKey(ICESpanSplitAllocationPosition record) {
        contractType = record.getContractType();
        expirationId = getExpirationId(record);
        strike = getStrike(record);
    }

    public SpanAllocationKey(Instrument instrument) {
        contractType = instrument.getMarginableInstrumentType();
        expirationId = getExpirationId(instrument);
        strike = getStrike(instrument);
    }

    /**
     * Returns an ID that is unique for a contract expiration month.
     *
     * @param record Ice Europe SPAN split allocation record
     * @return id for contract expiration month.
     */
    private static long getExpirationId(ICESpanSplitAllocationPosition record) {
        int expirationDayId = record.getExpirationDayId();
        return getExpirationMonthId(Timing.CST.getById(expirationDayId));
    }


    /**
     * Returns an ID that is unique for a contract expiration month.
     *
     * @param instrument instrument.
     * @return id for contract expiration month.
     */
    private static long getExpirationId(Instrument instrument) {
        int expirationDayId = instrument.getRealExpirationDayId();
        if (instrument.isOption()) {
            // Options use the month encoded in their underlying futures symbol and futures use
            // their own symbol's month, rather than the calendar month of the expiration day.
            return getExpirationMonthId(instrument.getUnderlyingSymbol(), expirationDayId);
        } else if (instrument.isFuture()) {
            return getExpirationMonthId(instrument.getSymbol(), expirationDayId);
        } else {
            // Instruments that are neither options nor futures use the calendar month of their
            // expiration day.
            return getExpirationMonthId(Timing.CST.getById(expirationDayId));
        }
    }

    private static long getExpirationMonthId(String symbol, int expirationDayId) {
        Timing.Day expirationDay = Timing.CST.getById(expirationDayId);
        int expirationMonth = expirationDay.monthNumber();
        // getMonth() is zero-based, so 1 is added to compare it with the 1-based monthNumber().
        int symbolMonth = 1 + FuturesExpiration.fromFutures(symbol).getMonth();
        if (symbolMonth == expirationMonth) {
            return getExpirationMonthId(Timing.CST.getById(expirationDayId));
        }
        int year = expirationDay.yearNumber();
        // A symbol month earlier than the expiration month is placed in the following year. For
        // example, an expiration day in month 11 with symbol month 1 and year Y yields the first
        // day of month 1 in year Y+1.
        if (symbolMonth < expirationMonth) { // futures series crossed a year border
            year++;
        }
        // getByYmd takes a yyyymmdd number, so year Y and month 3 become Y*10000 + 301, the first
        // day of that month.
        return getExpirationMonthId(Timing.CST.getByYmd(year * 10000 + symbolMonth * 100 + 1));
    }

    private static long getExpirationMonthId(Timing.Day expirationDay) {
        // Any two days in the same month share month_start, so they yield the same ID.
        return -expirationDay.month_start;
    }

    private static double getStrike(ICESpanSplitAllocationPosition record) {
        // -1 lets every non-option record share one strike value, whatever strike price the record
        // carries.
        return isOption(record.getContractType()) ? record.getStrikePrice() : -1;
    }

    private static double getStrike(Instrument instrument) {
        return instrument.isOption() ? instrument.getStrike() : -1;
    }

    private static boolean isOption(MarginableInstrumentType type) {
        return type == MarginableInstrumentType.CALL || type == MarginableInstrumentType.PUT;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpanAllocationKey)) {
            return false;
        }

        SpanAllocationKey that = (SpanAllocationKey) o;
        // Strikes are compared with TosMath.equals rather than with ==.
        return this.contractType == that.contractType && this.expirationId == that.expirationId &&
            TosMath.equals(this.strike, that.strike);
    }

    @Override
    public int hashCode() {
        // contractType must not be null here, or hashCode throws.
        int result = contractType.hashCode();
        result = 23 * result + Long.valueOf(expirationId).hashCode();
        // The strike is left out: equals lets it differ by rounding noise.
        return result;
    }
}
