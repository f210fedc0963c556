/*
 * Adapts a fundamentals section panel to the popup menu item model by passing each query and the
 * switch toggle straight to the wrapped panel. Switching is always reported as supported. Dragging
 * and switching both follow the panel's isSwitchable answer, and the item is enabled only while
 * the panel reports itself available.
 */
package com.fenvetro.tos.ui.user.fundamentals.menu;

import com.fenvetro.tos.ui.controls.popup.list.AbstractPopupMenuItemModel;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;

import org.jetbrains.annotations.NotNull;

class FundamentalsPopupMenuItemModel extends AbstractPopupMenuItemModel<AbstractSectionPanel> {
    private final AbstractSectionPanel component;

    FundamentalsPopupMenuItemModel(@NotNull AbstractSectionPanel component) {
        this.component = component;
    }

    @Override
    public boolean isSwitchingSupported() {
        return true;
    }

    @Override
    public boolean isSwitchable() {
        return component.isSwitchable();
    }

    @Override
    public void setSwitchedOn(boolean isSetHidden) {
        // The flag goes to the panel's setSwitchedOn unchanged, so true switches the section on.
        component.setSwitchedOn(isSetHidden);
    }

    @Override
    public boolean isSwitchedOn() {
        return component.isSwitchedOn();
    }

    @Override
    public boolean isDraggable() {
        // A section that reports it cannot be switched also cannot be dragged in the menu.
        return component.isSwitchable();
    }

    @Override
    public boolean isEnabled() {
        return component.isAvailable();
    }

    @Override
    public String getMenuName() {
        return component.getButtonText();
    }

    @Override
    public AbstractSectionPanel getSource() {
        return component;
    }
}
