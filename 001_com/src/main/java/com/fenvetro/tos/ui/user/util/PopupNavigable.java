package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.widgets.AutoHidePopupMenu;

import javax.swing.JPopupMenu;

/**
 * Interface for components that have their popup at the click.
 * Primarily for tables that can have popup on right click.
 */
public interface PopupNavigable {
    /**
     * Returns an instance of the popup menu.
     *
     * <p><b>Note:</b> each implementer should provide own instance every invoke this method.</p>
     *
     * @param listener must be added to any popup menu to handle real menu Item clicks and
     *                 hide any opened popups in this case. If your component has no any submenus -
     *                 simply pass this listener to popup menu constructor. Otherwise, {@code listener}
     *                 should be inserted as {@link JPopupMenu#getInvoker()} listener.
     *
     *                 <p>Warning: this listener can be null for, for example, button that can show
     *                 menu by keyboard events like ENTER (or SPACE on OS X). Popup can not be
     *                 reused as soon as it is showed only but, rather, after first hiding. After
     *                 hiding, listener can be added as in usual case, preferably to root menu</p>
     */
    JPopupMenu createPopup(AutoHidePopupMenu.AutoHideListener listener);
}
