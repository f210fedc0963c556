/*
 * Builds the two-leg order that rolls a strategy from its rolled instrument into a rolling
 * instrument. Per unit, the rolled leg has quantity +1 and the rolling leg -1; the order is
 * CALENDAR when the strikes match, otherwise DIAGONAL. The rolling instrument comes from the
 * strategy, or else is chosen by RollingOptionSelector from the underlying's instrument class and
 * the account's quotes. createWithoutPrice sets the legs, quantity and routing fields;
 * createMarketOrder switches the type to market, while createLimitOrder prices the order through
 * PriceCalculator. Any builder returns null when no rolling instrument can be found.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.TradingTiming;
import com.fenvetro.tos.orders.strategy.InstrumentClassProvider;

import java.util.ArrayList;
import java.util.List;

public class OrderCreator {

    private static final Logging log = Logging.getLogging(OrderCreator.class);

    private final InstrumentClassProvider provider;
    private final RollingActivator activator;
    private final RollingConfiguration rollingConfiguration;

    public OrderCreator(InstrumentClassProvider provider,
                        RollingActivator activator,
                        RollingConfiguration rollingConfiguration)
    {
        this.provider = provider;
        this.activator = activator;
        this.rollingConfiguration = rollingConfiguration;
    }

    /**
     * Returns null if no rolling instrument is found or the calculated price is NaN. The price is
     * set only after every other field.
     */
    public OrderData createLimitOrder(CCRollingStrategy strategy, long time) {
        OrderData order = createWithoutPrice(strategy);
        if (order == null) return null;

        setupPrice(strategy, order, time);
        if (Double.isNaN(order.getPrice())) return null;

        return order;
    }

    public OrderData createMarketOrder(CCRollingStrategy strategy) {
        OrderData order = createWithoutPrice(strategy);
        if (order == null) return null;

        // Overrides the LIMIT type set by createOrderWithLegsOnly; no price is set.
        order.setType(OrderType.MARKET);

        return order;
    }

    public OrderData createWithoutPrice(CCRollingStrategy strategy) {
        Instrument rollingInstrument = findRollingInstrument(strategy);
        if (rollingInstrument == null) return null;

        OrderData order = createOrderWithLegsOnly(strategy.getRolledInstrument(), rollingInstrument);

        double quantity = strategy.getQuantity();

        // When a rolling instrument is already set on the strategy, the filled quantity is
        // subtracted. For example, quantity 10 with 4 filled passes 6 to multiplyQuantity on the
        // unit legs.
        if (strategy.getRollingInstrument() != null) {
            quantity -= strategy.getFilledQuantity();
        }

        // The absolute value keeps the multiplier non-negative; the leg directions come only from
        // the unit legs.
        order.multiplyQuantity(Math.abs(quantity));

        AccountKey accountKey = strategy.getAccountKey();
        order.setAccountKey(accountKey);

        // Either account flag is enough to mark the order as NG OMS.
        boolean ngoms = accountKey.isTDAGreenAccount() || accountKey.isNgOmsAccount();
        order.setNgOms(ngoms);

        order.setRouting(Routing.DEFAULT);

        order.setStrategyId(strategy.getStrategyId());

        order.setStatus(OrderStatus.SUBMITTING);

        order.setTTL(OrderTTL.DAY);

        order.setExchange(Exchange.BEST);

        order.setTag(OrderTag.ROLLER.getTagString());

        order.setSenderUserKey(strategy.getSenderUserKey());

        return order;
    }

    /**
     * Returns null when the underlying's class is not found, after logging the error;
     * findRollingInstrument treats that null as no instrument.
     */
    public InstrumentClass getInstrumentClass(CCRollingStrategy strategy) {
        try {
            return provider.getInstrumentClass(strategy.getRolledInstrument().getUnderlyingSymbol(), true);
        } catch (InstrumentNotFoundException e) {
            log.error("can't load InstrumentClass", e);
            return null;
        }
    }

    Instrument findRollingInstrument(CCRollingStrategy strategy) {
        // An instrument already set on the strategy is reused without a new selection, so later
        // orders for the same strategy keep that instrument.
        if (strategy.getRollingInstrument() != null) return strategy.getRollingInstrument();

        InstrumentClass instrumentClass = getInstrumentClass(strategy);
        if (instrumentClass == null) return null;

        // The same account quotes object is passed for both provider parameters.
        AccountQuotes provider = activator.quotesForAccount(strategy.getAccountId());

        return RollingOptionSelector.findRollingInstrument(strategy, instrumentClass,
                provider, provider);
    }

    private static OrderData createOrderWithLegsOnly(Instrument rolledInstrument, Instrument rollingInstrument) {
        List<CompositeLeg> legs = new ArrayList<>(2);
        legs.add(new OrderLeg(rolledInstrument, 1));
        legs.add(new OrderLeg(rollingInstrument, -1));
        Spread spread = Spread.DIAGONAL;
        if (TosMath.equals(rolledInstrument.getStrike(), rollingInstrument.getStrike())) {
            spread = Spread.CALENDAR;
        }
        return new OrderData(spread, OrderType.LIMIT, legs);
    }

    private void setupPrice(CCRollingStrategy strategy, OrderData order, long time) {
        PriceCalculator priceCalculator = new PriceCalculator(activator.quotesForAccount(strategy.getAccountId()));

        // The roll window is found from today's trading day id, the configured timeframe and the
        // rolled instrument. The calculator receives today's day number within that window, minus
        // one, along with the window length.
        int todayId = TradingTiming.TIMING.getByTime(time).day_id;
        int timeframeToRollDays = StrategyStateMachine.getTimeframeToRollDays(rollingConfiguration, strategy);
        int startDayId = StrategyUtil.calculateFirstDayId(timeframeToRollDays, strategy.getRolledInstrument());
        int rollingDayNumber = StrategyUtil.getRollingDayNumber(startDayId, todayId) - 1;

        double percentage = strategy.getOrderPricePercentage();
        double price;

        // Auto mode ignores the strategy's price percentage; custom mode passes it to the
        // calculator.
        if (strategy.isOrderPriceAutoMode()) {
            price = priceCalculator.calculateAutoLimitPrice(order, rollingDayNumber, timeframeToRollDays);
        } else {
            price = priceCalculator.calculateCustomLimitPrice(order, rollingDayNumber, timeframeToRollDays, percentage);
        }

        order.setPrice(price);
    }
}
