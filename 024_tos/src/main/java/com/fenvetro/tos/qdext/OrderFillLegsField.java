/*
 * A marshalled object field that writes a list of order fill legs as text through a list codec and
 * parses that text back. Any other value falls back to the superclass text format.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.data.orderfill.OrderFillLeg;
import com.fenvetro.tos.util.codecs.SimpleCodecs;
import com.fenvetro.tos.util.codecs.impl.OrderFillLegCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that holds a list of order fill legs.
 */
public class OrderFillLegsField extends MarshalledObjField {

    public OrderFillLegsField(int index, String name) {
        super(index, name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString(Object value) {
        Object unwrap = Marshalled.unwrap(value);
        if (unwrap instanceof List<?>) {
            List<?> legs = (List<?>) unwrap;
            List<OrderFillLeg> orderFillLegs = new ArrayList<>();
            // A single element that is not an OrderFillLeg drops the codec path and returns the
            // superclass form, while an empty list still goes through the codec.
            for (Object leg : legs) {
                if (leg instanceof OrderFillLeg) {
                    orderFillLegs.add((OrderFillLeg) leg);
                } else {
                    return super.toString(value);
                }
            }
            return SimpleCodecs.<OrderFillLeg>listCodec(OrderFillLegCodec.ORDER_FILL_LEG_CODEC).encode(orderFillLegs);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String s) {
        // Null text gives null and never reaches the codec.
        if (s == null) {
            return null;
        }
        return SimpleCodecs.<OrderFillLeg>listCodec(OrderFillLegCodec.ORDER_FILL_LEG_CODEC).decode(s);
    }
}
