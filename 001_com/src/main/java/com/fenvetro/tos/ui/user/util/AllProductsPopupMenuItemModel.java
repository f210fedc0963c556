/*
 * Adapts an AllProductsPanelState to a popup menu item by delegating the name, the on/off state
 * and draggability to that state. The state is also returned as the item's source.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.controls.popup.list.AbstractPopupMenuItemModel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelState;

public class AllProductsPopupMenuItemModel extends AbstractPopupMenuItemModel<AllProductsPanelState> {
    private final AllProductsPanelState state;

    AllProductsPopupMenuItemModel(AllProductsPanelState state) {
        this.state = state;
    }

    @Override
    public String getMenuName() {
        return state.getMenuName();
    }

    @Override
    public boolean isSwitchingSupported() {
        // Switching is supported for every panel, but isSwitchable below reports true only for
        // removable panels.
        return true;
    }

    @Override
    public boolean isSwitchable() {
        return state.isRemovable();
    }

    @Override
    public void setSwitchedOn(boolean switchedOn) {
        state.setSwitchedOn(switchedOn);
    }

    @Override
    public boolean isSwitchedOn() {
        return state.isSwitchedOn();
    }

    @Override
    public boolean isDraggable() {
        return state.isDraggable();
    }

    @Override
    public AllProductsPanelState getSource() {
        return state;
    }
}
