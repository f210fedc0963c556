/*
 * Exposes a text component's text as the selector's string value.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import javax.swing.text.JTextComponent;

public class TextPropertySelector<T extends JTextComponent> extends AbstractPropertySelector<T, String> {

  public TextPropertySelector(String description, T control) {
    // Defaults related and fixed to false.
    this(description, false, false, control);
  }
  public TextPropertySelector(String description, boolean related, boolean fixed, T control) {
    super(description, related, fixed, control);
  }

  @Override
  public String getSelectedItem() {
    return control.getText();
  }

  @Override
  public void setSelectedItem(String item) {
    control.setText(item);
  }

}
