/*
 * Renders a marshalled value as DoubleArray codec text when it unwraps to a DoubleArray, otherwise
 * with the base rendering; parsing decodes through the same codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.data.DoubleArray;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class DoubleArrayField extends MarshalledObjField {

    public DoubleArrayField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = Marshalled.unwrap(value);
        if (unwrapped instanceof DoubleArray) {
            return SimpleCodecs.DOUBLE_ARRAY_DATA_CODEC.encode((DoubleArray) unwrapped);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Non-null text always goes to the codec, with no fallback to the superclass parser.
        return SimpleCodecs.DOUBLE_ARRAY_DATA_CODEC.decode(value);
    }

}
