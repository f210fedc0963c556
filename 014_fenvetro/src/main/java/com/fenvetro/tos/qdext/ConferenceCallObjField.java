/*
 * Renders a marshalled value as conference-call codec text when it unwraps to ConferenceCallData,
 * falling back to the base rendering; parsing decodes through the same codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.util.codecs.Codecs;

public class ConferenceCallObjField extends MarshalledObjField {

    public ConferenceCallObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = Marshalled.unwrap(value);
        if (unwrapped instanceof ConferenceCallData) {
            return Codecs.CONFERENCE_CALL_DATA_CODEC.encode((ConferenceCallData) unwrapped);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Any non-null text goes to the codec with no fallback, and the decoded object is returned
        // without the wrapping that toString removes.
        return Codecs.CONFERENCE_CALL_DATA_CODEC.decode(value);
    }
}
