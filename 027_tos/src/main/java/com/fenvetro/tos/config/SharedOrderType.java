/*
 * Classifies an order by instrument kind for sharing, mapping a Spread and whether the underlying
 * is a future onto one of seven categories. Each category has a stored name and a display name.
 * fromOrder reads both inputs from an OrderData and hands them to bySpread, and byDbName turns a
 * stored name back into a constant.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Spread;

public enum SharedOrderType {
    STOCK("STOCK", "Stock"),
    FUTURE("FUTURE", "Future"),
    OPTION("OPTION", "Option"),
    FUTURE_OPTION("FUTURE_OPTION", "Future Option"),
    FOREX("FOREX", "Forex"),
    OTHER("OTHER", "Other"),
    ADVANCED("ADVANCED", "Advanced");

    /**
     * dbName equals the constant's name in every case, while externalName is the spaced,
     * capitalized label, for example "Future Option".
     */
    private final String dbName;
    private final String externalName;

    SharedOrderType(String dbName, String externalName) {
        this.dbName = dbName;
        this.externalName = externalName;
    }

    public String getDbName() {
        return dbName;
    }

    public String getExternalName() {
        return externalName;
    }

    /**
     * Exact, case-sensitive match. An unknown string such as "stock", or null, yields null rather
     * than an exception, so callers must check the result.
     */
    public static SharedOrderType byDbName(String dbName) {
        for (SharedOrderType value : values()) {
            if (value.dbName.equals(dbName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * STOCK and FOREX map directly, and FUTURE and FUTURES_CALENDAR both give FUTURE. Every option
     * structure from SINGLE through CUSTOM defers to kindOfOption, while bond, fund, exercise,
     * cancel and mixed give OTHER. Any other value, null included, falls through to null, and
     * ADVANCED is never produced here. futureUnderlying matters only for the option branches:
     * VERTICAL gives FUTURE_OPTION with true and OPTION with false, while STOCK ignores it.
     */
    public static SharedOrderType bySpread(Spread spread, boolean futureUnderlying) {
        if (spread == Spread.STOCK) {
            return STOCK;
        } else if (spread == Spread.FUTURE) {
            return FUTURE;
        } else if (spread == Spread.FUTURES_CALENDAR) {
            return FUTURE;
        } else if (spread == Spread.FOREX) {
            return FOREX;
        } else if (spread == Spread.SINGLE) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.VERTICAL) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.BACKRATIO) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.CALENDAR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.DIAGONAL) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.STRADDLE) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.STRANGLE) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.BUTTERFLY) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.CONDOR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.IRON_CONDOR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.VERTICAL_ROLL) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.DOUBLE_DIAGONAL) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.COVERED) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.UNBALANCED_BUTTERFLY) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.UNBALANCED_CONDOR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.UNBALANCED_IRON_CONDOR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.UNBALANCED_VERTICAL_ROLL) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.COLLAR) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.COMBO) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.CUSTOM) {
            return kindOfOption(futureUnderlying);
        } else if (spread == Spread.BOND) {
            return OTHER;
        } else if (spread == Spread.FUND) {
            return OTHER;
        } else if (spread == Spread.EXERCISE_CASH) {
            return OTHER;
        } else if (spread == Spread.EXERCISE_STOCK) {
            return OTHER;
        } else if (spread == Spread.EXERCISE_FUTURE) {
            return OTHER;
        } else if (spread == Spread.CANCEL) {
            return OTHER;
        } else if (spread == Spread.MIXED) {
            return OTHER;
        }

        return null;
    }

    private static SharedOrderType kindOfOption(boolean futureUnderlying) {
        return futureUnderlying ? FUTURE_OPTION : OPTION;
    }

    /**
     * The order must be non-null, since its spread is read directly. The result can still be null
     * when the spread is not mapped.
     */
    public static SharedOrderType fromOrder(OrderData order) {
        return bySpread(order.getSpread(), isFutureUnderlying(order));
    }

    /**
     * An order with no underlying instrument counts as not future-based, so an option spread on it
     * maps to OPTION.
     */
    private static boolean isFutureUnderlying(OrderData order) {
        Instrument instrument = order.getUnderlyingInstrument();
        return instrument != null && instrument.isFuture();
    }
}
