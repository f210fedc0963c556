package com.fenvetro.tos.thinkscript.data;

/**
 * Follows to reset signals and reacts on them.
 */
public interface ResetListener {
    /**
     * Will be invoked when the first minute bar of chart was changed
     * or something similar.
     */
    void resetByPrimarySignal(int from);

    /**
     * Will be invoked when for example the trading hours state was changed
     */
    void resetBySecondarySignal(int from);

    /**
     * Will be invoked when array need to be reset and calculation
     * need to start from beginning. True only when:<br/>
     * -first calculation<br/>
     * -resetting of external data occurs
     */
    void resetCompletely();
}
