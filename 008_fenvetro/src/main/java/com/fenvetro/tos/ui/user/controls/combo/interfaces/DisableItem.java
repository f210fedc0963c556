/*
 * Queries and sets an enabled flag per item, with an overload that also takes a name string.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface DisableItem<T> {

	boolean isItemEnabled(T item);

    void setItemEnabled(T item, boolean enabled);

    void setItemEnabled(T item, boolean enabled, String name);


}
