/*
 * Wraps a JComboBox, optionally editable, whose selected item is the selector's value.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxPropertySelector<T> extends AbstractPropertySelector<JComboBox<T>, T>  {

  public ComboBoxPropertySelector(T[] initial, boolean editable, String description, boolean related) {
    // A null array gives an empty model.
    super(description, related, UIName.set(new JComboBox<>(initial == null ? new DefaultComboBoxModel<>() : new DefaultComboBoxModel<>(initial)), "ComboBoxPropertySelector.1"));
    control.setEditable(editable);
  }

  @Override
  public T getSelectedItem() {
    // Returns null when nothing is selected, for example when the model is empty.
    return (T) control.getSelectedItem();
  }

  @Override
  public void setSelectedItem(T  item) {
    control.setSelectedItem(item);
  }

}
