/*
 * Lets the user choose the startup screen with three exclusive radio buttons: home, last used, or
 * a layout picked from a combo box. The choice maps to a LayoutType: null for last used,
 * HOMESCREEN for home, otherwise the combo item. The combo is enabled only while the third button
 * is both selected and enabled. A change listener and setEnabled keep it in step.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.util.LayoutType;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class StartupLayoutSelector implements PropertySelector<LayoutType> {

  private static final String STARTUP_LAYOUT = LocalizerHook
    .getString_u("userbase.prefs.impl.selectors.StartupLayoutSelector.StartupLayout", "Screen shown on startup");
  private static final String HOME = LocalizerHook.getString_u("userbase.prefs.impl.selectors.StartupLayoutSelector.Home",
      "Home Screen");
  private static final String LAST = LocalizerHook
      .getString_u("userbase.prefs.impl.selectors.StartupLayoutSelector.LastUsed", "Last used");
  private static final String SELECTED = LocalizerHook
      .getString_u("userbase.prefs.impl.selectors.StartupLayoutSelector.SelectedBelow", "Selected below:");
  /**
   * The choices offered in the combo. HOMESCREEN is not among them; it is chosen through the home
   * button instead.
   */
  private static final LayoutType[] SELECTABLE_LAYOUTS = {
      LayoutType.ACTIVITY_AND_POSITION,
      LayoutType.ACCOUNT_STATEMENT,
      LayoutType.ALL_PRODUCTS,
      LayoutType.FOREX_TRADER,
      LayoutType.FUTURES_TRADER,
      LayoutType.ACTIVE_TRADER,
      LayoutType.PAIR_TRADER,
      LayoutType.QUOTE,
      LayoutType.ALERTS,
      LayoutType.CHARTS,
      LayoutType.FLEXIBLE_GRID,
      LayoutType.MY_TRADE,
      LayoutType.LEARNING_CENTER ,
  };

  private final JRadioButton home = UIName.set(new JRadioButton(HOME), "StartupLayoutSelector.2");
  private final JRadioButton last = UIName.set(new JRadioButton(LAST), "StartupLayoutSelector.4");
  private final JRadioButton selected = UIName.set(new JRadioButton(SELECTED), "StartupLayoutSelector.1");
  private final JComboBox<LayoutType> combo = UIName.set(new JComboBox<>(SELECTABLE_LAYOUTS), "StartupLayoutSelector.3");

  public StartupLayoutSelector() {
    // The group makes the three buttons mutually exclusive; none is selected until setSelectedItem
    // is called.
    ButtonGroup group = new ButtonGroup();
    group.add(home);
    group.add(last);
    group.add(selected);
    // Index 0 is ACTIVITY_AND_POSITION, so with no button selected getSelectedItem returns that
    // layout.
    combo.setSelectedIndex(0);
    selected.addChangeListener((e) -> updateComboState());
    // No button is selected yet, so this starts with the combo disabled.
    updateComboState();
  }

  public void setEnabled(boolean value) {
    home.setEnabled(value);
    last.setEnabled(value);
    selected.setEnabled(value);
    // Disabling the buttons must also disable the combo, even while the third button stays
    // selected.
    updateComboState();
  }

  private void updateComboState() {
    combo.setEnabled(selected.isSelected() && selected.isEnabled());
  }

  @Override
  public LayoutType getSelectedItem() {
    // Checks last, then home, then falls back to the combo, so the combo value is also returned
    // when no button is selected.
    return last.isSelected() ? null : home.isSelected() ? LayoutType.HOMESCREEN : (LayoutType) combo.getSelectedItem();
  }

  @Override
  public void setSelectedItem(LayoutType item) {
    // Null means last used, matching getSelectedItem.
    if (item == null)
      last.setSelected(true);
    else if (item == LayoutType.HOMESCREEN)
      home.setSelected(true);
    else {
      selected.setSelected(true);
      // A non-editable JComboBox ignores an item that is not in its list, so a layout outside
      // SELECTABLE_LAYOUTS leaves the previous combo choice in place while the third button
      // becomes selected.
      combo.setSelectedItem(item);
    }
  }

  @Override
  public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
    // Only the home row carries the label; the other three are related, unlabelled rows beneath
    // it.
    fillHelper.addProperty(STARTUP_LAYOUT, home);
    fillHelper.addPropertyWithoutLabel(true, last);
    fillHelper.addPropertyWithoutLabel(true, selected);
    fillHelper.addPropertyWithoutLabel(true, combo);
  }
}
