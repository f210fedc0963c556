package com.fenvetro.tos.ui.user.scanner.listeners;

/**
 * Adds one index-free change event to the basic add and remove events.
 */
public interface PatternFilterListener extends FilterListener {

    void onChange();

    /**
     * Method allowing to set another {@code onChange} callback for UI element,
     * that changed value of custom expression-filter.
     * In this case, the default callback call can be overwritten.
     *
     * @param onChange custom callback
     */
    void setOnChange(Runnable onChange);
}
