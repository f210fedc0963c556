/*
 * Renders a marshalled value as dividend codec text when it unwraps to DividendData, otherwise
 * with the base rendering; parsing decodes through that codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.util.codecs.Codecs;

public class DividendObjField extends MarshalledObjField {

    public DividendObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = Marshalled.unwrap(value);
        if (unwrapped instanceof DividendData) {
            return Codecs.DIVIDEND_DATA_CODEC.encode((DividendData) unwrapped);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Non-null text always goes to the codec, with no fallback to the superclass parser.
        return Codecs.DIVIDEND_DATA_CODEC.decode(value);
    }

}
