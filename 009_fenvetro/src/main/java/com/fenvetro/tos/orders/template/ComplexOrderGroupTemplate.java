/*
 * Captures an existing order group as a reusable multi-order template and replays it against a new
 * anchor order. prepareTemplate collects the spread-anchor legs of orders that hold options, sorts
 * them, matches them to an option template, and rebases every offset on the first order, so each
 * record stores call/put type, month and strike steps relative to the anchor. createOrderGroup
 * takes one anchor order, looks up option pairs in its instrument class and builds one order per
 * record in stored order. The template lookup can be bounded to 200 ms. A failed lookup during
 * capture, or an unknown instrument class, yields null; a missing option chain or a record that
 * cannot make an order yields OrderGroup.EMPTY.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.orders.template.OrderTemplateLeg.TemplateType;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.jetbrains.annotations.Nullable;

/*
    Implementation of the complicated OTO template
    that can have several orders, with different instruments,
    different directions, and so on.
 */
public class ComplexOrderGroupTemplate extends OrderGroupTemplate implements Serializable {

    private static final long serialVersionUID = 2882446442238208003L;
    /**
     * Added to the trading clock only when limit is true; clock 1000 gives stopTime 1200 for the
     * template search.
     */
    private static final long MAX_LOOKUP_TIME = 200; /*millis*/

    /**
     * One record per order, in the group's order; getTemplates returns this list itself.
     */
    private final List<OrderTemplateRecord> templates;
    private final OrderGroupMarker marker;

    ComplexOrderGroupTemplate(OrderGroupMarker marker, List<OrderTemplateRecord> templates) {
        this.marker = marker;
        this.templates = templates;
    }

    public static ComplexOrderGroupTemplate prepareTemplate(OrderTemplateContext context, OrderGroup orderGroup) throws OrderTemplateException {
        // No time bound: stopTime becomes Long.MAX_VALUE.
        return prepareTemplate(context, orderGroup, false);
    }

    public static ComplexOrderGroupTemplate prepareTemplate(OrderTemplateContext context, OrderGroup orderGroup, boolean limit) throws OrderTemplateException {
        long stopTime = limit ? TradingTime.getMillis() + MAX_LOOKUP_TIME : Long.MAX_VALUE;
        List<? extends OrderData> orders = orderGroup.getOrders();
        if (orders.isEmpty())
            return null;

        List<OrderTemplateRecord> list = new ArrayList<>();

        // legs stays empty unless there are option orders; getInGroupOffsets fills and sorts it,
        // and later index lookups rely on that sorted order.
        IndexedSet<Instrument, OrderLeg> optionLegsSet = getOptionAnchorLegs(orders);
        List<OrderLeg> legs = new ArrayList<>();
        OrderTemplateLeg[] inGroupOffsets = null;
        if (!optionLegsSet.isEmpty()) {
            // trying to find group template based on all option orders in the list
            OrderTemplateLeg[] sortedGroupOffsets = getInGroupOffsets(context, optionLegsSet, legs, stopTime);
            // Null when the instrument class is unknown or no template matches the legs.
            if (sortedGroupOffsets == null)
                return null;
            inGroupOffsets = new OrderTemplateLeg[sortedGroupOffsets.length];

            OrderLeg firstLeg = OrderTemplateResolver.getSpreadAnchor(orders.get(0));
            int firstLegIndex = indexOfByInstrument(legs, firstLeg);
            // A first order with only stock legs has no entry in legs, so the capture is refused.
            if (firstLegIndex < 0)
                throw new OrderTemplateException("Sorry, can not save this custom template with first stock order.");
            OrderTemplateLeg ofFirst = sortedGroupOffsets[firstLegIndex];
            // Offsets are rebased on the first order: first at months 1 and strikes 2 and another
            // at 3 and 5 stores 2 and 3 for the other and 0 and 0 for the first, whose type
            // becomes SAME through sub.
            for (int i = 0; i < sortedGroupOffsets.length; i++) {
                OrderTemplateLeg l = sortedGroupOffsets[i];
                inGroupOffsets[i] = new OrderTemplateLeg(
                    sub(l.getOptionType(), ofFirst.getOptionType()),
                    l.getMonthSteps() - ofFirst.getMonthSteps(),
                    l.getStrikeSteps() - ofFirst.getStrikeSteps(),
                    l.getQuantity()
                );
            }
        }

        // creating phase
        OrderData anchorOrder = orders.get(0);
        // Stock-only orders get index -1 from the lookup, but they never read it because they take
        // the STOCK branch below.
        for (OrderData order : orders) {
            int index = findSameInstrumentLegIndex(legs, OrderTemplateResolver.getSpreadAnchor(order).getInstrument());
            // Stock-only orders get a STOCK offset with zero steps and zero quantity.
            OrderTemplateLeg inGroupOffset = withOptionLegs(order) ? inGroupOffsets[index] : new OrderTemplateLeg(TemplateType.STOCK, 0, 0, 0.0D);

            OrderTemplateRecord rec = OrderTemplateRecord.createOrderTemplateRecord(context, order, anchorOrder, inGroupOffset);
            // Quantity link and offset are copied per order so replayed orders keep their relation
            // to the anchor quantity.
            rec.setQuantityLink(order.getQuantityLink());
            rec.setQuantityOffset(order.getQuantityOffset());
            list.add(rec);
        }
        return new ComplexOrderGroupTemplate(orderGroup.getMarker(), list);
    }

    public static ComplexOrderGroupTemplate prepareTemplate(OrderGroupMarker marker, List<OrderTemplateRecord> templates) {
        return new ComplexOrderGroupTemplate(marker, templates);
    }

    // spread anchor legs of the orders that contain option legs, keyed by instrument
    private static IndexedSet<Instrument, OrderLeg> getOptionAnchorLegs(List<? extends OrderData> orders) {
        IndexedSet<Instrument, OrderLeg> legsSet = new IndexedSet<Instrument, OrderLeg>(new Indexer<Instrument, OrderLeg>() {
            @Override
            public Instrument getObjectKey(OrderLeg value) {
                return value.getInstrument();
            }
        });

        for (OrderData order : orders) {
            if (withOptionLegs(order)) {
                OrderLeg anchor = OrderTemplateResolver.getSpreadAnchor(order);
                legsSet.add(anchor);
            }
        }
        return legsSet;
    }

    private static boolean withOptionLegs(OrderData order) {
        // True as soon as any leg is an option.
        for (OrderLeg leg : order.getLegs()) {
            if (leg.getInstrument().isOption())
                return true;
        }
        return false;
    }

    private static int findSameInstrumentLegIndex(List<OrderLeg> legs, Instrument instrument) {
        for (int i = 0; i < legs.size(); i++) {
            // Matches by Instrument.equals, while indexOfByInstrument below compares instrument
            // ids.
            if (legs.get(i).getInstrument().equals(instrument))
                return i;
        }
        return -1;
    }

    private static OrderTemplateLeg[] getInGroupOffsets(OrderTemplateContext context,
                                                        IndexedSet<Instrument, OrderLeg> legsSet,
                                                        List<OrderLeg> legs, long stopTime)
    {
        // Fills the caller's list as a side effect; the sort fixes the index order shared with the
        // offsets returned below.
        legs.addAll(legsSet);
        Collections.sort(legs);
        // The first sorted leg supplies the underlying for the instrument class and acts as the
        // template anchor with ratio 1.0.
        Instrument mainUnderlyingInstrument = legs.get(0).getInstrument().getUnderlyingInstrument();
        InstrumentClass ic = context.getInstrumentClass(mainUnderlyingInstrument.getSymbol());
        if (ic == null)
            return null;
        OrderTemplate groupOffsets = OrderTemplateResolver.findTemplate(
            ic, legs, legs.get(0), 1.0, stopTime);
        if (groupOffsets == null)
            return null;
        // Only the call-side legs are returned, one per sorted leg.
        return  groupOffsets.getCallLegs();
    }

    private static int indexOfByInstrument(List<OrderLeg> legs, OrderLeg firstLeg) {
        for (int i = 0; i < legs.size(); i++) {
            if (legs.get(i).getInstrument().getInstrumentId() == firstLeg.getInstrument().getInstrumentId()) {
                return i;
            }
        }
        return -1;
    }

    private static TemplateType sub(TemplateType optionType, TemplateType subtrahend) {
        // A SAME base leaves the type unchanged; against an OPPOSITE base, SAME becomes OPPOSITE
        // and any other type becomes SAME.
        if (subtrahend == TemplateType.SAME)
            return optionType;
        return optionType == TemplateType.SAME ? TemplateType.OPPOSITE : TemplateType.SAME;
    }

    public OrderGroupMarker getMarker() {
        return marker;
    }

    @Override
    public int getOrdersCount() {
        return templates.size();
    }

    public List<OrderTemplateRecord> getTemplates() {
        return templates;
    }

    @Nullable
    @Override
    public OrderGroup createOrderGroup(
        OrderTemplateContext context,
        List<? extends OrderData> toAdd,
        boolean reverse
    ) {
        // Replay works from exactly one anchor order.
        if (toAdd.size() != 1)
            throw new IllegalStateException("Unexpected ComplexOrderGroupTemplate state");

        OrderData anchorOrder = toAdd.get(0);
        // The anchor's sign and absolute quantity are passed to each record separately.
        double sign = Math.signum(anchorOrder.getQuantity());
        Instrument instrument = anchorOrder.getLeg(0).getInstrument();
        InstrumentClass ic = context.getInstrumentClass(instrument.getUnderlyingSymbol());
        // No instrument class means no group at all, as opposed to the EMPTY group returned below.
        if (ic == null)
            return null;

        List<OrderTemplateLeg> in = new ArrayList<>();
        boolean hasOptionOrder = false;
        for (OrderTemplateRecord template : templates) {
            // Quantity 1.0 is used because only the pair positions are needed; a record with zero
            // month and strike steps does not count as an option order.
            in.add(new OrderTemplateLeg(template.getOptionType(), template.getMonthSteps(), template.getStrikeSteps(), 1.0D));
            if (template.getMonthSteps() != 0 || template.getStrikeSteps() != 0)
                hasOptionOrder = true;
        }
        OptionPair[] anchors = OrderTemplate.findPairs(ic, instrument, in.toArray(new OrderTemplateLeg[in.size()]), null);
        // With no pairs but only zero-step records, creation continues, and getAnchorInstrument
        // then gives every record the underlying.
        if (anchors == null && hasOptionOrder)
            return OrderGroup.EMPTY; // option chain not found - don't create any order or group

        boolean isMixOfStocksAndOptions = isMixOfStocksAndOptions();

        List<OrderData> orders = new ArrayList<>();
        int index = 0;
        boolean firstOrder = true;
        for (OrderTemplateRecord template : templates) {
            // index matches the position of this record in the array passed to findPairs, so
            // anchors[index] belongs to it.
            Instrument anchor = getAnchorInstrument(anchorOrder, instrument, anchors, isMixOfStocksAndOptions, index, template);

            OrderData o = template.createOrder(context, reverse, sign, anchor, Math.abs(anchorOrder.getQuantity()), true, anchorOrder.is4dpInQtyAllowed());
            // One record that cannot produce an order discards the whole group; no partial group
            // is returned.
            if (o == null)
                return OrderGroup.EMPTY;

            // The default trail-stop offset is applied only to the first created order.
            if (firstOrder) {
                correctTrailStopOrder(o);
                firstOrder = false;
            }
            orders.add(o);
            index++;
        }
        return new OrderGroup(marker, orders, this);
    }

    protected Instrument getAnchorInstrument(OrderData anchorOrder, Instrument instrument, OptionPair[] anchors, boolean mixOfStocksAndOptions, int index, OrderTemplateRecord template) {
        // The underlying is used when no pairs were found, or for STOCK records in a template that
        // mixes stock and option records; otherwise the instrument comes from this record's pair
        // and type.
        return anchors == null || mixOfStocksAndOptions && template.getOptionType() == TemplateType.STOCK ?
            instrument.getUnderlyingInstrument() : TemplateType.getInstrument(anchors[index], instrument, template.getOptionType());
    }

    private boolean isMixOfStocksAndOptions() {
        // Holds true, false or both; size 2 means the template mixes stock and option records.
        Set<Boolean> set = new HashSet<>();
        for (OrderTemplateRecord template : templates) {
            set.add(template.getOptionType() == TemplateType.STOCK);
        }
        return set.size() > 1;
    }

    @Override
    public boolean isBasicTemplate() {
        return false;
    }

    @Override
    public boolean isAvailableFor(Instrument instrument) {
        for (OrderTemplateRecord rec : templates) {
            // On a non-option instrument, any record whose template has more than one leg makes
            // the template unavailable, and every record's order type must also pass.
            if (!instrument.isOption() && rec.getTemplate() != null && rec.getTemplate().getLegCount() > 1)
                return false; // complex templates for options available for options only
            if (!OrderGroupTemplateUtil.isOrderTypeOk(instrument, rec.getType()))
                return false;
        }
        return true;
    }

    public String createDefaultName(boolean anchorOrderIsBuy) {
        String name = "";
        // ALONE and INDEPENDENT add no prefix; otherwise two records give a name like "marker
        // partA/partB", each part built with the first record's spread name.
        if (getMarker() != OrderGroupMarker.ALONE && getMarker() != OrderGroupMarker.INDEPENDENT)
            name = getMarker() + " ";
        StringJoiner sj = new StringJoiner("/");
        for (OrderTemplateRecord record : getTemplates()) {
            sj.add(record
                .createDefaultNamePart(getTemplates().get(0).getSpreadName(), anchorOrderIsBuy));
        }
        return name + sj.toString();
    }

    @Override
    public String toString() {
        return "ComplexOrderGroupTemplate{" +
                "marker=" + marker +
                ", templates=" + templates +
                '}';
    }
}
