/*
 * Converts QuoteWidgetPreferences to and from four entries of a Preferences node: the view flag,
 * symbol, aggregation period and color. Loading and storing use the same node definitions. The
 * color definition is rebuilt per call because its default depends on the owner's current look and
 * feel.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.AggregationNode;
import com.fenvetro.tos.ui.user.config.ColorNode;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Stores and loads configuration of {@link QuoteWidget}.
 */
class QuoteWidgetConfigurator {
  private static final Node<Boolean> CHART_VIEW_PROP = Node.ofBoolean("CHART_VIEW");
  private static final Node<String> SYMBOL_PROP = Node.ofString("SYMBOL", "");
  /**
   * Its default, DAY, matches DEFAULT_AGGREGATION_PERIOD used by getDefaultPreferences.
   */
  private static final Node<ChartAggregationPeriod> AGGREGATION_PERIOD_PROP =
      (Node) new AggregationNode("AGGREGATION_PERIOD", ChartAggregationPeriod.DAY);

  private static final ChartAggregationPeriod DEFAULT_AGGREGATION_PERIOD = ChartAggregationPeriod.DAY;

  private final JComponent owner;

  public QuoteWidgetConfigurator(JComponent owner) {
    this.owner = owner;
  }

  public QuoteWidgetPreferences loadPreferences(Preferences node) {
    boolean chartView = node.get(CHART_VIEW_PROP);
    String symbol = node.get(SYMBOL_PROP);
    ChartAggregationPeriod aggregationPeriod = node.get(AGGREGATION_PERIOD_PROP);
    Color color = node.get(colorProp());

    return new QuoteWidgetPreferences(chartView, symbol, aggregationPeriod, color);
  }

  public void storePreferences(Preferences node, QuoteWidgetPreferences preferences) {
    node.put(CHART_VIEW_PROP, preferences.isChartView());
    node.put(SYMBOL_PROP, preferences.getSymbol());
    node.put(AGGREGATION_PERIOD_PROP, preferences.getAggregationPeriod());
    node.put(colorProp(), preferences.getColor());
  }


  /**
   * Built fresh on each call, since the default color is resolved from the owner's current look
   * and feel.
   */
  private Node<Color> colorProp() {
    return (Node) new ColorNode("COLOR", getDefaultColor());
  }

  public QuoteWidgetPreferences getDefaultPreferences() {
    // Starts in chart view with a null symbol, unlike the empty-string default of SYMBOL_PROP.
    return new QuoteWidgetPreferences(true, null, DEFAULT_AGGREGATION_PERIOD, getDefaultColor());
  }

  private Color getDefaultColor() {
    return LAFUtil.resolve(LAFUtil.getCurrent(owner), WidgetChartView.DEFAULT_COLOR_GETTER);
  }
}
