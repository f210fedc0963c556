/*
 * Base menu item for subgroup actions: it keeps the context, and createMenuItem returns the item
 * itself in the new positions view or null otherwise, so callers can leave it out.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.SubgroupMenuItem;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import javax.swing.JMenuItem;

public abstract class AbstractSubgroupMenuItem extends JMenuItem implements SubgroupMenuItem {

  protected ContextDescriptor cd;

  protected AbstractSubgroupMenuItem(String title, ContextDescriptor cd) {
    super(title);
    this.cd = cd;
  }

  @Override
  public JMenuItem createMenuItem() {
    if (!PositionsSubgroupUiUtils.isNewView(cd)) {
      return null;
    }
    return this;
  }
}
