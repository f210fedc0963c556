/*
 * Configures the portfolio performance chart widget. A preference panel holds the symbol, the
 * aggregation period and the line and area colours, and applyChanges pushes them into the chart
 * view, opening or closing its subscription. Cancelling copies the view's current values back into
 * the panel. Saved configuration is written from the preference panel; on load it is copied into
 * the panel and then applied, so every load ends with a resubscribe or a close.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfolioperformance;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.ColorNode;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.awt.Color;
import java.awt.event.ActionListener;

public class PortfolioPerformanceWidget
  extends ConfigurableWidget<PortfolioPerformanceChartView, PortfolioPerformancesPreferencePanel> {

  private static final Node<Color> LINE_COLOR_PROP = (Node) new ColorNode("LINE_COLOR_PROP");
  private static final Node<Color> AREA_COLOR_PROP = (Node) new ColorNode("AREA_COLOR_PROP");
  private static final Node<String> SYMBOL_PROP =  Node.ofString("SYMBOL_PROP", "SPX");
  /**
   * Stored as the period's short name and decoded with getPeriodByShortName, defaulting to the
   * preference panel's default period.
   */
  private static final Node<ChartAggregationPeriod> AGGREGATION_PROP = Node.withCodecs(
      "AGGREGATION_PROP", PortfolioPerformancesPreferencePanel.DEFAULT_AGGREGATION,
      ChartAggregationPeriod::getShortName, ChartAggregationPeriod::getPeriodByShortName);

  public PortfolioPerformanceWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
    super(parentCd, guiName, listener);

    // Applies the preference panel's initial values to the chart view so the widget starts in a
    // consistent state.
    applyChanges();
  }

  @Override
  protected PortfolioPerformanceChartView createWidgetContentView() {
    return UIName.set(new PortfolioPerformanceChartView(getContextDescriptor()), "PortfolioPerformanceWidget.1");
  }

  @Override
  protected PortfolioPerformancesPreferencePanel createPreferencesContentView(
      ValidationListener validationListener)
  {
    return UIName.set(new PortfolioPerformancesPreferencePanel(getContextDescriptor(), validationListener), "PortfolioPerformanceWidget.2");
  }

  @Override
  protected void cancelChanges() {
    preferencesContent.setLineColor(widgetContent.getLineColor());
    preferencesContent.setAreaColor(widgetContent.getAreaColor());
    preferencesContent.setSymbol(widgetContent.getSymbol());
    preferencesContent.setAggregationPeriod(widgetContent.getAggregationPeriod());
  }

  @Override
  protected void applyChanges() {
    widgetContent.setLineColor(preferencesContent.getLineColor());
    widgetContent.setAreaColor(preferencesContent.getAreaColor());
    String symbol = preferencesContent.getSymbol();
    // An empty symbol closes the current subscription instead of parsing an empty composite
    // symbol.
    if (Util.isEmpty(symbol)) {
      widgetContent.closeSubscription();
    } else {
      ChartAggregationPeriod agg = preferencesContent.getAggregationPeriod();
      // The range follows the period through periodToRange; for example, WEEK subscribes with a
      // three-year range.
      widgetContent.subscribe(new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite(symbol), agg,
          periodToRange(agg)));
    }
  }

  @Override
  public void storeConfiguration(Preferences node) {
    node.put(LINE_COLOR_PROP, preferencesContent.getLineColor());
    node.put(AREA_COLOR_PROP, preferencesContent.getAreaColor());
    node.put(SYMBOL_PROP, preferencesContent.getSymbol());
    node.put(AGGREGATION_PROP, preferencesContent.getAggregationPeriod());
  }

  @Override
  public void loadConfiguration(Preferences node) {
    preferencesContent.setSymbol(node.get(SYMBOL_PROP ));
    Color line = node.get(LINE_COLOR_PROP);
    // A null colour leaves the panel's current colour in place. Symbol and period are taken
    // straight from the node, whose properties declare SPX and the panel's default period.
    if (line != null)
      preferencesContent.setLineColor(line);
    Color area = node.get(AREA_COLOR_PROP);
    if (area != null)
      preferencesContent.setAreaColor(area);
    preferencesContent.setAggregationPeriod(node.get(AGGREGATION_PROP));
    // Applies the loaded values to the chart view right away.
    applyChanges();
  }

  @Override
  public void dispose() {
    // Closes the chart subscription before the base class disposes the widget.
    widgetContent.closeSubscription();
    super.dispose();
  }

  private static ChartRange periodToRange(ChartAggregationPeriod agg) {
    // MONTH maps to ten years, WEEK to three years, and every other period, such as DAY, to one
    // year.
    return agg == ChartAggregationPeriod.MONTH ? ChartRange.YEAR10 :
        agg == ChartAggregationPeriod.WEEK ? ChartRange.YEAR3 :
            ChartRange.YEAR1;
  }
}
