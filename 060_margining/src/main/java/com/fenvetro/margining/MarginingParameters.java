package com.fenvetro.margining;

/**
 * The rates and switches the margin rules use. Percentages are fractions (0.5 is 50%), prices and
 * fixed amounts are per share of the underlying.
 * <p>
 * Long stock needs {@link #getStockInitialPercentage()} of its value (maintenance: {@link
 * #getStockMaintenancePercentage()}). A short share priced below {@link #getStockPriceA()} needs
 * the greater of its price and {@link #getStockFixedA()}; below {@link #getStockPriceB()} the
 * greater of the percentage and {@link #getStockFixedB()}; above that the percentage alone. A
 * naked short option needs its premium plus the greatest of {@link #getOptionPercentageA()} of
 * the underlying less the out-of-the-money amount, {@link #getOptionPercentageB()} of the
 * underlying (calls) or strike (puts), and {@link #getOptionFixed()}.
 */
public interface MarginingParameters {
    double getStockInitialPercentage();

    double getStockMaintenancePercentage();

    double getStockPriceA();

    double getStockFixedA();

    double getStockPriceB();

    double getStockFixedB();

    double getOptionPercentageA();

    double getOptionPercentageB();

    double getOptionFixed();

    /**
     * @return largest loan that long underlying positions may get.
     */
    double getMaxLongLoan();

    /**
     * @return largest loan value that short underlying positions may take.
     */
    double getMaxShortLoan();

    /**
     * @return how many times the value of an underlying trade counts against day trading buying
     * power.
     */
    double getUnderlyingDTBPEffectMultiplier();

    /**
     * @return how many times the value of an option trade counts against day trading buying power.
     */
    double getOptionDTBPEffectMultiplier();

    boolean isCanadian();

    /**
     * @return true if nothing may be borrowed: everything is paid in full and shorts are illegal.
     */
    boolean isCashOnly();

    /**
     * @return true if options may not be paired into spreads.
     */
    boolean isDenySpreads();

    /**
     * @return true if uncovered short options are illegal.
     */
    boolean isNoNaked();

    /**
     * @return true if spreads must have equal quantities on both sides.
     */
    boolean isDenyUnbalanced();

    boolean isVIX();

    boolean isForexSimpleMargin();

    boolean isFundMargin();
}
