/*
 * Static helpers that replace NaN or infinite doubles with zero, either one value at a time or
 * across the balance fields of an AccountRunningValues snapshot, which is rebuilt through its
 * builder.
 */
package com.fenvetro.tos.data;

public class RunningValuesUtil {
    private RunningValuesUtil() { }

    /**
     * Infinities count as well as NaN: both positive and negative infinity return 0, and any
     * finite value, including -0.0, passes through unchanged.
     */
    public static double nanToZero(double w) {
        return !Double.isNaN(w) && !Double.isInfinite(w) ? w : 0;
    }

    /**
     * Returns to only when from is finite; a NaN or infinite from is returned as is. For example,
     * (5.0, 7.0) gives 7.0 and (NaN, 7.0) gives NaN.
     */
    public static double updateIfNotNaN(double from, double to) {
        return !Double.isNaN(from) && !Double.isInfinite(from) ? to : from;
    }

    /**
     * Starts from a builder seeded with the given values, so fields not listed here keep their
     * values and only these eleven amounts are sanitized.
     */
    public static AccountRunningValues nanToZero(AccountRunningValues accountRunningValues) {
        AccountRunningValues.Builder builder = AccountRunningValues.getBuilder(accountRunningValues);
        builder.setMarginBalance(nanToZero(accountRunningValues.getMarginBalance()));
        builder.setShortBalance(nanToZero(accountRunningValues.getShortBalance()));
        builder.setCashBalance(nanToZero(accountRunningValues.getCashBalance()));
        builder.setSMAAmount(nanToZero(accountRunningValues.getSMAAmount()));
        builder.setDTBP(nanToZero(accountRunningValues.getDTBP()));
        builder.setCashAvailableForTrading(nanToZero(accountRunningValues.getCashAvailableForTrading()));
        builder.setCashAvailableForWithdrawal(nanToZero(accountRunningValues.getCashAvailableForWithdrawal()));
        builder.setCashReceipts(nanToZero(accountRunningValues.getCashReceipts()));
        builder.setCashHold(nanToZero(accountRunningValues.getCashHold()));
        builder.setFuturesBalance(nanToZero(accountRunningValues.getFuturesBalance()));
        builder.setFuturesSweeps(nanToZero(accountRunningValues.getFuturesSweeps()));
        return builder.build();
    }
}
