/*
 * Builds a context-menu item that toggles whether one grid cell fills the view. The label and the
 * action are both fixed when the menu is built. The current maximized state picks the label. A
 * click either maximizes this item's cell or, if a cell is already maximized, restores the layout
 * by passing null.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class GadgetMaximizeActionItem extends AbstractActionItem {

    private static final String MAXIMIZE_NAME = LocalizerHook.getString_u(
        "userbase.util.GadgetMaximizeActionItem.MaximizeName", "Maximize cell");
    private static final String RESTORE_NAME = LocalizerHook.getString_u(
        "userbase.util.GadgetMaximizeActionItem.RestoreName", "Restore cells");
    public static final ActionKey GADGET_MAXIMIZE_KEY = new ActionKey("GADGET_MAXIMIZE_KEY", ActionGroup.LOCAL, 250);

    private final Maximizable maximizable;
    private final CellPanel cell;

    public GadgetMaximizeActionItem(CellPanelController maximizable, CellPanel cell) {
        super(MAXIMIZE_NAME);
        this.maximizable = maximizable;
        this.cell = cell;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // No item is offered when the controller reports that maximizing is not possible; callers
        // get null rather than a disabled item.
        if (!maximizable.canMaximize()) {
            return null;
        }
        // Read once, so the label and the click action agree even if the state changes before the
        // click.
        final boolean maximized = maximizable.isMaximized();
        JMenuItem item = UIName.set(new JMenuItem(maximized ? RESTORE_NAME : MAXIMIZE_NAME),
                              "GadgetMaximizeActionItem.1");
        item.setIcon(TosIconFactory.getMaximizeCellIcon());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                maximizable.setMaximized(maximized ? null : cell);
            }
        });
        return item;
    }
}
