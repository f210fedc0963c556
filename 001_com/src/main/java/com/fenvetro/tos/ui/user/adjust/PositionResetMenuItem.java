/*
 * Menu item that offers "Reset all positions" for the current account within a subgroup menu.
 * createMenuItem adds it only when the demo-adjust button is unavailable and the current account
 * passes PositionResetActionItem.getAccount. A click yields an ActionContext with RESET_POSITION
 * and the current AccountKey as data.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SubgroupMenuItem;
import com.fenvetro.tos.ui.user.adjust.demomargin.AdjustDemoAccountButton;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.Nullable;

/**
 * Position Reset menu item.
 */
public class PositionResetMenuItem extends JMenuItem implements ActionProvider, SubgroupMenuItem {
    private static final String NAME = LocalizerHook.getString_u("userbase.adjust.PositionResetMenuItem.Name",
        "Reset all positions");

    private final ContextDescriptor cd;

    public PositionResetMenuItem(ContextDescriptor cd) {
        super(NAME);
        this.cd = cd;
        ActionController.install(this, this);
    }

    @Override
    @Nullable
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        return new ActionContext(cd, ActionGroup.POSITION,
            PositionActionItem.RESET_POSITION, CurrentAccountProperty.KEY.getAccountKey(cd), null, me);
    }

    @Override
    public JMenuItem createMenuItem() {
        // Returning this shows the item and null leaves it out. Both conditions are checked each
        // time the menu is built.
        if (!AdjustDemoAccountButton.isAvailable(cd) &&
            PositionResetActionItem.getAccount(cd, CurrentAccountProperty.KEY.getAccountKey(cd)) != null)
            return this;
        else
            return null;
    }
}
