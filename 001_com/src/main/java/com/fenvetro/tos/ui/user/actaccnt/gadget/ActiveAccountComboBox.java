/*
 * Combo box that shows the visible accounts and subgroups and keeps its selection matched to the
 * context's current account. It rebuilds the list when the visible-account list, the user passport
 * or privacy mode fires, and when positions subgroups change. When only the active account
 * changes, it moves the selection without rebuilding. A user's pick is written back into the
 * context as the current account and subgroup. The updating flag stops selection changes made by
 * the code itself from being written back.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItemFactory;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsSubroupsListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ActiveAccountComboBox extends AccountListComboBox
    implements PropertyListener, ActiveAccountListener, PositionsSubroupsListener{

  public ActiveAccountComboBox(ContextDescriptor cd) {
    super(cd);
    // Up to 30 rows show in the popup before it scrolls.
    setMaximumRowCount(30);
    addItemListener(new ActiveAccountComboItemListener());
    new ActiveAccountAgent(cd).setListener(this);
    new PositionsGroupsAgent(cd).setListener(this);
    cd.addListener(VisibleAccountSummaryListAlwaysFireProperty.KEY, this);
    cd.addListener(UserPassportProperty.KEY, this);
    cd.addListener(PrivacyModeProperty.KEY, this);
    // Fills the list and selection once at construction, before any listener has fired.
    updateContent(true);
  }

  private boolean updating;

  /**
   * With reset true, the item list is rebuilt from the visible accounts and then the selection is
   * synced; with false, only the selection is synced.
   */
  public void updateContent(boolean reset) {
    updating = true;
    try {
      if (reset) {
        updateAccountList();
      }
      updateCurrentAccount();
    } finally {
      // The flag is cleared in finally, so an exception during an update does not leave user
      // selections ignored for good.
      updating = false;
    }
  }

  private void updateAccountList() {
    List<AccountSummary> accounts = VisibleAccountSummaryListAlwaysFireProperty.KEY.getValue(cd);
    List<ActiveAccountComboItem> items = ActiveAccountComboItemFactory.createItems(cd, accounts);
    getModel().setItems(items);
  }

  private void updateCurrentAccount() {
    ActiveAccountComboItem selected = ActiveAccountComboItemFactory.getCurrentItem(cd);
    // setSelectedItem is skipped when the item is already selected, which avoids extra events.
    if (!Objects.equals(selected, getSelectedItem())) {
      setSelectedItem(selected);
    }
  }

  @Override
  public void propertyFired(PropertyKey<?> key) {
    updateContent(true);
  }

  @Override
  public void accountChanged() {
    updateContent(false);
  }

  @Override
  public void positionsSubgroupsChanged(Collection<Integer> accountIds) {
    updateContent(true);
  }

  protected class ActiveAccountComboItemListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      if (updating) {
        return; // ignore ItemEvents caused by updateContent() itself
      }
      if (e.getStateChange() == ItemEvent.SELECTED) {
        // The account key is always written; the subgroup is stored only when it is a custom
        // subgroup and is cleared to null otherwise.
        Object selectedItem = e.getItem();
        if (selectedItem instanceof ActiveAccountComboItem) {
          ActiveAccountComboItem item = (ActiveAccountComboItem)selectedItem;
          PositionsSubgroup subgroup = item.getSubgroup();
          CurrentAccountProperty.KEY.setAccountKey(cd, item.getAccount().getAccountKey());
          CurrentSubgroupProperty.KEY.setValue(cd, PositionsSubgroup.isCustomSubgroup(subgroup) ? subgroup : null);
        }
      }
    }
  }
}
