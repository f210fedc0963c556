/*
 * Contract for reading and assigning a foreground color for each item, with the item itself as the
 * key.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

import java.awt.Color;

public interface ColoredItem<T> {

	Color getItemForegroundColor(T item);

    void setItemForegroundColor(T item, Color color);

    void setItemForegroundColor(T item, Color color, String name);

}
