/*
 * Counts how many day trades a set of new orders would create on an account. For each leg on a
 * day-traded instrument, it rebuilds the balance at the start of the trading day from the balance
 * and its adjustments since then. It appends the trades of pending trigger orders ahead of the
 * order and matches the leg quantity against earlier amounts of opposite sign. Closing an amount
 * that an order trade opened today counts as a day trade, attributed to that opening order. Legs
 * closing the same opening order count once, and an OCO group counts only as much as its largest
 * member.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.orders.OrderProvider;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayTradesCounter {
    /**
     * Cached counter for the current trading day; get replaces it once the day start moves.
     */
    private static DayTradesCounter sharedInstance;

    /**
     * Start of the trading day: adjustments at or after this time are today's, and earlier ones
     * are folded into the opening balance.
     */
    private final long since;

    /**
     * Builds a new counter whenever the cached one belongs to a different day start, such as on
     * the first call after a new trading day begins.
     */
    public static DayTradesCounter get() {
        long since = TradingTime.today().day_start;
        DayTradesCounter instance = sharedInstance;
        if (instance == null || instance.since != since)
            instance = new DayTradesCounter(since);
        sharedInstance = instance;
        return instance;
    }

    public DayTradesCounter(long since) {
        this.since = since;
    }

    /**
     * Counts how many day trades would be if newOrders are added to the account
     */
    public int count(Account account, List<? extends OrderData> newOrders) {
        if (newOrders == null)
            throw new NullPointerException("'newOrders' cannot be null");
        if (account == null)
            throw new NullPointerException("'account' cannot be null");
        if (newOrders.isEmpty())
            return 0;

        // Maps each OCO group id to the largest effect among its members; it is created only once
        // an OCO order with a nonzero effect appears.
        int totalEffect = 0;
        LongHashMap<Integer> groupsEffect = null;
        // Lets trigger chains resolve to orders in this same batch as well as to orders already in
        // the account.
        OrderProvider orderProvider = new AccountWithNewOrdersProvider(account, newOrders);

        for (int i = 0; i < newOrders.size(); i++) {
            OrderData newOrder = newOrders.get(i);
            Position position = account.getPosition(newOrder.getUnderlyingSymbol());
            // Each order is cast to Composite, and its count includes the trades of the pending
            // orders that trigger it.
            int orderEffect = count(position, getPrerequisites(newOrder, orderProvider), (Composite<?>) newOrder);
            if (orderEffect == 0)
                continue;
            // OCO members are alternatives, so a group adds its largest member effect rather than
            // the sum; members with effects 1 and 2 add 2.
            if (newOrder.isOCO()) {
                if (groupsEffect == null)
                    groupsEffect = new LongHashMap<>((newOrders.size() - i) / 2);
                Integer groupEffect = groupsEffect.get(newOrder.getOrderGroupId());
                if (groupEffect == null)
                    groupEffect = 0;
                groupEffect = Math.max(groupEffect, orderEffect);
                groupsEffect.put(newOrder.getOrderGroupId(), groupEffect);
            } else {
                totalEffect += orderEffect;
            }
        }
        // Group maxima are added only after every order is seen, so members of a group may appear
        // anywhere in the list.
        if (groupsEffect != null)
            for (int groupEffect : groupsEffect.values())
                totalEffect += groupEffect;
        return totalEffect;
    }

    /**
     * Returns, for each leg of the order, the id of the opening order that leg would day-trade
     * against, or 0. Trigger lookups use the caller's provider.
     */
    public List<Long> getMatchingOrderIdByLeg(Account account, OrderData order, OrderProvider orderProvider) {
        final Position position = account.getPosition(order.getUnderlyingSymbol());
        final List<Long> orderIdByLeg = getMatchingOrderIdByLeg(position, getPrerequisites(order, orderProvider),
                (Composite<?>) order);
        return orderIdByLeg;
    }

    /**
     * Counts how many day trades would be if newOrder is added to the account
     */
    public int count(Position position, Composite<?> composite) {
        // No prerequisite trades are considered here.
        return count(position, Collections.emptyList(), composite);
    }

    /**
     * Follows the trigger chain upward from the order and stops at an order that cannot be found
     * or whose isFinal is true; neither of those is included. The list is reversed so the earliest
     * trigger comes first: if A triggers B and B triggers C, C gets [A, B].
     */
    private List<OrderData> getPrerequisites(OrderData newOrder, OrderProvider orderProvider) {
        if (newOrder.getTriggerOrderId() == 0)
            return Collections.emptyList();
        List<OrderData> result = new ArrayList<>();
        OrderData current = newOrder;
        while (current.getTriggerOrderId() != 0) {
            OrderData trigger;
            try {
                trigger = orderProvider.getOrderData(current.getTriggerOrderId());
            } catch (OrderNotFoundException e) {
                break;
            }
            if (trigger.isFinal())
                break;
            current = trigger;
            result.add(trigger);
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Counts distinct nonzero opening order ids across the legs, so [5, 5, 7, 0] gives 2. Once an
     * id is counted, its later repeats in the list are set to zero.
     */
    private int count(Position position, List<OrderData> trades, Composite<?> composite) {
        List<Long> orderIdByLeg = getMatchingOrderIdByLeg(position, trades, composite);
        int totalDayTrades = 0;
        for (int i = 0; i < orderIdByLeg.size(); i++) {
            Long orderId = orderIdByLeg.get(i);
            if (orderId != 0) {
                totalDayTrades++;
                for (int j = i + 1; j < orderIdByLeg.size(); j++)
                    if (orderIdByLeg.get(j).equals(orderId))
                        orderIdByLeg.set(j, 0L);
            }
        }
        return totalDayTrades;
    }

    /**
     * Returns one entry per leg, each 0 by default. Exercise and forex spreads return all zeros,
     * and legs on instruments that are not day traded keep 0.
     */
    private List<Long> getMatchingOrderIdByLeg(Position position, List<OrderData> trades, Composite<?> composite) {
        if (composite == null)
            throw new NullPointerException("'composite' cannot be null");

        List<? extends CompositeLeg> legs = composite.getLegs();
        ArrayList<Long> result = new ArrayList<>(legs.size());
        for (int i = 0; i < legs.size(); i++)
            result.add(0L);

        if (composite.getSpread().isExercise() || composite.getSpread().isForex())
            return result;

        for (int i = 0; i < legs.size(); i++) {
            CompositeLeg leg = legs.get(i);
            if (!leg.getInstrument().isDayTraded())
                continue;

            Balance balance = getBalanceByInstrument(position, leg.getInstrument());
            long dayTradeOrderId = getMatchingOrderId(balance, trades, leg);
            result.set(i, dayTradeOrderId);
        }
        return result;
    }

    /**
     * Returns null when there is no position or no balance for the instrument; getMatchingOrderId
     * treats that as a flat balance with no adjustments.
     */
    private static Balance getBalanceByInstrument(Position position, Instrument instrument) {
        if (position == null)
            return null;
        for (int i = 0; i < position.getBalanceCount(); i++) {
            Balance balance = position.getBalance(i);
            if (balance.getInstrumentId() == instrument.getInstrumentId())
                return balance;
        }
        return null;
    }

    /**
     * Walks adjustments backward from the last one while their time is at or after since,
     * subtracting each from the current balance to recover the balance at day start. This relies
     * on adjustments being in time order. A balance of 100 with today's adjustments +50 and +30
     * gives 20.
     */
    private long getMatchingOrderId(Balance balance, List<OrderData> trades, CompositeLeg leg) {
        int balanceAdjCount = balance != null ? balance.getAdjustmentCount() : 0;
        double yesterdayBalance = balance != null ? balance.getBalance() : 0;
        int start = balanceAdjCount;
        if (balance != null) {
            while (--start >= 0) {
                BalanceAdjustment adj = balance.getAdjustment(start);
                if (adj.getTime() < since)
                    break;
                yesterdayBalance -= adj.getAmount();
            }
            // Moves start forward past the first adjustment older than since, or from -1 to 0 when
            // every adjustment is from today, so it indexes today's first adjustment.
            start++;
        }
        List<BalanceAdjustment> adjustments = new ArrayList<>(balanceAdjCount - start + trades.size());
        for (int i = start; i < balanceAdjCount; i++)
            adjustments.add(balance.getAdjustment(i));

        addTradesToAdjustments(trades, leg.getInstrument(), adjustments);
        return getMatchingOrderId(yesterdayBalance, adjustments, leg.getQuantity());
    }

    private void addTradesToAdjustments(List<OrderData> trades, Instrument instrument,
        List<BalanceAdjustment> result)
    {
        // All pending trigger trades share one time, the end of the server day containing since,
        // and are appended after today's recorded adjustments.
        long tradesTime = TimeDef.SERVER.getByTime(since).day_end;
        for (OrderData trade : trades)
            for (OrderLeg leg : trade.getLegs()) {
                if (leg.getInstrument().getInstrumentId() != instrument.getInstrumentId())
                    continue;
                // The amount is the order's working fraction times the leg quantity, rounded by
                // TosMath.round3; a fraction of 0.5 on a quantity of 100 gives 50.
                result.add(
                        new BalanceAdjustment.Builder()
                            .setTime(tradesTime)
                            .setOrderId(trade.getOrderId())
                            .setAmount(TosMath.round3(trade.getWorkingFraction() * leg.getQuantity()))
                            .build()
                );
            }
    }

    /**
     * Returns the order id of the opening amount, booked today, that the new amount would close,
     * or 0.
     */
    private long getMatchingOrderId(double yesterdayAmount, List<BalanceAdjustment> todayAdjustments,
        double newAmount)
    {
        //array of amounts sorted by timestamp
        //first item - adjustment for yesterday
        //last item - new adjustment
        //adjustments for orders have priority before adjustments for assignments, exercises and so on
        double[] all = new double[2 + todayAdjustments.size()];

        //true if the item cannot be matched as an opening for the new trade (yesterday's balance,
        //adjustments that are not order trades, or items already closed by an order trade)
        boolean[] used = new boolean[all.length];

        all[0] = yesterdayAmount;
        used[0] = true;
        for (int i = 0; i < all.length - 2; i++) {
            BalanceAdjustment adj = todayAdjustments.get(i);
            all[i + 1] = adj.getAmount();
            used[i + 1] = !adj.isOrderTrade();
        }
        // The new amount sits last, so it is reached only after all earlier amounts have been
        // netted against each other.
        all[all.length - 1] = newAmount;

        //each amount is closed by later amounts of the opposite sign;
        //yesterday's balance is closed only by the leading run of opposite-signed adjustments
        for (int i = 0; i < all.length - 1; i++) {
            // For yesterday's balance, the inner loop stops at the first amount after it with the
            // same sign.
            int limit = calculateLimit(all, i);
            // An amount that has been netted to zero stops matching.
            for (int j = i + 1; j < limit && !TosMath.isZero(all[i]); j++) {
                if (!TosMath.haveDifferentSigns(all[i], all[j]))
                    continue;
                boolean newTrade = j == all.length - 1;
                // Reaching the new amount while the opening is unused means the new trade closes
                // an order trade opened today, which is a day trade. The list index is shifted by
                // one for yesterday's slot. With yesterday 0, today +100 by order 42, and new -50,
                // this returns 42.
                if (newTrade && !used[i]) {
                    return todayAdjustments.get(i - 1).getOrderId();
                }
                // Nets the two amounts by the smaller magnitude: 100 and -30 leave 70 and 0.
                double min = Math.min(Math.abs(all[i]), Math.abs(all[j]));
                all[i] -= min * Math.signum(all[i]);
                all[j] -= min * Math.signum(all[j]);
                boolean was = used[i];
                // An amount becomes used once an order trade closes part of it, and every item
                // from it up to that closing trade is then marked used too.
                used[i] |= newTrade || todayAdjustments.get(j - 1).isOrderTrade();
                if (!was && used[i]) {
                    for (int k = i; k < j; k++)
                        used[k] = true;
                }
            }
        }

        // For example, with yesterday 100, today -100 by an order, and new +50, the sale nets
        // yesterday's balance to zero, so the buy matches nothing and 0 is returned.
        return 0;
    }

    /**
     * For yesterday's slot this returns the index just past the leading run of amounts whose sign
     * differs from it, so [100, -30, -20, 40, -10] gives 3. Any other slot may match everything
     * after it.
     */
    private static int calculateLimit(double[] all, int i) {
        if (i == 0) {
            int limit = 1;
            while (limit < all.length && TosMath.haveDifferentSigns(all[limit], all[i]))
                limit++;
            return limit;
        }
        return all.length;
    }

    /**
     * Looks an order id up first in the batch of new orders, then in the account's order book.
     * Otherwise it throws OrderNotFoundException, which getPrerequisites treats as the end of a
     * chain.
     */
    private static final class AccountWithNewOrdersProvider implements OrderProvider {
        private final Account account;
        private final List<? extends OrderData> newOrders;

        AccountWithNewOrdersProvider(Account account, List<? extends OrderData> newOrders) {
            this.account = account;
            this.newOrders = newOrders;
        }

        @Override
        public OrderData getOrderData(long orderId) throws OrderNotFoundException {
            for (OrderData newOrder : newOrders) {
                if (orderId == newOrder.getOrderId())
                    return newOrder;
            }
            OrderData accountOrder = account.getOrderBook().getOrder(orderId);
            if (accountOrder != null)
                return accountOrder;
            throw new OrderNotFoundException("order not found: " + orderId);
        }
    }
}
