/*
 * Base for fundamental data holders that compute their values. Every read goes through the
 * subclass's doCalc; reads without an offset pass offset 0, and the name is toString.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public abstract class CalculatingFundamentalDataHolder implements IFundamentalDataHolder {

    @Override
    public double takeValue2(int bar, int offset) throws ThinkScriptArgumentException {
        return doCalc(bar, offset);
    }

    @Override
    public final double takeValue(int bar) {
        // Final, so takeValue always goes through take and from there to doCalc(bar, 0).
        return take(bar);
    }

    @Override
    public double take(int bar) {
        return doCalc(bar, 0);
    }

    public abstract double doCalc(int bar, int offset);

    @Override
    public String getName() {
        return toString();
    }
}
