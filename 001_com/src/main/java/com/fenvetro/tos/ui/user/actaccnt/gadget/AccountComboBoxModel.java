/*
 * Keeps the account list and the current selection for the account combo box, and fires Swing list
 * events that match how the contents changed. setItems copies the new list into its own storage.
 * It then fires an add or remove event for the tail that grew or shrank, plus a contents-changed
 * event over the part the old and new lists share. setSelectedItem stores the chosen item and
 * reports the change with the -1..-1 range, which combo boxes treat as a selection change.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class AccountComboBoxModel extends AbstractListModel<ActiveAccountComboItem> implements ComboBoxModel<ActiveAccountComboItem> {

  private final List<ActiveAccountComboItem> items = new ArrayList<>();
  private ActiveAccountComboItem selectedItem;

  public void setItems(List<ActiveAccountComboItem> newItems) {
    if (newItems == null) {
      newItems = Collections.emptyList();
    }

    int oldSize = items.size();
    int newSize = newItems.size();
    // The comparison has to run before the clear, because afterwards both lists would hold the
    // same items. The new items are still copied when the lists are equal, so the model holds the
    // caller's instances, but no event fires in that case.
    final boolean same = items.equals(newItems);
    items.clear();
    items.addAll(newItems);
    if (same) {
      return;
    }
    int changedBound;
    // For example, growing from 3 to 5 items fires intervalAdded over 3..4 and contentsChanged
    // over 0..2, while shrinking from 5 to 2 fires intervalRemoved over 2..4 and contentsChanged
    // over 0..1.
    if (newSize > oldSize) {
      changedBound = oldSize - 1;
      fireIntervalAdded(this, oldSize, newSize - 1);
    } else if (newSize < oldSize){
      changedBound = newSize - 1;
      fireIntervalRemoved(this, newSize, oldSize - 1);
    } else {
      changedBound = oldSize - 1;
    }
    // changedBound is -1 when the old or new list was empty, so no contents event fires over an
    // empty range.
    if (changedBound >= 0) {
      fireContentsChanged(this, 0, changedBound);
    }
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public ActiveAccountComboItem getElementAt(int index) {
    return items.get(index);
  }

  @Override
  public void setSelectedItem(Object newSelection) {
    if (newSelection != null) {
      // An equal element already in the list is replaced by the passed instance, so the list and
      // the selection refer to the same object.
      int idx = items.indexOf(newSelection);
      if (idx != -1) {
        items.set(idx, (ActiveAccountComboItem) newSelection);
      }
    }
    // Fires only when the selection really changes; passing null clears a non-null selection.
    if (selectedItem != null && !selectedItem.equals(newSelection) ||
        selectedItem == null && newSelection instanceof ActiveAccountComboItem) {
      selectedItem = (ActiveAccountComboItem) newSelection;
      fireContentsChanged(this, -1, -1);
    }
  }

  @Override
  public Object getSelectedItem() {
    return selectedItem;
  }

}
