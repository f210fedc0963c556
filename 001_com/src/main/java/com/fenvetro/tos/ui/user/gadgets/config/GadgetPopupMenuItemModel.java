/*
 * Adapts a switchable trader interface panel into a popup menu item. The item's name is computed
 * from the panel's gadget state on each call, and the fixed flag decides whether the item may be
 * removed or dragged. Removal itself is delegated to the panel's delete listener.
 */
package com.fenvetro.tos.ui.user.gadgets.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.list.AbstractPopupMenuItemModel;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;

import java.awt.event.ActionListener;

public class GadgetPopupMenuItemModel extends AbstractPopupMenuItemModel<SwitchableTraderInterfacePanel> {

    /**
     * Fallback title used while the panel has no gadget type chosen yet.
     */
    private final static String TITLE_NEW_GADGET = LocalizerHook.getString_u(
            "userbase.gadgets.config.GadgetPopupMenuItemModel.NewGadget", "New Gadget");

    private final SwitchableTraderInterfacePanel traderInterfacePanel;
    /**
     * True for items in the fixed section; these report themselves neither removable nor
     * draggable, even though removing is still reported as supported.
     */
    private final boolean fixed;

    public GadgetPopupMenuItemModel(SwitchableTraderInterfacePanel traderInterfacePanel, boolean fixed) {
        this.traderInterfacePanel = traderInterfacePanel;
        this.fixed = fixed;
    }

    @Override
    public String getMenuName() {
        return calculateTitle();
    }

    @Override
    public SwitchableTraderInterfacePanel getSource() {
        return traderInterfacePanel;
    }

    /**
     * Returns the fallback title when the gadget type is undefined. Otherwise it prefers the
     * panel's own label and uses the active type's visible name only when that label is null; an
     * empty label is kept as is.
     */
    private String calculateTitle() {
        if (traderInterfacePanel.isGadgetTypeUndefined())
            return TITLE_NEW_GADGET;

        String realTitle = traderInterfacePanel.getGadgetLabel();
        String gadgetName = traderInterfacePanel.getActiveGadgetType().getVisibleName();
        String title = (realTitle == null) ? gadgetName : realTitle;
        return title;
    }

    @Override
    public boolean isRemovingSupported() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return !fixed;
    }

    @Override
    public void remove() {
        //notify actual gadget holder that we want to delete this gadget
        ActionListener deleteActionListener = traderInterfacePanel.getDeleteActionListener();
        if (deleteActionListener != null) {
            // The listener receives a null event, so it must not depend on its argument; without a
            // listener, remove does nothing.
            deleteActionListener.actionPerformed(null);
        }
    }

    @Override
    public boolean isDraggable() {
        return !fixed;
    }

}
