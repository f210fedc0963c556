/*
 * Reports whether the item at an integer index is marked deprecated.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface DeprecatedListItem<T> {

    boolean isItemDeprecated(int index);
}
