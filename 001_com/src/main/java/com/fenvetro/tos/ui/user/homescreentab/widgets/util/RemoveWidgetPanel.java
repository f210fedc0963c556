/*
 * A confirmation panel that asks whether to remove a widget. It shows the prompt above a stacked
 * pair of buttons, centered vertically and horizontally. The panel attaches no actions itself;
 * owners fetch the two buttons through the getters and add their own listeners.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemoveWidgetPanel extends JPanel {

  private final AbstractButton removeButton;
  private final AbstractButton cancelButton;

  public RemoveWidgetPanel() {
    // An outer vertical stack holds the hint and the button panel. The inner stack puts "remove"
    // above "don't remove".
    super(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
    JLabel hint = UIName.set(new JLabel(REMOVE_THIS_WIDGET), "RemoveWidgetPanel.3");
    add(hint);
    JPanel buttonsPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1f)), "RemoveWidgetPanel.2");
    add(buttonsPanel);

    // Each child gets a fixed UI name through UIName.
    removeButton = UIName.set(new GreenButton(YES_REMOVE), "RemoveWidgetPanel.4");
    buttonsPanel.add(removeButton);
    cancelButton = UIName.set(new CustomButton(DONT_REMOVE), "RemoveWidgetPanel.1");
    buttonsPanel.add(cancelButton);
  }

  /**
   * Callers must add listeners to this button; the panel does nothing when it is clicked.
   */
  public AbstractButton getRemoveButton() {
    return removeButton;
  }

  public AbstractButton getCancelButton() {
    return cancelButton;
  }

  /**
   * The texts are resolved through LocalizerHook by key when the class is initialized, which
   * happens before any constructor runs, so the constructor can use them.
   */
  private static final String REMOVE_THIS_WIDGET = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.frame.RemoveWidgetPanel.RemoveThisWidget", "Remove this widget?");
  private static final String YES_REMOVE = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.frame.RemoveWidgetPanel.YesRemove", "Yes, remove");
  private static final String DONT_REMOVE = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.frame.RemoveWidgetPanel.DontRemove", "Don't remove");
}
