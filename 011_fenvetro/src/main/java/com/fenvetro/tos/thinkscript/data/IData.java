/*
 * A data holder that can also be written, by index or by index plus offset.
 */
package com.fenvetro.tos.thinkscript.data;

public interface IData
        extends IDataHolder {

    void assignValue(int derivativeIndex, double value);

    void assignValue2(int index, int offset, double value);
}
