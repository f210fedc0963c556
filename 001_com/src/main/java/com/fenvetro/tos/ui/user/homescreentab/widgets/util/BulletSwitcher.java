/*
 * A horizontal row of round toggle buttons that belong to one ButtonGroup, so at most one is
 * selected at a time. Each button reports its own index to the registered listeners when it
 * becomes selected. The button count grows and shrinks only at the end. The buttons list and the
 * group are kept in step, so a button's index equals its position in both.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class BulletSwitcher extends JPanel {
  /**
   * Spacing between bullets, passed to the look-and-feel-aware line layout.
   */
  private static final float GAP = 0.4f;

  private final List<SelectionListener> listeners = new ArrayList<>();
  private final List<AbstractButton> buttons = new ArrayList<>();
  private final ButtonGroup group = new ButtonGroup();

  public BulletSwitcher() {
    super(new SeahorseHorizontalLineLayout(GAP, HorizontalAlign.CENTER));
  }

  public BulletSwitcher(int count) {
    this();
    setCount(count);
  }

  /**
   * Shrinks before it grows: going from 5 to 3 calls removeLast twice, and going from 0 to 2 calls
   * addLast twice.
   */
  public void setCount(int count) {
    if (count < 0) {
      throw new IllegalArgumentException("Button count must not be negative");
    }
    while (getCount() > count) {
      removeLast();
    }
    while (getCount() < count) {
      addLast();
    }
  }

  public int getCount() {
    return group.getButtonCount();
  }

  public void setSelectedIndex(int index) {
    // The index must be within the current count, or List.get throws. Listeners fire only if this
    // changes the selection.
    buttons.get(index).setSelected(true);
  }

  public void addLast() {
    AbstractButton button = UIName.set(new CircleButton(), "BulletSwitcher.1");
    buttons.add(button);
    add(button);
    group.add(button);
    // The index is captured once. It stays correct because buttons are only ever removed from the
    // end, so earlier buttons never shift.
    final int index = buttons.size() - 1;
    button.addItemListener(e -> {
      // The item listener also fires on deselection, so only the button that is now selected
      // reports its index.
      if (button.isSelected()) {
        fireSelectionChanged(index);
      }
    });

    // The first bullet starts selected, so a non-empty switcher always has a selection.
    if (index == 0) {
      button.setSelected(true);
    }
  }

  public void setButtonsEnabled(boolean enabled) {
    buttons.forEach(b -> b.setEnabled(enabled));
  }

  public void removeLast() {
    // Requires at least one button; with none, get(-1) throws.
    int index = buttons.size() - 1;
    AbstractButton button = buttons.get(index);
    // Moving the selection before removal lets listeners receive the previous index. Removing the
    // only button leaves nothing selected.
    if (button.isSelected() && index > 0) {
      buttons.get(index - 1).setSelected(true);
    }

    buttons.remove(index);
    remove(button);
    group.remove(button);
  }

  private void fireSelectionChanged(int index) {
    listeners.forEach(l -> l.selectionChanged(index));
  }

  public void addSelectionListener(SelectionListener listener) {
    listeners.add(listener);
  }

  public void removeSelectionListener(SelectionListener listener) {
    listeners.remove(listener);
  }

  public interface SelectionListener {
    void selectionChanged(int index);
  }
}
