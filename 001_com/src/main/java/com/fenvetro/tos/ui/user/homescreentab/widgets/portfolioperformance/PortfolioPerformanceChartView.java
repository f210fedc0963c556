/*
 * Wraps a PortfolioPerformanceChart in a panel that switches between the chart and an error
 * message, depending on the connection status of the context. The constructor builds a chart
 * look-and-feel and then the chart itself, with an agent factory, user info and a cash moments
 * service that reports nothing. It then starts a daily, one-year SPX subscription. The owning
 * widget later changes colours and the subscription through the package-private methods, and
 * look-and-feel changes are forwarded to the chart.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfolioperformance;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;
import com.fenvetro.tos.ui.user.techchart.UserInfoProviderImpl;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.portfolioperformance.PortfolioPerformanceChart;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentEvent;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

class PortfolioPerformanceChartView extends JPanel implements LAFAware {

  private static final String COULDNT_LOAD_PORTFOLIO =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformanceChartView.CouldntLoadPortfolio", "Couldn't load portfolio data");

  private final PortfolioPerformanceChartLookAndFeel chartLaf;
  private final PortfolioPerformanceChart chart;
  private final ContextDescriptor cd;
  private final CardLayout cardLayout;
  @Deprecated
  private Color netLiqColor = Color.LIGHT_GRAY;

  /**
   * Create a view for the specified context.
   */
  PortfolioPerformanceChartView(ContextDescriptor cd) {
    this.cd = cd;
    setLayout(cardLayout = new CardLayout());
    chartLaf = new PortfolioPerformanceChartLookAndFeel(cd);
    // Filled from this panel's current look-and-feel before being handed to the chart.
    chartLaf.updateLaf(LAFUtil.getCurrent(this));
    // The agent is supplied as a lambda, so WidgetChartView.createQDAgent runs only when the chart
    // invokes it, not during construction.
    chart = new PortfolioPerformanceChart(chartLaf, () -> WidgetChartView.createQDAgent(cd), new UserInfoProviderImpl(cd),
        createCashMomentsStub());
    chart.setNetLiqLineColor(Color.MAGENTA);
    chart.setColor(Color.BLUE);
    chart.setSubscription(new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite("SPX"), ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    // The card names CHART and ERROR must match the strings that connectionChanged passes to the
    // card layout.
    add(chart.getView(), "CHART");
    add(new WidgetErrorPanel(COULDNT_LOAD_PORTFOLIO), "ERROR");
    // Registered through addAndFireListener so the visible card follows each connection status
    // change.
    cd.addAndFireListener(ConnectionStatus.KEY, connection -> connectionChanged());
  }

  void closeSubscription() {
    chart.closeSubscription();
  }

  void setLineColor(Color lineColor) {
    netLiqColor = lineColor;
    chart.setNetLiqLineColor(lineColor);
  }

  Color getLineColor() {
    return netLiqColor;
  }

  void setAreaColor(Color areaColor) {
    chart.setColor(areaColor);
  }

  Color getAreaColor() {
    return chart.getColor();
  }

  void subscribe(RegularSubscriptionKey rsk) {
    chart.setSubscription(rsk);
  }

  ChartAggregationPeriod getAggregationPeriod() {
    return chart.getKey().getPeriod();
  }

  String getSymbol() {
    return chart.getKey().getSymbol().toString();
  }

  private void connectionChanged() {
    // Any status other than CONNECTED, not just a disconnect, shows the error card.
    if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) {
      cardLayout.show(this, "ERROR");
    } else {
      cardLayout.show(this, "CHART");
    }
  }

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    chartLaf.updateLaf(laf);
    // After the look-and-feel values change, the chart is told its buffer needs updating so the
    // new styling is drawn.
    chart.needBufferUpdate();
  }

  @Deprecated
  private static CashMomentsService createCashMomentsStub() {
    return new CashMomentsService() {
      @Override
      public List<CashMoment> getCashMoments(long startTime) {
        return Collections.emptyList();
      }

      @Override
      public Closeable addListener(ModelListener<CashMomentEvent> listener) {
        return () -> {};
      }
    };
  }
}
