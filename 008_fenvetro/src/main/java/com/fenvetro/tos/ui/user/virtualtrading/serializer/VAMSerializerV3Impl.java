/*
 * Converts a virtual trading account model to and from a binary stream through DataOutput and
 * DataInput: the account key and name first, then each order, execution and transfer. Every write
 * helper has a read twin that consumes the same fields in the same sequence, so a change on one
 * side must be mirrored on the other or every later field shifts. Null strings are written as a
 * sentinel string. Enum-like values are written by name or id and resolved back with Enum.valueOf,
 * a reflective find, or a lookup. Instruments are rebuilt through the shared
 * VirtualInstrumentPool, and the only instance state is the context descriptor given to each model
 * that read builds.
 */
package com.fenvetro.tos.ui.user.virtualtrading.serializer;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderConditionType;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualAccountModel;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrument;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrumentPool;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * All helpers are static and hold no state, so one instance can serve any number of write calls;
 * read also uses the context descriptor given at construction.
 */
public class VAMSerializerV3Impl implements VersionedSerializer<VirtualAccountModel> {
    /**
     * Used only by readRouting, to report routing ids that cannot be resolved.
     */
    @NonNls
    @SuppressWarnings("FieldCanBeLocal")
    private static final Logging log = Logging.getLogging(VAMSerializerV3Impl.class);

    /**
     * Returned by getSerializationHeader to tag streams written in this layout.
     */
    @NonNls
    private static final String SERIAL_NUMBER = "VAM_SERIALIZATION_V3";

    /**
     * Written in place of a null string and turned back into null on read, so a genuine value with
     * exactly this text cannot round-trip and reads back as null.
     */
    @NonNls
    private static final String NULL_STRING = "VAM_SERIALIZATION_NULL_STRING";

    /**
     * Passed unchanged into each VirtualAccountModel that read creates.
     */
    private ContextDescriptor cd;

    public VAMSerializerV3Impl(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Fields go out in a fixed sequence that readOrder mirrors one for one: eleven longs of ids
     * and times, the account key, version and tag, enum-like fields as strings, quantities and
     * prices as doubles, then the counted legs, the packed condition counts with their conditions,
     * and the incarnation last.
     */
    private static void writeOrder(DataOutput out, OrderData order) throws IOException {
        out.writeLong(order.getOrderId());
        out.writeLong(order.getRefOrderId());
        out.writeLong(order.getTicketId());
        out.writeLong(order.getOrderGroupId());
        out.writeLong(order.getTriggerOrderId());
        out.writeLong(order.getAllocOrderId());
        out.writeLong(order.getOriginOrderId());
        out.writeLong(order.getTriggerTime());
        out.writeLong(order.getCancelTime());
        out.writeLong(order.getTime());
        out.writeLong(order.getCloseTime());
        out.writeInt(order.getAccountKey().getAccountId());
        writeString(out, order.getAccountKey().getAccountCode());
        out.writeInt(order.getVersion());
        writeString(out, order.getTag());
        // Spread, billing plan, exchange, status, both price links and stop type are cast to raw
        // KeyId and written by id. Order type, TTL, special instruction and quantity link are
        // written by enum name, so the reader must use the matching lookup for each.
        writeKeyIdValue(out, (KeyId) order.getSpread());
        writeEnumValue(out, order.getType());
        writeEnumValue(out, order.getTTL());
        writeKeyIdValue(out, (KeyId) order.getBillingPlan());
        writeEnumValue(out, order.getSpecialInstruction());
        writeValue(out, order.getRouting());
        out.writeLong(order.getRouteTime());
        writeKeyIdValue(out, (KeyId) order.getExchange());
        writeKeyIdValue(out, (KeyId) order.getStatus());
        writeString(out, order.getGUIComments());
        writeString(out, order.getBroker());
        // A fixed zero int fills this slot; readOrder reads one int here and discards it, so both
        // sides must keep it for the following fields to stay aligned.
        out.writeInt(0);
        writeEnumValue(out, order.getQuantityLink());
        out.writeDouble(order.getQuantityOffset());
        out.writeDouble(order.getQuantity());
        out.writeDouble(order.getFilledQuantity());
        out.writeDouble(order.getWorkingQuantity());
        writeKeyIdValue(out, (KeyId) order.getPriceLink());
        out.writeDouble(order.getPriceOffset());
        out.writeDouble(order.getPrice());
        writeKeyIdValue(out, (KeyId) order.getStopPriceLink());
        out.writeDouble(order.getStopPriceOffset());
        out.writeDouble(order.getStopPrice());
        writeKeyIdValue(out, (KeyId) order.getStopType());
        out.writeDouble(order.getConditionPrice());
        out.writeInt(order.getUserNoteId());
        List<OrderLeg> legs = order.getLegs();
        // The count comes before the legs so that readOrder knows how many legs to read.
        out.writeInt(legs.size());
        for (OrderLeg leg : legs) {
            writeOrderLeg(out, leg);
        }
        // Submit conditions are written first and cancel conditions after them in one run;
        // readOrder splits the run back into two lists using the packed counts, so this sequence
        // matters.
        List<OrderCondition> conditions = new ArrayList<>();
        conditions.addAll(order.getConditions());
        conditions.addAll(order.getCancelConditions());
        // This throws IllegalArgumentException before any condition is written if either list
        // holds more than 15 entries.
        out.writeInt(encodeAllConditionsSize(order.getConditions().size(), order.getCancelConditions().size()));
        for (OrderCondition condition : conditions) {
            writeOrderCondition(out, condition);
        }
        out.writeInt(order.getIncarnation());
    }

    /**
     * Writes the id of a key-id value, or the null sentinel when the value is null; readKeyIdValue
     * turns the id back into a value through the type's find method.
     */
    public static void writeKeyIdValue(DataOutput out, KeyId<String> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.getId());
    }

    /**
     * Written by constant name and read back with Enum.valueOf, so renaming a constant makes
     * streams that hold the old name unreadable.
     */
    private static void writeEnumValue(DataOutput out, Enum<?> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    /**
     * Written by name and resolved on read through Enumerable.values(...).findByName.
     */
    private static void writeEnumerableValue(DataOutput out, Enumerable<?> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    // Packs both condition counts into one int, four bits each.
    private static int encodeAllConditionsSize(int conditionsSize, int cancelConditionsSize) {
        // For example, 2 submit and 3 cancel conditions encode as 2 | (3 << 4) = 50. Decoding
        // gives 50 & 15 = 2 and 50 >> 4 = 3, and each list is limited to 15.
        final int blockSizeInBits = 4;
        final int maximumConditionsInBlock = (1 << blockSizeInBits) - 1;
        // Only upper bounds are checked; both sizes come from list sizes and so cannot be
        // negative.
        if (conditionsSize > maximumConditionsInBlock) {
            throw new IllegalArgumentException("Too many conditions");
        }
        if (cancelConditionsSize > maximumConditionsInBlock) {
            throw new IllegalArgumentException("Too many cancel conditions");
        }
        return conditionsSize | (cancelConditionsSize << blockSizeInBits);
    }

    /**
     * Keeps the low four bits, which hold the submit count; for example, code 50 gives 50 & 15 =
     * 2.
     */
    private static int decodeSubmitConditionsSize(int code) {
        final int blockSizeInBits = 4;
        return code & ((1 << blockSizeInBits) - 1);
    }

    /**
     * Shifts out the submit bits and leaves the cancel count; for example, code 50 gives 3.
     */
    private static int decodeCancelConditionsSize(int code) {
        final int blockSizeInBits = 4;
        return code >> blockSizeInBits;
    }

    /**
     * Routing is written by id and read back through Routing.parseString in readRouting.
     */
    private static void writeValue(DataOutput out, Routing routing) throws IOException {
        writeString(out, routing == null ? null : routing.getId());
    }

    /**
     * Almost every string field passes through here, so a null becomes the sentinel. writeUTF
     * refuses strings whose modified UTF-8 form exceeds 65535 bytes.
     */
    private static void writeString(DataOutput out, String string) throws IOException {
        out.writeUTF(string == null ? NULL_STRING : string);
    }

    /**
     * A leg is its instrument, then its quantity, then its position effect by name, which is the
     * sequence readOrderLeg reads.
     */
    private static void writeOrderLeg(DataOutput out, OrderLeg leg) throws IOException {
        writeInstrument(out, leg.getInstrument());
        out.writeDouble(leg.getQuantity());
        writeEnumValue(out, leg.getPositionEffect());
    }

    /**
     * The action type is not written; readOrder sets SUBMIT or CANCEL on each condition according
     * to the packed block it was read from.
     */
    private static void writeOrderCondition(DataOutput out, OrderCondition condition) throws IOException {
        writeInstrument(out, condition.getInstrument());
        writeKeyIdValue(out, (KeyId) condition.getMethod());
        writeEnumerableValue(out, (Enumerable) condition.getOperator());
        out.writeDouble(condition.getPrice());
        writeString(out, condition.getExpression());
    }

    /**
     * Every instrument writes the underlying symbol, description and type. Extra fields follow
     * only for options, so the decoded type decides how long the record is on read.
     */
    private static void writeInstrument(DataOutput out, Instrument instrument) throws IOException {
        writeString(out, instrument.getUnderlyingSymbol());
        writeString(out, instrument.getDescription());
        writeEnumValue(out, instrument.getType());
        // These fields are read back only when readInstrument decodes the type as OPTION; any
        // other type ends the record after three strings.
        if (instrument.getType() == InstrumentType.OPTION) {
            writeEnumValue(out, instrument.getOptionType());
            out.writeDouble(instrument.getStrike());
            out.writeInt(instrument.getRealExpirationDayId());
            out.writeDouble(instrument.getSPC());
            out.writeDouble(instrument.getDV());
            writeString(out, instrument.getAdditionalUnderlyings());
            // A null string slot is written here, and readInstrument reads and drops the matching
            // string to stay aligned.
            writeString(out, null);
            writeString(out, instrument.getSymbol());
            out.writeBoolean(instrument.isMini());
            // Expiration style goes out as its code, or as the null sentinel when it is absent,
            // and is rebuilt with ExpirationStyle.decodeFromString.
            writeString(out, instrument.getExpirationStyle() == null ? null : instrument.getExpirationStyle().getCode());
        }
    }

    /**
     * Mirrored field for field by readExecution: ids and times, account key, enum-like fields,
     * quantities and comments, then the counted legs, and the order type and settlement day after
     * the legs.
     */
    private static void writeExecution(DataOutput out, ExecutionData execution) throws IOException {
        out.writeLong(execution.getExecutionId());
        writeString(out, execution.getExecutionCode());
        writeString(out, execution.getRefExecutionCode());
        out.writeLong(execution.getTime());
        out.writeLong(execution.getOrderId());
        out.writeInt(execution.getAccountKey().getAccountId());
        writeString(out, execution.getAccountKey().getAccountCode());
        out.writeInt(execution.getVersion());
        writeString(out, execution.getTag());
        writeKeyIdValue(out, (KeyId) execution.getSpread());
        writeKeyIdValue(out, execution.getType());
        writeKeyIdValue(out, execution.getStatus());
        out.writeDouble(execution.getQuantity());
        writeKeyIdValue(out, (KeyId) execution.getExchange());
        writeKeyIdValue(out, (KeyId) execution.getOrderStatus());
        out.writeDouble(execution.getOrderWorkingQuantity());
        writeString(out, execution.getComments());
        writeString(out, execution.getPendingComments());
        writeValue(out, execution.getRouting());
        out.writeInt(execution.getOrderIncarnation());
        writeString(out, execution.getBroker());
        out.writeInt(execution.getSequence());
        List<ExecutionLeg> legs = execution.getLegs();
        out.writeInt(legs.size());
        for (int i = 0; i < legs.size(); i++)
            writeExecutionLeg(out, legs.get(i));
        writeEnumValue(out, execution.getOrderType());
        out.writeInt(execution.getSettlementDayId());
    }

    /**
     * Quantity is written before price; readExecutionLeg reads them in that sequence and then
     * passes price first to the ExecutionLeg constructor.
     */
    private static void writeExecutionLeg(DataOutput out, ExecutionLeg leg) throws IOException {
        writeInstrument(out, leg.getInstrument());
        out.writeDouble(leg.getQuantity());
        out.writeDouble(leg.getPrice());
        out.writeInt(leg.getSequence());
    }

    /**
     * Mirrored by readTransfer, with the instrument written inline by writeInstrument.
     */
    private static void writeTransfer(DataOutput out, Transfer transfer) throws IOException {
        out.writeLong(transfer.getTransferId());
        out.writeLong(transfer.getTicketId());
        out.writeLong(transfer.getOrderId());
        out.writeLong(transfer.getExecutionId());
        out.writeLong(transfer.getTime());
        out.writeInt(transfer.getTradeDayId());
        out.writeInt(transfer.getAccountKey().getAccountId());
        writeString(out, transfer.getAccountKey().getAccountCode());
        out.writeInt(transfer.getVersion());
        writeInstrument(out, transfer.getInstrument());
        out.writeDouble(transfer.getAmount());
        out.writeDouble(transfer.getCost());
        writeKeyIdValue(out, (KeyId) transfer.getType());
        writeEnumValue(out, transfer.getStatus());
        writeString(out, transfer.getDescription());
        out.writeInt(transfer.getUserNoteId());
        out.writeBoolean(transfer.isUnrealized());
        out.writeInt(transfer.getSettlementDayId());
        // The tag bypasses writeString: a null tag is written as "NONE" rather than the shared
        // sentinel, and readTransfer maps "NONE" back to null, so a real tag of "NONE" also reads
        // back as null.
        String tag = transfer.getTag();
        if (tag == null)
            tag = "NONE";
        out.writeUTF(tag);
    }

    /**
     * A null sentinel yields null without any lookup. Otherwise the class's public find(String) is
     * looked up by reflection and invoked with a null receiver, which is a static call, and a
     * missing method or a failed invocation is rethrown as IOException with the cause attached.
     */
    @SuppressWarnings("rawtypes")
    public static <T extends KeyId<String>> T readKeyIdValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readString(in);
        if (string == null)
            return null;
        try {
            Method m = clazz.getMethod("find", String.class);
            return (T)m.invoke(null, string);
        } catch (NoSuchMethodException e) {
            throw new IOException("While find(String)", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IOException("While invoking", e);
        }
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name the enum does not declare, and that
     * exception is not wrapped in IOException.
     */
    private static <T extends Enum<T>> T readEnumValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readStringSpecial(in);
        if (string == null)
            return null;
        return Enum.valueOf(clazz, string);
    }

    /**
     * Resolves the name through the Enumerable registry for the class; a sentinel value gives
     * null.
     */
    private static <T extends Enumerable<T>> T readEnumerableValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readStringSpecial(in);
        if (string == null)
            return null;
        return Enumerable.values(clazz).findByName(string);
    }

    /**
     * Reads through VersionedSerializerUtil instead of readUTF and still maps the sentinel to
     * null; used for enum and Enumerable names.
     */
    private static String readStringSpecial(DataInput in) throws IOException {
        return convertNullValueStringToNull(VersionedSerializerUtil.readString(in));
    }

    /**
     * Consumes fields in exactly writeOrder's sequence into locals first, because the constructor
     * takes most of them and the rest are applied through setters after construction.
     */
    private static OrderData readOrder(DataInput in) throws IOException {
        long orderId = in.readLong();
        long refOrderId = in.readLong();
        long ticketId = in.readLong();
        long orderGroupId = in.readLong();
        long triggerOrderId = in.readLong();
        long allocOrderId = in.readLong();
        long originOrderId = in.readLong();
        long triggerTime = in.readLong();
        long cancelTime = in.readLong();
        long time = in.readLong();
        long closeTime = in.readLong();
        int accountId = in.readInt();
        String accountCode = readString(in);
        int version = in.readInt();
        String tag = readString(in);
        Spread spread = readKeyIdValue(in, Spread.class);
        OrderType orderType = readEnumValue(in, OrderType.class);
        OrderTTL orderTTL = readEnumValue(in, OrderTTL.class);
        BillingPlan billingPlan = readKeyIdValue(in, BillingPlan.class);
        OrderSpecialInstruction orderSpecialInstruction = readEnumValue(in, OrderSpecialInstruction.class);
        Routing routing = readRouting(in);
        long routeTime = in.readLong();
        Exchange exchange = readKeyIdValue(in, Exchange.class);
        OrderStatus orderStatus = readKeyIdValue(in, OrderStatus.class);
        String comments = readString(in);
        String broker = readString(in);
        // Reads and discards the fixed zero int that writeOrder puts in this slot.
        in.readInt();
        QuantityLink quantityLink = readEnumValue(in, QuantityLink.class);
        double quantityOffset = in.readDouble();
        double quantity = in.readDouble();
        double filledQuantity = in.readDouble();
        double workingQuantity = in.readDouble();
        PriceLink priceLink = readKeyIdValue(in, PriceLink.class);
        double priceOffset = in.readDouble();
        double price = in.readDouble();
        PriceLink stopPriceLink = readKeyIdValue(in, PriceLink.class);
        double stopPriceOffset = in.readDouble();
        double stopPrice = in.readDouble();
        // Stop type is resolved by calling StopType.find directly rather than through the
        // reflective readKeyIdValue.
        StopType stopType = StopType.find(readString(in));
        double conditionPrice = in.readDouble();
        int userNoteId = in.readInt();
        int legsNum = in.readInt();
        List<OrderLeg> legs = new ArrayList<>(legsNum);
        for (int i = 0; i < legsNum; i++) {
            legs.add(readOrderLeg(in));
        }
        // One int holds both counts; for example, 50 decodes as 2 submit conditions followed by 3
        // cancel conditions.
        int conditionsSizeCode = in.readInt();
        List<OrderCondition> conditions = new ArrayList<>(3);
        for (int i = 0; i < decodeSubmitConditionsSize(conditionsSizeCode); i++) {
            OrderCondition oc = readOrderCondition(in);
            // The action type is set here because the stream does not carry it.
            oc.setActionType(OrderConditionType.SUBMIT);
            conditions.add(oc);
        }
        List<OrderCondition> cancelConditions = new ArrayList<>(3);
        for (int i = 0; i < decodeCancelConditionsSize(conditionsSizeCode); i++) {
            OrderCondition oc = readOrderCondition(in);
            oc.setActionType(OrderConditionType.CANCEL);
            cancelConditions.add(oc);
        }
        int incarnation = in.readInt();
        // Group type is derived rather than read: an orderGroupId of 0 gives NONE and any other
        // value, for example 42, gives OCO. The literal 0L, 0, false and null arguments fill
        // constructor parameters that the stream does not carry.
        OrderData order = new OrderData(orderId, refOrderId, ticketId, orderGroupId, triggerOrderId,
                allocOrderId, triggerTime, cancelTime, time, closeTime, AccountKey.create(accountId, accountCode),
                version, tag, spread, orderType, orderTTL, billingPlan, routing, exchange, orderStatus, comments, userNoteId,
                broker, quantity, filledQuantity, workingQuantity, priceLink, priceOffset, price, stopPriceLink, stopPriceOffset,
                stopPrice, stopType, conditionPrice, incarnation, routeTime, originOrderId, 0L, 0, false,
                orderGroupId == 0L ? OrderGroupType.NONE : OrderGroupType.OCO, null);
        // Quantity link, legs, both condition lists and special instruction are not constructor
        // arguments and are applied here.
        order.setLinkedQuantity(quantityLink, quantityOffset);
        order.setLegs(legs);
        order.setConditions(conditions);
        order.setCancelConditions(cancelConditions);
        order.setSpecialInstruction(orderSpecialInstruction);
        // Every order rebuilt by this reader is marked virtual.
        order.setVirtual(true);
        return order;
    }

    private static OrderLeg readOrderLeg(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        double quantity = in.readDouble();
        PositionEffect positionEffect = readEnumValue(in, PositionEffect.class);
        return new OrderLeg(instrument, quantity, positionEffect);
    }

    private static OrderCondition readOrderCondition(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        OrderConditionMethod method = readKeyIdValue(in, OrderConditionMethod.class);
        ConditionOperator operator = readEnumerableValue(in, ConditionOperator.class);
        double price = in.readDouble();
        String expression = readString(in);
        return new OrderCondition(instrument, method, operator, price, expression);
    }

    /**
     * A missing type reads back as STOCK, which also sends the instrument down the non-option
     * path.
     */
    private static Instrument readInstrument(DataInput in) throws IOException {
        String underlyingSymbol = readString(in);
        String description = readString(in);
        InstrumentType type = readEnumValue(in, InstrumentType.class);
        type = type == null ? InstrumentType.STOCK : type;
        if (type != InstrumentType.OPTION) {
            // Non-option instruments are shared through the pool by symbol and type. The stored
            // description fills in the pooled one only when the pooled description is null or
            // empty, so an existing non-empty description is kept.
            VirtualInstrument instrument = VirtualInstrumentPool.getInstance().getOrCreateInstrument(underlyingSymbol, type);
            if (description != null && (instrument.getDescription() == null ||
                    (instrument.getDescription() != null && instrument.getDescription().isEmpty()))) {
                instrument.setDescription(description);
            }
            return instrument;
        } else {
            // Option fields are read in the sequence writeInstrument wrote them.
            OptionType optionType = readEnumValue(in, OptionType.class);
            double strike = in.readDouble();
            int expirationDayId = in.readInt();
            double spc = in.readDouble();
            double dv = in.readDouble();
            String additionalUnderlyings = readString(in);
            // Drops the string slot that the writer always fills with the null sentinel.
            readString(in);
            String symbol = readString(in);
            boolean mini = in.readBoolean();
            ExpirationStyle expirationStyle = ExpirationStyle.decodeFromString(readString(in));
            // Option instruments also come from the shared pool, built from the fields read above.
            return VirtualInstrumentPool.getInstance().getOptionInstrument(underlyingSymbol, optionType,
                strike, expirationDayId, spc, dv, additionalUnderlyings, symbol, expirationStyle, mini);
        }
    }

    /**
     * Mirrors writeExecution field by field; legs are collected before construction and attached
     * afterwards.
     */
    private static ExecutionData readExecution(DataInput in) throws IOException {
        long executionId = in.readLong();
        String executionCode = readString(in);
        String refExecutionCode = readString(in);
        long time = in.readLong();
        long orderId = in.readLong();
        int accountId = in.readInt();
        String accountCode = readString(in);
        int version = in.readInt();
        String tag = readString(in);
        Spread spread = readKeyIdValue(in, Spread.class);
        ExecutionType executionType = readEnumValue(in, ExecutionType.class);
        ExecutionStatus executionStatus = readEnumValue(in, ExecutionStatus.class);
        double quantity = in.readDouble();
        Exchange exchange = readKeyIdValue(in, Exchange.class);
        OrderStatus orderStatus = readKeyIdValue(in, OrderStatus.class);
        double workingQuantity = in.readDouble();
        String comments = readString(in);
        String pendingComments = readString(in);
        Routing routing = readRouting(in);
        int orderIncarnation = in.readInt();
        String broker = readString(in);
        int sequence = in.readInt();
        int legsNum = in.readInt();
        List<ExecutionLeg> legs = new ArrayList<>(legsNum);
        for (int i = 0; i < legsNum; i++)
            legs.add(readExecutionLeg(in));
        OrderType orderType = readEnumValue(in, OrderType.class);
        int settlementDayId = in.readInt();
        // The trailing null, false and null arguments fill constructor parameters that the stream
        // does not carry; order type and legs are set after construction.
        ExecutionData execution = new ExecutionData(executionId, executionCode, refExecutionCode, time, orderId,
                AccountKey.create(accountId, accountCode), version, tag, spread, executionType, executionStatus,
                quantity, exchange, orderStatus, workingQuantity, comments, pendingComments, broker, sequence, routing,
                orderIncarnation, settlementDayId, null, false, null);
        execution.setOrderType(orderType);
        execution.setLegs(legs);
        return execution;
    }

    /**
     * Reads quantity before price, matching writeExecutionLeg, then passes price first to the
     * ExecutionLeg constructor.
     */
    private static ExecutionLeg readExecutionLeg(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        double quantity = in.readDouble();
        double price = in.readDouble();
        int sequence = in.readInt();
        return new ExecutionLeg(instrument, price, quantity, sequence);
    }

    /**
     * Mirrors writeTransfer; the tag is read with plain readUTF because it was written without the
     * null sentinel.
     */
    private static Transfer readTransfer(DataInput in) throws IOException {
        long transferId = in.readLong();
        long ticketId = in.readLong();
        long orderId = in.readLong();
        long executionId = in.readLong();
        long time = in.readLong();
        int tradeDayId = in.readInt();
        int accountId = in.readInt();
        String accountCode = readString(in);
        int version = in.readInt();
        Instrument instrument = readInstrument(in);
        double amount = in.readDouble();
        double cost = in.readDouble();
        TransferType type = readKeyIdValue(in, TransferType.class);
        TransferStatus status = readEnumValue(in, TransferStatus.class);
        String description = readString(in);
        int userNoteId = in.readInt();
        boolean unrealized = in.readBoolean();
        int settlmentDayId = in.readInt();
        String tag = in.readUTF();
        // Undoes the "NONE" marker that writeTransfer writes for a null tag.
        if ("NONE".equals(tag))
            tag = null;
        Transfer transfer = new Transfer(transferId, ticketId, orderId, executionId, time, tradeDayId,
                AccountKey.create(accountId, accountCode), version, instrument, amount, cost, type, null,
                status, description, userNoteId, settlmentDayId, tag, null);
        // The unrealized flag is not a constructor argument and is set after construction.
        transfer.setUnrealized(unrealized);
        return transfer;
    }

    /**
     * An id that Routing.parseString cannot resolve is logged and returns null, so reading
     * continues instead of failing the whole model.
     */
    private static Routing readRouting(DataInput in) throws IOException {
        String id = readString(in);
        if (id == null)
            return null;
        try {
            return Routing.parseString(id);
        } catch (EnumerableNotFoundException e) {
            log.error("Error reading enum value", e);
        }
        return null;
    }

    /**
     * Every field written by writeString is read here, turning the sentinel back into null.
     */
    private static String readString(DataInput in) throws IOException {
        return convertNullValueStringToNull(in.readUTF());
    }

    /** Converts strings that equal to VAM_SERIALIZATION_NULL_STRING to null. */
    @Nullable
    private static String convertNullValueStringToNull(String value) {
        return NULL_STRING.equals(value) ? null : value;
    }

    /**
     * Returns the constant header string that tags streams in this layout.
     */
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }

    /**
     * Writes the account id, code and name, then the orders, then the executions grouped by order
     * in the same sequence as the orders, then the transfers.
     */
    @Override
    public void write(DataOutput out, VirtualAccountModel model) throws IOException {
        out.writeInt(model.getAccountKey().getAccountId());
        writeString(out, model.getAccountKey().getAccountCode());
        writeString(out, model.getName());
        List<OrderData> orders = model.getAllOrders();
        out.writeInt(orders.size());
        for (OrderData order : orders) {
            writeOrder(out, order);
        }
        List<ExecutionData> executions = model.getAllExecutions();
        // The count comes from getAllExecutions, but the records are written per order from
        // getExecutions. read consumes exactly this many records, so both calls must cover the
        // same executions for the transfer section to line up.
        out.writeInt(executions.size());
        for (OrderData order : orders) {
            List<ExecutionData> orderExecutions = model.getExecutions(order.getOrderId());
            for (ExecutionData execution : orderExecutions) {
                writeExecution(out, execution);
            }
        }
        List<Transfer> transfers = model.getAllTransfers();
        out.writeInt(transfers.size());
        for (Transfer transfer : transfers) {
            writeTransfer(out, transfer);
        }
    }

    /**
     * Builds the model with the stored context and account key first, then adds orders, executions
     * and transfers in the sequence write produced them, each section preceded by its count.
     */
    @Override
    public VirtualAccountModel read(DataInput in) throws IOException {
        int accountId = in.readInt();
        String accountCode = readString(in);
        String accountName = readString(in);
        VirtualAccountModel model = new VirtualAccountModel(cd, AccountKey.create(accountId, accountCode), accountName);
        int ordersNum = in.readInt();
        for (int i = 0; i < ordersNum; i++) {
            model.addOrder(readOrder(in));
        }
        int executionsNum = in.readInt();
        for (int i = 0; i < executionsNum; i++) {
            model.addExecution(readExecution(in));
        }
        int transfersNum = in.readInt();
        for (int i = 0; i < transfersNum; i++) {
            model.addTransfer(readTransfer(in));
        }
        return model;
    }
}
