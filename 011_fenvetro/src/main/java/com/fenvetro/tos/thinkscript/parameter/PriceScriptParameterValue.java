/*
 * Price input of type PRICE wrapping a FundamentalType, rendered by name().
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.InputType;

public class PriceScriptParameterValue extends ScriptParameterValue<FundamentalType> {

    public PriceScriptParameterValue(FundamentalType value) {
        super(InputType.PRICE, value);
        // The null check runs after the super call, so getStringRepresentation and isSameValue can
        // rely on a non-null value.
        if (value == null) {
            throw new NullPointerException("value");
        }
    }

    @Override
    public String getStringRepresentation() {
        return getValue().name();
    }

    @Override
    public boolean isSameValue(ScriptParameterValue<FundamentalType> value) {
        // Only another price value can match, and it is compared by identity rather than by text.
        if (!(value instanceof PriceScriptParameterValue)) {
            return false;
        }
        return getValue() == value.getValue();
    }
}
