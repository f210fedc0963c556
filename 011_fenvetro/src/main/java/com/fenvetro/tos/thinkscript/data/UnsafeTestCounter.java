/*
 * Plain int counter: increment() adds one, clear() returns the count and resets it to zero, and
 * waitAndAssert throws IllegalStateException when the count differs.
 */
package com.fenvetro.tos.thinkscript.data;

public class UnsafeTestCounter {

    private int value;

    public void increment() {
        value++;
    }

    public int get() {
        return value;
    }

    public int clear() {
        int tmp = value;
        value = 0;
        return tmp;
    }

    public void waitAndAssert(int i) {
        if (value != i) {
            throw new IllegalStateException("expected " + i + " but we have " + value);
        }
    }
}
