// Stand-in for the chart engine (com.fenvetro.toschart): a button that drops down a menu.
package com.fenvetro.toschart.laf;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public interface DropDownButtonControl {
    AbstractButton getButton();

    void setPopupMenuProvider(PopupMenuProvider menuProvider);

    /**
     * Makes the menu each time the button drops down.
     */
    interface PopupMenuProvider {
        JPopupMenu providePopupMenu();
    }
}
