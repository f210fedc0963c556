package com.fenvetro.tos.thinkscript.calculation;

/**
 * State of a registered script. Per the descriptions, CLOSED means the script was removed and
 * can't be used anymore.
 */
public enum ScriptCalculationStatus {
    /**
     * Script is registered and ready for calculation although it was not calculated for this instance of engine yet.
     */
    IDLE,
    /**
     * Script has been calculated and results are available to use.
     */
    CALCULATED,
    /**
     * Script was calculated, but calculation was interrupted/cancelled.
     */
    REQUIRED_CALCULATION,
    /**
     * Script has been calculated, but there are errors.
     */
    HAS_ERRORS,
    /**
     * Script has been removed and can't be used anymore.
     */
    CLOSED;
}
