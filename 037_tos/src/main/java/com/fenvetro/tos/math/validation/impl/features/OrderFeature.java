/*
 * Classifies orders by feature flags. Each constant's match method is a predicate over one
 * OrderData, checking its underlying instrument, legs, spread, TTL, cancel flag or quantity link.
 * getFeatures runs every constant against each order and returns a read-only map from order to the
 * set of matching flags. isOnlyForexTrade then reads such a set. Most instrument-based predicates
 * return false when the order has no underlying instrument. So a flag and its opposite, such as FX
 * and NON_FX, can both be absent.
 */
package com.fenvetro.tos.math.validation.impl.features;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.MarginingHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Flags for orders, which used for external rules presence.
 */
public enum OrderFeature {
    FX
    {
        @Override
        public boolean match(OrderData order) {
            // A null underlying instrument yields false here and in NON_FX, so neither flag is set
            // for such an order.
            return order.getUnderlyingInstrument() != null && order.getUnderlyingInstrument().isForex();
        }
    },
    NON_FX
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    !order.getUnderlyingInstrument().isForex();
        }
    },
    ANY_OPTION
    {
        @Override
        public boolean match(OrderData order) {
            // Stops at the first leg whose instrument is an option; an order with no legs never
            // matches.
            for (OrderLeg leg : order.getLegs()) {
                if (leg.getInstrument().isOption()) {
                    return true;
                }
            }
            return false;
        }
    },
    FUTURES
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().isFuture();
        }
    },
    FUTURES_OPTION
    {
        @Override
        public boolean match(OrderData order) {
            // Needs a future underlying plus at least one option leg, reusing ANY_OPTION for the
            // leg scan instead of repeating it.
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().isFuture() &&
                    ANY_OPTION.match(order);
        }
    },
    NON_FUTURES
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    !order.getUnderlyingInstrument().isFuture();
        }
    },
    FUND_BOND
    {
        @Override
        public boolean match(OrderData order) {
            if (order.getUnderlyingInstrument() == null) {
                return false;
            }
            final InstrumentType type = order.getUnderlyingInstrument().getType();
            // Any other instrument type, or a missing underlying, does not match.
            return type == InstrumentType.FUND || type == InstrumentType.BOND;
        }
    },
    DAY_TRADED
    {
        @Override
        public boolean match(OrderData order) {
            // FIXME: hardcoded exclusion of exercise orders
            if (order.getSpread().isExercise()) {
                return false;
            }
            // Past the exercise check, a single leg with a day-traded instrument is enough to set
            // the flag.
            for (int i = 0; i < order.getLegsCount(); i++) {
                if (order.getLeg(i).getInstrument().isDayTraded()) {
                    return true;
                }
            }
            return false;
        }
    },
    UNMARGINABLE_STOCK
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    MarginingHelper.isCheapOrOTCStock(order.getUnderlyingInstrument());
        }
    },
    NON_CANCEL
    {
        @Override
        public boolean match(OrderData order) {
            // Depends only on the cancel flag, so it can be set for orders without an underlying
            // instrument.
            return !order.isCancel();
        }
    },
    ACTUAL_TRADE
    {
        @Override
        public boolean match(OrderData order) {
            // Narrower than NON_CANCEL: exercise spreads are also excluded, even when they are not
            // cancels.
            return !order.isCancel() && !order.getSpread().isExercise();
        }
    },
    HAS_SPREAD
    {
        @Override
        public boolean match(OrderData order) {
            final Spread spread = order.getSpread();
            // Needs more than one spread leg and a non-exercise spread, unless it is a COVERED
            // spread that isLongCovered accepts.
            return spread.getLegsCount() > 1 && !spread.isExercise() && !isLongCovered(order);
        }

        // Accepts a COVERED spread only when no leg is short equity, a short put or a long call.
        // For example, a call leg with quantity -1 passes, while a call leg with quantity +1 makes
        // it return false. Because && binds tighter than ||, each line of the condition is one
        // separate alternative.
        private boolean isLongCovered(OrderData order) {
            if (order.getSpread() != Spread.COVERED) {
                return false;
            }
            for (OrderLeg leg : order.getLegs()) {
                if (leg.getInstrument().getType().isEquity() && leg.getQuantity() < 0
                        || leg.getInstrument().getOptionType() == OptionType.PUT && leg.getQuantity() < 0
                        || leg.getInstrument().getOptionType() == OptionType.CALL && leg.getQuantity() > 0) {
                    return false;
                }
            }
            return true;
        }
    },
    GTC
    {
        @Override
        public boolean match(OrderData order) {
            // Reads the order's TTL, not its instrument.
            return order.getTTL().isGTC();
        }
    },
    OTCBBN_STOCK
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().isOTCStock();
        }
    },
    EQUITY_SPREAD
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().getType().isEquity();
        }
    },
    FUTURES_SPREAD
    {
        @Override
        public boolean match(OrderData order) {
            // Checks the spread kind, not the instrument, so it is independent of FUTURES.
            return order.getSpread().isFutures();
        }
    },
    ICE_FUTURE
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().getListedExchange() == Exchange.ICE;
        }
    },
    ICE_EU_FUTURE
    {
        @Override
        public boolean match(OrderData order) {
            return order.getUnderlyingInstrument() != null &&
                    order.getUnderlyingInstrument().isIceEuro();
        }
    },
    LINKED_QUANTITY
    {
        @Override
        public boolean match(OrderData order) {
            // Any quantity link other than MAN counts as linked.
            return order.getQuantityLink() != QuantityLink.MAN;
        }
    };

    /**
     * getFeatures calls this once per constant for every order, so implementations should be
     * side-effect free.
     */
    public abstract boolean match(OrderData order);

    @NotNull
    public static Map<OrderData, Set<OrderFeature>> getFeatures(Collection<OrderData> orders) {
        // Keys rely on OrderData equality, so orders that compare equal share one entry and the
        // later one's features win.
        Map<OrderData, Set<OrderFeature>> map = new HashMap<OrderData, Set<OrderFeature>>();
        for (OrderData order : orders) {
            // EnumSet keeps the flags in declaration order, whatever order they matched in.
            Set<OrderFeature> features = EnumSet.noneOf(OrderFeature.class);
            for (OrderFeature feature : OrderFeature.values()) {
                if (feature.match(order)) {
                    features.add(feature);
                }
            }
            // Orders with no matching feature get no key, so callers must treat a missing entry as
            // an empty set.
            if (!features.isEmpty()) {
                map.put(order, features);
            }
        }
        // Both branches return an unmodifiable map; the empty case avoids wrapping an empty
        // HashMap.
        if (map.isEmpty()) {
            return Collections.emptyMap();
        } else {
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * True for a null-free, non-empty set lacking NON_FX. For example, {NON_CANCEL, GTC} returns
     * true, because only the presence of NON_FX rules it out.
     */
    public static boolean isOnlyForexTrade(Collection<OrderFeature> features) {
        return features != null && !features.isEmpty() && !features.contains(NON_FX);
    }
}
