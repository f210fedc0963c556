/*
 * Writes an OrderLeg as instrument, quantity, day-trade flag, auto position effect flag, position
 * effect and tax lot method, and reads them back in that same order to rebuild the leg. The stream
 * has no field markers, so any change to the order in one method must be mirrored in the other.
 */
package com.fenvetro.tos.serialization.orderleg;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class OrderLegSerializerV0Impl implements VersionedSerializer<OrderLeg> {
    private static final String SERIAL_NUMBER = "ORDER_LEG_SERIALIZER_V0";

    @Override
    public void write(DataOutput out, OrderLeg orderLeg) throws IOException {
        VersionedSerializerUtil.writeSerializable(out,
                orderLeg.getInstrument(),
                VersionedSerializerFactory.INSTRUMENT);

        out.writeDouble(orderLeg.getQuantity());
        out.writeBoolean(orderLeg.isDayTradeFlag());
        out.writeBoolean(orderLeg.isAutoPositionEffect());
        // Position effect and tax lot method go through the shared enum helpers, whose read side
        // is given the enum class to resolve the stored value.
        VersionedSerializerUtil.writeEnumValue(out, orderLeg.getPositionEffect());
        VersionedSerializerUtil.writeEnumValue(out, orderLeg.getTaxLotMethod());
    }

    @Override
    public OrderLeg read(DataInput in) throws IOException {
        Instrument instrument = VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.INSTRUMENT);
        double quantity = in.readDouble();
        boolean isDayTradeFlag = in.readBoolean();
        boolean isAutoPositionEffect = in.readBoolean();
        PositionEffect positionEffect = VersionedSerializerUtil.readEnumValue(in, PositionEffect.class);
        TaxLotMethod taxLotMethod = VersionedSerializerUtil.readEnumValue(in, TaxLotMethod.class);
        // The constructor takes the position effect before the two flags, unlike the stream order,
        // and has no tax lot parameter, so that value is applied through the setter afterwards.
        OrderLeg orderLeg = new OrderLeg(instrument, quantity, positionEffect, isDayTradeFlag, isAutoPositionEffect);
        orderLeg.setTaxLotMethod(taxLotMethod);

        return orderLeg;
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
