/*
 * Checkbox menu item bound to a property selection model for subgroup options. It keeps the
 * context and, like the plain subgroup item, createMenuItem returns the item itself only in the
 * new positions view and null otherwise.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.SubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.PropertySelectionModel;
import com.fenvetro.tos.ui.user.pstate.grouping.menu.SelectableCheckboxMenuItem;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import javax.swing.JMenuItem;

public class SelectableSubgroupMenuItem<T extends PropertySelectionModel> extends SelectableCheckboxMenuItem<T> implements SubgroupMenuItem {

  protected ContextDescriptor cd;

  public SelectableSubgroupMenuItem(String title, ContextDescriptor cd, T model) {
    super(title, model);
    this.cd = cd;
    // The enabled state is computed once here from the context's subgroup access, so later changes
    // in access do not update it.
    setEnabled(PositionsSubgroupUiUtils.isAccessToSubgroupsAllowed(cd));
    setCloseOnClick(true);
  }

  @Override
  public JMenuItem createMenuItem() {
    if (!PositionsSubgroupUiUtils.isNewView(cd)) {
      return null;
    }
    return this;
  }
}
