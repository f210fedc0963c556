/*
 * Queries and sets an enabled flag for the item at an index, with an overload that also takes a
 * name string.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface DisableListItem {

	boolean isItemEnabled(int index);

    void setItemEnabled(int index, boolean enabled);

    void setItemEnabled(int index, boolean enabled, String name);


}
