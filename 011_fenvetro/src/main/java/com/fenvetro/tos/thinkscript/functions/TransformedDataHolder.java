/*
 * Wraps another IDataHolder and passes every value read from it, through either read method, into
 * transform. The two factories supply square-root and square transforms.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public abstract class TransformedDataHolder implements IDataHolder {

    private final IDataHolder dependant;

    protected TransformedDataHolder(IDataHolder dependant) {
        this.dependant = dependant;
    }

    public double takeValue(int index) throws ThinkScriptArgumentException {
        return transform(dependant.takeValue(index));
    }

    public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
        return transform(dependant.takeValue2(index, offset));
    }

    /**
     * Also receives NaN values from the wrapped holder, so each implementation decides what NaN
     * becomes.
     */
    protected abstract double transform(double value);

    public static TransformedDataHolder createSQRTTransformer(IDataHolder dependant) {
        return new TransformedDataHolder(dependant) {
            protected double transform(double value) {
                // Negative inputs yield NaN: -4 gives NaN while 9 gives 3.
                return Math.sqrt(value);
            }
        };
    }

    public static TransformedDataHolder createSquareTransformer(IDataHolder dependant) {
        return new TransformedDataHolder(dependant) {
            protected double transform(double value) {
                // Sign is lost: -3 and 3 both give 9.
                return value * value;
            }
        };
    }
}
