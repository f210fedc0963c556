/*
 * Converts a VirtualAccountModel to and from a binary stream through DataOutput and DataInput. The
 * stream holds the account key and name, then a counted section each for orders, executions and
 * transfers. Each write helper has a read counterpart that must consume the same fields in the
 * same order, because the format carries no field tags. Instruments, legs and conditions are
 * written inline inside their owners. Null strings travel as a sentinel string. Enum-like values
 * travel as name or id strings and are resolved on reading. Instruments come back through the
 * shared VirtualInstrumentPool, and the ContextDescriptor given at construction is used to build
 * the model and to compute each transfer's trade day.
 */
package com.fenvetro.tos.ui.user.virtualtrading.serializer;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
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
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualAccountModel;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrument;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrumentPool;
import com.fenvetro.tos.util.tda.InstrumentUtil;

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
 * The class handles virtual account model serialization
 */
public class VAMSerializerV1Impl implements VersionedSerializer<VirtualAccountModel> {
    /**
     * Logger used only by readRouting to report a routing id that cannot be resolved.
     */
    @NonNls
    private static final Logging log = Logging.getLogging(VAMSerializerV1Impl.class);
    /**
     * Format identifier handed out by getSerializationHeader.
     */
    @NonNls
    private static final String SERIAL_NUMBER = "VAM_SERIALIZATION_V1";
    /**
     * Sentinel written by writeString in place of null, because writeUTF cannot take null;
     * readString and readStringSpecial map it back to null, so a real value with this exact text
     * also reads back as null.
     */
    @NonNls
    private static final String NULL_STRING = "VAM_SERIALIZATION_NULL_STRING";

    /**
     * Context handed to every VirtualAccountModel created by read, and used by readTransfer to get
     * the timing context for the trade day.
     */
    private ContextDescriptor cd;

    public VAMSerializerV1Impl(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Writes one order as a fixed run of fields, then its legs, its submit and cancel conditions
     * and its incarnation. readOrder consumes exactly this run, so a field added, removed or moved
     * here must change at the same spot there.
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
        // The account key is split into id and code here and rebuilt with AccountKey.create on
        // reading.
        out.writeInt(order.getAccountKey().getAccountId());
        writeString(out, order.getAccountKey().getAccountCode());
        out.writeInt(order.getVersion());
        writeString(out, order.getTag());
        writeKeyIdNameValue(out, order.getSpread());
        writeEnumValue(out, order.getType());
        writeEnumValue(out, order.getTTL());
        writeKeyIdNameValue(out, order.getBillingPlan());
        writeEnumValue(out, order.getSpecialInstruction());
        writeValue(out, order.getRouting());
        out.writeLong(order.getRouteTime());
        writeKeyIdNameValue(out, order.getExchange());
        writeKeyIdNameValue(out, order.getStatus());
        writeString(out, order.getGUIComments());
        writeString(out, order.getBroker());
        // Placeholder int with no source value; readOrder reads and discards it to stay aligned
        // with the stream.
        out.writeInt(0);
        writeEnumValue(out, order.getQuantityLink());
        out.writeDouble(order.getQuantityOffset());
        out.writeDouble(order.getQuantity());
        out.writeDouble(order.getFilledQuantity());
        out.writeDouble(order.getWorkingQuantity());
        writeKeyIdNameValue(out, order.getPriceLink());
        out.writeDouble(order.getPriceOffset());
        out.writeDouble(order.getPrice());
        writeKeyIdNameValue(out, order.getStopPriceLink());
        out.writeDouble(order.getStopPriceOffset());
        out.writeDouble(order.getStopPrice());
        writeKeyIdNameValue(out, order.getStopType());
        out.writeDouble(order.getConditionPrice());
        out.writeInt(order.getUserNoteId());
        // Legs are prefixed with their count so that readOrder knows how many readOrderLeg calls
        // to make.
        List<OrderLeg> legs = order.getLegs();
        out.writeInt(legs.size());
        for (OrderLeg leg : legs) {
            writeOrderLeg(out, leg);
        }
        // Submit conditions go first and cancel conditions after; readOrder splits them back into
        // two lists by position, using the packed count.
        List<OrderCondition> conditions = new ArrayList<>();
        conditions.addAll(order.getConditions());
        conditions.addAll(order.getCancelConditions());
        // Throws IllegalArgumentException when either list has more than 15 entries; by then the
        // earlier order fields are already on the stream, so the output is left partly written.
        out.writeInt(encodeAllConditionsSize(order.getConditions().size(), order.getCancelConditions().size()));
        for (OrderCondition condition : conditions) {
            writeOrderCondition(out, condition);
        }
        out.writeInt(order.getIncarnation());
    }

    /**
     * Packs both counts into one int, four bits each: the submit count in bits 0-3 and the cancel
     * count in bits 4-7, each at most 15. Example: 2 submit and 1 cancel conditions give 2 | (1 <<
     * 4) = 18.
     */
    private static int encodeAllConditionsSize(int conditionsSize, int cancelConditionsSize) {
        final int blockSizeInBits = 4;
        final int maximumConditionsInBlock = (1 << blockSizeInBits) - 1;
        if (conditionsSize > maximumConditionsInBlock) {
            throw new IllegalArgumentException("Too many conditions");
        }
        if (cancelConditionsSize > maximumConditionsInBlock) {
            throw new IllegalArgumentException("Too many cancel conditions");
        }
        return conditionsSize | (cancelConditionsSize << blockSizeInBits);
    }

    /**
     * Takes the low four bits of the packed code; for code 18 this is 18 & 15 = 2.
     */
    private static int decodeSubmitConditionsSize(int code) {
        final int blockSizeInBits = 4;
        return code & ((1 << blockSizeInBits) - 1);
    }

    /**
     * Takes the bits above the low four; for code 18 this is 18 >> 4 = 1. No mask is needed
     * because encodeAllConditionsSize sets nothing above bit 7.
     */
    private static int decodeCancelConditionsSize(int code) {
        final int blockSizeInBits = 4;
        return code >> blockSizeInBits;
    }

    /**
     * Stores the value by its getId string, the form that readKeyIdValue passes to the type's
     * find(String); null becomes the sentinel.
     */
    public static void writeKeyIdNameValue(DataOutput out, KeyId<String> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.getId());
    }

    /**
     * Stores the constant name, which readEnumValue turns back into a constant with Enum.valueOf.
     */
    private static void writeEnumValue(DataOutput out, Enum<?> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    /**
     * Stores the Enumerable by name, which readEnumerableValue resolves with findByName.
     */
    private static void writeEnumerableValue(DataOutput out, Enumerable<?> enumerable) throws IOException {
        writeString(out, enumerable == null ? null : enumerable.name());
    }

    /**
     * Routing is stored by id and resolved again by Routing.parseString in readRouting.
     */
    private static void writeValue(DataOutput out, Routing routing) throws IOException {
        writeString(out, routing == null ? null : routing.getId());
    }

    /**
     * All strings go through writeUTF, whose modified UTF-8 form is limited to 65535 encoded
     * bytes; a longer string makes it throw UTFDataFormatException.
     */
    private static void writeString(DataOutput out, String string) throws IOException {
        // every internal UTF8 string is never null
        out.writeUTF(string == null ? NULL_STRING : string);
    }

    /**
     * Layout is instrument, quantity, then position effect, mirrored by readOrderLeg.
     */
    private static void writeOrderLeg(DataOutput out, OrderLeg leg) throws IOException {
        writeInstrument(out, leg.getInstrument());
        out.writeDouble(leg.getQuantity());
        writeEnumValue(out, leg.getPositionEffect());
    }

    /**
     * Layout is instrument, method id, operator name, price, then expression. The action type is
     * not written; readOrder restores it from which of the two packed counts the condition falls
     * under.
     */
    private static void writeOrderCondition(DataOutput out, OrderCondition condition) throws IOException {
        writeInstrument(out, condition.getInstrument());
        writeKeyIdNameValue(out, condition.getMethod());
        writeEnumerableValue(out, condition.getOperator());
        out.writeDouble(condition.getPrice());
        writeString(out, condition.getExpression());
    }

    /**
     * Every instrument starts with underlying symbol, description and type. Only options add
     * strike, expiration and further fields, so the reader must learn the type before it knows how
     * much to read. A null type writes the sentinel and no option fields, and readInstrument
     * treats that case as a stock.
     */
    private static void writeInstrument(DataOutput out, Instrument instrument) throws IOException {
        writeString(out, instrument.getUnderlyingSymbol());
        // store an option-related instrument stuff
        writeString(out, instrument.getDescription()); // not a part of option related structure
        writeEnumValue(out, instrument.getType());
        if (instrument.getType() == InstrumentType.OPTION) {
            writeEnumValue(out, instrument.getOptionType());
            out.writeDouble(instrument.getStrike());
            out.writeInt(instrument.getRealExpirationDayId());
            out.writeDouble(instrument.getSPC());
            out.writeDouble(instrument.getDV());
            writeString(out, instrument.getAdditionalUnderlyings());
            // Empty slot kept in the option layout; readInstrument reads and discards it.
            writeString(out, null); // not a part of option related structure
            writeString(out, instrument.getSymbol());
        }
    }

    /**
     * Writes one execution: identifiers, account, tag and status fields, routing, sequence, the
     * legs prefixed with their count, then order type and settlement day. readExecution reads the
     * same run.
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
        writeKeyIdNameValue(out, execution.getSpread());
        writeKeyIdNameValue(out, execution.getType());
        writeKeyIdNameValue(out, execution.getStatus());
        out.writeDouble(execution.getQuantity());
        writeKeyIdNameValue(out, execution.getExchange());
        writeKeyIdNameValue(out, execution.getOrderStatus());
        out.writeDouble(execution.getOrderWorkingQuantity());
        writeString(out, execution.getComments());
        writeString(out, execution.getPendingComments());
        writeValue(out, execution.getRouting());
        out.writeInt(execution.getOrderIncarnation());
        writeString(out, execution.getBroker());
        out.writeInt(execution.getSequence());
        List<ExecutionLeg> legs = execution.getLegs();
        out.writeInt(legs.size());
        for (int i = 0; i < legs.size(); i++) {
            writeExecutionLeg(out, legs.get(i));
        }
        writeEnumValue(out, execution.getOrderType());
        out.writeInt(execution.getSettlementDayId());
    }

    /**
     * Layout is instrument, quantity, price, then sequence.
     */
    private static void writeExecutionLeg(DataOutput out, ExecutionLeg leg) throws IOException {
        writeInstrument(out, leg.getInstrument());
        out.writeDouble(leg.getQuantity());
        out.writeDouble(leg.getPrice());
        out.writeInt(leg.getSequence());
    }

    /**
     * Writes one transfer. The trade day is not stored, because readTransfer recomputes it from
     * the instrument and the time.
     */
    private static void writeTransfer(DataOutput out, Transfer transfer) throws IOException {
        out.writeLong(transfer.getTransferId());
        out.writeLong(transfer.getTicketId());
        out.writeLong(transfer.getOrderId());
        out.writeLong(transfer.getExecutionId());
        out.writeLong(transfer.getTime());
        out.writeInt(transfer.getAccountKey().getAccountId());
        writeString(out, transfer.getAccountKey().getAccountCode());
        out.writeInt(transfer.getVersion());
        // for transfer a instrument description is required
        writeInstrument(out, transfer.getInstrument());
        out.writeDouble(transfer.getAmount());
        out.writeDouble(transfer.getCost());
        writeKeyIdNameValue(out, transfer.getType());
        writeEnumValue(out, transfer.getStatus());
        writeString(out, transfer.getDescription());
        out.writeInt(transfer.getUserNoteId());
        out.writeBoolean(transfer.isUnrealized());
        out.writeInt(transfer.getSettlementDayId());
        // The tag is written directly with writeUTF, using "NONE" as its null marker instead of
        // the shared sentinel. readTransfer turns "NONE" back into null, so a tag whose text is
        // "NONE" also reads back as null.
        final String tag = transfer.getTag() != null ? transfer.getTag() : "NONE";
        out.writeUTF(tag);
    }

    /**
     * Resolves a KeyId by reflectively calling a public static find(String) on the given class
     * with a null receiver. If the method is missing, an IOException is thrown. An exception
     * thrown inside find arrives wrapped in InvocationTargetException and is rethrown as
     * IOException. The cast is unchecked, so find must return an instance of the class.
     */
    public static <T extends KeyId<String>> T readKeyIdValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readString(in);
        if (string == null) {
            return null;
        } else {
            try {
                Method m = clazz.getMethod("find", String.class);
                return (T) m.invoke(null, string);
            } catch (NoSuchMethodException e) {
                throw new IOException("While find(String)", e);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IOException("While invoking", e);
            }
        }
    }

    /**
     * The name is read through readStringSpecial rather than readString. Enum.valueOf throws
     * IllegalArgumentException for a name the enum does not declare, and this is not caught here.
     */
    private static <T extends Enum<T>> T readEnumValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readStringSpecial(in);
        if (string == null) {
            return null;
        }
        return Enum.valueOf(clazz, string);
    }

    /**
     * Looks the value up by name among the class's registered Enumerable values; the cast of the
     * result is unchecked.
     */
    private static <T extends Enumerable<T>> T readEnumerableValue(DataInput in, Class<T> clazz) throws IOException {
        String string = readStringSpecial(in);
        if (string == null) {
            return null;
        }
        return (T) Enumerable.values(clazz).findByName(string);
    }

    /**
     * Reads through VersionedSerializerUtil.readString, then maps the null sentinel to null.
     */
    private static String readStringSpecial(DataInput in) throws IOException {
        return convertNullValueStringToNull(VersionedSerializerUtil.readString(in));
    }

    /**
     * Reads the fields in exactly the order writeOrder wrote them and builds an OrderData. Values
     * that writeOrder never stores are passed as the fixed 0L, 0, false and null near the end of
     * the constructor call.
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
        // Discards the placeholder int written by writeOrder.
        in.readInt();
        QuantityLink quantityLink = readEnumValue(in, QuantityLink.class);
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
        // A sentinel stop type reaches StopType.find as null.
        StopType stopType = StopType.find(readString(in));
        double conditionPrice = in.readDouble();
        int userNoteId = in.readInt();
        int legsNum = in.readInt();
        List<OrderLeg> legs = new ArrayList<>(legsNum);
        for (int i = 0; i < legsNum; i++) {
            legs.add(readOrderLeg(in));
        }
        // One int holds both condition counts, packed as in encodeAllConditionsSize.
        int conditionsSizeCode = in.readInt();
        List<OrderCondition> conditions = new ArrayList<>(3);
        // Each condition is tagged SUBMIT or CANCEL by its position, since the stream does not
        // carry the action type.
        for (int i = 0; i < decodeSubmitConditionsSize(conditionsSizeCode); i++) {
            OrderCondition oc = readOrderCondition(in);
            oc.setActionType(OrderConditionType.SUBMIT);
            conditions.add(oc);
        }
        List<OrderCondition> cancelConditions = new ArrayList<>(3);
        // Cancel conditions follow the submit ones, before the incarnation int.
        for (int i = 0; i < decodeCancelConditionsSize(conditionsSizeCode); i++) {
            OrderCondition oc = readOrderCondition(in);
            oc.setActionType(OrderConditionType.CANCEL);
            cancelConditions.add(oc);
        }

        // The incarnation follows all conditions, so both counts must decode correctly for this
        // read to land on the right bytes.
        int incarnation = in.readInt();

        // The group type is derived rather than stored: an orderGroupId of 0 gives NONE, and any
        // other value, e.g. 57, gives OCO.
        OrderData order = new OrderData(
            orderId, refOrderId, ticketId, orderGroupId, triggerOrderId, allocOrderId,
            triggerTime, cancelTime, time, closeTime,
            AccountKey.create(accountId, accountCode), version, tag,
            spread, orderType, orderTTL, billingPlan, routing, exchange,
            orderStatus, comments, userNoteId, broker, quantity, filledQuantity, workingQuantity, priceLink,
            priceOffset, price, stopPriceLink, stopPriceOffset, stopPrice, stopType, conditionPrice, incarnation,
            routeTime,
            originOrderId, 0L, 0, false, orderGroupId == 0 ? OrderGroupType.NONE : OrderGroupType.OCO, null);

        // Linked quantity, legs, both condition lists and the special instruction are applied
        // after construction, because the constructor call does not take them.
        order.setLinkedQuantity(quantityLink, quantityOffset);
        order.setLegs(legs);
        order.setConditions(conditions);
        order.setCancelConditions(cancelConditions);
        order.setSpecialInstruction(orderSpecialInstruction);
        // Every order read by this class is flagged virtual.
        order.setVirtual(true);
        return order;
    }

    private static OrderLeg readOrderLeg(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        double quantity = in.readDouble();
        PositionEffect positionEffect = readEnumValue(in, PositionEffect.class);
        return new OrderLeg(instrument, quantity, positionEffect);
    }

    /**
     * The condition is built without an action type; readOrder sets it depending on which count it
     * was read under.
     */
    private static OrderCondition readOrderCondition(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        OrderConditionMethod method = readKeyIdValue(in, OrderConditionMethod.class);
        ConditionOperator operator = readEnumerableValue(in, ConditionOperator.class);
        double price = in.readDouble();
        String expression = readString(in);
        return new OrderCondition(instrument, method, operator, price, expression);
    }

    /**
     * Non-options are fetched or created through the shared VirtualInstrumentPool by symbol and
     * type. Options are obtained from getOptionInstrument using the stored option fields.
     */
    private static Instrument readInstrument(DataInput in) throws IOException {
        String underlyingSymbol = readString(in);
        String description = readString(in);
        InstrumentType type = readEnumValue(in, InstrumentType.class);
        // A missing type defaults to STOCK. In that case writeInstrument wrote no option fields,
        // so the stream stays aligned.
        type = type == null ? InstrumentType.STOCK : type;
        if (type != InstrumentType.OPTION) {
            VirtualInstrument instrument =
                VirtualInstrumentPool.getInstance().getOrCreateInstrument(underlyingSymbol, type);
            // The stored description is applied only when the pooled instrument has none or an
            // empty one, so a description already held by the pool is kept.
            if (description != null && (instrument.getDescription() == null ||
                instrument.getDescription() != null && instrument.getDescription().isEmpty())) {
                instrument.setDescription(description);
            }
            return instrument;
        } else {
            OptionType optionType = readEnumValue(in, OptionType.class);
            double strike = in.readDouble();
            int expirationDayId = in.readInt();
            double spc = in.readDouble();
            double dv = in.readDouble();
            String additionalUnderlyings = readString(in);
            // Discards the empty slot that writeInstrument puts before the option symbol.
            readString(in);
            String symbol = readString(in);
            return VirtualInstrumentPool.getInstance().getOptionInstrument(
                underlyingSymbol, optionType, strike, expirationDayId,
                spc, dv, additionalUnderlyings, symbol, null, false);
        }
    }

    /**
     * Mirrors writeExecution field by field. The order type and legs are set after construction,
     * because the constructor call does not take them.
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
        for (int i = 0; i < legsNum; i++) {
            legs.add(readExecutionLeg(in));
        }
        OrderType orderType = readEnumValue(in, OrderType.class);
        int settlementDayId = in.readInt();
        ExecutionData execution =
            new ExecutionData(executionId, executionCode, refExecutionCode, time, orderId,
                AccountKey.create(accountId, accountCode), version, tag,
                spread, executionType, executionStatus, quantity, exchange, orderStatus, workingQuantity, comments,
                pendingComments, broker, sequence, routing, orderIncarnation, settlementDayId, null, false, null);
        execution.setOrderType(orderType);
        execution.setLegs(legs);
        return execution;

    }

    /**
     * The stream holds quantity before price, as writeExecutionLeg writes them, while the
     * constructor is given price before quantity.
     */
    private static ExecutionLeg readExecutionLeg(DataInput in) throws IOException {
        Instrument instrument = readInstrument(in);
        double quantity = in.readDouble();
        double price = in.readDouble();
        int sequence = in.readInt();
        return new ExecutionLeg(instrument, price, quantity, sequence);
    }

    /**
     * This is an instance method, unlike the other readers, because it needs cd to get the timing
     * context.
     */
    private Transfer readTransfer(DataInput in) throws IOException {
        long transferId = in.readLong();
        long ticketId = in.readLong();
        long orderId = in.readLong();
        long executionId = in.readLong();
        long time = in.readLong();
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
        // Read directly with readUTF to match writeTransfer, which bypasses the null sentinel for
        // the tag.
        String tag = in.readUTF();
        if ("NONE".equals(tag)) {
            tag = null;
        }
        // The trade day is computed from the instrument, the transfer time and the timing context
        // of cd rather than read from the stream.
        int tradeDayId = InstrumentUtil.getTradeDayId(instrument, GlobalTimingConfigurationProperty.getTimingContext(cd),
            time, false);
        Transfer transfer = new Transfer(transferId, ticketId, orderId, executionId, time, tradeDayId,
            AccountKey.create(accountId, accountCode), version, instrument,
            amount, cost, type, null, status, description, userNoteId, settlmentDayId, tag, null);
        transfer.setUnrealized(unrealized);
        return transfer;
    }

    /**
     * An id that Routing.parseString cannot resolve is logged and yields null instead of failing
     * the whole read, unlike an unknown name in readEnumValue.
     */
    private static Routing readRouting(DataInput in) throws IOException {
        String id = readString(in);
        if (id == null) {
            return null;
        }
        try {
            return Routing.parseString(id);
        } catch (EnumerableNotFoundException e) {
            log.error("Error reading enum value", e);
            return null;
        }
    }

    /**
     * Reads one writeUTF string and maps the sentinel back to null; it is the counterpart of
     * writeString.
     */
    private static String readString(DataInput in) throws IOException {
        return convertNullValueStringToNull(in.readUTF());
    }

    @Nullable
    private static String convertNullValueStringToNull(String string) {
        return NULL_STRING.equals(string) ? null : string;
    }

    /**
     * Returns the fixed identifier of this format version.
     */
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }

    /**
     * Stream layout is account id, account code and account name, then orders, executions and
     * transfers, each written as a count followed by that many records; read consumes the same
     * layout.
     */
    @Override
    public void write(DataOutput out, VirtualAccountModel model) throws IOException {
        // write account header
        out.writeInt(model.getAccountKey().getAccountId());
        writeString(out, model.getAccountKey().getAccountCode());

        writeString(out, model.getName());
        // write number of orders
        final List<OrderData> orders = model.getAllOrders();
        out.writeInt(orders.size());
        // write orders
        for (OrderData order : orders) {
            writeOrder(out, order);
        }
        // write number of executions
        final List<ExecutionData> executions = model.getAllExecutions();
        // read uses this count to decide how many executions to read, so it must equal the number
        // of records the loop below writes.
        out.writeInt(executions.size());
        // write executions
        for (OrderData order : orders) {
            final List<ExecutionData> orderExecutions = model.getExecutions(order.getOrderId());
            for (ExecutionData execution : orderExecutions) {
                writeExecution(out, execution);
            }
        }
        // write number of transfers
        final List<Transfer> transfers = model.getAllTransfers();
        out.writeInt(transfers.size());
        // write transfers
        for (Transfer transfer : transfers) {
            writeTransfer(out, transfer);
        }
    }

    /**
     * Rebuilds the model section by section in write's order, so every order is added before any
     * execution and every execution before any transfer. A truncated stream makes the DataInput
     * reads throw EOFException.
     */
    @Override
    public VirtualAccountModel read(DataInput in) throws IOException {
        int accountId = in.readInt();
        final String accountCode = readString(in);
        final String accountName = readString(in);
        // The model receives the same cd that readTransfer uses for trade day computation.
        VirtualAccountModel model = new VirtualAccountModel(this.cd, AccountKey.create(accountId, accountCode), accountName);
        final int ordersNum = in.readInt();
        for (int i = 0; i < ordersNum; i++) {
            model.addOrder(readOrder(in));
        }
        final int executionsNum = in.readInt();
        for (int i = 0; i < executionsNum; i++) {
            model.addExecution(readExecution(in));
        }
        final int transfersNum = in.readInt();
        for (int i = 0; i < transfersNum; i++) {
            model.addTransfer(readTransfer(in));
        }
        return model;
    }

}
