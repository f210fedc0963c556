/*
 * A flat combo box whose items may include JSeparator objects. The renderer shows a separator as
 * its own component, and setSelectedItem refuses to select one.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

public class ComboBoxWithSeparators extends FlatComboBox<Object> {

  public ComboBoxWithSeparators() {
    setBorder(new SeahorseEmptyBorder(0.0F));
  }

  @Override
  public void updateUI() {
    // The wrapping renderer is installed after the superclass update, so it stays in place after
    // every UI refresh.
    super.updateUI();
    setRenderer(wrapRenderer((ListCellRenderer) UIName.set(new DefaultListCellRenderer(),
        "ComboBoxWithSeparators.1")));
  }

  private static ListCellRenderer<Object> wrapRenderer(final ListCellRenderer<Object> renderer) {
    return (jList, value, index, isSelected, cellHasFocus) -> {
      // first we restore fixed cell height if we've already changed it for some reps
      jList.setFixedCellHeight(-1);

      if (value instanceof JSeparator) {
        return (Component) value;
      } else {
        JComponent component =
            (JComponent) renderer.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
        // Only the selected row paints its own background; other rows let the list's background
        // show through.
        component.setOpaque(isSelected);
        return component;
      }
    };
  }

  @Override
  public void setSelectedItem(Object anObject) {
    if (anObject instanceof JSeparator) {
      // Selecting a separator is ignored and the previous selection stays.
      return;
    }
    super.setSelectedItem(anObject);
  }

}
