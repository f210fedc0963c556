/*
 * Renders a marshalled value as fund codec text when it unwraps to ExchangeTradedFund, falling
 * back to the base rendering; parsing decodes through the same codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.util.codecs.impl.ExchangeTradedFundCodec;

public class ExchangeTradedFundField extends MarshalledObjField {

    public ExchangeTradedFundField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = Marshalled.unwrap(value);
        if (unwrapped instanceof ExchangeTradedFund) {
            return ExchangeTradedFundCodec.EXCHANGE_TRADED_FUND_CODEC.encode((ExchangeTradedFund) unwrapped);
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Any non-null text goes to the codec with no superclass fallback, and the decoded object
        // is returned without the wrapping that toString removes.
        return ExchangeTradedFundCodec.EXCHANGE_TRADED_FUND_CODEC.decode(value);
    }
}
