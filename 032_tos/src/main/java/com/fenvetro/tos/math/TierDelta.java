/*
 * Finds how much of the per-expiration positive and negative deltas offset each other, and the net
 * delta left over. addDelta stores one DeltaPair per expiration, already netted against its
 * position delta by createTotalDelta. calculate, or the first getCompensatedAbsoluteValue call,
 * tries every way of taking either the positive or the negative side of each pair. It keeps the
 * largest offset and its net extra delta. After the first calculation, addDelta throws;
 * reduceExtraDelta and freeCompensatedDelta then hand amounts back to the pairs in ascending
 * expiration order.
 */
package com.fenvetro.tos.math;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Calculates the compensated delta across deltas of different expirations.
 */
public class TierDelta {

    /**
     * Keyed by expiration millis, so adding a second delta for the same expiration replaces the
     * first.
     */
    private final SortedMap<Long, DeltaPair> deltaPairs = new TreeMap<Long, DeltaPair>();
    private boolean deltaCalculated;
    private double compensatedAbsoluteValue;
    private double extraDelta;

    /**
     * Add delta for specific expiration data. Must be called before {@link #calculate()} invocation.
     *
     * @param expirationDateMillis expiration date for the delta.
     * @param spanNetDelta         delta pair.
     * @throws IllegalStateException if the method is called after calculation is complete.
     */
    public void addDelta(long expirationDateMillis, SpanNetDelta spanNetDelta) {
        if (deltaCalculated) {
            throw new IllegalStateException("You can't add more delta after calculation is happened.");
        }
        DeltaPair deltaPair = createTotalDelta(spanNetDelta);
        // Example: positive 5, negative -3, position 2 is stored as positive 3, negative -1.
        deltaPairs.put(expirationDateMillis, deltaPair);
    }

    /**
     * Finds the maximal compensated delta by brute force over all combinations of taking
     * either the positive or the negative delta of each expiration.
     * <p/>
     * The algorithm runs in 2^n * n time where n is the deltaPairs size.
     */
    private void calculateCompensatedDelta() {
        if (!deltaCalculated) {
            extraDelta = 0;
            compensatedAbsoluteValue = 0;
            calculateLevel();
            deltaCalculated = true;
        }
    }


    /**
     * Bit i of signs picks the positive delta of the i-th pair in expiration order; a clear bit
     * picks its negative delta. Example with pairs (+3,-1) and (+2,-4): mask 1 gives positive 3
     * and negative -4, so result 3 and extra -1. Mask 2 gives only 1, so 3 is kept.
     */
    private void calcValues(long signs) {
        double negativeValue = 0;
        double positiveValue = 0;
        int i = 0;
        for (DeltaPair deltaPair : deltaPairs.values()) {
            if ((signs & (1L << i)) == 0) {
                negativeValue += deltaPair.getNegativeDelta();
            } else {
                positiveValue += deltaPair.getPositiveDelta();
            }
            i++;
        }
        double result = Math.min(Math.abs(negativeValue), Math.abs(positiveValue));
        double extraResult = negativeValue + positiveValue;
        int compareResult = TosMath.compare(result, compensatedAbsoluteValue);
        // On equal offsets, the net with the larger magnitude wins.
        if (compareResult == 0) {
            if (TosMath.compare(Math.abs(extraResult), Math.abs(extraDelta)) > 0) {
                extraDelta = extraResult;
            }
        } else if (compareResult > 0) {
            compensatedAbsoluteValue = result;
            extraDelta = extraResult;
        }
    }

    private void calculateLevel() {
        // Each pair needs one bit of the long mask, so more than 63 pairs are rejected.
        if (deltaPairs.size() > 63) {
            throw new ArithmeticException("Value for deltas list of size " + deltaPairs.size() +
                " could not be calculated, the upper limit is 63");
        }
        for (long i = 0; i < (1L << deltaPairs.size()); i++) {
            calcValues(i);
        }
    }

    /**
     * Returns the compensated absolute value of deltas
     */
    public double getCompensatedAbsoluteValue() {
        if (!deltaCalculated) {
            calculateCompensatedDelta();
        }
        return compensatedAbsoluteValue;
    }

    /**
     * Returns 0 until calculate has run, because this getter does not trigger the calculation.
     */
    public double getExtraDelta() {
        return extraDelta;
    }

    public void reduceExtraDelta(double absoluteValue) {
        // The amount is given the sign of extraDelta, so a zero extraDelta reduces nothing.
        double signedValue = Math.signum(extraDelta) * absoluteValue;
        reduceDeltaPairs(signedValue);
        extraDelta -= signedValue;
    }

    public void freeCompensatedDelta() {
        // Setting the flag blocks later addDelta calls, and a later calculation would not
        // overwrite the zero set below.
        deltaCalculated = true;
        reduceDeltaPairs(compensatedAbsoluteValue);
        reduceDeltaPairs(-compensatedAbsoluteValue);
        compensatedAbsoluteValue = 0;
    }

    /**
     * Each pair absorbs what it can and returns the remainder for the next, later expiration. The
     * walk stops early only when the remainder is exactly zero.
     */
    private void reduceDeltaPairs(double delta) {
        for (DeltaPair deltaPair : deltaPairs.values()) {
            delta = deltaPair.reduceDelta(delta);
            if (delta == 0) {
                break;
            }
        }
    }

    public SortedMap<Long, DeltaPair> getDeltaPairs() {
        return deltaPairs;
    }

    public void calculate() {
        calculateCompensatedDelta();
        // With no offsetting combination, the extra delta becomes whichever total, negative or
        // positive, is larger in magnitude; on a tie the positive total wins.
        if (compensatedAbsoluteValue == 0) {
            double positiveValue = 0;
            double negativeValue = 0;
            for (DeltaPair deltaPair : deltaPairs.values()) {
                negativeValue += deltaPair.getNegativeDelta();
                positiveValue += deltaPair.getPositiveDelta();
            }
            extraDelta = TosMath.compare(Math.abs(negativeValue), positiveValue) > 0 ? negativeValue : positiveValue;
        }
    }

    public static DeltaPair createTotalDelta(SpanNetDelta delta) {
        double positiveValue = delta.getPositiveDelta();
        double negativeValue = delta.getNegativeDelta();
        double positionDelta = delta.getPositionDelta();
        double allocatedDelta = delta.getAllocatedDelta();
        // Position delta is netted only when both sides are nonzero with opposite signs. Example:
        // positive 5, negative -3, position -4 gives diff 4, positive 1 and negative 0.
        if (!TosMath.isZero(positiveValue) && !TosMath.isZero(negativeValue) &&
            TosMath.haveDifferentSigns(positiveValue, negativeValue))
        {
            if (positionDelta > 0) {
                double diff = Math.min(positionDelta, Math.abs(negativeValue));
                negativeValue = Math.min(0, negativeValue + positionDelta);
                positiveValue = Math.max(0, positiveValue - diff);
            } else {
                double diff = Math.min(positiveValue, Math.abs(positionDelta));
                positiveValue = Math.max(0, positiveValue + positionDelta);
                negativeValue = Math.min(0, negativeValue + diff);
            }
        }
        return new DeltaPair(positiveValue, negativeValue, allocatedDelta);
    }

    public static class DeltaPair {
        private double positiveDelta;
        private double negativeDelta;
        private double allocatedDelta;

        private DeltaPair(double positiveDelta, double negativeDelta, double allocatedDelta) {
            this.positiveDelta = positiveDelta;
            this.negativeDelta = negativeDelta;
            this.allocatedDelta = allocatedDelta;
        }

        public double getPositiveDelta() {
            return positiveDelta;
        }

        public double getNegativeDelta() {
            return negativeDelta;
        }

        public double getAllocatedDelta() {
            return allocatedDelta;
        }

        /**
         * Acts only when delta has the same sign as this pair's net. It moves the smaller of the
         * two magnitudes into allocatedDelta and takes it off the larger side. Example: +5/-2 (net
         * 3) with delta 4 moves 3, leaves +2 and returns 1.
         */
        public double reduceDelta(double delta) {
            double extraDelta = negativeDelta + positiveDelta;
            if (delta * extraDelta > 0) {
                double reduceAmount;
                if ((extraDelta > delta) == (delta > 0)) {
                    reduceAmount = delta;
                } else {
                    reduceAmount = extraDelta;
                }
                allocatedDelta += reduceAmount;
                delta -= reduceAmount;
                if (Math.abs(positiveDelta) > Math.abs(negativeDelta)) {
                    positiveDelta -= reduceAmount;
                } else {
                    negativeDelta -= reduceAmount;
                }
            }
            return delta;
        }
    }
}
