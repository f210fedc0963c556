/*
 * Wraps a single checkbox whose text is the description, exposing its ticked state as a Boolean
 * and placing it in the panel as an unlabelled row.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

/**
 * Checkbox-driven selector with boolean results
 */
public class BooleanPropertySelector implements PropertySelector<Boolean> {

  private final JCheckBox checkbox;

  public BooleanPropertySelector(String description) {
    checkbox = PreferencesPanelLayoutFillHelper.createCheckbox(description);
  }

  @Override
  @NotNull
  public Boolean getSelectedItem() {
    return checkbox.isSelected();
  }

  @Override
  public void setSelectedItem(Boolean item) {
    // Null and FALSE both untick the box.
    checkbox.setSelected(Boolean.TRUE.equals(item));
  }

  @Override
  public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
    // The description is already the checkbox text, so no separate label is added.
    fillHelper.addPropertyWithoutLabel(checkbox);

  }
}
