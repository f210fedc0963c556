package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

/**
 *  Calculates incremental indexes for {@link EtfHoldingsTableModel} to manage table rows displaying.
 *  Model only for internal use in {@link EtfHoldingsTableModel}.
 *  <p>
 *  Use case:
 *  <p>
 *  There is a big table with some arbitrary number of rows (maxIndex).
 */
public class EtfHoldingsTableIncrementCalculator {
    /**
     * 20 rows are shown first, then 30 more (to 50), then 50 at a time (100, 150, ...). The count
     * is always capped at maxIndex.
     */
    private static final int TO_SHOW_BY_DEFAULT = 20;
    private static final int FIRST_INCREMENT = 30;
    private static final int BIG_INCREMENT = FIRST_INCREMENT + TO_SHOW_BY_DEFAULT;
    private int currentIndex;
    private int maxIndex;
    private boolean isFirstIncrement;

    /**
     * If maxIndex is 20 or less, currentIndex equals maxIndex straight away and no increment is
     * available.
     */
    public void reset(int maxIndex) {
        this.maxIndex = maxIndex;
        currentIndex = calculateIndex(0, TO_SHOW_BY_DEFAULT);
        isFirstIncrement = true;
    }

    public boolean isNextIncrementAvailable() {
        return currentIndex < maxIndex;
    }

    /**
     * @return true if nextIncrement ends with `maxIndex` i.e. ends loading all data
     */
    public boolean isNextIncrementFinal() {
        // Example: with maxIndex 45, right after reset currentIndex is 20 and the next increment
        // is 30. Since 20 + 30 = 50 ≥ 45, that increment is final.
        return currentIndex + getNextIncrement() >= maxIndex;
    }

    public void applyNextIncrement() {
        currentIndex = calculateIndex(currentIndex, getNextIncrement());
        isFirstIncrement = false;
    }

    private int calculateIndex(int currIndex, int increment) {
        return Math.min(currIndex + increment, maxIndex);
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getNextIncrement() {
        return isFirstIncrement ?
            FIRST_INCREMENT : BIG_INCREMENT;
    }
}
