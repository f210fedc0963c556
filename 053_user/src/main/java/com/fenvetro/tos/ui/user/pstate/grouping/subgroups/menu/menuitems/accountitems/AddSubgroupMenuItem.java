/*
 * Menu item that creates a new positions subgroup for one account. Clicking opens the subgroup
 * editor dialog, merges the order and transfer ids passed to the constructor into the subgroup the
 * dialog returns, saves it through the groups agent as an "added" diff, and then switches groups
 * selection on for the context.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.accountitems;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupsSelectionModel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsUpdate;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddSubgroupMenuItem extends AbstractSubgroupMenuItem implements ActionListener {

  private static final String ADD_GROUP =
      LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.accountitems.AddSubgroupMenuItem.AddGroup",
                                "Add group...");

  /**
   * Account and extra ids are fixed at construction and used on every click.
   */
  private final AccountKey accountKey;
  private final List<Long> transfersIds;
  private final List<Long> ordersIds;

  public AddSubgroupMenuItem(ContextDescriptor cd, GroupsSelectionModel model, AccountKey accountKey,
                             List<Long> transfersIds, List<Long> ordersIds, boolean checkModel) {
    super(ADD_GROUP, cd);
    this.accountKey = accountKey;
    this.transfersIds = transfersIds;
    this.ordersIds = ordersIds;
    addActionListener(this);
    // Enabled only if the model check is skipped or the model is selected, and subgroups mode is
    // on; for example checkModel true with an unselected model gives a disabled item.
    setEnabled((!checkModel || model.isSelected()) && isSubgroupsModeOn(cd));
  }

  public AddSubgroupMenuItem(ContextDescriptor cd, GroupsSelectionModel model, AccountKey accountKey) {
    // With no ids given, both lists are empty and the model check is on, so the new subgroup holds
    // only what the dialog produced.
    this(cd, model, accountKey, Collections.emptyList(), Collections.emptyList());
  }

  public AddSubgroupMenuItem(ContextDescriptor cd, GroupsSelectionModel model, AccountKey accountKey,
                             List<Long> transfersIds, List<Long> ordersIds) {
    this(cd, model, accountKey, transfersIds, ordersIds, true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only clicks on this item trigger the add; events from other sources are ignored.
    if (e.getSource() != this) {
      return;
    }
    addGroup();
  }

  private void addGroup() {
    PositionsSubgroupsEditorDialog dialog = UIName.set(new PositionsSubgroupsEditorDialog(cd, this, accountKey, true), "AddSubgroupMenuItem.1");
    Dialogs.showDialog(dialog);
    // The update is read after showDialog returns; UNDEFINED means the dialog produced nothing, so
    // nothing is saved and the selection is left unchanged.
    PositionsSubgroupsUpdate update = dialog.getPositionsSubgroupUpdate();
    if (update == PositionsSubgroupsUpdate.UNDEFINED) {
      return;
    }
    PositionsSubgroup newSubgroup = createNewSubgroup(update);
    // The diff is keyed by the new subgroup's OMS and this item's account id, not by the
    // prototype's account id.
    PositionsSubgroupsDiff diff = new PositionsSubgroupsDiff.Builder(newSubgroup.getOms(), accountKey.getAccountId())
        .setAdded(Collections.singletonList(newSubgroup))
        .build();
    PositionsGroupsAgent.savePositionsSubgroups(cd, diff);
    GroupsSelectionModel.setSelected(cd, true);
  }

  private PositionsSubgroup createNewSubgroup(PositionsSubgroupsUpdate update) {
    PositionsSubgroup prototype = update.getNewSubgroup();
    // The prototype lists are copied before appending, so they are not modified; duplicates are
    // kept, e.g. dialog orders [1, 2] plus ordersIds [2, 5] give [1, 2, 2, 5].
    List<Long> orders = new ArrayList<>(prototype.getOrdersIds());
    orders.addAll(ordersIds);
    List<Long> transfers = new ArrayList<>(prototype.getTransfersIds());
    transfers.addAll(transfersIds);
    return new PositionsSubgroup(prototype.getSubgroupId(), prototype.getAccountId(), prototype.getInfo(), orders, transfers);
  }

  private static boolean isSubgroupsModeOn(ContextDescriptor cd) {
    // Subgroups mode requires a non-total active account and the new positions view.
    return !Util.activeAccountIsTotal(cd) && PositionsSubgroupUiUtils.isNewView(cd);
  }
}
