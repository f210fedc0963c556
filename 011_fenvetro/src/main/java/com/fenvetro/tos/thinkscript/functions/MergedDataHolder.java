/*
 * Presents two series as one by combining their values at each position through op, with first
 * read before second; createMultiplyDataHolder supplies the product.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public abstract class MergedDataHolder implements IDataHolder {
    
    IDataHolder first;
    IDataHolder second;
    
    protected MergedDataHolder(IDataHolder first, IDataHolder second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public double takeValue(int index) throws ThinkScriptArgumentException {
        return op(first.takeValue(index), second.takeValue(index));
    }
    
    @Override
    public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
        // Both values are read before op runs, so NaN handling is up to op; for the product, NaN
        // in either gives NaN.
        return op(first.takeValue2(index, offset), second.takeValue2(index, offset));
    }
    
    protected abstract double op(double first, double second);
    
    public static MergedDataHolder createMultiplyDataHolder(IDataHolder first, IDataHolder second) {
        return new MergedDataHolder(first, second) {

            @Override
            protected double op(double first, double second) {
                return first * second;
            }
        };
    }
}
