package com.fenvetro.tos.ui.seahorselaf.controls.menuitem;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

/**
 * A menu item that holds an extra icon in addition to the one set by the
 * <code>setIcon</code> method.
 * <p>If <code>extraIcon</code> provided to the <code>MenuItemWithExtraIcon</code>
 * instance is a <code>LAFAware</code>, it will receive all LAF updates.</p>
 */
public class MenuItemWithExtraIcon extends CustomMenuItem implements LAFAware {
    /**
     * HashSet: a listener added twice is notified once, and notification order is not defined.
     */
    private final Set<ActionListener> extraIconActionListeners =
            new HashSet<ActionListener>();
    private final Set<ActionListener> itemActionListeners =
            new HashSet<ActionListener>();
    private Icon extraIcon;

    /**
     * Sets the extra icon to be drawn by this component.
     * In order to retrieve the extra icon, call the <code>getExtraIcon</code> method.
     * @param icon an extra icon to be displayed by this component
     */
    public void setExtraIcon(Icon icon) {
        // No repaint here; the new icon shows on the next paint.
        extraIcon = icon;
    }

    /**
     * Returns an extra icon of this component that is set up previously by
     * <code>setExtraIcon</code> method.
     * @return an extra icon displayed by this component
     */
    public Icon getExtraIcon() {
        return extraIcon;
    }

    /**
     * Adds a listener that will be notified when the user clicks
     * on the menu item.
     * @param listener an {@link ActionListener} instance
     * @see #addExtraIconActionListener(java.awt.event.ActionListener)
     */
    public void addItemActionListener(ActionListener listener) {
        itemActionListeners.add(listener);
    }

    /**
     * Removes action listener added by <code>addItemActionListener</code> method.
     * @param listener an {@link ActionListener} instance that was added by <code>addItemActionListener</code> method
     * @see #addItemActionListener(java.awt.event.ActionListener)
     */
    public void removeItemActionListener(ActionListener listener) {
        itemActionListeners.remove(listener);
    }

    /**
     * Iterates the live set, so a listener must not add or remove item listeners while being
     * notified, or ConcurrentModificationException is thrown.
     */
    private void fireItemActionPerformed(ActionEvent e) {
        for (ActionListener listener : itemActionListeners) {
            listener.actionPerformed(e);
        }
    }

    /**
     * Adds a listener that will be notified only when the user clicks
     * on the extra icon of the menu item.
     * @param listener an {@link ActionListener} instance
     * @see #addItemActionListener(java.awt.event.ActionListener)
     */
    public void addExtraIconActionListener(ActionListener listener) {
        extraIconActionListeners.add(listener);
    }

    /**
     * Removes an action listener added by <code>addExtraIconActionListener</code> method.
     * @param listener an {@link ActionListener} instance that was added by <code>addExtraIconActionListener</code> method
     * @see #addExtraIconActionListener(java.awt.event.ActionListener)
     */
    public void removeExtraIconActionListener(ActionListener listener) {
        extraIconActionListeners.remove(listener);
    }

    private void fireExtraIconActionPerformed(ActionEvent e) {
        for (ActionListener listener : extraIconActionListeners) {
            listener.actionPerformed(e);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Only a LAFAware extra icon gets the update; a null or plain icon is ignored and no
        // repaint happens.
        if (extraIcon != null && extraIcon instanceof LAFAware) {
            ((LAFAware)extraIcon).lookAndFeelUpdated(laf);
            // Repaints only when on screen; repaint(1) schedules a repaint of the whole item
            // within 1 ms.
            if (isShowing()) {
                repaint(1);
            }
        }
    }

    /**
     * Handles click on the extra icon of this menu item.
     * @param e The mouse event that caused the status change.
     */
    public void onExtraIconClick(MouseEvent e) {
        // The mouse event is not passed on; extra-icon listeners get a new ACTION_PERFORMED event
        // with this item as source and a null command. Item listeners are not notified.
        fireExtraIconActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * Handles click inside the component area.
     * @param e The mouse event that caused the status change.
     */
    public void onItemClick(MouseEvent e) {
        // Notifies only item listeners, never extra-icon listeners, so which set runs depends on
        // which handler the caller invokes.
        fireItemActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }
}
