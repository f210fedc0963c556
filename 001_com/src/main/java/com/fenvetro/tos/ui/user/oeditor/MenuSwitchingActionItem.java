package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;

import java.awt.Cursor;

import javax.swing.JMenuItem;

/**
 * An item that can choose a different {@link ActionItem} instance depending on which {@link ActionItem} currently
 * needs to be displayed - either a popup menu or a standalone {@code JComponent}.
 */
public class MenuSwitchingActionItem implements ActionItem {

  // ==================== private instance fields ====================

  private final ActionItem panelActionItem;
  private final ActionItem menuActionItem;

  // ==================== constructor ====================

  public MenuSwitchingActionItem(ActionItem panelActionItem, ActionItem menuActionItem) {
    this.panelActionItem = panelActionItem;
    this.menuActionItem = menuActionItem;
  }

  // ==================== implementation of ActionItem ====================

  @Override
  public Cursor getActionCursor(ActionContext context) {
    // Cursor and execution always come from the panel item. Only createActionMenu uses the menu
    // item.
    return panelActionItem.getActionCursor(context);
  }

  @Override
  public void executeAction(ActionContext context) {
    panelActionItem.executeAction(context);
  }

  @Override
  public JMenuItem createActionMenu(ActionContext context) {
    return menuActionItem.createActionMenu(context);
  }
}
