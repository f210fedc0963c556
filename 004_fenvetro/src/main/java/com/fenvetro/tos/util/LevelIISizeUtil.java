package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.Exchange;

/**
 * Utility class to collect NASDAQ publisher specific Level II size computation.
 */
public class LevelIISizeUtil {

    /**
     * NASDAQ Level II sizes are divided by this. The division is in double, so 2500 becomes 25.0
     * and 150 becomes 1.5.
     */
    private static final long NASDAQ_SIZE_ADJUST = 100L;

    private LevelIISizeUtil() {}

    /**
     * Transforms given size. Amount of transformations depends on given exchange code.
     *
     * @param originalSize  given original size
     * @param exchangeCode  given exchange code
     * @return transformed size
     */
    public static double transform(double originalSize, char exchangeCode) {
        // Only NASDAQ's code is adjusted; sizes from every other exchange pass through unchanged.
        return isNasdaq(exchangeCode) ? transformNasdaqL2Size(originalSize) : originalSize;
    }

    /**
     * Transforms given size for NASDAQ. Divides by 100 to adjust into full shares.
     * @param originalSize given original size
     * @return transformed size
     */
    private static double transformNasdaqL2Size(double originalSize) {
        return originalSize / NASDAQ_SIZE_ADJUST;
    }

    /**
     * Tells if given exchange code is an NASDAQ code.
     *
     * @param exchangeCode given exchange code
     * @return {@code true} if given exchange code is an NASDAQ code, otherwise {@code false}
     */
    private static boolean isNasdaq(char exchangeCode) {
        // Compared by char code, so any other char, including an unknown one, counts as
        // non-NASDAQ.
        return exchangeCode == Exchange.NASDAQ.charCode();
    }

}
