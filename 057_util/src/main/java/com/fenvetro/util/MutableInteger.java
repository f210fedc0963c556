package com.fenvetro.util;

/**
 * An int that can be changed in place, for passing a counter by reference. Not synchronized.
 */
public class MutableInteger {
    private int value;

    public MutableInteger() {
    }

    public MutableInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void add(int delta) {
        value += delta;
    }

    public void increment() {
        value++;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
