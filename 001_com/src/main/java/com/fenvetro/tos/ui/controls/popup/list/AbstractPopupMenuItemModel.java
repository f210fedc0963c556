/*
 * Supplies defaults for a popup menu item model: removal, switching and dragging are reported as
 * unsupported or off, their setters do nothing, and the item counts as enabled. Subclasses still
 * supply getMenuName and getSource.
 */
package com.fenvetro.tos.ui.controls.popup.list;

/**
 * Implements default behaviour of popup menu item.
 */
public abstract class AbstractPopupMenuItemModel<T> implements PopupMenuItemModel<T> {
    @Override
    public boolean isRemovingSupported() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public void remove() { }

    @Override
    public boolean isSwitchingSupported() {
        return false;
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public void setSwitchedOn(boolean switchedOn) { }

    @Override
    public boolean isSwitchedOn() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
