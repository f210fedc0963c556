/*
 * Keeps a list of item checkboxes, a select-all box, a map from box text to item, a
 * MultiSelectionModel of items, and a set of items the user has toggled away from their starting
 * state. Subclasses fill checkBoxes and labelObjectMap and lay the boxes out.
 * CheckboxChangeHandler routes each click either to changeAll or to itemChanged followed by the
 * changed-set toggle. Boxes are identified by their text, so each item's text must be unique, and
 * ineligible boxes are recognised by containing disabledReason.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A base class for preferences panel items, allows to select some of top-level items.
 * Allows 'control all' selection using respective button.
 */
public abstract class CheckBoxGroupSelector<T> {

  /**
   * The select-all box gets its own handler here; subclasses attach a separate handler to item
   * boxes, and both are bound to this instance.
   */
  protected CheckBoxGroupSelector(String description, String disabledReason) {
    this.description = description;
    checkBoxes = new LinkedList<>();
    changedItems = new HashSet<>();
    controlAllBox = createCheckBox(SELECT_ALL);
    ActionListener actionListener = new CheckboxChangeHandler();
    controlAllBox.addActionListener(actionListener);
    labelObjectMap = new HashMap<>();
    selectionModel = new MultiSelectionModel<T>();
    this.disabledReason = disabledReason;
  }

  public abstract void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper);

  protected static final String SELECT_ALL =
      LocalizerHook.getString_u("userbase.prefs.impl.CheckBoxGroupSelector.SelectAll", "Select All");
  protected static final String DESELECT_ALL =
      LocalizerHook.getString_u("userbase.prefs.impl.CheckBoxGroupSelector.DeselectAll", "Deselect All");

  protected final JCheckBox controlAllBox;
  protected final List<JCheckBox> checkBoxes;
  protected final String description;
  protected final MultiSelectionModel<T> selectionModel;
  /**
   * Keys are the exact box texts, so a text with no entry maps to null.
   */
  protected final Map<String, T> labelObjectMap;
  /**
   * Not final because clearChangedItems replaces it with a new set rather than clearing it in
   * place.
   */
  protected Set<T> changedItems;
  final String disabledReason;

  protected JCheckBox createCheckBox(String text) {
    return PreferencesPanelLayoutFillHelper.createCheckbox(text);
  }

  /**
   * Only the first row gets the description as its label; later rows get none and are marked
   * related so they line up under it.
   */
  public String getLabelForCheckbox(JCheckBox checkBox, boolean isFirst) {
 return isFirst ? description : null;
  }

  protected void addCheckboxToLayout(@NotNull PreferencesPanelLayoutFillHelper fillHelper, boolean isFirst, JCheckBox checkBox) {
    fillHelper.addProperty(getLabelForCheckbox(checkBox, isFirst), !isFirst, checkBox);
  }

  protected void addCheckboxWithTipToLayout(@NotNull PreferencesPanelLayoutFillHelper fillHelper, boolean isFirst, JCheckBox checkBox, JComponent tip) {
    fillHelper.addProperty(getLabelForCheckbox(checkBox, isFirst), !isFirst, checkBox, tip);
  }

  public Set<T> getSelectedItems() {
    return selectionModel.getSelectedItems();
  }

  public void clearChangedItems() {
    changedItems = new HashSet<>();
  }

  public Set<T> getChangedItems() {
    // Read-only view of the current set. After clearChangedItems replaces the set, a view taken
    // earlier no longer sees new changes.
    return Collections.unmodifiableSet(changedItems);
  }

  public void clickControlAll() {
    // doClick fires the action listeners, so this runs changeAll exactly as a user click would.
    controlAllBox.doClick();
  }

  public void itemChanged(JCheckBox changedCheckBox) {
    T t = labelObjectMap.get(changedCheckBox.getText());
    if (changedCheckBox.isSelected()) {
      selectionModel.addSelectedItem(t);
    } else {
      // For example, with all three eligible items ticked and one unticked, the select-all box
      // resets to Select All before the item leaves the model.
      if (controlAllBox.isSelected()) {
        // If previously all were selected, now we deselected one, so "select all" should be false
        controlAllBox.setSelected(false);
        controlAllBox.setText(SELECT_ALL);
      }
      selectionModel.removeSelectedItem(t);
    }
    // Runs after either branch, so ticking the last unticked item flips the select-all box to
    // Deselect All.
    if (selectionModel.isAllSelected()) {
      controlAllBox.setSelected(true);
      controlAllBox.setText(DESELECT_ALL);
    }
  }

  class CheckboxChangeHandler implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      JCheckBox changedCheckBox = (JCheckBox) e.getSource();
      if (changedCheckBox == CheckBoxGroupSelector.this.controlAllBox) {
        // "Select all" checkbox changed
        changeAll(controlAllBox.isSelected());
      } else {
        // The item is looked up here so that it can be toggled in changedItems after itemChanged
        // has updated the model.
        T t = labelObjectMap.get(changedCheckBox.getText());
        itemChanged(changedCheckBox);
        addOrRemoveChangedItem(t);
      }
    }

    private void changeAll(boolean selected) {
      String newText = selected ? DESELECT_ALL : SELECT_ALL;
      controlAllBox.setText(newText);
      // Item boxes are set with setSelected, which does not fire their action listeners, so
      // itemChanged is not called for each box; the model is updated in one step after the loop.
      for (JCheckBox checkBox : checkBoxes) {
        String text = checkBox.getText();
        if (!text.contains(disabledReason)) {
          // If we don't skip not-eligible checkboxes, they will appear in changed list.
          T t = labelObjectMap.get(checkBox.getText());
          boolean wasSelected = checkBox.isSelected();
          checkBox.setSelected(selected);
          // check that selection of the current check box changed
          if (wasSelected != checkBox.isSelected()) {
            addOrRemoveChangedItem(t);
          }
        }
      }
      // Brings the model in line with the boxes just set, without a per-item update.
      selectionModel.setAllSelected(selected);
    }

    /**
     * If an item was in changed items set and now its selection state has been reset, it is taken out of the set.
     * Otherwise it is added
     * @param t an instance of supervised class
     */
    private void addOrRemoveChangedItem(T t) {
      // For example, ticking A adds it, and unticking A again removes it, leaving the set as it
      // was.
      if (changedItems.contains(t)) {
        changedItems.remove(t);
      } else {
        changedItems.add(t);
      }
    }

  }
}
