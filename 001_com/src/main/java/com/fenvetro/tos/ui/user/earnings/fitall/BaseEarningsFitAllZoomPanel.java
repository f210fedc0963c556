/*
 * Builds the shared part of the earnings fit-all and zoom views. The agent made in createAgent
 * reports the available quarters and the chart data, and the panel turns them into one FitAllChart
 * per quarter plus a single overlay drawn above all charts. The first non-empty quarter list
 * creates the content: the control panel on the west and the subclass's center component in the
 * center. After that, charts and overlay are rebuilt, and later data is pushed into the charts
 * that exist. Model changes go to every chart's settings, and look-and-feel changes rebuild charts
 * and overlay.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsFitAllZoomAgent;
import com.fenvetro.tos.ui.user.centrals.earnings.FitAllChartData;
import com.fenvetro.tos.ui.user.earnings.BaseEarningsViewPanel;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosFitAllChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.SimpleLayeredPane;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.overlay.FitAllOverlay;
import com.fenvetro.toschart.earnings.fitallchart.overlay.PointConverter;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllValueFormatProvider;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.DoubleFunction;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Shares common parts between fit all and zoom variants of view.
 */
abstract class BaseEarningsFitAllZoomPanel extends BaseEarningsViewPanel implements LAFAware {

    /**
     * Horizontal gap between charts.
     */
    protected static final float INTER_CHART_GAP = 0.5f;
    /**
     * Gap between left panel and actual charts.
     */
    private static final float PANEL_TO_CHART_GAP = 0.2f;

    /**
     * For placing charts.
     */
    protected static final Integer CHARTS_LAYER = 0; 
    /**
     * For placing the overlay drawn above the charts.
     */
    protected static final Integer OVERLAY_LAYER = 1; 

    /**
     * Shared with the ControlPanel and every chart; the listener added in the constructor pushes
     * each change to the charts.
     */
    private final FitAllZoomModeModel model;
    /**
     * Holds the current charts in the natural order of EarningsQuarter. The map is emptied and
     * refilled on every rebuild, so chart objects never outlive a rebuild.
     */
    protected final SortedMap<EarningsQuarter, FitAllChart> charts = new TreeMap<>();
    
    /**
     * Latest data from the agent; it may still be null. It is kept so that charts created later
     * get their data in createChart.
     */
    private FitAllChartData chartData;
    /**
     * Stays null until the agent first reports quarters; its last element is treated as the
     * upcoming quarter.
     */
    private List<EarningsQuarter> availableQuarters;

    /**
     * These two are assigned by the subclass's createCenterComponent and must be set before
     * rebuildCharts runs.
     */
    protected JLayeredPane chartsLayeredPane;
    protected JPanel chartsContainer;
    /**
     * The current overlay, remembered so that rebuildOverlay can take it out before adding a new
     * one.
     */
    private JComponent overlay;

    protected BaseEarningsFitAllZoomPanel(ContextDescriptor cd, FitAllZoomModeModel model) {
        super(cd);
        this.model = model;
        model.addListener(this::updateFromModel);
        linkToSymbolProperty();
    }

    @Override
    protected EarningsFitAllZoomAgent createAgent() {
        // Sends both agent callbacks to the private setters; the subclass picks the agent type.
        return new EarningsFitAllZoomAgent(cd, new EarningsFitAllZoomAgent.Listener() {
            @Override
            public void chartDataUpdated(FitAllChartData chartData) {
                setChartData(chartData);
            }

            @Override
            public void availableQuartersUpdated(List<EarningsQuarter> availableQuarters) {
                setAvailableQuarters(availableQuarters);
            }
        }, getAgentType());
    }
    
    protected abstract EarningsFitAllZoomAgent.Type getAgentType();

    /**
     * Passes the model itself as settings to the charts that exist now; charts created later get
     * it in createChart.
     */
    private void updateFromModel() {
        charts.values().forEach(chart -> chart.setSettings(model));
    }

    /**
     * Stores the data even before the content exists, so the first rebuild can use it. Quarters
     * with no data model keep the data they had.
     */
    private void setChartData(FitAllChartData chartData) {
        this.chartData = chartData;
        if (this.chartData == null) {
            return;
        }
        // With no content there are no charts to fill, and showContent must not run.
        if (!contentExists()) {
            return;
        }
        charts.forEach((quarter, chart) -> {
            FitAllChartExternalModel chartDataModel = this.chartData.getChartDataModel(quarter);
            if (chartDataModel != null) {
                chart.setData(chartDataModel);
            }
        });
        showContent();
    }

    /**
     * An empty list is stored but builds nothing. The first non-empty list creates the content,
     * which also assigns chartsLayeredPane and chartsContainer before the charts are built.
     */
    private void setAvailableQuarters(List<EarningsQuarter> availableQuarters) {
        this.availableQuarters = availableQuarters;
        if (this.availableQuarters.isEmpty()) {
            return;
        }
        if (!contentExists()) {
            setContent(createContent());
        }
        rebuildChartPart();
    }
    
    /**
     * Charts are built before the overlay because the overlay takes a copy of the current chart
     * list and gives each chart its repaint trigger.
     */
    protected void rebuildChartPart() {
        rebuildCharts();
        rebuildOverlay();
    }

    private void rebuildCharts() {
        charts.clear();
        
        // Taken from list order, not map order. For quarters [Q1, Q2, Q3], only Q3 gets the
        // upcoming look.
        EarningsQuarter upcomingQuarter = getUpcomingQuarter().orElse(null);
        availableQuarters.forEach(quarter ->
            charts.put(quarter, createChart(quarter, quarter.equals(upcomingQuarter))));
        
        // Old chart components are removed first; then the subclass hook adds each new one in key
        // order.
        chartsContainer.removeAll();
        charts.forEach(this::addNewChartComponent);
    }

    /**
     * The last (upcoming) quarter in a list of available quarters.
     */
    private Optional<EarningsQuarter> getUpcomingQuarter() {
        if (availableQuarters == null || availableQuarters.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(availableQuarters.get(availableQuarters.size() - 1));
    }
    
    /**
     * The old overlay is removed so that overlays do not pile up on the pane across rebuilds.
     */
    private void rebuildOverlay() {
        if (overlay != null) {
            chartsLayeredPane.remove(overlay);
        }
        ArrayList<FitAllChart> chartList = new ArrayList<>(charts.values());
        PointConverter converter = new PointConverter(chartsLayeredPane);
        overlay = UIName.set(new FitAllOverlay(chartList, converter::convertFromAncestorCoordinate),
            "BaseEarningsFitAllZoomPanel.2");
        // When a chart redraws its buffer, the overlay repaints, so the overlay keeps up with
        // chart content.
        charts.values().forEach(chart -> {
            chart.setExternalBufferTrigger(overlay::repaint);
        });
        // OVERLAY_LAYER is above CHARTS_LAYER, so the overlay paints over the charts.
        chartsLayeredPane.add(overlay, OVERLAY_LAYER);
    }

    private JComponent createContent() {
        CustomPanel content = UIName.set(new CustomPanel(new SeahorseBorderLayout(PANEL_TO_CHART_GAP, 0)),
            "BaseEarningsFitAllZoomPanel.3");
        content.setColorSchemeGetter(CONTENT_BACKGROUND_GETTER);

        // The flag lets the control panel add bottom space equal to the chart scrollbar, so both
        // columns share a baseline.
        ControlPanel leftPanel = UIName.set(new ControlPanel(cd, model, hasHScrollbarOnCharts()),
            "BaseEarningsFitAllZoomPanel.1");
        content.add(leftPanel, BorderLayout.WEST);
        content.add(createCenterComponent(), BorderLayout.CENTER);
        
        return content;
    }

    protected abstract boolean hasHScrollbarOnCharts();

    protected abstract JComponent createCenterComponent();

    @NotNull
    private FitAllChart createChart(EarningsQuarter quarter, boolean upcoming) {
        TosFitAllChartLookAndFeel chartLaf = new TosFitAllChartLookAndFeel(cd, LAFUtil.getCurrent(this), upcoming);
        PointConverter converter = new PointConverter(chartsLayeredPane);
        FitAllChart chart = new FitAllChart(chartLaf, converter::convertToAncestorCoordinate,
            createValueFormatProvider(),
            () -> quarterClicked(quarter)
            );
        chart.setSettings(model);
        if (chartData != null) {
            FitAllChartExternalModel chartDataModel = chartData.getChartDataModel(quarter);
            if (chartDataModel != null) {
                chart.setData(chartDataModel);
            }
        }
        
        return chart;
    }

    @NotNull
    private FitAllValueFormatProvider createValueFormatProvider() {
        return new FitAllValueFormatProvider(TickSizeProvider.SYMBOL_BASED, this::getSymbol) {
            @Override
            public DoubleFunction<String> getFormatter(FitAllChartIndicatorType type) {
                if (type == FitAllChartIndicatorType.ESTIMATE) {
                    return UiUtils.createFormatter("###,###.##")::format;
                } else {
                    return super.getFormatter(type);
                }
            }
        };
    }

    /**
     * Called once per chart, in key order, after chartsContainer has been emptied.
     */
    protected abstract void addNewChartComponent(EarningsQuarter quarter, FitAllChart chart);

    /**
     * This method gets called when a quarter in a chart is clicked.
     */
    protected void quarterClicked(EarningsQuarter quarter) {
    }
    
    /**
     * Chart look-and-feel objects are made only at creation, so a change of theme needs the charts
     * and overlay rebuilt.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (contentExists()) {
            rebuildChartPart();
        }
    }
    
    /**
     * Takes the preferred size from the first component in CHARTS_LAYER, the charts container, so
     * the overlay never affects sizing. Falls back to the default when that layer is empty.
     */
    protected JLayeredPane createChartsLayeredPane() {
        return UIName.set(new SimpleLayeredPane() {
            @Override
            public Dimension getPreferredSize() {
                Component[] componentsInLayer = getComponentsInLayer(CHARTS_LAYER);
                if (componentsInLayer != null && componentsInLayer.length > 0 && componentsInLayer[0] != null) {
                    return componentsInLayer[0].getPreferredSize();
                }
                return super.getPreferredSize();
            }
        }, "BaseEarningsFitAllZoomPanel.4");
    }
}
