/*
 * Builds a Swing panel for the preference screens that shows a symbol selector above a sample
 * chart, which draws ten fixed daily bars and has no market central. The nested builder supplies a
 * stub configuration provider and four sets of mode mixins. Only the regular mode gets indicator
 * mixins (thinkscript and crosshair) and extra data providers (symbol color and last-price
 * bubble). The constructor wires the built chart into the panel, sets one year of daily
 * aggregation and the symbol, then prepares the layout. The chart context and descriptor are kept
 * in fields so that lookAndFeelUpdated can restyle the same chart later.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ChartingBuilder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.StubConfigurationProvider;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.preview.monkeybars.PreviewChartProfileValue;
import com.fenvetro.toschart.preview.monkeybars.PreviewMonkeyBarsDataProvider;
import com.fenvetro.toschart.preview.monkeybars.PreviewMonkeyBarsValue;
import com.fenvetro.toschart.preview.monkeybarsexp.PreviewMonkeyBarsExpandedDataProvider;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.RegularLastPriceBubbleProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.symbolcolor.SymbolColorDataProvider;
import com.fenvetro.toschart.thinkscript.menu.StubThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.menu.ThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.BorderLayout;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.swing.JPanel;

/**
 * Chart preview for preferences
 */
public class ChartPreview extends JPanel implements LAFAware {
    /**
     * Daily bars over a one-year range are applied in the constructor to both the regular time
     * aggregation and the monkey charts aggregation.
     */
    private static final ChartAggregationPeriod DEFAULT_PERIOD = ChartAggregationPeriod.DAY;
    private static final ChartRange DEFAULT_RANGE = ChartRange.YEAR1;

    /**
     * Taken from the built chart in the constructor and reused by lookAndFeelUpdated, so each
     * look-and-feel change is applied to this same chart.
     */
    private final ChartContext context;
    /**
     * Child of the caller's descriptor, named "chart-preview". It holds the symbol property that
     * the selector is built from, and it is passed again when a new chart look and feel is
     * created.
     */
    private final ContextDescriptor cd;

    /**
     * Steps run in this order: build the charting and its manage panel, set up the selector,
     * rebuild the chart panel, configure the context and aggregation, set the symbol, prepare the
     * layout and update symbol plots, then add the components. The symbol string goes both to the
     * descriptor, for the selector, and to the chart commands.
     */
    public ChartPreview(ContextDescriptor parentCd, ChartLookAndFeel laf, String symbol) {
        super(new BorderLayout());
        PreviewChartingBuilder builder = new PreviewChartingBuilder(laf);
        Charting charting = builder.createCharting();
        StylePanel managePanel = builder.createManagePanel(charting, false);

        cd = new ContextDescriptor(parentCd, "chart-preview");
        // The symbol is stored in the descriptor before the selector is constructed from that same
        // descriptor.
        SymbolProperty.KEY.setValue(cd, symbol);
        DescriptiveSymbolSelector symbolSelector = new DescriptiveSymbolSelector(cd);
        // Hides the selector's description part, leaving the symbol field and the embedded manage
        // panel visible.
        symbolSelector.getDescriptionComponent().setVisible(false);
        // The builder's style panel is placed inside the selector row, so it is not added to this
        // panel on its own.
        symbolSelector.addResizableComponent(managePanel, 499, 800);
        Chart chart = charting.getChart();
        ChartPanel chartPanel = chart.getChartView().getChartPanel();
        // Empties the chart panel and puts back only the all-subgraphs panel, so nothing else the
        // panel held is shown.
        chartPanel.removeAll();
        chartPanel.add(chart.getAllSubgraphsPanel());
        context = chart.getContext();
        context.getDrawingStorage().close();
        context.setAlertWizardMode(true);

        StyleSettings ss = context.getStyleSettings();
        ChartAggregationSettings aggSettings = ss.getChartAggregationSettings();
        // Each setting gets its own object from a separate factory call, both with the YEAR1 range
        // and the DAY period.
        aggSettings.setTimeAggregationSettings(TimeFrameAggregationSettings.createTickOrTimeAggregation(DEFAULT_RANGE, DEFAULT_PERIOD));
        aggSettings.setMonkeyChartsAggSettings(TimeFrameAggregationSettings.createTickOrTimeAggregation(DEFAULT_RANGE, DEFAULT_PERIOD));
        // The symbol is set only after the aggregation settings are in place.
        context.getCommands().setSymbol(symbol);

        chart.prepareLayout();
        // Symbol plots are refreshed from the context after the layout has been prepared.
        SymbolHelper.updateSymbolPlots(context);

        add(symbolSelector, BorderLayout.NORTH);
        add(charting.getChart().getChartView(), BorderLayout.CENTER);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Every call creates a new TosChartLookAndFeel from the preview's own descriptor and the
        // given look and feel, and sets it on the shared context.
        context.setLookAndFeel(new TosChartLookAndFeel(cd, laf));
    }

    /**
     * Uses the REGULAR painter and overrides how the market central, the configuration provider
     * and the mode mixins are created.
     */
    private static class PreviewChartingBuilder extends ChartingBuilder {

        public PreviewChartingBuilder(ChartLookAndFeel laf) {
            super(ChartPainter.REGULAR, laf);
        }

        @Override
        protected ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService executor) {
            // No market central is created, and createMixins does not read its central argument.
            return null;
        }

        protected ConfigurationProvider createConfigurationProvider() {
            // Description and script storages used by the thinkscript mixin are read from the
            // context's configuration provider wrapper, not from this object directly.
            return new StubConfigurationProvider();
        }

        /**
         * Returns the mode mixins in the order seasonality, regular, monkey bars, monkey bars
         * expanded. Seasonality and monkey bars get providers with no-op triggers. Monkey bars
         * expanded gets a provider built from its settings and the context. All three get empty
         * mixin and extra-provider lists.
         */
        protected ChartModesMixins<?, ?> createMixins(ChartContext context, ChartMarketCentral central, ExecutorService executor) {
            // The context is passed in as the data provider's buffer trigger.
            OldApiDataProvider mainDataProvider = new ChartPreviewDataProvider(context);
            // The cast expects this provider's chart data to be a SimpleChartData, which the
            // last-price bubble provider is built from.
            SimpleChartData chartData = (SimpleChartData) mainDataProvider.getChartData();
            ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
            SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> thinkscriptMixin = new ThinkscriptMixin(
                new ThinkscriptSettings(context), PaletteColorConverter.converter(), context,
                configurationProvider.getDescriptionStorage(),
                configurationProvider.getAllScriptsReadonlyStorage(), context.getAnchorKeyProvider(),
                new DefaultZeroLevelValueProvider(context),
                (ThinkscriptContextMenuCreator) new StubThinkscriptContextMenuCreator());
            AdditionalDataProvider<ThinkscriptIndicatorModel> last =
                (AdditionalDataProvider) new RegularLastPriceBubbleProvider(chartData, context.getAnchorKeyProvider());
            SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> crosshairMixin =
                new CrosshairMixin(new RegularCrosshairBehaviour(context));
            // No whole-component mixins are used in the regular mode.
            List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = Collections.emptyList();
            SymbolColorDataProvider symbolColorProvider = new SymbolColorDataProvider(mainDataProvider.getChartData());
            // The symbol-color and last-price bubble providers both read the same chart data as
            // the main provider.
            ChartMixins<ThinkscriptIndicatorModel, OldApiDataProvider, ChartLookAndFeel> regular = new ChartMixins(Arrays.asList(thinkscriptMixin, crosshairMixin),
                wholeComponentMixins, mainDataProvider, Arrays.asList(symbolColorProvider, last));
            ChartMixins<SeasonalityIndicatorModel, OldApiDataProvider, ChartLookAndFeel> seasonality = new ChartMixins<>(Collections.emptyList(),
                Collections.emptyList(), new OldApiDataProvider(() -> {}), Collections.emptyList());
            ChartMixins<MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue, PreviewChartProfileValue>, PreviewMonkeyBarsDataProvider, ChartLookAndFeel> monkeyBarsMixins = new ChartMixins<>(
                Collections.emptyList(), Collections.emptyList(), new PreviewMonkeyBarsDataProvider(context.getMonkeyBarsSettings(), () -> {}), Collections.emptyList());
            ChartMixins<ThinkscriptIndicatorModel, PreviewMonkeyBarsExpandedDataProvider, ChartLookAndFeel> monkeyBarsExpandedMixins = new ChartMixins<>(
                Collections.emptyList(), Collections.emptyList(), new PreviewMonkeyBarsExpandedDataProvider(context.getMonkeyBarsExpandedSettings(), context),
                Collections.emptyList());
            return new ChartModesMixins<>(seasonality, regular, monkeyBarsMixins, monkeyBarsExpandedMixins);
        }
    }

    /**
     * Supplies the preview chart with fixed OHLCV series and builds matching timestamps for them.
     */
    private static class ChartPreviewDataProvider extends PreviewDataProvider {
        /**
         * Shared by every instance. Each array holds ten values, and index i belongs to the i-th
         * timestamp added to timeSeq in the constructor.
         */
        private static final Map<DoubleKey, double[]> VALUES;

        static {
            Map<DoubleKey, double[]> map = new HashMap<>();
            // Each column is one bar whose high is at least its open and close and whose low is at
            // most them. For example, bar 0 has open 100.05, high 100.12, low 100.00, close 100.10
            // and volume 1000.
            map.put(SymbolUtil.OPEN, new double[]{100.05, 100.01, 99.96, 100.14, 100.02, 99.94, 99.95, 100.04, 100.08, 100.10});
            map.put(SymbolUtil.HIGH, new double[]{100.12, 100.03, 100.10, 100.16, 100.11, 100.00, 100.07, 100.12, 100.16, 100.16});
            map.put(SymbolUtil.LOW, new double[]{100.00, 99.90, 99.93, 100.02, 99.94, 99.88, 99.92, 99.95, 100.01, 100.05});
            map.put(SymbolUtil.CLOSE, new double[]{100.10, 99.96, 99.96, 100.11, 100.00, 99.95, 100.04, 100.08, 100.14, 100.15});
            map.put(SymbolUtil.VOLUME, new double[]{1000d, 800d, 1500d, 1100d, 900d, 500d, 400d, 800d, 1000d, 500d});
            // The wrapper stops keys from being added or removed through VALUES once the static
            // block finishes.
            VALUES = Collections.unmodifiableMap(map);
        }

        public ChartPreviewDataProvider(BufferTrigger trigger) {
            super(VALUES, trigger);
            // ten daily bars ending today
            long start = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli() - 86400000L * 9;
            // Today is truncated to midnight in the default zone, then 9 × 86,400,000 ms is
            // subtracted. So i = 0 is nine days before that midnight and i = 9 is that midnight
            // itself. Each step adds a fixed 24 hours rather than a calendar day.
            for (int i = 0; i < 10; i++)
                    timeSeq.add(start + i * 86400000L);
        }
    }
}
