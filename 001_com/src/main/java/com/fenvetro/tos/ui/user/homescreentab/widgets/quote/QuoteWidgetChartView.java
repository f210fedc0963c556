/*
 * Clickable chart view for the quote widget that reports an analytics event on each action and
 * opens a detached full chart built from the current aggregation settings. loadBigChart restores
 * such a frame: it creates a detached context, binds charting on a child context, loads the chart
 * gadget, then loads the frame and shows the gadget's content.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartOpening;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.toschart.model.TimeFrame;
import com.dxfeed.event.candle.CandlePeriod;

import java.awt.Cursor;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * Chart view of the "Quote" widget.
 */
public class QuoteWidgetChartView extends WidgetChartView {
  public QuoteWidgetChartView(ContextDescriptor cd) {
    super(cd);

    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
    addActionListener(ae -> reporter.report("dock", "widget", "widget activity", "Quote", "open new chart"));
  }

  @Override
  protected JComponent createBigChart(JComponent owner, DetachedFrame frame, ContextDescriptor chartingCd, String symbol) {
    // Uses the same layout name as loadBigChart, so created and restored frames share one layout.
    frame.setContentLayoutName("QUOTE_WIDGET_CHART");
    CandlePeriod candlePeriod = chartSettings.getAggregationPeriod().getPeriod();
    // Combines range and candle period. For example, the DAY setting gives a one-year range of
    // daily candles.
    TimeFrame timeFrame = TimeFrame.valueOf(chartSettings.getRange(), candlePeriod);
    return TosChartOpening.createChart(chartingCd, symbol, timeFrame, Collections.emptyList());
  }

  // restores a detached big chart frame from the stored configuration
  public static DetachedFrame loadBigChart(Preferences node, ContextDescriptor cd) {
    ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
    DetachedFrame frame = UIName.set(new ChildFrame(detachedContext), "WidgetChartView.1");

    ContextDescriptor chartingCd = new ContextDescriptor(detachedContext, "Widget_BigChart");
    chartingCd.bind(ChartGadget.CHARTING);
    ChartGadget gadget = new ChartGadget(chartingCd, true);
    // The gadget's settings sit in a child node named by its layout name, not in node itself.
    gadget.loadConfiguration(node.node(gadget.getLayoutName()));

    frame.setContentLayoutName("QUOTE_WIDGET_CHART");
    frame.loadConfiguration(node);
    frame.setContent(gadget.getContent());
    frame.setVisible(true);

    return frame;
  }

}
