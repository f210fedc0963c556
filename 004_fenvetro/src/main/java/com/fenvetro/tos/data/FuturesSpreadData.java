package com.fenvetro.tos.data;

import com.fenvetro.tos.util.SymbolUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Futures spread data, for instance "/ESZ16-ESU16".
 */

public class FuturesSpreadData implements Serializable {

    private static final long serialVersionUID = -8715943277937322974L;

    private final String spreadSymbol;
    private final int firstFuturesExpirationDate;
    private final int secondFuturesExpirationDate;

    public FuturesSpreadData(String spreadSymbol,
                             int firstFuturesExpirationDate, int secondFuturesExpirationDate) {
        this.spreadSymbol = spreadSymbol;

        this.firstFuturesExpirationDate = firstFuturesExpirationDate;
        this.secondFuturesExpirationDate = secondFuturesExpirationDate;
    }

    /**
     * @return spread symbol
     */
    public String getSpreadSymbol() {
        return spreadSymbol;
    }

    /**
     * Returns true if the first futures of this spread starts with the specified futures.
     */
    public boolean startsWithFuture(String future) {
        // Only the argument has its namespace dropped. The match is a prefix match on the first
        // future.
        return getFirstFutures(spreadSymbol).startsWith(SymbolUtil.dropNamespace(future));
    }

    /**
     * @return expiration date of first (alphabetically, logically) future for this spread
     */
    public int getFirstFuturesExpirationDate() {
        return firstFuturesExpirationDate;
    }

    /**
     * @return expiration date of second (alphabetically, logically) future for this spread
     */
    public int getSecondFuturesExpirationDate() {
        return secondFuturesExpirationDate;
    }

    /**
     * @return a product for this spread, like /ES
     */
    public String getProductForSpread() {
        return getProductForSpread(spreadSymbol);
    }

    /**
     * @return first (alphabetically, logically) future for this spread
     */
    public String getFirstFutures() {
        return getFirstFutures(spreadSymbol);
    }

    /**
     * @return second (alphabetically, logically) future for this spread
     */
    public String getSecondFutures() {
        return getSecondFutures(spreadSymbol);
    }

    /**
     * Returns array of {@link FuturesCalendarLeg} objects sorted by their
     * {@link FuturesCalendarLeg#getExpirationDate() expiration date}, latest first.
     */
    public FuturesCalendarLeg[] getLegsSortedByExpirationDate() {
        FuturesCalendarLeg leg0 = new FuturesCalendarLeg(getFirstFutures(), getFirstFuturesExpirationDate());
        FuturesCalendarLeg leg1 = new FuturesCalendarLeg(getSecondFutures(), getSecondFuturesExpirationDate());
        FuturesCalendarLeg[] legs = new FuturesCalendarLeg[2];
        // Latest expiration goes first. On equal dates the second future is placed first.
        if (getFirstFuturesExpirationDate() > getSecondFuturesExpirationDate()) {
            legs[0] = leg0;
            legs[1] = leg1;
        } else {
            legs[0] = leg1;
            legs[1] = leg0;
        }
        return legs;
    }

    public static String getProductForSpread(String spread) {
        String firstSpread = getFirstFutures(spread);
        return SymbolUtil.getFuturesRootSymbol(firstSpread);
    }

    public static String getFirstFutures(String spread) {
        // Requires a '/' before the first '-'; otherwise indexOf yields -1 and substring throws.
        // For "/ESZ16-ESU16" this returns "/ESZ16", keeping the leading slash.
        int firstSpreadIndex = spread.indexOf('/');
        int delimiterIndex = spread.indexOf('-');
        return spread.substring(firstSpreadIndex, delimiterIndex);
    }

    public static String getSecondFutures(String spread) {
        // Takes everything after the first '-', so "/ESZ16-ESU16" gives "ESU16", without a slash.
        // A symbol with no '-' is returned whole.
        int delimiterIndex = spread.indexOf('-');
        return spread.substring(delimiterIndex + 1);
    }

    /**
     *  For given futures returns spread that is currently rolling.
     */
    public static FuturesSpreadData getRollingSpreadFor(String futures, List<FuturesSpreadData> spreads) {
        FuturesSpreadData rollingSpreadData = null;
        int minimalExpirationDate = Integer.MAX_VALUE;
        // Picks the spread whose earlier-expiring leg equals the given futures and whose later leg
        // expires soonest. Returns null for an empty list or when nothing matches.
        for (FuturesSpreadData fsd : spreads) {
            FuturesCalendarLeg[] legs = fsd.getLegsSortedByExpirationDate();
            FuturesCalendarLeg legWithPositiveQuantity = legs[0];
            FuturesCalendarLeg legWithNegativeQuantity = legs[1];
            // An exact string match against the leg symbol, unlike startsWithFuture, which drops
            // the namespace and matches a prefix.
            if (!legWithNegativeQuantity.getSymbol().equals(futures)) {
                continue;
            }
            int expirationDate = legWithPositiveQuantity.getExpirationDate();
            // On equal later-leg dates the spread found first in the list is kept.
            if (rollingSpreadData != null && minimalExpirationDate <= expirationDate) {
                continue;
            }
            rollingSpreadData = fsd;
            minimalExpirationDate = expirationDate;
        }
        return rollingSpreadData;
    }
}
