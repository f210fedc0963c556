/*
 * Decides, per account, whether each order leg opens or closes a position, and whether newly
 * arriving orders may be accepted, split or rejected, or must cause working orders to be
 * cancelled. Orders are first joined into groups that share an order id, a replace reference, a
 * trigger parent or an OCO group. process then works out each order's working quantity and, for
 * each group and instrument, the lowest and highest net fill the group could reach. markOrders
 * compares those bounds with the account's current balance to set OPENING or CLOSING, while
 * needSplit flags orders whose bounds could carry the position across zero. The min, max and
 * records fields are rebuilt by each process call and read by the steps that follow it on the same
 * order set, and decisions land in inputAction, workingAction and toCancel.
 */
package com.fenvetro.tos.orders.marking;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.OrderUtil;
import com.fenvetro.tos.orders.PositionEffectCalculator;
import com.fenvetro.tos.orders.PositionProvider;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PositionEffectProcessor {
    private static final Logging log = Logging.getLogging(PositionEffectProcessor.class);
    static {
        // Debug output for this class is switched off when the class loads.
        log.configureDebugEnabled(false);
    }

    /**
     * Outcome codes kept in inputAction and workingAction; NONE is the starting value and is also
     * written to workingAction when nothing needs cancelling.
     */
    public enum Action {
        ACCEPT, SPLIT, REJECT, CANCEL, NONE
    }

    /**
     * Per-order working state for one process pass; the three flags stop recursive walks and group
     * sums from visiting or counting an order twice.
     */
    private static class OrderRecord {
        /**
         * Set on entry to calcOrderEffects, so replace and trigger chains are resolved once even
         * if they loop back.
         */
        private boolean effectCalculated;
        private boolean minMaxCalculated;
        /**
         * Marks that this record's bounds were already added into a parent's or group's totals, so
         * a record reached both directly and as a last replace contributes only once.
         */
        private boolean minMaxUsed;
        private OrderData order;
        private OrderGroup group;
        /**
         * Instrument id to signed working quantity: the working fraction times the leg quantity,
         * plus the trigger parent's qty. It may be the shared EMPTY map or the same map object as
         * its last replace.
         */
        private IntHashMap<Double> qty = new IntHashMap<>();
        /**
         * Per-instrument fill bounds for this order and the orders it triggers; processMin and
         * processMax keep min at or below zero and max at or above zero.
         */
        private IntHashMap<Double> min = new IntHashMap<>();
        private IntHashMap<Double> max = new IntHashMap<>();

        private OrderRecord(OrderData order) {
            this.order = order;
        }
    }

    /**
     * Orders linked by order id, ref id, trigger id or OCO group; every record in orders points
     * back here through its group field.
     */
    private static class OrderGroup {
        private LongHashMap<OrderRecord> orders;
        /**
         * Summed bounds of the group's root orders, filled by calculateMinMax.
         */
        private IntHashMap<Double> min = new IntHashMap<>();
        private IntHashMap<Double> max = new IntHashMap<>();
        /**
         * calculated and marked make calculateMinMax and markOrders run once per group, even
         * though one group is filed under several keys; overflatten is set by markOrders when a
         * leg would carry the projected position across zero.
         */
        private boolean calculated;
        private boolean marked;
        private boolean overflatten;

        /**
         * Starts a group holding just one record and repoints that record at it.
         */
        public OrderGroup(OrderRecord record) {
            orders = new LongHashMap<>();
            orders.put(record.order.getOrderId(), record);
            record.group = this;
        }

        /**
         * Moves every record of another group into this one and repoints each record, so the
         * absorbed group is no longer referenced by its members.
         */
        public void putOrders(LongHashMap<OrderRecord> orders) {
            for (Map.Entry<Long, OrderRecord> e : orders.entrySet()) {
                this.orders.put(e.getKey(), e.getValue());
                e.getValue().group = this;
            }
        }

        /**
         * Works out bounds for each order, sums the bounds of the group's roots into this group's
         * min and max, and adds those into the processor-wide totals passed in. The calculated
         * flag stops a second call from adding the group twice.
         */
        public void calculateMinMax(OrderIndex index, IntHashMap<Double> accumulatedMin, IntHashMap<Double> accumulatedMax) {
            if (calculated) {
                return;
            }
            min = new IntHashMap<>();
            max = new IntHashMap<>();

            // calculate min and max 
            for (OrderRecord orderRecord : orders.values()) {
                // Each call recurses into triggered children; minMaxCalculated stops an order
                // already reached as a child from being done again.
                calculateOrderMinMax(index, orderRecord);
            }

            // collect real fill 
            LongHashMap<OCOGroup> groups = new LongHashMap<>();
            // Only roots, meaning orders whose trigger parent is not in this group, are summed
            // here, because each child's bounds are already folded into its parent's.
            for (OrderRecord orderRecord : orders.values()) {
                if (orders.get(orderRecord.order.getTriggerOrderId()) == null) {
                    // For a replaced order, the bounds of its last replace are used if that order
                    // is in the group; minMaxUsed keeps the original and its replacement from both
                    // counting.
                    OrderData actualOrder = index.getLastReplace(orderRecord.order);
                    OrderRecord actualRecord = orders.get(actualOrder.getOrderId());
                    actualRecord = actualRecord == null ? orderRecord : actualRecord;
                    if (!actualRecord.minMaxUsed) {
                        actualRecord.minMaxUsed = true;

                        // Non-OCO roots add their bounds. OCO roots only keep the lowest min and
                        // highest max across members, so the alternatives of one OCO set are not
                        // added together: maxes of 5 and 3 give 5, not 8.
                        long ocoGroupId = getOCOGroupId(actualRecord.order);
                        if (ocoGroupId == 0) {
                            accumulate(actualRecord.min, min);
                            accumulate(actualRecord.max, max);
                        } else {
                            OCOGroup group = groups.get(ocoGroupId);
                            if (group == null) {
                                groups.put(ocoGroupId, group = new OCOGroup());
                            }
                            putBestMinMax(group, actualRecord.min, actualRecord.max);
                        }
                    }
                }
            }

            for (OCOGroup group : groups.values()) {
                accumulate(group.min, min);
                accumulate(group.max, max);
            }

            // Adds this group's bounds to the running totals that needSplit later reads through
            // the processor's min and max.
            accumulate(min, accumulatedMin);
            accumulate(max, accumulatedMax);
            calculated = true;
        }

        /**
         * Depth-first over the trigger tree: children are done first, then this order's bounds are
         * built from theirs plus its own working fill.
         */
        private void calculateOrderMinMax(OrderIndex index, OrderRecord orderRecord) {
            if (orderRecord.minMaxCalculated) {
                // to avoid cycles
                return;
            }
            orderRecord.minMaxCalculated = true;

            // An order with a plain cancel in the index keeps empty bounds, and its children are
            // not walked from it.
            if (index.hasPlainCancel(orderRecord.order)) {
                return;
            }

            for (OrderRecord childOrder : orders.values()) {
                if (childOrder.order.getTriggerOrderId() == orderRecord.order.getOrderId()) {
                    calculateOrderMinMax(index, childOrder);
                }
            }

            // accumulate min and max from children orders
            IntHashMap<Double> minAccum = new IntHashMap<>();
            IntHashMap<Double> maxAccum = new IntHashMap<>();
            // Sums the children's bounds into fresh maps for this order, with OCO siblings counted
            // by their extreme only.
            accumulateMinMaxOfChildOrders(index, orderRecord, minAccum, maxAccum);

            // add own quantities to min, max as fill put negative values to min/max
            OrderRecord actualRecord = initializeMinMaxForOrder(index, orderRecord, minAccum, maxAccum);

            // put best to order and prev order
            putBestMinMax(orderRecord, actualRecord, minAccum, maxAccum);
        }

        /**
         * Adds the working fill of the order, or of its last replace when that is in the group, to
         * each leg's accumulated child bounds, clamping min at or below zero and max at or above
         * zero. Example: children give min -3 and max 0 on an instrument and the fill is +5, so
         * min becomes min(0, 2) = 0 and max becomes max(0, 5) = 5. Returns the group's record for
         * the last replace.
         */
        private OrderRecord initializeMinMaxForOrder(OrderIndex index, OrderRecord orderRecord, IntHashMap<Double> minAccum,
                IntHashMap<Double> maxAccum) {

            OrderData actualOrder = index.getLastReplace(orderRecord.order);
            OrderRecord actualRecord = orders.get(actualOrder.getOrderId());
            OrderRecord fillRecord = actualRecord == null ? orderRecord : actualRecord;
            for (OrderLeg leg : fillRecord.order.getLegs()) {
                // The leg quantity scaled by the working fraction keeps the leg's sign, so sells
                // can only lower min and buys can only raise max.
                double fillValue = leg.getQuantity() * fillRecord.order.getWorkingFraction();

                Double min = minAccum.get(leg.getInstrument().getInstrumentId());
                Double max = maxAccum.get(leg.getInstrument().getInstrumentId());
                min = min == null ? 0 : min;
                max = max == null ? 0 : max;

                minAccum.put(leg.getInstrument().getInstrumentId(), new Double(Math.min(0, min + fillValue)));
                maxAccum.put(leg.getInstrument().getInstrumentId(), new Double(Math.max(0, max + fillValue)));
            }
            return actualRecord;
        }

        /**
         * Applies calculateMinMax's root-summing rule to the direct children of one order: each
         * child's last-replace record counts once, non-OCO children are added, and OCO children
         * contribute only their set's extreme.
         */
        private void accumulateMinMaxOfChildOrders(OrderIndex index, OrderRecord orderRecord, IntHashMap<Double> minAccum,
                IntHashMap<Double> maxAccum) {

            LongHashMap<OCOGroup> groups = new LongHashMap<>();
            for (OrderRecord childOrder : orders.values()) {
                if (childOrder.order.getTriggerOrderId() == orderRecord.order.getOrderId()) {
                    OrderData actualChildOrder = index.getLastReplace(childOrder.order);
                    OrderRecord actualChildRecord = orders.get(actualChildOrder.getOrderId());
                    actualChildRecord = actualChildRecord == null ? childOrder : actualChildRecord;
                    if (!actualChildRecord.minMaxUsed) {
                        actualChildRecord.minMaxUsed = true;
                        long ocoGroupId = getOCOGroupId(actualChildRecord.order);
                        if (ocoGroupId == 0) {
                            accumulate(actualChildRecord.min, minAccum);
                            accumulate(actualChildRecord.max, maxAccum);
                        } else {
                            OCOGroup group = groups.get(ocoGroupId);
                            if (group == null) {
                                groups.put(ocoGroupId, group = new OCOGroup());
                            }
                            putBestMinMax(group, actualChildRecord.min, actualChildRecord.max);
                        }
                    }
                }
            }

            for (OCOGroup group : groups.values()) {
                accumulate(group.min, minAccum);
                accumulate(group.max, maxAccum);
            }
        }

        /**
         * Merges the accumulated bounds into both this order's record and its last-replace record,
         * each keeping the lower min and higher max, so whichever of the two is summed later
         * carries them.
         */
        private void putBestMinMax(OrderRecord orderRecord, OrderRecord actualRecord, IntHashMap<Double> minAccum,
                IntHashMap<Double> maxAccum) {

            for (Map.Entry<Integer, Double> e : minAccum.entrySet()) {
                processMin(e.getKey(), e.getValue(), actualRecord.min);
                processMin(e.getKey(), e.getValue(), orderRecord.min);
            }

            for (Map.Entry<Integer, Double> e : maxAccum.entrySet()) {
                processMax(e.getKey(), e.getValue(), actualRecord.max);
                processMax(e.getKey(), e.getValue(), orderRecord.max);
            }
        }

        /**
         * Keeps, per instrument, the most negative min and most positive max seen across the
         * members of one OCO set.
         */
        private void putBestMinMax(OCOGroup group, IntHashMap<Double> min, IntHashMap<Double> max) {
            for (Map.Entry<Integer, Double> e : min.entrySet()) {
                processMin(e.getKey(), e.getValue(), group.min);
            }

            for (Map.Entry<Integer, Double> e : max.entrySet()) {
                processMax(e.getKey(), e.getValue(), group.max);
            }
        }

        /**
         * A missing entry counts as 0, so a stored min never rises above zero; processMax mirrors
         * this and never drops below zero.
         */
        private void processMin(int key, double min, IntHashMap<Double> target) {
            Double m = target.get(key);
            m = m == null ? 0 : m;
            m = Math.min(m, min);
            target.put(key, m);
        }

        private void processMax(int key, double max, IntHashMap<Double> target) {
            Double m = target.get(key);
            m = m == null ? 0 : m;
            m = Math.max(m, max);
            target.put(key, m);
        }

        /**
         * Sets the effect on auto-effect legs of new, non-final orders in this group, then adds
         * the group's bounds to the accumulators so groups marked later see this one. With check
         * true, every non-final order and leg is examined, no effect is written, and only
         * overflatten matters. Returns whether any leg's effect changed, or false without work if
         * the group was already marked.
         */
        public boolean markOrders(LongHashSet newOrders, IntHashMap<Double> accMaxQty, IntHashMap<Double> accMinQty,
                PositionProvider positionProvider, boolean check) {
            if (marked) {
                return false;
            }

            boolean changed = false;
            // mark orders
            for (OrderRecord record : orders.values()) {
                if (!newOrders.contains(record.order.getOrderId()) && !check) {
                    continue;
                }

                if (record.order.isFinal()) {
                    continue;
                }

                for (OrderLeg leg : record.order.getLegs()) {
                    if (!leg.isAutoPositionEffect() && !check) {
                        continue;
                    }
                    // The projected position starts from the balance and adds the earlier groups'
                    // bound that pushes against it: accMax when balance and accMax differ in sign,
                    // otherwise accMin.
                    Double posQty = getBalanceQuantity(positionProvider, record.order.getAccountId(), leg);
                    Double accMax = accMaxQty.get(leg.getInstrument().getInstrumentId());
                    Double accMin = accMinQty.get(leg.getInstrument().getInstrumentId());
                    accMax = accMax == null ? 0 : accMax;
                    accMin = accMin == null ? 0 : accMin;

                    posQty += TosMath.haveDifferentSigns(posQty, accMax) ? accMax : accMin;

                    Double orderEffect = record.qty.get(leg.getInstrument().getInstrumentId());
                    // Adds the order's own working quantity, including its trigger parent's, and
                    // takes off the leg's full quantity. Example: balance 10, accMax 2, accMin -4,
                    // leg -3 at working fraction 1 gives 10 - 4 = 6, then 6 + (-3) - (-3) = 6.
                    // Since 6 and -3 differ in sign the leg is CLOSING, and 6 to 3 keeps its sign,
                    // so overflatten stays false.
                    posQty += (orderEffect == null ? 0 : orderEffect) - leg.getQuantity();

                    PositionEffect oldEffect = leg.getPositionEffect();
                    // overflatten only ever turns on for the group; one crossing leg is enough,
                    // and checkOnOverflattenAndTriggers reads it.
                    overflatten |= TosMath.haveDifferentSigns(posQty, posQty + leg.getQuantity());

                    if (!check) {
                        leg.setPositionEffect(TosMath.haveDifferentSigns(posQty, leg.getQuantity()) ? PositionEffect.CLOSING : PositionEffect.OPENING);
                    }

                    // In check mode no effect is written, so nothing counts as changed.
                    changed |= oldEffect != leg.getPositionEffect();
                }
            }

            // accumulate fill min/max
            for (Map.Entry<Integer, Double> e : max.entrySet()) {
                // The group's bounds are added only after its own legs are judged, so they affect
                // only groups marked later.
                append(e.getKey(), e.getValue(), accMaxQty);
            }
            for (Map.Entry<Integer, Double> e : min.entrySet()) {
                append(e.getKey(), e.getValue(), accMinQty);
            }
            marked = true;
            return changed;
        }

        /**
         * Adds each source entry into target, summing where the instrument is already present.
         */
        private void accumulate(IntHashMap<Double> source, IntHashMap<Double> target) {
            for (Map.Entry<Integer, Double> e : source.entrySet()) {
                append(e.getKey(), e.getValue(), target);
            }
        }
    }

    /**
     * Scratch holder for the extreme bounds of one OCO set within a single summing pass.
     */
    private static class OCOGroup {
        IntHashMap<Double> min = new IntHashMap<>();
        IntHashMap<Double> max = new IntHashMap<>();
    }

    /**
     * Shared qty marker for orders with no effect; calcOrderEffects compares against it by
     * identity, so entries must never be put into it.
     */
    private static final IntHashMap<Double> EMPTY = new IntHashMap<>();
    /**
     * Orders queued by addForPositionEffectMarking, keyed by account id, so each account is
     * processed on its own.
     */
    private final IntHashMap<Collection<OrderData>> accountOrders = new IntHashMap<>();
    /**
     * Ids of queued orders flagged as new; markOrders writes effects only for these.
     */
    private final LongHashSet newOrders = new LongHashSet();
    /**
     * Per-instrument sums of all group bounds from the latest process call.
     */
    private IntHashMap<Double> min;
    private IntHashMap<Double> max;
    /**
     * Order id to record for the latest process call; orders outside that call's set are not
     * found.
     */
    private LongHashMap<OrderRecord> records;
    private final PositionProvider positionProvider;
    private Action inputAction = Action.NONE;
    private Action workingAction = Action.NONE;
    /**
     * Working orders to cancel, added to by makeDecision and processSpecialCaseWithCancelOrder;
     * clear does not empty it.
     */
    private final LongHashMap<OrderData> toCancel = new LongHashMap<>();
    private boolean changedEffect;

    public PositionEffectProcessor(PositionProvider positionProvider) {
        if (positionProvider == null) {
            throw new NullPointerException("positionProvider");
        }
        this.positionProvider = positionProvider;
    }

    /**
     * Resets the marking queue and the changed flag only; inputAction, workingAction and toCancel
     * keep their values.
     */
    public void clear() {
        accountOrders.clear();
        newOrders.clear();
        changedEffect = false;
    }

    /**
     * Queues an order for computeAndSetPositionEffect. A null order or non-positive account id
     * throws, while orders that accept refuses are dropped silently.
     */
    public void addForPositionEffectMarking(OrderData order, boolean newOrder) {
        if (order == null) {
            throw new NullPointerException("order");
        }

        if (order.getAccountId() <= 0) {
            throw new IllegalArgumentException("account id is not specified");
        }

        if (!accept(order)) {
            return;
        }

        if (newOrder) {
            newOrders.add(order.getOrderId());
        }

        Collection<OrderData> orders = accountOrders.get(order.getAccountId());
        if (orders == null) {
            accountOrders.put(order.getAccountId(), orders = new ArrayList<>());
        }

        orders.add(order);
    }

    /**
     * Refuses allocation master orders and orders on crypto underlyings; any other order passes if
     * it has no legs or its underlying is an equity type or an index.
     */
    private boolean accept(OrderData order) {
        if (OrderData.isAllocationMasterOrder(order)) {
            return false;
        }
        // Checked before the type test, so a crypto underlying is refused even if its type counts
        // as equity.
        if (order.getLegsCount() > 0 && order.getUnderlyingInstrument().isCrypto()) {
            return false;
        }
        return order.getLegsCount() == 0 || order.getUnderlyingInstrument().getType().isEquity() ||
            order.getUnderlyingInstrument().getType() == InstrumentType.INDEX;
    }

    private Collection<OrderData> filter(Collection<OrderData> orders) {
        ArrayList<OrderData> result = new ArrayList<>(orders.size());
        for (OrderData order : orders) {
            if (accept(order)) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * Keeps only orders whose isSellout is true.
     */
    private static Collection<OrderData> filterNotSellout(Collection<OrderData> orders) {
        ArrayList<OrderData> result = new ArrayList<>(orders.size());
        for (OrderData order : orders) {
            if (order.isSellout()) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * Processes each account's queue separately, with fresh accumulators per account, so an
     * earlier group's bounds count only against later groups of the same account.
     */
    public void computeAndSetPositionEffect() {
        for (Collection<OrderData> orders : accountOrders.values()) {
            process(orders);

            IntHashMap<Double> accMaxQty = new IntHashMap<>();
            IntHashMap<Double> accMinQty = new IntHashMap<>();
            for (OrderData order : orders) {
                // Each group is marked through its first order in the queue; later orders of the
                // same group hit the marked flag and change nothing.
                OrderRecord record = records.get(order.getOrderId());
                if (record == null) {
                    continue;
                }
                changedEffect |= record.group.markOrders(newOrders, accMaxQty, accMinQty, positionProvider, false);
            }
        }
    }

    /**
     * Decides how to handle new orders for one account against its working orders. Both lists pass
     * through accept first; if no new order is accepted, the previous decision is left in place.
     */
    public void processAccountOrders(Collection<OrderData> newOrders, Collection<OrderData> workingOrders) {
        newOrders = filter(newOrders);
        workingOrders = filter(workingOrders);

        if (newOrders.isEmpty()) {
            return;
        }

        boolean hasReplace = false;
        for (OrderData order : newOrders) {
            if (order.isReplace()) {
                hasReplace = true;
                break;
            }
        }

        Collection<OrderData> allOrders = new ArrayList<>(newOrders.size() + workingOrders.size());
        allOrders.addAll(newOrders);
        allOrders.addAll(workingOrders);

        LongHashMap<OrderData> split;
        LongHashMap<OrderData> cancel;
        // With a replace among the new orders, split and cancel come from one check over all
        // orders minus safe replaces. Otherwise split looks only at the new orders, and cancel at
        // new plus working orders.
        if (hasReplace) {
            split = needsSplitWithReplace(newOrders, allOrders);
            cancel = new LongHashMap<>(split);
        } else {
            split = needSplit(newOrders);
            cancel = needSplit(allOrders);
        }

        makeDecision(newOrders, workingOrders, hasReplace, split, cancel);
    }

    /**
     * Returns an empty map when every new order is a safe replace. Otherwise the safe replaces are
     * removed from allOrders, which changes the caller's list, and the rest goes through
     * needSplit.
     */
    private LongHashMap<OrderData> needsSplitWithReplace(Collection<OrderData> newOrders, Collection<OrderData> allOrders) {
        Collection<OrderData> safeReplaceOrders =
                newOrders.stream().filter(order -> isSafeReplace(order, allOrders)).collect(Collectors.toCollection(ArrayList::new));

        if (newOrders.size() == safeReplaceOrders.size()) {
            return new LongHashMap<>();
        }
        allOrders.removeAll(safeReplaceOrders);
        return needSplit(allOrders);
    }

    /**
     * A single-leg replace is safe when the order it replaces is present, OPENING and single-leg
     * on the same instrument with a same-sign quantity, and every order with a leg on that
     * instrument is single-leg with the same sign. Example: replacing a buy of 100 with a buy of
     * 150 while only buys exist on that instrument is safe; any sell leg there makes the product
     * negative.
     */
    private boolean isSafeReplace(OrderData order, Collection<OrderData> allOrders) {
        if (order.isReplace() && order.getLegs().size() == 1) {
            Instrument instrument = order.getInstrument();
            double quantity = order.getQuantity();
            boolean foundCancel = false;
            for (OrderData anOrder : allOrders) {
                if (anOrder.getOrderId() == order.getRefOrderId()) {
                    foundCancel = true;
                    if (anOrder.getPositionEffect() != PositionEffect.OPENING || anOrder.getLegs().size() != 1 ||
                            anOrder.getLeg(instrument) == null || quantity * anOrder.getQuantity() <= 0) {
                        return false;
                    }
                }
            }
            // The replaced order must be among the orders checked, otherwise the replace is
            // treated as unsafe.
            if (!foundCancel) {
                return false;
            }
            boolean allMatch =
                    allOrders.stream().filter(o -> o.getLeg(instrument) != null)
                            .allMatch(o -> o.getLegs().size() == 1 && o.getQuantity() * quantity > 0);
            return allMatch;
        }
        return false;
    }

    /**
     * Variant for sellout orders: new orders are taken as given, only sellout working orders are
     * kept, nothing is split, and only the cancel set over all orders is computed.
     */
    public void processAccountSelloutOrders(Collection<OrderData> newOrders, Collection<OrderData> workingOrders) {
        workingOrders = filterNotSellout(workingOrders);
        if (newOrders.isEmpty()) {
            return;
        }

        Collection<OrderData> allOrders = new ArrayList<>(newOrders.size() + workingOrders.size());
        allOrders.addAll(newOrders);
        allOrders.addAll(workingOrders);
        LongHashMap<OrderData> cancel = needSplit(allOrders);

        makeDecision(newOrders, workingOrders, false, new LongHashMap<>(), cancel);
    }

    /**
     * Because && binds tighter than ||, the test reads (at most one new order and not a single
     * replace) or split empty. REJECT results when split is non-empty and there are several new
     * orders or one replace, and workingAction then keeps its old value. Example: two new orders
     * with one split candidate give REJECT; one plain new order with a split candidate gives SPLIT
     * unless the cancel special case applies.
     */
    private void makeDecision(Collection<OrderData> newOrders, Collection<OrderData> workingOrders, boolean hasReplace,
            LongHashMap<OrderData> split, LongHashMap<OrderData> cancel) {
        filterNotAffectedAndCanceledOrders(newOrders, split, cancel);
        // Entries pile up here across calls; apart from processSpecialCaseWithCancelOrder, nothing
        // in this class removes them.
        toCancel.putAll(cancel);

        if (newOrders.size() <= 1 && !(newOrders.size() == 1 && hasReplace) || split.isEmpty()) {
            if (newOrders.size() == 1) {
                if (processSpecialCaseWithCancelOrder(newOrders, workingOrders, toCancel)) {
                    inputAction = Action.ACCEPT;
                    workingAction = Action.CANCEL;
                } else {
                    inputAction = !split.isEmpty() ? Action.SPLIT : Action.ACCEPT;
                    workingAction = !cancel.isEmpty() ? Action.CANCEL : Action.NONE;
                }
            } else {
                inputAction = Action.ACCEPT;
                workingAction = !cancel.isEmpty() ? Action.CANCEL : Action.NONE;
            }
        } else {
            inputAction = Action.REJECT;
        }
    }

    /**
     * New orders and the orders they reference are removed from the cancel set; their ref ids and
     * leg instruments then steer the filtering of both maps. A new order without a ref id adds 0
     * to replaceIds.
     */
    private void filterNotAffectedAndCanceledOrders(Collection<OrderData> newOrders, LongHashMap<OrderData> split,
            LongHashMap<OrderData> cancel) {
        LongHashSet replaceIds = new LongHashSet();
        IntHashSet newInstrumentIds = new IntHashSet();
        for (OrderData order : newOrders) {
            cancel.remove(order.getOrderId());
            cancel.remove(order.getRefOrderId());
            replaceIds.add(order.getRefOrderId());
            for (OrderLeg l : order.getLegs()) {
                newInstrumentIds.add(l.getInstrument().getInstrumentId());
            }
        }

        filterNotAffectedOrders(split, replaceIds, newInstrumentIds, false);
        filterNotAffectedOrders(cancel, replaceIds, newInstrumentIds, true);
    }

    /**
     * Drops every order the new orders replace, and in the cancel map also orders replacing the
     * same target. It also drops every order none of whose legs is on a new order's instrument;
     * orders without legs survive that test.
     */
    private void filterNotAffectedOrders(LongHashMap<OrderData> orders, LongHashSet replaceIds, IntHashSet newInstrumentIds,
            boolean cancelGroup) {
        Iterator<OrderData> it = orders.values().iterator();
        while (it.hasNext()) {
            OrderData order = it.next();

            boolean replacedOrder = replaceIds.contains(order.getOrderId());
            boolean replacingOrder = order.getRefOrderId() != 0 && replaceIds.contains(order.getRefOrderId());
            boolean removeByReplace = replacedOrder || cancelGroup && replacingOrder;

            boolean removeByInstrumentInclusion = order.getLegsCount() > 0;
            for (OrderLeg l : order.getLegs()) {
                if (newInstrumentIds.contains(l.getInstrument().getInstrumentId())) {
                    removeByInstrumentInclusion = false;
                    break;
                }
            }

            // allocation slave orders are never put into the cancel group
            boolean saveSlaveAllocation = cancelGroup && OrderData.isAllocationSlaveOrder(order);

            if (removeByReplace || removeByInstrumentInclusion || saveSlaveAllocation) {
                it.remove();
            }
        }
    }

    //  We have received a cancel request, check if we can replace an another order (by ref id) 
    //  with the same instruments. If there are inconsistent orders (Cancel/New + Orders on closing)
    //  then cancel them all.
    private boolean processSpecialCaseWithCancelOrder(Collection<OrderData> newOrders, Collection<OrderData> workingOrders,
            LongHashMap<OrderData> toCancelOrders) {

        // Only the first new order is looked at; makeDecision calls this only when there is
        // exactly one.
        OrderData newOrder = newOrders.iterator().next();

        if (!newOrder.isCancel()) {
            return false;
        }

        // The order being cancelled must be among the working orders, otherwise the usual rules
        // apply.
        OrderData toCancel = null;
        for (OrderData order : workingOrders) {
            if (order.getOrderId() == newOrder.getRefOrderId()) {
                toCancel = order;
                break;
            }
        }

        if (toCancel == null) {
            return false;
        }

        LongHashMap<OrderData> toRemove = new LongHashMap<>();
        LongHashMap<OrderData> toAdd = new LongHashMap<>();

        // Each other working order with the same legs is judged leg by leg against the balance
        // alone. A stored effect that disagrees puts the order in toAdd and one that agrees puts
        // it in toRemove, so a multi-leg order can land in both.
        for (OrderData order : workingOrders) {
            if (!OrderUtil.sameLegs(order, toCancel) || order == toCancel) {
                continue;
            }

            for (OrderLeg leg : order.getLegs()) {
                double qty = getBalanceQuantity(positionProvider, order.getAccountId(), leg);
                // Example: a balance of 50 and a leg of -20 differ in sign, so the supposed effect
                // is CLOSING, and a stored OPENING makes the order a cancel candidate.
                PositionEffect supposedEffect =
                        TosMath.haveDifferentSigns(qty, leg.getQuantity()) ? PositionEffect.CLOSING : PositionEffect.OPENING;
                if (supposedEffect != leg.getPositionEffect()) {
                    toAdd.put(order.getOrderId(), order);
                } else {
                    toRemove.put(order.getOrderId(), order);
                }
            }
        }

        // The cancel set is reshaped only when some order disagrees: consistent orders are dropped
        // and inconsistent ones added. Otherwise it is left alone, and false sends makeDecision to
        // the usual rules.
        if (!toAdd.isEmpty()) {
            toCancelOrders.keySet().removeAll(toRemove.keySet());
            toCancelOrders.putAll(toAdd);
        }

        return !toAdd.isEmpty();
    }

    public Action getInputAction() {
        return inputAction;
    }

    public Action getWorkingAction() {
        return workingAction;
    }

    public boolean isEffectChanged() {
        return changedEffect;
    }

    public LongHashMap<OrderData> getOrdersToCancel() {
        return toCancel;
    }

    /**
     * Finds the account's position by the leg's underlying symbol, then the balance for the leg's
     * instrument. It passes that balance, or null when there is no position, to
     * PositionEffectCalculator.eliminateFractionalDividends.
     */
    private static double getBalanceQuantity(PositionProvider positionProvider, int accountId, OrderLeg leg) {
        Position position = positionProvider.getPosition(accountId, leg.getInstrument().getUnderlyingSymbol());
        Balance balance = position == null ? null : position.findBalance(leg.getInstrument());
        return PositionEffectCalculator.eliminateFractionalDividends(balance);
    }

    // returns false if there are overflattened or active orders with inactive triggers
    // returns true if order can be processed without group calculation
    private boolean checkOnOverflattenAndTriggers(Collection<OrderData> orders) {
        // Relies on records from the process call just made on the same orders. Running markOrders
        // with check true also sets each group's marked flag, so records must be rebuilt by
        // process before real marking.
        boolean hasInactiveTriggerOrder = false;
        LongHashMap<List<OrderData>> triggered = new LongHashMap<>();
        IntHashMap<Double> accMaxQty = new IntHashMap<>();
        IntHashMap<Double> accMinQty = new IntHashMap<>();

        for (OrderData order : orders) {
            OrderRecord record = records.get(order.getOrderId());
            if (record == null) {
                continue;
            }

            record.group.markOrders(newOrders, accMaxQty, accMinQty, positionProvider, true);
            // Any group that would carry a position across zero sends the caller to the full
            // per-leg check.
            if (record.group.overflatten) {
                return false;
            }

            // Orders are bucketed by trigger id, and orders with no trigger share the key 0.
            List<OrderData> triggeredOrders = triggered.get(order.getTriggerOrderId());
            if (triggeredOrders == null) {
                triggered.put(order.getTriggerOrderId(), triggeredOrders = new ArrayList<>());
            }

            triggeredOrders.add(order);

            // final order and order with previous active order cannot lead to oversale or overbuy
            if (order.getTriggerOrderId() != 0) {
                hasInactiveTriggerOrder |= !records.containsKey(order.getTriggerOrderId());
            }
        }

        if (hasInactiveTriggerOrder) {
            return false;
        }

        // allow all OCO orders
        for (List<OrderData> l : triggered.values()) {
            // A bucket with more than one order must lie wholly within one OCO set, so even two
            // untriggered orders without a shared OCO group fail this check.
            long oco = getOCOGroupId(l.get(0));
            for (int i = 1; i < l.size(); i++) {
                if (oco == 0 || oco != getOCOGroupId(l.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds records and bounds for these orders and returns an empty map when the quick check
     * passes. Otherwise it flags each order that has a leg whose position could end on either side
     * of zero.
     */
    private LongHashMap<OrderData> needSplit(Collection<OrderData> orders) {
        process(orders);
        if (checkOnOverflattenAndTriggers(orders)) {
            return new LongHashMap<>();
        }

        LongHashMap<OrderData> needSplitMap = new LongHashMap<>();
        for (OrderData order : orders) {
            for (OrderLeg leg : order.getLegs()) {
                double posQty = getBalanceQuantity(positionProvider, order.getAccountId(), leg);
                Double min = this.min.get(leg.getInstrument().getInstrumentId());
                Double max = this.max.get(leg.getInstrument().getInstrumentId());
                // handle null values
                min = min == null ? Double.valueOf(0) : min;
                max = max == null ? Double.valueOf(0) : max;

                // Example: balance 5, min -8, max 0 gives 5 - 8 = -3 and 5 + 0 = 5, which differ
                // in sign, so the order is flagged. min and max here are sums over all groups of
                // the set, not just the order's own group.
                if (TosMath.haveDifferentSigns(posQty + min, posQty + max)) {
                    needSplitMap.put(order.getOrderId(), order);
                }
            }
        }

        return needSplitMap;
    }

    /**
     * Builds groups by union: each order starts alone and absorbs any group already filed under
     * its order id, ref id, trigger id or OCO group id. Every key of every member is then refiled
     * to point at the merged group, and key 0 is never filed, so missing ids join nothing.
     */
    private void process(Collection<OrderData> orders) {
        LongHashMap<OrderGroup> groupsByOrderId = new LongHashMap<>();
        LongHashMap<OrderGroup> groupsByOCOId = new LongHashMap<>();
        records = new LongHashMap<>();
        min = new IntHashMap<>();
        max = new IntHashMap<>();

        for (OrderData order : orders) {
            OrderRecord orderRecord = new OrderRecord(order);
            records.put(order.getOrderId(), orderRecord);

            OrderGroup target = new OrderGroup(orderRecord);
            target = mergeGroups(target, order.getOrderId(), groupsByOrderId);
            target = mergeGroups(target, order.getRefOrderId(), groupsByOrderId);
            target = mergeGroups(target, order.getTriggerOrderId(), groupsByOrderId);
            target = mergeGroups(target, getOCOGroupId(order), groupsByOCOId);

            // Old entries are dropped for all members first, so keys of absorbed groups cannot
            // keep pointing at them.
            for (OrderRecord record : target.orders.values()) {
                groupsByOrderId.remove(record.order.getOrderId());
                groupsByOrderId.remove(record.order.getRefOrderId());
                groupsByOrderId.remove(record.order.getTriggerOrderId());
                groupsByOCOId.remove(getOCOGroupId(record.order));
            }

            for (OrderRecord record : target.orders.values()) {
                put(record.order.getOrderId(), groupsByOrderId, target);
                put(record.order.getRefOrderId(), groupsByOrderId, target);
                put(record.order.getTriggerOrderId(), groupsByOrderId, target);
                put(getOCOGroupId(record.order), groupsByOCOId, target);
            }
        }

        // Effects are computed only after all groups are settled, because they follow replace and
        // trigger links across the whole set.
        OrderIndex index = new OrderIndex();
        index.indexAll(orders);
        for (OrderData order : orders) {
            calcOrderEffects(index, records.get(order.getOrderId()));
        }

        // A group appears under several keys here; its calculated flag makes it add its bounds to
        // min and max only once.
        for (OrderGroup group : groupsByOrderId.values()) {
            group.calculateMinMax(index, min, max);
        }
    }

    /**
     * Memoized and recursive; the flag is set before recursing, so replace or trigger cycles end.
     */
    private void calcOrderEffects(OrderIndex index, OrderRecord record) {
        if (record == null || record.effectCalculated) {
            return;
        }
        record.effectCalculated = true;

        // skip orders with plain cancel or final orders that are not filled
        if (index.hasPlainCancel(record.order) || record.order.isFinal() && record.order.getStatus() != OrderStatus.FILLED) {
            record.qty = EMPTY;
            return;
        }

        // A replaced order takes the qty of its last replacement when that order is in the set,
        // sharing the same map object.
        OrderData actual = index.getLastReplace(record.order);
        if (actual != record.order) {
            OrderRecord actualRecord = records.get(actual.getOrderId());
            if (actualRecord != null) {
                calcOrderEffects(index, actualRecord);
                record.qty = actualRecord.qty;
                return;
            }
        }

        for (OrderLeg leg : record.order.getLegs()) {
            record.qty.put(leg.getInstrument().getInstrumentId(),
                new Double(record.order.getWorkingFraction() * leg.getQuantity()));
        }

        // A triggered order adds its parent's qty, and a parent with no effect makes the child
        // EMPTY too. Example: a parent buy of 100 and a child sell of 100, both at working
        // fraction 1, leave the child at 0 on that instrument.
        if (record.order.getTriggerOrderId() != 0) {
            OrderRecord parentRecord = records.get(record.order.getTriggerOrderId());
            if (parentRecord != null) {
                calcOrderEffects(index, parentRecord);
                if (parentRecord.qty == EMPTY) {
                    record.qty = EMPTY;
                } else {
                    for (Map.Entry<Integer, Double> e : parentRecord.qty.entrySet()) {
                        Double qty = record.qty.get(e.getKey());
                        qty = qty == null ? 0 : qty;
                        qty += e.getValue();
                        record.qty.put(e.getKey(), qty);
                    }
                }
            }
        }
    }

    /**
     * Moves the members of the group filed under id, if there is one, into target and returns
     * target.
     */
    private OrderGroup mergeGroups(OrderGroup target, long id, LongHashMap<OrderGroup> groups) {
        OrderGroup group = groups.get(id);
        if (group != null) {
            target.putOrders(group.orders);
        }
        return target;
    }

    /**
     * Skips id 0, so orders without a ref, trigger or OCO group are not all chained into one
     * group.
     */
    private void put(long id, LongHashMap<OrderGroup> groups, OrderGroup group) {
        if (id == 0) {
            return;
        }
        groups.put(id, group);
    }

    /**
     * Adds value to the entry for key, treating a missing entry as 0.
     */
    private static void append(int key, double value, IntHashMap<Double> map) {
        Double current = map.get(key);
        current = current == null ? 0 : current;
        current = current + value;
        map.put(key, current);
    }

    /**
     * Non-OCO orders map to 0, which every caller treats as no OCO group.
     */
    private static long getOCOGroupId(OrderData order) {
        return order.isOCO() ? order.getOrderGroupId() : 0;
    }
}
