/*
 * Assigns an order to a TdaOrderCategory by running a fixed chain of mapping functions and taking
 * the first non-null answer. The functions read the order's spread, order type, instrument rules
 * set, price, quantity, and the legs' position effects or quantities. Per-category order-type sets
 * gate most results. The static MAPPERS list is filled once by the static initializer, and its
 * insertion order is the match priority.
 */
package com.fenvetro.tos.util.tda;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.OrderRulesSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;

import static com.fenvetro.tos.enums.OrderType.AMOUNT;
import static com.fenvetro.tos.enums.OrderType.LIMIT;
import static com.fenvetro.tos.enums.OrderType.LOC;
import static com.fenvetro.tos.enums.OrderType.MARKET;
import static com.fenvetro.tos.enums.OrderType.MOC;
import static com.fenvetro.tos.enums.OrderType.STOP;
import static com.fenvetro.tos.enums.OrderType.STOPLIMIT;
import static com.fenvetro.tos.enums.OrderType.TRAILSTOP;
import static com.fenvetro.tos.enums.OrderType.TRAILSTOPLIMIT;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.BUY_WRITE;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.BUY_WRITE_UNWIND;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FOREX;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FOREX_NBBO;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FUND;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FUTURES;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FUTURES_OPTION;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.FUTURES_SPREAD;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.SINGLE;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.SPREAD;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.STOCK;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.STRADDLE;
import static com.fenvetro.tos.util.tda.TdaOrderCategory.STRANGLE;

/**
 * Maps order to a supported {@link TdaOrderCategory category}.
 *
 * @see TdaOrderCategory
 */
public class TdaOrderCategoryMapper {

    /**
     * Order types accepted for a plain stock order; OPTION_TYPES below refers to this same set
     * object.
     */
    public final static Set<OrderType> STOCK_TYPES =
        EnumSet.of(MARKET, LIMIT, STOPLIMIT, STOP, TRAILSTOPLIMIT, TRAILSTOP, LOC, MOC);

    public final static Set<OrderType> OPTION_TYPES = STOCK_TYPES;

    /**
     * Futures accept the stock types except LOC and MOC; futures calendar spreads are narrower
     * still, allowing only MARKET, LIMIT and STOP.
     */
    public final static Set<OrderType> FUTURES_TYPES =
        EnumSet.of(MARKET, LIMIT, STOPLIMIT, STOP, TRAILSTOPLIMIT, TRAILSTOP);

    public static final Set<OrderType> FUTURES_SPREAD_TYPES =
        EnumSet.of(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP);

    public static final Set<OrderType> SPREAD_TYPES =
        EnumSet.of(MARKET, LIMIT, STOPLIMIT, STOP, TRAILSTOPLIMIT, TRAILSTOP);

    public static final Set<OrderType> FUND_TYPES =
        EnumSet.of(MARKET, AMOUNT);

    /**
     * Filled only by initMappers from the static block; list order decides which mapper wins when
     * several could match.
     */
    private final static Collection<Function<OrderData, TdaOrderCategory>> MAPPERS = new ArrayList<>();

    static {
        initMappers();
    }

    /**
     * Returns the first non-null category in MAPPERS order, or null when no mapper recognises the
     * order, so callers must handle null for unsupported combinations.
     */
    public TdaOrderCategory map(OrderData order) {
        for (Function<OrderData, TdaOrderCategory> mapper : MAPPERS) {
            TdaOrderCategory result = mapper.apply(order);
            if (result != null) return result;
        }

        return null;
    }

    private static void initMappers() {
        // The stock test runs before the future-option test, and a future-option instrument then
        // gets FUTURES_OPTION whatever its spread or order type. For the other listed spreads a
        // disallowed order type yields null here, which lets later mappers try the order.
        MAPPERS.add(order -> {
            if (order.getSpread() == Spread.STOCK && STOCK_TYPES.contains(order.getType())) {
                return STOCK;
            }
            if (OrderRulesSet.valueOf(order.getInstrument()) == OrderRulesSet.FUTURE_OPTION) {
                return FUTURES_OPTION;
            }
            else if (order.getSpread() == Spread.SINGLE) {
                if (OPTION_TYPES.contains(order.getType())) {
                    return SINGLE;
                }
            }
            else if (order.getSpread() == Spread.STRANGLE) {
                if (SPREAD_TYPES.contains(order.getType())) {
                    return STRANGLE;
                }
            }
            else if (order.getSpread() == Spread.STRADDLE) {
                if (SPREAD_TYPES.contains(order.getType())) {
                    return STRADDLE;
                }
            }
            else if (order.getSpread() == Spread.FUND) {
                if (FUND_TYPES.contains(order.getType())) {
                    return FUND;
                }
            }
            else if (order.getSpread() == Spread.FUTURE) {
                if (FUTURES_TYPES.contains(order.getType())) {
                    return FUTURES;
                }
            }
            else if (order.getSpread() == Spread.FUTURES_CALENDAR) {
                if (FUTURES_SPREAD_TYPES.contains(order.getType())) {
                    return FUTURES_SPREAD;
                }
            }

            return null;
        });

        // The forex category comes from the rules set of the first leg's instrument, not the
        // order's own instrument; any other rules set gives null.
        MAPPERS.add(order -> {
            if (order.getSpread() != Spread.FOREX) {
                return null;
            }

            OrderRulesSet orderRulesSet = OrderRulesSet.valueOf(order.getLeg(0).getInstrument());
            return orderRulesSet == OrderRulesSet.FOREX ? FOREX :
                orderRulesSet == OrderRulesSet.FOREX_NBBO ? FOREX_NBBO :
                    null;
        });

        // COVERED always resolves here. BUY_WRITE needs a positive price, a positive quantity and
        // both legs OPENING; BUY_WRITE_UNWIND needs the negative of all three with both legs
        // CLOSING; anything else is SPREAD, e.g. price 50 and quantity -1 with opening legs. Legs
        // 0 and 1 are read, so two legs are expected.
        MAPPERS.add(order -> {
            if (order.getSpread() != Spread.COVERED) {
                return null;
            }

            boolean buyWrite = TosMath.compare(order.getPrice(), 0) > 0 &&
                order.getLeg(0).getPositionEffect() == PositionEffect.OPENING &&
                order.getLeg(1).getPositionEffect() == PositionEffect.OPENING;
            if (order.getQuantity() > 0 && buyWrite) {
                return BUY_WRITE;
            }
            boolean unwind = TosMath.compare(order.getPrice(), 0) < 0 &&
                order.getLeg(0).getPositionEffect() == PositionEffect.CLOSING &&
                order.getLeg(1).getPositionEffect() == PositionEffect.CLOSING;
            if (order.getQuantity() < 0 && unwind) {
                return BUY_WRITE_UNWIND;
            }
            return SPREAD;
        });

        MAPPERS.add(order -> checkSpreadRules(order) ? SPREAD : null);

        // Uses the leg count declared by the Spread value rather than the order's legs, so any
        // spread kind with more than two legs becomes SPREAD whatever its order type.
        MAPPERS.add(order -> order.getSpread().getLegsCount() > 2 ? SPREAD : null);

        // Reached only after every earlier mapper returned null.
        MAPPERS.add(order -> order.getSpread() == Spread.CUSTOM ? SPREAD : null);
    }

    /**
     * True only for a vertical, back-ratio, calendar, diagonal or combo with an allowed spread
     * order type whose two legs have opposite-sign quantities.
     */
    private static boolean checkSpreadRules(OrderData order) {
        Set<Spread> allowedSpreads =
            EnumSet.of(Spread.VERTICAL, Spread.BACKRATIO, Spread.CALENDAR, Spread.DIAGONAL, Spread.COMBO);
        if (allowedSpreads.contains(order.getSpread())) {
            if (SPREAD_TYPES.contains(order.getType())) {
                // The two-leg requirement is checked only when assertions are enabled.
                assert order.getLegsCount() == 2;
                OrderLeg firstLeg = order.getLeg(0);
                OrderLeg secondLeg = order.getLeg(1);
                // A product below zero means one leg buys and one sells: quantities 2 and -1 give
                // -2, true; 1 and 3 give 3, false; a zero quantity gives 0, false.
                return firstLeg.getQuantity() * secondLeg.getQuantity() < 0;
            }
        }
        return false;
    }
}
