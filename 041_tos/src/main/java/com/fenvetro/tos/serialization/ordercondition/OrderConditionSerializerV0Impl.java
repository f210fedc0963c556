/*
 * Writes an OrderCondition to a DataOutput and reads it back from a DataInput as a fixed sequence:
 * the instrument through the shared INSTRUMENT serializer, the method as a key id, the operator as
 * an enumerable value, the price as a double and the expression string. The stream carries no
 * field names, so read must consume the fields in exactly the order write emits them.
 * getSerializationHeader returns the constant that tags this layout.
 */
package com.fenvetro.tos.serialization.ordercondition;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class OrderConditionSerializerV0Impl implements VersionedSerializer<OrderCondition> {
    private static final String SERIAL_NUMBER = "ORDER_CONDITION_SERIALIZER_V0";

    @Override
    public void write(DataOutput out, OrderCondition orderCondition) throws IOException {
        VersionedSerializerUtil.writeSerializable(out,
                orderCondition.getInstrument(),
                VersionedSerializerFactory.INSTRUMENT);

        // The method and operator are cast to KeyId and Enumerable so the matching utility writers
        // can be used; an object of any other type fails here with a ClassCastException before its
        // bytes are written.
        VersionedSerializerUtil.writeKeyIdValue(out, (KeyId) orderCondition.getMethod());
        VersionedSerializerUtil.writeEnumerableValue(out, (Enumerable) orderCondition.getOperator());
        out.writeDouble(orderCondition.getPrice());
        VersionedSerializerUtil.writeString(out, orderCondition.getExpression());
    }

    @Override
    public OrderCondition read(DataInput in) throws IOException {
        Instrument instrument = VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.INSTRUMENT);
        OrderConditionMethod orderCondition =  VersionedSerializerUtil.readKeyIdValue(in, OrderConditionMethod.class);
        ConditionOperator conditionOperator = VersionedSerializerUtil.readEnumerableValue(in, ConditionOperator.class);
        double price = in.readDouble();
        String expression = VersionedSerializerUtil.readString(in);

        return new OrderCondition(instrument, orderCondition, conditionOperator, price, expression);
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
