/*
 * A marshalled object field for split data whose text form comes from Codecs.SPLIT_DATA_CODEC in
 * both directions.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.util.codecs.Codecs;

public class SplitObjField extends MarshalledObjField {
    public SplitObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        // Values that unwrap to SplitData are encoded with the split codec; others get the
        // inherited toString(value) text.
        Object data = Marshalled.unwrap(value);
        if (data instanceof SplitData) {
            return Codecs.SPLIT_DATA_CODEC.encode((SplitData) data);
        }
        else {
            return super.toString(value);
        }
    }

    @Override
    public Object parseString(String value) {
        // Null text yields a null value without touching the codec. Any other text goes straight
        // to decode, so its failures reach the caller.
        if (value == null) {
            return null;
        }
        return Codecs.SPLIT_DATA_CODEC.decode(value);
    }
}
