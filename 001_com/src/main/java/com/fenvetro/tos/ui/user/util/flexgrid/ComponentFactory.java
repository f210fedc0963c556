/*
 * Defines the calls the flex grid uses to create a cell component for a gadget type, remove a
 * component, and build a popup menu with add-below and add-next-to actions.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.CellPanel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public interface ComponentFactory {
    public CellPanel.CellComponent createComponent(GadgetType type);

    public void removeComponent(Component component);

    public JPopupMenu createActionMenu(ActionListener addBelowActionListener, ActionListener addNextToActionListener);
}
