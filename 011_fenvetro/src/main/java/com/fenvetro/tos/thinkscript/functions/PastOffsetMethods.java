/*
 * Static integer helpers for offsets and prefetch sizes, with their method names kept as MN_
 * string constants so callers can refer to them by name, as OffsetFunctionHelper does with
 * untouchedValue.
 */
package com.fenvetro.tos.thinkscript.functions;

/**
 *
 * PastOffsetMethods contains the necessary methods for calculating the offset
 * of the functions.
 */
public class PastOffsetMethods {

	private PastOffsetMethods(){
        //do nothing
	}

	/**
	 * Each string equals the name of the method it stands for, so renaming a method means changing
	 * its constant too.
	 */
	public final static String MN_UNTOUCHED_VALUE = "untouchedValue";
	public final static String MN_DEC = "dec";
	public final static String MN_NEG = "neg";
    public static final String MN_EMA2_PREFETCH = "ema2Prefetch";
	public static final String MN_EXP_AVERAGE_PREFETCH = "expAveragePrefetch";
	public static final String MN_WILDERS_AVERAGE_PREFETCH = "wildersAveragePrefetch";
	public static final String MN_GET_VALUE_PAST = "setPastOffsetForGetValue";
	public static final String MN_GET_VALUE_FUTURE = "setFutureOffsetForGetValue";

    public static int dec(int par) {
		return par - 1;
	}

	public static int untouchedValue(int param) {
		return param;
	}

	public static int neg(int val) {
		return -val;
	}

    /**
     * Depends only on avgCoef and truncates: avgCoef 0.5 gives 16 + 4 = 20; length is not read.
     */
    public static int ema2Prefetch(double avgCoef, int length) {
        return (int) (8 / avgCoef) + 4;
    }

	public static int expAveragePrefetch(int length) {
		return 4 * length;
	}

	public static int wildersAveragePrefetch(int length) {
		return 8 * length;
	}

	/**
	 * Clamps negative values to 0, e.g. -3 gives 0 and 5 stays 5; the future variant below clamps
	 * positives to 0 instead.
	 */
	public static int setPastOffsetForGetValue(int value) {
		return (value < 0) ? 0 : value;
	}

	public static int setFutureOffsetForGetValue(int value) {
		return (value > 0) ? 0 : value;
	}
}
