package com.fenvetro.tos.thinkscript.data.profile;

/**
 * One period of a profile. Prices run from getYMin to getYMax in blocks, and the VA bounds are
 * block indexes.
 */
public interface ITimePeriodProfile {
    /**
     * @return minimum price allowed to be in period
     */
    double getYMin();

    /**
     * @return max price allowed to be in period
     */
    double getYMax();

    /**
     * @return count of total blocks
     */
    int getSize();

    /**
     * Convert block index to fixed price on y axis
     */
    double index2value(int index);

    /**
     * @return total count of profile bars (if size on chart is greater profile may not use)
     */
    int getBarCount();

    double getBarValue(int index);

    double getBarValuesSum(int fromIndex, int toIndex);

    /**
     * @return index of highest VA
     */
    int getHighVAIndex();

    /**
     * @return index of lowest VA
     */
    int getLowVAIndex();

    int getLastBarIndex();
}
