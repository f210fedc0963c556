/*
 * A flat drop-down button for the chart whose popup menu is built lazily. In the beforeAction hook
 * it asks the registered provider for a menu and installs that menu on the button.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.toschart.laf.DropDownButtonControl;

import javax.swing.AbstractButton;

public class TosChartFlatDropDown extends FlatDropDownButton implements DropDownButtonControl {

    private DropDownButtonControl.PopupMenuProvider menuProvider;

    @Override
    public AbstractButton getButton() {
        return this;
    }

    @Override
    public void setPopupMenuProvider(final DropDownButtonControl.PopupMenuProvider menuProvider) {
        this.menuProvider = menuProvider;
    }

    @Override
    protected void beforeAction() {
        // With no provider registered, whatever popup menu the button already has stays in place.
        if (menuProvider != null) {
            setPopupMenu(menuProvider.providePopupMenu());
        }
    }
}
