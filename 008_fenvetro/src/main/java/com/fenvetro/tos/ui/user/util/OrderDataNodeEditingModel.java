/*
 * Static helpers that read and write the prices and price modes of an order's editing rows, where
 * a row linked as BASE_ORDER_PRICE shows its trigger order's resulting price plus a stored offset.
 * Each method gets the order's OrderEditingHelper from one shared provider and addresses rows by
 * offset. Reads are not pure: getPrice, getPriceLink and getPriceMode may recompute the order's
 * price and stop price from the trigger chain, rewrite a stale link or set priceFixed.
 * setPriceMode dispatches through a per-mode processor table built once in the static block. A
 * trigger order only takes part when getLinkableTriggerOrder accepts it.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LabeledPrice;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.ieditor.OrderEditingModelHelper;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderPriceField;
import com.fenvetro.tos.util.delegate.SingleArgVoidDelegate;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Incorporates order editing logic where prices of an order may be linked to the resulting price
 * of its trigger order, and price modes (locked, unlocked, linked, unlinked) are applied.
 */

public class OrderDataNodeEditingModel {

    /**
     * Types a trigger order must have for getLinkableTriggerOrder to accept it.
     */
    private static final Set<OrderType> ELIGIBLE_LINKABLE_ORDER_TYPES = CollectionUtils.asConstSet(OrderType.LIMIT,
        OrderType.LOC, OrderType.STOP, OrderType.STOPLIMIT,
        OrderType.TRAILSTOPLIMIT);
    /**
     * Types the dependent order must have to report LINKED or UNLINKED, and to get its stop price
     * restored after a type change; it holds the same types as the set above.
     */
    private static final Set<OrderType> ELIGIBLE_TO_BE_LINKED_ORDER_TYPES = CollectionUtils.asConstSet(OrderType.LIMIT,
        OrderType.LOC, OrderType.STOP, OrderType.STOPLIMIT,
        OrderType.TRAILSTOPLIMIT);

    //When one price field is set, we can set another one automatically
    private static final Map<OrderPriceField, OrderPriceField> PRICE_FIELD_PAIRS =
        CollectionUtils.asConstMap(Arrays.asList(OrderPriceField.STOP_PRICE, OrderPriceField.PRICE, OrderPriceField.PRICE_OFFSET,
            OrderPriceField.STOP_PRICE_OFFSET),
        Arrays.asList(OrderPriceField.PRICE, OrderPriceField.STOP_PRICE, OrderPriceField.STOP_PRICE_OFFSET,
            OrderPriceField.PRICE_OFFSET));

    /**
     * Shared by every method; helpers are fetched per call, never cached per order here.
     */
    private static final OrderEditingHelperProvider EDITING_HELPER_PROVIDER = new OrderEditingHelperProvider();

    /**
     * Filled once in the static block with all four modes; setPriceMode does nothing for a mode
     * absent from the map.
     */
    private static final Map<OrderPriceMode, SingleArgVoidDelegate<OrderDataNode>> PRICE_MODE_CHANGE_PROCESSORS =
        new EnumMap<>(OrderPriceMode.class);

    
    static {
        // Locked and unlocked differ only in the priceFixed flag.
        PRICE_MODE_CHANGE_PROCESSORS.put(OrderPriceMode.LOCKED, order -> order.setPriceFixed(true));

        PRICE_MODE_CHANGE_PROCESSORS.put(OrderPriceMode.UNLOCKED, order -> order.setPriceFixed(false));

        // Remembers the current price and stop links for a later unlink, then switches both to
        // BASE_ORDER_PRICE and recomputes prices from the trigger.
        PRICE_MODE_CHANGE_PROCESSORS.put(OrderPriceMode.LINKED, order -> {
            order.setPriceFixed(true);
            PriceLink priceLink = order.getPriceLink();
            // A missing, manual or already linked link is not worth restoring, so TRG is
            // remembered instead.
            if (priceLink == null || priceLink == PriceLink.BASE_ORDER_PRICE || priceLink == PriceLink.MAN)
                priceLink = PriceLink.TRG;
            order.setPreviousPriceLink(priceLink);
            order.setPriceLink(PriceLink.BASE_ORDER_PRICE);
            // A percent link's offset is scaled by 100 before the switch, so a stored 0.02 becomes
            // 2.0.
            if (priceLink.isPercent() && !Double.isNaN(order.getPriceOffset()))
                order.setPriceOffset(order.getPriceOffset() * 100);
            PriceLink stopPriceLink = order.getStopPriceLink();
            if (stopPriceLink == null || stopPriceLink == PriceLink.BASE_ORDER_PRICE || stopPriceLink == PriceLink.MAN)
                stopPriceLink = PriceLink.TRG;
            if (stopPriceLink.isPercent() && !Double.isNaN(order.getStopPriceOffset()))
                order.setStopPriceOffset(order.getStopPriceOffset() * 100);
            order.setPreviousStopPriceLink(stopPriceLink);
            order.setStopPriceLink(PriceLink.BASE_ORDER_PRICE);
            // Prices are recomputed only after both links are switched, because the refresh acts
            // on links equal to BASE_ORDER_PRICE.
            refreshLinkedOrderState(order);
        });

        // Restores saved offsets when present, then replaces each BASE_ORDER_PRICE link with the
        // remembered one or a default.
        PRICE_MODE_CHANGE_PROCESSORS.put(OrderPriceMode.UNLINKED, order -> {
            order.setPriceFixed(true);
            if (!Double.isNaN(order.getPreviousPriceOffset()))
                order.setPriceOffset(order.getPreviousPriceOffset());
            if (!Double.isNaN(order.getPreviousStopPriceOffset()))
                order.setStopPriceOffset(order.getPreviousStopPriceOffset());
            OrderDataNode triggerOrder = order.getTriggerOrder();
            OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
            if (order.getType().hasPrice() && order.getPriceLink() == PriceLink.BASE_ORDER_PRICE) {
                PriceLink priceLink = order.getPreviousPriceLink();
                if (priceLink == null)
                    priceLink = triggerOrder == null ? PriceLink.MAN : PriceLink.TRG;
                editingHelper.setPriceLink(OrderEditingModelHelper.getLimitOffset(), priceLink);
            }
            if (order.getType().hasStopPrice() && order.getStopPriceLink() == PriceLink.BASE_ORDER_PRICE) {
                PriceLink priceLink = order.getPreviousStopPriceLink();
                if (priceLink == null)
                    priceLink = triggerOrder == null ? PriceLink.MARK : PriceLink.TRG;
                editingHelper.setPriceLink(OrderEditingModelHelper.getStopOffset(order), priceLink);
            }
        });
    }

    /**
     * Only static members; no instances.
     */
    private OrderDataNodeEditingModel() {
    }

    /**
     * Locked or unlocked is tried before linked or unlinked; the second lookup can set priceFixed
     * on a linked order.
     */
    public static OrderPriceMode getPriceMode(OrderDataNode order, int offset) {
        //priceMode could be only for first row
        if (offset > 0 && getPriceMode(order, 0) != null)
            return null;
        OrderPriceMode result = tryToGetLockedUnlockedMode(order, offset);
        return result != null ? result : tryToGetLinkedUnlinkedMode(order, offset);
    }

    public static void setPriceMode(OrderDataNode order, OrderPriceMode priceMode) {
        // EnumMap returns null for a missing key, so an unknown mode is ignored.
        SingleArgVoidDelegate<OrderDataNode> processor = PRICE_MODE_CHANGE_PROCESSORS.get(priceMode);
        if (processor != null)
            processor.call(order);
    }

    /**
     * Returns the row's display price; for a linked row with a linkable trigger it refreshes the
     * order and shows the computed price instead of basePrice.
     */
    public static LabeledPrice getPrice(LabeledPrice basePrice, OrderDataNode order, int offset) {
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        OrderPriceField priceField = editingHelper.getPriceField(offset);
        String priceLabel = basePrice.getLabel();
        // When the row's field is NaN, its paired field's value is copied into the order itself,
        // e.g. an empty STOP_PRICE with PRICE 10.5 becomes 10.5, and the shown price follows.
        if (priceField != null && Double.isNaN(priceField.getValue(order))) {
            //choose 'parallel' price field, that contains concrete price, while the target field is absent
            double definedPrice = PRICE_FIELD_PAIRS.get(priceField).getValue(order);
            if (!Double.isNaN(definedPrice)) {
                priceField.setValue(order, definedPrice);
                basePrice = new LabeledPrice(FormattedValue.getDouble(definedPrice,
                    SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order)), priceLabel);
            }
        }
        if (priceLink != PriceLink.BASE_ORDER_PRICE)
            return basePrice;
        OrderDataNode triggerOrder = getLinkableTriggerOrder(order);
        if (triggerOrder == null)
            return basePrice;
        // The refresh writes price and stop price onto the order before reading them.
        refreshLinkedOrderState(order);
        // A PRICE_OFFSET row shows the limit price; any other linked row shows the stop price.
        double price = priceField == OrderPriceField.PRICE_OFFSET ? order.getPrice() : order.getStopPrice();
        return new LabeledPrice(FormattedValue.getDouble(price,
            SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order)), priceLabel);

    }

    /**
     * Same result as the three-argument getPrice, reformatted as a split value when a context is
     * given and the row's link allows it.
     */
    public static LabeledPrice getPrice(ContextDescriptor cd, LabeledPrice basePrice, OrderDataNode order, int offset) {
        LabeledPrice lp = getPrice(basePrice, order, offset);
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink link = editingHelper.getPriceLink(offset);
        if (cd != null && isSplitPriceSupported(link)) {
            FormattedValue fv = SplitFormattedValue.getSplitValue(cd, lp.getPrice(), order.getUnderlyingInstrument());
            lp = new LabeledPrice(fv, lp.getLabel(), lp.getField());
        }
        return lp;
    }

    /**
     * Numeric form of getPrice without the paired-field fill.
     */
    public static double getPrice(OrderDataNode order, int offset) {
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        double basePrice = editingHelper.getPrice(offset);
        if (priceLink != PriceLink.BASE_ORDER_PRICE)
            return basePrice;
        OrderDataNode triggerOrder = getLinkableTriggerOrder(order);
        if (triggerOrder == null)
            return basePrice;
        OrderPriceField priceField = editingHelper.getPriceField(offset);
        refreshLinkedOrderState(order);
        return priceField == OrderPriceField.PRICE_OFFSET ? order.getPrice() : order.getStopPrice();
    }

    /**
     * A null link or a link without an offset mode counts as supported, as does an absolute
     * offset.
     */
    public static boolean isSplitPriceSupported(PriceLink link) {
        PriceLink.OffsetMode offsetMode = link != null ? link.getOffsetMode() : null;
        return (offsetMode == null) || (offsetMode == PriceLink.OffsetMode.ABSOLUTE);
    }

    /**
     * On a linked row with a linkable trigger the typed price is stored as an offset from the
     * trigger's resulting price, e.g. 101.5 against 100 stores 1.5.
     */
    public static void setPrice(double price, OrderDataNode order, int offset) {
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        OrderDataNode triggerOrder = getLinkableTriggerOrder(order);
        if (priceLink == PriceLink.BASE_ORDER_PRICE && triggerOrder != null) {
            double priceOffsetToSet = price - getTriggerOrderResultingPrice(triggerOrder);
            editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
            editingHelper.setPrice(offset, priceOffsetToSet);
            //recalculate futurePrice after setting priceOffset
            refreshLinkedOrderState(order);
            // Walks up the chain fixing each trigger's price while that trigger is itself linked;
            // it stops at the first unlinked or unlinkable trigger.
            while (triggerOrder != null) {
                if (!triggerOrder.isPriceFixed())
                    triggerOrder.setPriceFixed(true);
                // A STOP order's link lives on its stop price, other types on their limit price.
                PriceLink triggerOrderPriceLink = triggerOrder.getType() ==
                    OrderType.STOP ? triggerOrder.getStopPriceLink() : triggerOrder.getPriceLink();
                if (triggerOrderPriceLink == PriceLink.BASE_ORDER_PRICE)
                    triggerOrder = getLinkableTriggerOrder(triggerOrder);
                else
                    triggerOrder = null;
            }
        } else if (editingHelper.isPriceEditable(offset)) {
            editingHelper.setPrice(offset, price);
        }
    }

    /**
     * May write to the order: a link that can no longer be honored is replaced and stored before
     * returning.
     */
    public static PriceLink getPriceLink(OrderDataNode order, int offset) {
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        if (priceLink == null)
            return null;
        if (priceLink == PriceLink.BASE_ORDER_PRICE || priceLink.getPriceLinkBase() == PriceLinkBase.TRG) {
            // A TRG-based link stays as long as a trigger order exists.
            if (priceLink.getPriceLinkBase() == PriceLinkBase.TRG && order.getTriggerOrder() != null) {
                return priceLink;
            } else {
                // A live base-order link is reported as no link at all.
                if (priceLink == PriceLink.BASE_ORDER_PRICE && getLinkableTriggerOrder(order) != null)
                    return null;
                // Row 0 restores the remembered price link, other rows the remembered stop link.
                PriceLink priceLinkToSet = offset == 0 ? order.getPreviousPriceLink() : order.getPreviousStopPriceLink();
                // Without a usable memory or a trigger, trailing stops fall back to MARK and
                // others to MAN.
                if (priceLinkToSet == null || priceLinkToSet == PriceLink.BASE_ORDER_PRICE || order.getTriggerOrder() == null)
                    priceLinkToSet = order.getType().isTrailStop() ? PriceLink.MARK : PriceLink.MAN;
                editingHelper.setPriceLink(offset, priceLinkToSet);
                return priceLinkToSet;
            }
        }
        return priceLink;
    }

    /**
     * The link is always stored; only a STOPLIMIT order that is linked or unlinked on row 0 also
     * gets priceFixed set.
     */
    public static void setPriceLink(PriceLink priceLink, OrderDataNode order, int offset) {
        EDITING_HELPER_PROVIDER.getHelper(order).setPriceLink(offset, priceLink);
        //A linked or unlinked stop limit order gets its price fixed
        if (order.getType() != OrderType.STOPLIMIT)
            return;
        OrderPriceMode priceMode = getPriceMode(order, 0);
        if (priceMode == null || !priceMode.isLinkedOrUnlinked())
            return;
        order.setPriceFixed(true);
    }

    public static void setOrderType(OrderEditingHelper orderEditingHelper, OrderType orderType, OrderDataNode order, int offset) {
        //Replace requested order type with first eligible type if necessary
        List<OrderType> orderTypes = orderEditingHelper.getOrderTypes();
        // An empty type list accepts any requested type; otherwise an unlisted type becomes the
        // first listed one.
        if (!orderTypes.isEmpty() && !orderTypes.contains(orderType)) {
            orderType = orderTypes.get(0);
        }

        //Get location of '+ Pricing' row
        int orderPriceModeOffset = order.getType() == OrderType.STOP ? orderEditingHelper.getLinkPriceRulesRowsCount() - 1 : 0;

        //Get priceMode for old order type
        OrderPriceMode priceModeBeforeOrderTypeChange = getPriceMode(order, orderPriceModeOffset);
        // Stop price and type are read before the change because setting the type may alter them.
        double stopPriceBeforeOrderTypeChange = order.getStopPrice();
        OrderType initialOrderType = order.getType();

        orderEditingHelper.setOrderType(offset, orderType);

        //correct stopType per order
        OrderTemplateHelper.correctStopType(orderEditingHelper, order);

        //Update priceMode for new order type
        if (initialOrderType == OrderType.MARKET && (orderType != OrderType.TRAILSTOP && orderType != OrderType.MOC)
            && OrderDataNodeEditingModel.getPriceMode(order, offset) == OrderPriceMode.LOCKED)
            OrderDataNodeEditingModel.setPriceMode(order, OrderPriceMode.UNLOCKED);

        //Restoring old stopPrice
        if (priceModeBeforeOrderTypeChange == OrderPriceMode.LINKED &&
            ELIGIBLE_TO_BE_LINKED_ORDER_TYPES.contains(orderType)) {
            // Leaving TRAILSTOPLIMIT, the old stop price is turned into an offset from the
            // trigger's resulting price, e.g. stop 95 against 100 gives -5.
            if (initialOrderType == OrderType.TRAILSTOPLIMIT && !Double.isNaN(stopPriceBeforeOrderTypeChange)) {
               double stopPriceOffsetToUse = stopPriceBeforeOrderTypeChange -
                    OrderDataNodeEditingModel.getTriggerOrderResultingPrice(order.getTriggerOrder());
               order.setStopPriceOffset(stopPriceOffsetToUse);
            }
            // The stop price is put back for every eligible new type, but relinked only for types
            // with a stop price other than TRAILSTOPLIMIT.
            order.setStopPrice(stopPriceBeforeOrderTypeChange);
            if (orderType.hasStopPrice() && orderType != OrderType.TRAILSTOPLIMIT)
                order.setStopPriceLink(PriceLink.BASE_ORDER_PRICE);
        }

    }

    /**
     * Applies only to rows with no link or a manual link; a saved order is always LOCKED, other
     * orders need a PRICE or STOP_PRICE field.
     */
    private static OrderPriceMode tryToGetLockedUnlockedMode(OrderDataNode order, int offset) {
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        if (priceLink != null && priceLink != PriceLink.MAN)
            return null;
        OrderPriceField priceField = editingHelper.getPriceField(offset);
        if(order.saved_order)
            return OrderPriceMode.LOCKED;
        return (priceField != OrderPriceField.PRICE && priceField != OrderPriceField.STOP_PRICE) ? null :
            (order.isPriceFixed() ? OrderPriceMode.LOCKED : OrderPriceMode.UNLOCKED);
    }

    /**
     * Needs an eligible type, a non-manual link and a linkable trigger; BASE_ORDER_PRICE means
     * LINKED, any other link UNLINKED.
     */
    private static OrderPriceMode tryToGetLinkedUnlinkedMode(OrderDataNode order, int offset) {
        if (!ELIGIBLE_TO_BE_LINKED_ORDER_TYPES.contains(order.getType()))
            return null;
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(order);
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        if (priceLink == null || priceLink == PriceLink.MAN)
            return null;
        if (getLinkableTriggerOrder(order) == null)
            return null;
        OrderPriceMode result = priceLink == PriceLink.BASE_ORDER_PRICE ? OrderPriceMode.LINKED : OrderPriceMode.UNLINKED;
        // Reading LINKED also forces priceFixed on the order.
        if(result == OrderPriceMode.LINKED && !order.isPriceFixed())
            order.setPriceFixed(true);
        return result;
    }

    //Expensive calculation
    private static double getTriggerOrderResultingPrice(OrderDataNode triggerOrder) {
        // Recursive: a manual or missing link gives the row's own price, a base-order link adds
        // its offset to its own trigger's result, and any other link gives NaN; e.g. A manual at
        // 100 and B linked to A with offset 2 make B resolve to 102.
        OrderEditingHelper editingHelper = EDITING_HELPER_PROVIDER.getHelper(triggerOrder);
        // STOP orders are read from their last link row, other types from row 0.
        int offset = triggerOrder.getType() == OrderType.STOP ? editingHelper.getLinkPriceRulesRowsCount() - 1 : 0;
        PriceLink priceLink = editingHelper.getPriceLink(offset);
        if (priceLink == null || priceLink == PriceLink.MAN)
            return editingHelper.getPrice(offset);
        else {
            if (priceLink != PriceLink.BASE_ORDER_PRICE)
                return Double.NaN;
            // The next level uses the raw trigger, not getLinkableTriggerOrder, and a missing one
            // yields NaN.
            OrderDataNode triggerToTriggerOrder = triggerOrder.getTriggerOrder();
            if (triggerToTriggerOrder == null)
                return Double.NaN;
            double priceOffset = editingHelper.getPrice(offset);
            return getTriggerOrderResultingPrice(triggerToTriggerOrder) + priceOffset;
        }
    }

    //order can be in arbitrary state
    private static void refreshLinkedOrderState(OrderDataNode order) {
        // The trigger is only used when at least one part is linked.
        OrderDataNode triggerOrder = getLinkableTriggerOrder(order);
        double triggerOrderPrice = Double.NaN;
        // The limit part returns the trigger price it computed, so the stop part can reuse it
        // instead of repeating the recursion; NaN means it was not computed.
        triggerOrderPrice = refreshLinkedOrderLimitPartState(order, triggerOrder, triggerOrderPrice);
        refreshLinkedOrderStopPartState(order, triggerOrder, triggerOrderPrice);
    }

    private static double refreshLinkedOrderLimitPartState(OrderDataNode order, OrderDataNode triggerOrder,
                                                           double triggerOrderPrice) {
        if (order.getType().hasPrice() && order.getPriceLink() == PriceLink.BASE_ORDER_PRICE) {
            triggerOrderPrice = Double.isNaN(triggerOrderPrice) ? getTriggerOrderResultingPrice(triggerOrder) : triggerOrderPrice;
            // An offset is derived only when missing; an existing offset always wins and the price
            // is rebuilt from it.
            if (Double.isNaN(order.getPriceOffset())) {
                if (Double.isNaN(order.getPrice())) {
                    // A trailing stop derives the offset from its stop price, e.g. stop 98 against
                    // trigger 100 gives -2; other types copy the stop offset or use 0.
                    if (order.getType().isTrailStop())
                        order.setPriceOffset(Double.isNaN(order.getStopPrice()) ? 0 :
                            order.getStopPrice() - triggerOrderPrice);
                    else
                        order.setPriceOffset(Double.isNaN(order.getStopPriceOffset()) ? 0 : order.getStopPriceOffset());
                } else
                    order.setPriceOffset(order.getPrice() - triggerOrderPrice);
            }
            // Price is always rebuilt as trigger price plus offset, e.g. 100 + 3 = 103.
            order.setPrice(triggerOrderPrice + order.getPriceOffset());
            return triggerOrderPrice;
        }
        return Double.NaN;
    }

    private static void refreshLinkedOrderStopPartState(OrderDataNode order, OrderDataNode triggerOrder,
                                                        double triggerOrderPrice) {
        if (order.getType().hasStopPrice() && order.getStopPriceLink() == PriceLink.BASE_ORDER_PRICE) {
            triggerOrderPrice = Double.isNaN(triggerOrderPrice) ? getTriggerOrderResultingPrice(triggerOrder) : triggerOrderPrice;
            if (Double.isNaN(order.getStopPriceOffset())) {
                if (Double.isNaN(order.getStopPrice())) {
                    // With neither stop offset nor stop price, the limit offset is borrowed, or 0
                    // when missing.
                    order.setStopPriceOffset(Double.isNaN(order.getPriceOffset()) ? 0 : order.getPriceOffset());
                } else
                    order.setStopPriceOffset(order.getStopPrice() - triggerOrderPrice);
            }
            // Stop price is always rebuilt as trigger price plus stop offset.
            order.setStopPrice(triggerOrderPrice + order.getStopPriceOffset());
        }
    }

    private static OrderDataNode getLinkableTriggerOrder(OrderDataNode order) {
        // A trigger id of 0 means no trigger, which skips the lookup.
        if (order.getTriggerOrderId() == 0)
        //fast check
            return null;
        OrderDataNode result = order.getTriggerOrder();
        if (result == null)
            return null;
        if (!ELIGIBLE_LINKABLE_ORDER_TYPES.contains(result.getType()))
            return null;
        // A STOP trigger is judged by its stop link, other types by their price link.
        PriceLink priceLink = result.getType() == OrderType.STOP ? result.getStopPriceLink() : result.getPriceLink();
        // The trigger counts only when its own price is manual or unset, or is itself linked to
        // its trigger.
        return priceLink == null || priceLink == PriceLink.MAN || priceLink == PriceLink.BASE_ORDER_PRICE ? result : null;
    }

}
