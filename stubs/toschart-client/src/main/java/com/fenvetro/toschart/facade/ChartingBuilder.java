// Stand-in for the chart engine (com.fenvetro.toschart): builds a chart.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;

/**
 * Builds a chart: its context, market data, the features of its modes and the facade over them. A
 * subclass gives the host program's configuration, market data and features.
 */
public abstract class ChartingBuilder {
    private static final ExecutorService THINK_SCRIPT_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chart-thinkscript");
        thread.setDaemon(true);
        return thread;
    });

    private final ChartPainter painter;
    protected final ChartLookAndFeel laf;
    private ChartModel chartModel;
    private ConfigurationProvider provider;

    protected ChartingBuilder(ChartPainter painter, ChartLookAndFeel laf) {
        this.painter = painter;
        this.laf = laf;
    }

    /**
     * The stored chart to build; without one a new chart is built.
     */
    public void setChartModel(ChartModel chartModel) {
        this.chartModel = chartModel;
    }

    /**
     * The host program's configuration, made the first time it is asked for.
     */
    protected ConfigurationProvider getProvider() {
        if (provider == null) {
            provider = createConfigurationProvider();
        }
        return provider;
    }

    protected abstract ConfigurationProvider createConfigurationProvider();

    /**
     * The market data of the chart; may be null for a chart whose data is fixed.
     */
    protected abstract ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService thinkScriptExecutor);

    protected abstract ChartModesMixins<?, ?> createMixins(ChartContext context, ChartMarketCentral central,
                                                          ExecutorService thinkScriptExecutor);

    /**
     * Runs once the chart is built; nothing here.
     */
    protected void postConstruct(Charting charting, ChartMarketCentral central) {
    }

    /**
     * The symbol selector to show on the chart; none here.
     */
    protected JComponent createSymbolSelector(ChartEventManager eventManager) {
        return null;
    }

    /**
     * The last price control to show on the chart; none here.
     */
    protected JComponent createLastPriceControl(Charting charting) {
        return null;
    }

    public Charting createCharting() {
        return createCharting(RemoveMissingUserScriptsLogic.INSTANCE);
    }

    /**
     * Builds the chart of the stored model, or a new one; studies whose user script is missing go
     * through the logic, which gives the script to use or removes them.
     */
    public Charting createCharting(MissingUserScriptsLogic missingUserScriptsLogic) {
        ConfigurationProvider configurationProvider = getProvider();
        ChartModel model = chartModel != null ? chartModel : new ChartModel();
        ChartContext context = new ChartContext(laf, configurationProvider, model);
        ChartLookAndFeel.setLookAndFeel(laf);
        ChartMarketCentral central = createMarketCentral(context, THINK_SCRIPT_EXECUTOR);
        if (central != null) {
            context.setMarketCentral(central);
        }
        ChartModesMixins<?, ?> mixins = createMixins(context, central, THINK_SCRIPT_EXECUTOR);
        Chart chart = new Chart(context, mixins, painter);
        context.setChart(chart);
        UserScriptsStorage userScripts = configurationProvider == null ? null : configurationProvider.getUserScriptsStorage();
        for (Indicator indicator : model.getIndicators()) {
            Indicator kept = migrateIfMissing(indicator, userScripts, missingUserScriptsLogic);
            if (kept != null) {
                chart.addIndicator(kept);
            }
        }
        Charting charting = new Charting(chart, configurationProvider);
        postConstruct(charting, central);
        context.reloadData();
        return charting;
    }

    private static Indicator migrateIfMissing(Indicator indicator, UserScriptsStorage userScripts,
                                              MissingUserScriptsLogic logic) {
        if (!(indicator instanceof ThinkscriptBasedIndicator) || userScripts == null) {
            return indicator;
        }
        ScriptEssence essence = ((ThinkscriptBasedIndicator) indicator).getEssence();
        if (!ScriptHelper.isUserDefined(essence) || userScripts.findUserScriptById(essence.getName()).isPresent()) {
            return indicator;
        }
        ScriptCode migrated = logic.migrateMissingStudy(userScripts, essence);
        return migrated == null ? null : new Study(migrated);
    }

    /**
     * The data box providers of a chart in regular mode: the stand-in's data box has no lines of
     * its own, so these are the additional providers, in their order.
     */
    public static List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> createRegularDataBoxProviders(
            ScriptsStorage scriptsStorage, ChartContext context, ChartData chartData,
            List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> additionalDataBoxProviders) {
        return new ArrayList<>(additionalDataBoxProviders);
    }

    /**
     * The panel of the chart's style controls.
     */
    public StylePanel createManagePanel(Charting charting, boolean full) {
        return new StylePanel(charting, full);
    }
}
