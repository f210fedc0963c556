/*
 * Shows a small chart of a FRED series on the home screen and opens a FredTab as its big chart.
 * Every instance uses the same daily ChartSettings, reports a dock analytics event on each action
 * and recomputes its title whenever the model fires a change. The title combines the symbol with
 * the series frequency and units from the model's SymbolData. createFredTab builds the big-chart
 * content both for the inherited createBigChart path and for loadBigChart, which restores a
 * detached frame from saved preferences.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fred.FredTab;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.ChartSettings;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Cursor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * User interface component that displays economic data chart for specified series symbol
 */
public class EconomicDataChartView extends WidgetChartView {

	@NonNls private static final String CHART_TITLE_FORMAT = "%s (%s, %s)";
	private static final ChartSettings CHART_SETTINGS =
		new ChartSettings(ChartAggregationPeriod.DAY, ChartRange.buildCustom(Long.MAX_VALUE, 14));

	private final EconomicDataWidgetModel model;

	public EconomicDataChartView(ContextDescriptor cd, EconomicDataWidgetModel model) {
		super(cd);

		this.model = model;
		setChartSettings(CHART_SETTINGS);

		// One reporter is created per view and reused for every action event.
		AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
		addActionListener(ae -> reporter.report("dock", "widget", "widget activity", " Economic Data", "economic data"));

		model.addListener(this::updateTitle);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// Sets the initial title; the listener above covers only later model changes.
		updateTitle();
	}

	@Override
	protected JComponent createBigChart(JComponent owner, DetachedFrame frame, ContextDescriptor chartingCd,
		String symbol)
	{
		return createFredTab(owner, frame, chartingCd, symbol);
	}

	protected static JComponent createFredTab(JComponent owner, DetachedFrame frame, ContextDescriptor chartingCd,
		String symbol)
	{
		frame.setContentLayoutName("ECONOMIC_WIDGET_CHART");
		FredTab fredTab = new FredTab(chartingCd, false);
		LAFAwareUtil.updateIfNeeded(fredTab, LAFUtil.getCurrent(owner));
		SymbolProperty.KEY.setValue(fredTab.getContextDescriptor(), symbol);
		return fredTab;
	}

	@Override
	protected String composeChartTitle(String symbol) {

		// model may not be assigned yet
		if (model == null)
			return null;

		SymbolData symbolData = model.getSymbolData();
		if (symbolData == null) {
			// return empty title - series description is not loaded yet
			return "";
		}

		// For symbol X, frequency Monthly and units Percent the title is "X (Monthly, Percent)";
		// unlike the big-number title, this uses the symbol rather than the description.
		return String.format(CHART_TITLE_FORMAT,
			symbol,
			symbolData.getFrequency(),
			symbolData.getUnits());

	}

	public static DetachedFrame loadBigChart(JComponent owner, Preferences node, ContextDescriptor cd) {
		ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
		DetachedFrame frame = (DetachedFrame) UIName.set(new ChildFrame(detachedContext), "WidgetChartView.1");
		ContextDescriptor chartingCd = new ContextDescriptor(detachedContext, "Widget_BigChart");
		JComponent chartView = createFredTab(owner, frame, chartingCd, SymbolProperty.KEY.getValue(cd));
		// The saved configuration is loaded into the frame before the content is set and before
		// the frame is shown, so it appears with the restored settings.
		frame.loadConfiguration(node);
		frame.setContent(chartView);
		frame.setVisible(true);
		return frame;
	}

}
