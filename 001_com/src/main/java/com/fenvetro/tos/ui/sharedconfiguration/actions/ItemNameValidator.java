package com.fenvetro.tos.ui.sharedconfiguration.actions;

/**
 * A null return means the name is accepted; otherwise the returned text is the error message for
 * the form.
 */
public interface ItemNameValidator {
    /**
     * Checks specified item name with the specific rules and
     * returns error message in case of form displaying if data is not valid
     * or null in other case.
     */
    String validateItemName(String name);
}
