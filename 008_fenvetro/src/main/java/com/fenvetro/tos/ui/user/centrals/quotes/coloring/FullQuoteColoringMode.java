/*
 * Selects which container ColoringContainersManager reads colorings from.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

public enum FullQuoteColoringMode {
    CLASSIC,
    LOOSE_HIGHLIGHTING_ON_EQUALS;
}
