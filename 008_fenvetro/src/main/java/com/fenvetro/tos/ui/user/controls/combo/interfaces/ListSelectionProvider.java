/*
 * Decides whether the list item at a given index may be selected.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface ListSelectionProvider {

    boolean isItemSelectable(int index);
}
