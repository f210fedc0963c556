/*
 * A grid cell panel that turns control-panel commands into edits of a FlexGridCustomizable and
 * refreshes the controls' enablement whenever the cell is laid out.
 */
package com.fenvetro.tos.ui.user.flex;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.flexgrid.DynamicFlexGridPane;
import com.fenvetro.tos.ui.user.util.flexgrid.FlexGridCustomizable;

import java.awt.Dimension;

public class FlexCellPanel extends CellPanel {
    private final FlexGridCustomizable customizable;

    public FlexCellPanel(ContextDescriptor cd, FlexGridCustomizable customizable, FlexLayout flexLayout, GadgetType type) {
        super(cd, flexLayout, type);

        // The check runs after the super call, but it still rejects a null customizable before
        // construction completes, since every later method dereferences it.
        if (customizable == null) {
            throw new NullPointerException();
        }

        this.customizable = customizable;
    }

    @Override
    protected void updateStateOnLayout(Dimension d) {
        // The allowed actions depend on both the cell's component and its new size d.
        mainPanel.updateControlsButtonState(customizable.getCustomizeState(getComponent(), d), isSideBarActive());
    }

    @Override
    protected void onControlEvent(String command, Object source) {
        // Commands not matched below, such as SWITCH_SIDE_BAR_ACTION, get no handling here beyond
        // the super call.
        super.onControlEvent(command, source);
        if (ControlPanel.DELETE_ACTION.equals(command)) {
            customizable.removeLeaf(getComponent());
        } else if (ControlPanel.ADD_BELOW_ACTION.equals(command)) {
            splitCell(true);
        } else if (ControlPanel.ADD_NEXT_ACTION.equals(command)) {
            splitCell(false);
        }
    }

    private void splitCell(boolean horizontally) {
        // true maps to BOTTOM (split below) and false to RIGHT, and the new leaf takes this cell's
        // gadget type.
        customizable.addLeaf(getComponent(), horizontally ? DynamicFlexGridPane.Direction.BOTTOM : DynamicFlexGridPane.Direction.RIGHT, getGadgetType());
    }
}
