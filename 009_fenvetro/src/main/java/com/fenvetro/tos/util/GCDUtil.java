/*
 * Computes greatest common divisors for two ints, for a collection of ints, and approximately for
 * decimals scaled to integers by a shared power of ten.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.math.TosMath;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * Greatest common divisor utility class.
 */
public class GCDUtil {
    private static final int MAX_MULTIPLIER = 10_000_000;

    private GCDUtil() {}

    /**
     * Euclid's remainder loop. For example, gcd(12, 18) goes to (18, 12), then (12, 6), then (6,
     * 0), and returns 6; gcd(a, 0) returns a.
     */
    public static int gcd(int a, int b) {
        int t;
        while(b != 0){
            t = a;
            a = b;
            b = t%b;
        }
        return a;
    }

    public static int gcd(Collection<Integer> ints) {
        Stack<Integer> stack = new Stack<>();
        stack.addAll(ints);
        // Pairs are replaced by their gcd until one value remains; a popped zero is dropped, since
        // it does not change the result.
        while(stack.size() > 1) {
            int a = stack.pop();
            if (a == 0)
                continue;
            int b = stack.pop();
            stack.push(gcd(a, b));

        }
        return stack.peek();
    }

    /**
     * Computes approximate greatest common divisor for set of fractional numbers
     * @param values fractional numbers
     * @return approximate GCD
     * @throws IllegalArgumentException in case GCD can't be computed
     */
    public static double fractionalGcd(double... values) throws IllegalArgumentException {
        int multiplier = 1;
        for (double value: values) {
            // The multiplier only grows and is shared by all values. For example, 0.05 and 0.0001
            // end at 10000, giving ints 500 and 1, gcd 1, and a result of 0.0001.
            while(!isInteger(value * multiplier)) {
                if (multiplier > MAX_MULTIPLIER)
                    throw new IllegalArgumentException("Cannot calculate fractional GCD: unsupported fraction in " + value);
                multiplier *= 10;
            }
        }

        Set<Integer> ints = new HashSet<>();

        for (double value: values) {
            ints.add(toInteger(value * multiplier));
        }

        return TosMath.round(gcd(ints) / (double)multiplier);
    }

    private static int toInteger(double value) {
        return (int)TosMath.round(value, 0);
    }

    private static boolean isInteger(double value) {
        return TosMath.equals(value, toInteger(value));
    }

}
