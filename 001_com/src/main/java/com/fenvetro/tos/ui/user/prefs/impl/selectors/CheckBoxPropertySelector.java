package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;

/**
 * Exposes a checkbox's state as the strings "Yes" and "No"; the name becomes the checkbox text and
 * the description the row label.
 */
public class CheckBoxPropertySelector extends AbstractPropertySelector<CustomCheckBox, String>  {

  public CheckBoxPropertySelector(String description, boolean related, String name) {
    super(description, related, PreferencesPanelLayoutFillHelper.createCheckbox(name));
  }

  @Override
  public String getSelectedItem() {
    return control.isSelected() ? "Yes" : "No";
  }

  @Override
  public void setSelectedItem(String item) {
    // The comparison is exact and case-sensitive, so null, "yes" or any other string unticks the
    // box.
    control.setSelected("Yes".equals(item));
  }
}
