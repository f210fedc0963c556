package com.fenvetro.tos.ui.user.util.sselector;

/**
 * A lookup goes from input to a pending request, then ends in one of two outcomes.
 */
public enum SymbolSelectorState {
    /**
     * Selector is waiting user input
     */
    WAIT_INPUT,
    /**
     * Input is done, are awaiting response from server
     */
    WAIT_DATA,
    /**
     * Server has processed the request, the symbol was found
     */
    LOADED_SUCCESS,
    /**
     * Server has processed the request, the symbol was not found
     */
    LOADED_NOT_FOUND
}
