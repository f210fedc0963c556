/*
 * Writes an OrderData as one flat sequence of fields and reads it back in the same sequence. The
 * account key, each leg and each condition are handed to the serializers
 * VersionedSerializerFactory registers for them. Each enum goes out either by key id or through
 * the enum writer, and read must use the matching reader for every field. read gathers all values
 * into locals, builds the order with its long constructor, then sets what the constructor does not
 * take. Adding, dropping or moving a field in one method without the other shifts every later
 * read.
 */
package com.fenvetro.tos.serialization.order;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields go out in a fixed order with no names or tags: ids and times, account key, the order's
 * terms, quantities and prices, then legs, submit conditions and cancel conditions, each list with
 * a count prefix. read consumes them in exactly this order.
 */
public class OrderSerializerV0Impl implements VersionedSerializer<OrderData> {
    /**
     * The header naming this layout, returned by getSerializationHeader.
     */
    private static final String SERIAL_NUMBER = "ORDER_SERIALIZER_V0";

    @Override
    public void write(DataOutput out, OrderData order) throws IOException {
        // Eight order ids and then five timestamps, all as longs; read assigns them to locals in
        // this same order.
        out.writeLong(order.getOrderId());
        out.writeLong(order.getRefOrderId());
        out.writeLong(order.getTicketId());
        out.writeLong(order.getOrderGroupId());
        out.writeLong(order.getTriggerOrderId());
        out.writeLong(order.getAllocOrderId());
        out.writeLong(order.getOriginOrderId());
        out.writeLong(order.getReplaceOrderId());
        out.writeLong(order.getTriggerTime());
        out.writeLong(order.getCancelTime());
        out.writeLong(order.getTime());
        out.writeLong(order.getCloseTime());
        out.writeLong(order.getRouteTime());

        // The account key is written with the ACCOUNT_KEY serializer, and read uses the same one.
        VersionedSerializerUtil.writeSerializable(out, order.getAccountKey(), VersionedSerializerFactory.ACCOUNT_KEY);
        out.writeInt(order.getVersion());
        VersionedSerializerUtil.writeString(out, order.getTag());

        // Spread, billing plan, exchange and status are written by key id; type, TTL, special
        // instruction, group type and reason go through the enum writer.
        VersionedSerializerUtil.writeKeyIdValue(out, order.getSpread());
        VersionedSerializerUtil.writeEnumValue(out, order.getType());
        VersionedSerializerUtil.writeEnumValue(out, order.getTTL());
        VersionedSerializerUtil.writeKeyIdValue(out, order.getBillingPlan());
        VersionedSerializerUtil.writeEnumValue(out, order.getSpecialInstruction());
        // Routing is stored as its id string, or a null string when the order has none; read turns
        // the string back with Routing.parseString.
        Routing routing = order.getRouting();
        VersionedSerializerUtil.writeString(out, (routing == null) ? null : routing.getId());
        VersionedSerializerUtil.writeKeyIdValue(out, order.getExchange());
        VersionedSerializerUtil.writeKeyIdValue(out, order.getStatus());
        VersionedSerializerUtil.writeEnumValue(out, order.getOrderGroupType());
        VersionedSerializerUtil.writeEnumValue(out, order.getReason());

        // Comments and broker, then user note id, incarnation and trade offer id as ints, then the
        // pending-validation flag.
        VersionedSerializerUtil.writeString(out, order.getComments());
        VersionedSerializerUtil.writeString(out, order.getBroker());
        out.writeInt(order.getUserNoteId());
        out.writeInt(order.getIncarnation());
        out.writeInt(order.getTradeOfferId());
        out.writeBoolean(order.isPendingValidation());

        // Quantity link and offset come before the quantities; read sets them through
        // setLinkedQuantity.
        VersionedSerializerUtil.writeKeyIdValue(out, order.getQuantityLink());
        out.writeDouble(order.getQuantityOffset());
        // Ordered quantity, then filled, then working, as doubles.
        out.writeDouble(order.getQuantity());
        out.writeDouble(order.getFilledQuantity());
        out.writeDouble(order.getWorkingQuantity());
        // The limit price and then the stop price each go out as link, offset and value; the stop
        // type and condition price close the block.
        VersionedSerializerUtil.writeKeyIdValue(out, order.getPriceLink());
        out.writeDouble(order.getPriceOffset());
        out.writeDouble(order.getPrice());
        VersionedSerializerUtil.writeKeyIdValue(out, order.getStopPriceLink());
        out.writeDouble(order.getStopPriceOffset());
        out.writeDouble(order.getStopPrice());
        VersionedSerializerUtil.writeKeyIdValue(out, order.getStopType());
        out.writeDouble(order.getConditionPrice());

        // The count is written first and read sizes its list from it; an empty list writes just 0.
        List<OrderLeg> legs = order.getLegs();
        out.writeInt(legs.size());
        for (OrderLeg leg : legs) {
            VersionedSerializerUtil.writeSerializable(out, leg, VersionedSerializerFactory.ORDER_LEG);
        }
        // Submit conditions come before cancel conditions; swapping the two calls here or in read
        // would put every condition into the other list.
        writeConditions(out, order.getConditions());
        // The condition serializer does not store the action type: the list a condition is read
        // into gives it back.
        writeConditions(out, order.getCancelConditions());
    }

    /**
     * A count, then each condition through the ORDER_CONDITION serializer; readConditions mirrors
     * this.
     */
    private static void writeConditions(DataOutput out, List<OrderCondition> conditions) throws IOException {
        out.writeInt(conditions.size());
        for (OrderCondition condition : conditions) {
            VersionedSerializerUtil.writeSerializable(out, condition, VersionedSerializerFactory.ORDER_CONDITION);
        }
    }

    @Override
    public OrderData read(DataInput in) throws IOException {
        // Every value is read into a local in write's order, because the constructor takes them in
        // another order.
        long orderId = in.readLong();
        long refOrderId = in.readLong();
        long ticketId = in.readLong();
        long orderGroupId = in.readLong();
        long triggerOrderId = in.readLong();
        long allocOrderId = in.readLong();
        long originOrderId = in.readLong();
        long replaceOrderId = in.readLong();
        long triggerTime = in.readLong();
        long cancelTime = in.readLong();
        long time = in.readLong();
        long closeTime = in.readLong();
        long routeTime = in.readLong();

        AccountKey accountKey = VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.ACCOUNT_KEY);
        int version = in.readInt();
        String tag = VersionedSerializerUtil.readString(in);

        Spread spread = VersionedSerializerUtil.readKeyIdValue(in, Spread.class);
        OrderType type = VersionedSerializerUtil.readEnumValue(in, OrderType.class);
        OrderTTL ttl = VersionedSerializerUtil.readEnumValue(in, OrderTTL.class);
        BillingPlan billingPlan = VersionedSerializerUtil.readKeyIdValue(in, BillingPlan.class);
        OrderSpecialInstruction specialInstruction =
            VersionedSerializerUtil.readEnumValue(in, OrderSpecialInstruction.class);
        // The routing comes back from its stored id string.
        Routing routing = Routing.parseString(VersionedSerializerUtil.readString(in));
        Exchange exchange = VersionedSerializerUtil.readKeyIdValue(in, Exchange.class);
        OrderStatus status = VersionedSerializerUtil.readKeyIdValue(in, OrderStatus.class);
        OrderGroupType orderGroupType = VersionedSerializerUtil.readEnumValue(in, OrderGroupType.class);
        OrderReason reason = VersionedSerializerUtil.readEnumValue(in, OrderReason.class);

        String comments = VersionedSerializerUtil.readString(in);
        String broker = VersionedSerializerUtil.readString(in);
        int userNoteId = in.readInt();
        int incarnation = in.readInt();
        int tradeOfferId = in.readInt();
        boolean pendingValidation = in.readBoolean();

        QuantityLink quantityLink = VersionedSerializerUtil.readKeyIdValue(in, QuantityLink.class);
        double quantityOffset = in.readDouble();
        double quantity = in.readDouble();
        double filledQuantity = in.readDouble();
        double workingQuantity = in.readDouble();
        PriceLink priceLink = VersionedSerializerUtil.readKeyIdValue(in, PriceLink.class);
        double priceOffset = in.readDouble();
        double price = in.readDouble();
        PriceLink stopPriceLink = VersionedSerializerUtil.readKeyIdValue(in, PriceLink.class);
        double stopPriceOffset = in.readDouble();
        double stopPrice = in.readDouble();
        StopType stopType = VersionedSerializerUtil.readKeyIdValue(in, StopType.class);
        double conditionPrice = in.readDouble();

        // The count sizes the list; a negative count would make the ArrayList constructor throw
        // IllegalArgumentException.
        int legsNum = in.readInt();
        List<OrderLeg> legs = new ArrayList<>(legsNum);
        for (int i = 0; i < legsNum; i++) {
            legs.add(VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.ORDER_LEG));
        }
        // Submit conditions and then cancel conditions, as written.
        List<OrderCondition> conditions = readConditions(in);
        List<OrderCondition> cancelConditions = readConditions(in);

        // Constructor order differs from stream order: for example, routeTime, originOrderId and
        // replaceOrderId come after incarnation, so each local must match its parameter by
        // position.
        OrderData order = new OrderData(orderId, refOrderId, ticketId, orderGroupId, triggerOrderId,
            allocOrderId, triggerTime, cancelTime, time, closeTime, accountKey, version, tag, spread, type, ttl,
            billingPlan, routing, exchange, status, comments, userNoteId, broker, quantity, filledQuantity,
            workingQuantity, priceLink, priceOffset, price, stopPriceLink, stopPriceOffset, stopPrice, stopType,
            conditionPrice, incarnation, routeTime, originOrderId, replaceOrderId, tradeOfferId, pendingValidation,
            orderGroupType, reason);
        // Link, legs, conditions and special instruction are not constructor arguments.
        order.setLinkedQuantity(quantityLink, quantityOffset);
        order.setLegs(legs);
        order.setConditions(conditions);
        order.setCancelConditions(cancelConditions);
        order.setSpecialInstruction(specialInstruction);
        return order;
    }

    /**
     * Reads a count and then that many conditions; a count of 0 gives an empty list, never null.
     */
    private static List<OrderCondition> readConditions(DataInput in) throws IOException {
        int num = in.readInt();
        List<OrderCondition> conditions = new ArrayList<>(num);
        for (int i = 0; i < num; i++) {
            conditions.add(VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.ORDER_CONDITION));
        }
        return conditions;
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
