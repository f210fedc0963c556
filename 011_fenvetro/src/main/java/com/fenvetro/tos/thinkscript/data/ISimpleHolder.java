/*
 * Declares an indexed double buffer that can be read, written by index or index plus offset, and
 * reset.
 */
package com.fenvetro.tos.thinkscript.data;

public interface ISimpleHolder {
    double takeValue(int index);

    void assignValue(int index, double value);

    void assignValue2(int index, int offset, double value);

    void reset();

    void reset(int expectedFirstCalculation);
}
