package com.fenvetro.tos.ui.user.ccroller;

/**
 * Listen option qty change.
 */
interface OptionQtyChangeListener {
    /**
     * Receives the new option quantity after it changes.
     */
    void optionQtyChanged(double qty);
}
