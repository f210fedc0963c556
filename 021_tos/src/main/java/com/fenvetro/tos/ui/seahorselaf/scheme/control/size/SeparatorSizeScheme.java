package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Styling constants for Separator component
 */
public interface SeparatorSizeScheme {

    /**
     * This interface gives no units for either value.
     */
    float getSeparatorLineThickness();

    float getSeparatorInset();
}
