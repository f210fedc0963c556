/*
 * Earnings views with localized button labels; their declaration order sets the order of the view
 * toggle buttons in EarningsPanel.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.localizer.LocalizerHook;

enum EarningsView {
  FIT_ALL(LocalizerHook.getString_u("userbase.earnings.EarningsView.FitAll", "Fit all")),
  ZOOM(LocalizerHook.getString_u("userbase.earnings.EarningsView.Zoom", "Zoom")),
  COMPARE(LocalizerHook.getString_u("userbase.earnings.EarningsView.Compare", "Compare"));

  private final String label;

  EarningsView(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
