/*
 * Per-item foreground color contract in which items are addressed by their integer position.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

import java.awt.Color;

public interface ColoredListItem {

	Color getItemForegroundColor(int index);

    void setItemForegroundColor(int index, Color color);

    void setItemForegroundColor(int index, Color color, String name);

}
