/*
 * Reports whether a given typed item is marked as deprecated.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface DeprecatedItem<T> {

    boolean isItemDeprecated(T item);
}
