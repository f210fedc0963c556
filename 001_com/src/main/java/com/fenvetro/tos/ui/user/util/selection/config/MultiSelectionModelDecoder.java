/*
 * Turns one stored string back into an item when loading.
 */
package com.fenvetro.tos.ui.user.util.selection.config;

public interface MultiSelectionModelDecoder<T> {
    T decode(String v);
}
