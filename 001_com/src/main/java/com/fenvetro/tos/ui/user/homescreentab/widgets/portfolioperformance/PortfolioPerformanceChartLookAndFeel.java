/*
 * Supplies the portfolio performance chart with look-and-feel values, combining the widget chart
 * styling of its base class with the comparison chart's cash funding and withdrawal icons.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfolioperformance;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartLookAndFeel;
import com.fenvetro.toschart.portfolioperformance.laf.ComparisonChartLaf;

import javax.swing.Icon;

class PortfolioPerformanceChartLookAndFeel extends WidgetChartLookAndFeel implements ComparisonChartLaf {

  private Icon cashFundingIcon;
  private Icon cashWithdrawalIcon;

  PortfolioPerformanceChartLookAndFeel(ContextDescriptor cd) {
    super(cd);
  }

  @Override
  public void updateLaf(SeahorseLookAndFeel laf) {
    super.updateLaf(laf);
    // Each look-and-feel update clears both icons after the base update, so the getters return
    // null until the icons are assigned again.
    cashFundingIcon = null;
    cashWithdrawalIcon = null;
  }

  public Icon getCashFundingIcon() {
    return cashFundingIcon;
  }

  public Icon getCashWithdrawalIcon() {
    return cashWithdrawalIcon;
  }
}
