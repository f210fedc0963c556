/*
 * Adapts INamedDataHolder so that every value lookup is computed by the subclass's doCalc, with
 * the name taken from toString.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public abstract class CalculatingDataSource implements INamedDataHolder {

    @Override
    public double takeValue2(int index, int parameter) throws ThinkScriptArgumentException {
        return doCalc(index, parameter);
    }

    @Override
    public final double takeValue(int index) throws ThinkScriptArgumentException {
        // This single-argument lookup is final and always uses parameter 0, so subclasses cannot
        // route it around doCalc.
        return doCalc(index, 0);
    }

    @Override
    public String getName() {
        return toString();
    }

    public abstract double doCalc(int index, int parameter) throws ThinkScriptArgumentException;

}
