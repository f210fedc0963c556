/*
 * Finds the highest-weighted orders that can be built from a set of balances. Balances are merged
 * into one leg per instrument and the legs are sorted. Then every subset of legs is visited in
 * sorted order, and each spread with that many legs is tried on it. A candidate is weighted by the
 * sum of |quantity × SPC| over its legs, and the top max_number candidates are kept in descending
 * order. All per-call state lives in instance fields, so calls on one instance must not overlap.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestOrderSearch {

    private static final Logging log = Logging.getLogging(BestOrderSearch.class);
    static { log.configureDebugEnabled(false); }

    /**
     * Shared instance over all visible spreads. Its search fields are reused by every caller.
     */
    public static final BestOrderSearch VISIBLE = new BestOrderSearch();

    /**
     * Index is the leg count, so the list at index n holds only spreads with n legs. Lower indices
     * may be empty lists.
     */
    private final List<ArrayList<Spread>> spreads_by_legs_count;
    private final OrderLeg[] current;
    /**
     * Passed to SpreadUtil.getMaxQuantity and read afterwards as the per-leg quantities of a
     * candidate. This class never writes it itself.
     */
    private final double[] current_quantities;
    private final List<OrderLeg> current_legs_list;

    private OrderLeg[] legs;
    private boolean close;

    /**
     * Kept in descending order of best_totals. The two arrays shift together so that index i of
     * one always matches index i of the other.
     */
    private OrderData[] best_orders;
    private double[] best_totals;
    private int best_count;

    private BestOrderSearch() {
        this(Spread.VISIBLE_VALUES);
    }

    /**
     * The lists are padded up to the largest leg count. If the largest spread has 4 legs, the list
     * has size 5 and current has length 5.
     */
    private BestOrderSearch(Collection<Spread> spreads) {
        List<Spread> sorted_spreads = new ArrayList<>(spreads);
        Collections.sort(sorted_spreads);
        spreads_by_legs_count = new ArrayList<>();
        for (Spread spread : sorted_spreads) {
            while (spreads_by_legs_count.size() <= spread.getLegsCount())
                spreads_by_legs_count.add(new ArrayList<Spread>());
            spreads_by_legs_count.get(spread.getLegsCount()).add(spread);
        }
        current = new OrderLeg[spreads_by_legs_count.size()];
        current_quantities = new double[current.length];
        current_legs_list = Arrays.asList(current);
    }

    public OrderData[] getBestOrders(List<Balance> balances, int max_number, boolean close) {
        return getBestOrders(balances, max_number, close, false);
    }

    public OrderData[] getBestOrders(List<Balance> balances, int max_number, boolean close, boolean allow4dpInQty) {
        if (log.debugEnabled())
            log.debug("getBestOrder(" + balances + ", " + max_number + ", " + close + ")");
        // Returns an empty result here only when the first balance's instrument is unresolved;
        // later balances are not checked.
        if (balances == null || balances.isEmpty() || balances.get(0).getInstrument().isTdaSourceUnresolved() || max_number <= 0)
            return new OrderData[0];
        this.close = close;
        ArrayList<OrderLeg> legs_list = new ArrayList<>();
        Map<Instrument, OrderLeg> legs_map = new HashMap<>();
        for (Balance balance : balances) {
            Instrument ins = balance.getInstrument();
            if (balance.getBalance() == 0 || !ins.isTradedSymbolType())
                continue;
            OrderLeg leg = legs_map.get(ins);
            if (leg == null) {
                legs_map.put(ins, leg = new OrderLeg(allow4dpInQty, ins, 0));
                legs_list.add(leg);
            }
            // Several balances in the same instrument add into one leg. A leg whose balances net
            // to zero is still kept.
            leg.setQuantity(leg.getQuantity() + balance.getBalance());
        }
        legs = legs_list.toArray(new OrderLeg[legs_list.size()]);
        Arrays.sort(legs);
        best_orders = new OrderData[max_number];
        best_totals = new double[max_number];
        best_count = 0;
        search(0, 0, allow4dpInQty);
        if (log.debugEnabled())
            log.debug("Returning " + best_count + " best orders.");
        // A full result is the working array itself. A new array replaces it on the next call, so
        // the returned one is not overwritten.
        if (best_count == max_number)
            return best_orders;
        OrderData[] result = new OrderData[best_count];
        System.arraycopy(best_orders, 0, result, 0, best_count);
        return result;
    }

    private void search(int index, int count, boolean allow4dpInQty) {
        // Go thru all spreads for this legs count.
        List<Spread> spreads = spreads_by_legs_count.get(count);
        for (Spread spread : spreads) {
            double order_quantity = SpreadUtil.getMaxQuantity(spread, current_legs_list, count, current_quantities);
            if (order_quantity == 0)
                continue;
            double total = 0;
            // Example: legs of 2 and -2 with SPC 100 give a total of 200 + 200 = 400.
            for (int j = 0; j < count; j++)
                total += Math.abs(current_quantities[j] * current[j].getInstrument().getSPC());
            // Once full, a candidate must strictly beat the smallest kept total. A tie, or a NaN
            // total, is dropped.
            if (best_count >= best_totals.length && !(total > best_totals[best_count - 1]))
                continue;
            // When closing, each leg quantity is negated so the order offsets the balances.
            List<OrderLeg> order_legs = new ArrayList<>();
            for (int j = 0; j < count; j++)
                order_legs.add(new OrderLeg(allow4dpInQty, current[j].getInstrument(),
                    close ? -current_quantities[j] : current_quantities[j]));
            OrderData order = new OrderData(spread,
                spread == Spread.FUND ? OrderType.MARKET : OrderType.LIMIT, // funds are traded at market
                order_legs);
            order.setAllow4dpInQty(allow4dpInQty);
            // The built order's quantity must carry the same sign flip as its legs, otherwise the
            // search aborts.
            if (order.getQuantity() != (close ? -order_quantity : order_quantity))
                throw new RuntimeException("ASSERTION FAILED: Expected order quantity " + order_quantity + " does not match actual quantity of " + order);
            // Starts at the free slot, or at the last slot when full. It moves left past smaller
            // totals only, so equal totals keep their earlier rank. Example: totals [500, 300]
            // with room for 3, and a new total of 400. pos goes from 2 to 1, 300 shifts to index
            // 2, and the result is [500, 400, 300].
            int pos = best_count < best_orders.length ? best_count : best_count - 1;
            while (pos > 0 && total > best_totals[pos - 1])
                pos--;
            if (best_count < best_orders.length) {
                System.arraycopy(best_orders, pos, best_orders, pos + 1, best_count - pos);
                System.arraycopy(best_totals, pos, best_totals, pos + 1, best_count - pos);
                best_count++;
            } else {
                // When full, one element fewer is shifted, which drops the previous smallest
                // entry.
                System.arraycopy(best_orders, pos, best_orders, pos + 1, best_count - pos - 1);
                System.arraycopy(best_totals, pos, best_totals, pos + 1, best_count - pos - 1);
            }
            best_orders[pos] = order;
            best_totals[pos] = total;
            if (log.debugEnabled())
                log.debug("Candidate order #" + (pos + 1) + " for " + total + " shares: " + order);
        }

        // Descending would need spreads_by_legs_count at count + 1. The guard stops at the largest
        // leg count any spread has.
        if (count >= current.length - 1)
            return;
        // Starting from index means each subset is visited once, with its legs in sorted order.
        for (int i = index; i < legs.length; i++) {
            current[count] = legs[i];
            search(i + 1, count + 1, allow4dpInQty);
        }
    }

    /**
     * Builds a fresh instance limited to five spread kinds, so its search state is separate from
     * VISIBLE.
     */
    public static BestOrderSearch createRollableOrderSearch() {
        return new BestOrderSearch(Arrays.asList(new Spread[] {
            Spread.SINGLE,
            Spread.VERTICAL,
            Spread.STRADDLE,
            Spread.STRANGLE,
            Spread.FUTURE,
        }));
    }
}
