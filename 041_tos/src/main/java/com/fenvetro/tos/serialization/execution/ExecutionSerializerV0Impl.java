/*
 * Writes an ExecutionData to a DataOutput as a flat, fixed-order record and rebuilds it from a
 * DataInput by reading the same fields in the same order. Scalars go through DataOutput directly.
 * Strings, KeyId-backed enums and plain enums go through VersionedSerializerUtil helpers, and each
 * leg's instrument is handed to the INSTRUMENT serializer. Legs are stored as an int count
 * followed by that many leg records, handled by the private writeExecutionLeg and readExecutionLeg
 * helpers. Any field added, removed or reordered in write must be mirrored in read, or every later
 * field is misread.
 */
package com.fenvetro.tos.serialization.execution;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides serialization and deserialization of {@code ExecutionData}.
 *
 */
public class ExecutionSerializerV0Impl implements VersionedSerializer<ExecutionData> {
    private static final String SERIAL_NUMBER = "EXECUTION_SERIALIZATION_V0";

    @Override
    public void write(DataOutput out, ExecutionData execution) throws IOException {
        out.writeLong(execution.getExecutionId());

        VersionedSerializerUtil.writeString(out, execution.getExecutionCode());
        VersionedSerializerUtil.writeString(out, execution.getRefExecutionCode());

        out.writeLong(execution.getTime());
        out.writeLong(execution.getOrderId());

        // The account key is flattened into its id and code, and read rebuilds it with
        // AccountKey.create from the same two values.
        out.writeInt(execution.getAccountKey().getAccountId());
        VersionedSerializerUtil.writeString(out, execution.getAccountKey().getAccountCode());

        out.writeInt(execution.getVersion());
        VersionedSerializerUtil.writeString(out, execution.getTag());

        // The value from getSpread is cast to KeyId so it can go through writeKeyIdValue, and read
        // recovers it as a Spread through readKeyIdValue with Spread.class.
        VersionedSerializerUtil.writeKeyIdValue(out, (KeyId) execution.getSpread());
        VersionedSerializerUtil.writeKeyIdValue(out, execution.getType());
        VersionedSerializerUtil.writeKeyIdValue(out, execution.getStatus());
        out.writeDouble(execution.getQuantity());
        VersionedSerializerUtil.writeKeyIdValue(out, execution.getExchange());
        VersionedSerializerUtil.writeKeyIdValue(out, execution.getOrderStatus());
        out.writeDouble(execution.getOrderWorkingQuantity());

        VersionedSerializerUtil.writeString(out, execution.getComments());
        VersionedSerializerUtil.writeString(out, execution.getPendingComments());

        Routing routing = execution.getRouting();
        // A null routing is written as a null string so the field is still present in the stream,
        // and read passes whatever string comes back to Routing.parseString.
        VersionedSerializerUtil.writeString(out, (routing == null) ? null : routing.getId());

        out.writeInt(execution.getOrderIncarnation());
        VersionedSerializerUtil.writeString(out, execution.getBroker());
        out.writeInt(execution.getSequence());

        List<ExecutionLeg> legs = execution.getLegs();
        // The count goes first so read knows how many leg records follow; an empty list writes
        // just 0.
        out.writeInt(legs.size());
        for (int i = 0; i < legs.size(); i++) {
            writeExecutionLeg(out, legs.get(i));
        }
        // The order type uses writeEnumValue rather than writeKeyIdValue, so read must pair it
        // with readEnumValue.
        VersionedSerializerUtil.writeEnumValue(out, execution.getOrderType());

        out.writeInt(execution.getSettlementDayId());
    }

    private static void writeExecutionLeg(DataOutput out, ExecutionLeg leg) throws IOException {
        VersionedSerializerUtil.writeSerializable(out, leg.getInstrument(), VersionedSerializerFactory.INSTRUMENT);
        // Quantity is written before price, but the ExecutionLeg constructor in readExecutionLeg
        // takes price before quantity, so the named locals there are what keep the two apart.
        out.writeDouble(leg.getQuantity());
        out.writeDouble(leg.getPrice());
        out.writeInt(leg.getSequence());
    }

    @Override
    public ExecutionData read(DataInput in) throws IOException {
        long executionId = in.readLong();
        String executionCode = VersionedSerializerUtil.readString(in);
        String refExecutionCode = VersionedSerializerUtil.readString(in);

        long time = in.readLong();
        long orderId = in.readLong();
        int accountId = in.readInt();
        String accountCode = VersionedSerializerUtil.readString(in);
        int version = in.readInt();
        String tag = VersionedSerializerUtil.readString(in);

        Spread spread = VersionedSerializerUtil.readKeyIdValue(in, Spread.class);
        ExecutionType executionType = VersionedSerializerUtil.readKeyIdValue(in, ExecutionType.class);
        ExecutionStatus executionStatus = VersionedSerializerUtil.readKeyIdValue(in, ExecutionStatus.class);
        double quantity = in.readDouble();
        Exchange exchange = VersionedSerializerUtil.readKeyIdValue(in, Exchange.class);
        OrderStatus orderStatus = VersionedSerializerUtil.readKeyIdValue(in, OrderStatus.class);
        double workingQuantity = in.readDouble();

        String comments = VersionedSerializerUtil.readString(in);
        String pendingComments = VersionedSerializerUtil.readString(in);

        String routingId = VersionedSerializerUtil.readString(in);
        Routing routing = Routing.parseString(routingId);

        int orderIncarnation = in.readInt();
        String broker = VersionedSerializerUtil.readString(in);
        int sequence = in.readInt();

        int legsNum = in.readInt();
        // The list is presized from the stored count, and with a count of 0 the loop is skipped
        // and an empty list is set on the execution.
        List<ExecutionLeg> legs = new ArrayList<>(legsNum);
        for (int i = 0; i < legsNum; i++) {
            legs.add(readExecutionLeg(in));
        }

        OrderType orderType = VersionedSerializerUtil.readEnumValue(in, OrderType.class);
        int settlementDayId = in.readInt();
        // The last three constructor arguments have no counterpart in the stream and are passed as
        // the fixed values null, false and null.
        ExecutionData execution = new ExecutionData(executionId, executionCode, refExecutionCode, time, orderId,
            AccountKey.create(accountId, accountCode), version, tag, spread, executionType, executionStatus,
            quantity, exchange, orderStatus, workingQuantity, comments, pendingComments, broker,
                sequence, routing, orderIncarnation, settlementDayId, null, false, null);
        // Order type and legs are not constructor arguments, so they are applied through setters
        // after construction.
        execution.setOrderType(orderType);
        execution.setLegs(legs);
        return execution;
    }

    private static ExecutionLeg readExecutionLeg(DataInput in) throws IOException {
        Instrument instrument =
            VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.INSTRUMENT);
        double quantity = in.readDouble();
        double price = in.readDouble();
        int sequence = in.readInt();
        // The arguments go as price then quantity, the reverse of their order in the stream.
        return new ExecutionLeg(instrument, price, quantity, sequence);
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
