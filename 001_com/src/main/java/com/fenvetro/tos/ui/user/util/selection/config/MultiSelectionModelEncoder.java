/*
 * Turns one item into its stored string when saving.
 */
package com.fenvetro.tos.ui.user.util.selection.config;

public interface MultiSelectionModelEncoder<T> {
    String encode(T item);
}
