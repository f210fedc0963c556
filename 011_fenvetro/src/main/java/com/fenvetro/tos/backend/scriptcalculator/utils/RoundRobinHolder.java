/*
 * Fixed-capacity ring buffer of non-negative longs that keeps a running sum, a minimum and a
 * maximum. Once the buffer is full, each new value overwrites the oldest one. The minimum and
 * maximum are cached, and a sentinel marks them for a rescan when the evicted value was the
 * extreme.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

import java.util.Arrays;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class RoundRobinHolder {
    private final static long HIGHEST_VALUE = Long.MAX_VALUE / 2;

    /**
     * header is the index of the oldest value, and size counts the stored values up to the
     * capacity.
     */
    private final long[] array;
    private int header;
    private int size;
    private long sum;

    /**
     * The sentinel values mean the extreme is unknown, and the next max() or min() call rescans
     * the stored values.
     */
    private long max = Long.MIN_VALUE;
    private long min = Long.MAX_VALUE;

    /**
     * maxSize must be positive: with zero, add throws ArithmeticException from the modulo.
     */
    public RoundRobinHolder(int maxSize) {
        array = new long[maxSize];
    }

    synchronized public void add(long value) {
        if (value < 0)
            throw new IllegalArgumentException("Only positive values prease");

        // Once the sum passes half of Long.MAX_VALUE, all history is dropped and the sum starts
        // again from this value.
        if (sum > HIGHEST_VALUE) {
            this.clear();
        }
        // With capacity 3, header 0 and size 3, position is 0: the oldest value is overwritten and
        // header moves to 1.
        int position = (header + size) % array.length;
        boolean willBeMerged = size == array.length;
        size = willBeMerged ? size : size + 1;

        long prevValue = array[position];

        if (willBeMerged) {
            sum -= prevValue;
            // If the evicted value was the maximum, the cache is cleared and max() rescans instead
            // of trusting it.
            if(max == prevValue || max == Long.MIN_VALUE) {
                max = Long.MIN_VALUE;
            } else {
                max = Math.max(max, value);
            }

            if(min == prevValue || min == Long.MAX_VALUE) {
                min = Long.MAX_VALUE;
            } else {
                min = Math.min(min, value);
            }
            header = (header + 1) % array.length;
        } else {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        sum += value;
        array[position] = value;

    }

    public long sum() {
        return sum;
    }

    synchronized public long max() {
        if(max == Long.MIN_VALUE) {
            int position = header;
            for (int i = 0; i < size; i++) {
                max = Math.max(max, array[position]);
                position = (position + 1) % array.length;
            }
        }
        return max;
    }

    synchronized public long min() {
        if(min == Long.MAX_VALUE) {
            int position = header;
            for (int i = 0; i < size; i++) {
                min = Math.min(min, array[position]);
                position = (position + 1) % array.length;
            }
        }
        return min;
    }

    synchronized public long[] copy() {
        // Copies the values from oldest to newest, following the ring from header.
        long cp[] = new long[size];
        int position = header;
        for (int i = 0; i < size; i++) {
            cp[i] = array[position];
            position = (position + 1) % array.length;
        }
        return cp;
    }

    public double averageDouble() {
        double size = size();
        // An empty buffer gives 0 instead of dividing by zero.
        return size > 0 ? sum() / size : 0;
    }

    public long average() {
        int size = size();
        // Integer division truncates: the values 1 and 2 give a sum of 3 over 2 values, which is
        // 1.
        return size > 0 ? sum() / size : 0;
    }

    public int size() {
        return size;
    }

    synchronized public void clear() {
        header = 0;
        size = 0;
        sum = 0;
        max = Long.MIN_VALUE;
        min = Long.MAX_VALUE;
        Arrays.fill(array, 0);
    }
}
