package com.fenvetro.tos.ui.user.util.topnav;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.NonNls;

/**
 * Toggle button for the second level of the top panel toolbar, or similar tab-like buttons.
 */
public class SecondLevelFlatToggleButton extends JToggleButton {
  @NonNls
  private static final String uiClassID = "TopNavigationSecondLevelButtonUI";

  public SecondLevelFlatToggleButton(String text, Icon icon) {
    super(text, icon);
  }

  /**
   * Swing looks up the UI delegate by this ID, so this button uses the delegate registered under
   * it instead of the standard toggle button UI.
   */
  public String getUIClassID() {
    return uiClassID;
  }
}
