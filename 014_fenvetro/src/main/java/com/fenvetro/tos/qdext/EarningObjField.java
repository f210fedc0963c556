/*
 * Renders a marshalled value as earnings codec text when it unwraps to EarningsData, otherwise
 * with the base rendering; parsing decodes through that codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.util.codecs.Codecs;

public class EarningObjField  extends MarshalledObjField {

    public EarningObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = Marshalled.unwrap(value);
        if (unwrapped instanceof EarningsData) {
            return Codecs.EARNINGS_DATA_CODEC.encode((EarningsData) unwrapped);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Non-null text always goes to the codec, with no fallback to the superclass parser.
        return Codecs.EARNINGS_DATA_CODEC.decode(value);
    }

}
