// Stand-in for the chart engine (com.fenvetro.toschart): the data of a regular chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class ThinkscriptDataProvider extends OldApiDataProvider {
    private final SingleThreadThinkscriptCalculation calculation;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final StudiesAutoExpansionSetting studiesAutoExpansionSetting;
    private final ChartContext context;
    private final AtomicInteger calculations = new AtomicInteger();
    private volatile List<StudyPlots> studyPlots = Collections.emptyList();

    /**
     * The bars of a regular chart; the context repaints the chart when they change.
     */
    public ThinkscriptDataProvider(SingleThreadThinkscriptCalculation calculation,
                                   ThinkscriptDescriptionStorage descriptionStorage, ChartContext context,
                                   StudiesAutoExpansionSetting studiesAutoExpansionSetting) {
        super(context);
        this.calculation = calculation;
        this.descriptionStorage = descriptionStorage;
        this.studiesAutoExpansionSetting = studiesAutoExpansionSetting;
        this.context = context;
        getChartData().addChangeListener(this::recalculateStudies);
    }

    /**
     * Calculates the chart's studies anew on the bars it has now, on the calculation's thread, and
     * repaints the chart with their plots; a calculation that a newer one overtook is dropped. The
     * bars of other symbols the studies read come from the market data; the studies are calculated
     * anew as they come.
     */
    public void recalculateStudies() {
        Chart chart = context.getChart();
        if (chart == null) {
            return;
        }
        List<Study> studies = chart.takeStudies();
        List<ChartBar> bars = getChartData().getBars();
        int calculation = calculations.incrementAndGet();
        if (studies.isEmpty()) {
            studyPlots = Collections.emptyList();
            getBufferTrigger().trigger();
            return;
        }
        ConfigurationProvider provider = context.getConfigurationProvider().getConfigurationProvider();
        UserScriptsStorage userScripts = provider == null ? null : provider.getUserScriptsStorage();
        String symbol = context.getSymbolName();
        TimeFrameAggregationSettings settings = context.takeCurrentAggregationSettings();
        ChartMarketCentral central = context.getMarketCentral();
        Function<String, List<ChartBar>> otherBars = other -> central == null ? null
            : central.getOtherBars(other, settings, this::recalculateStudies);
        this.calculation.submit(() -> {
            List<StudyPlots> result = new ArrayList<>();
            for (Study study : studies) {
                result.add(SingleThreadThinkscriptCalculation.calculate(study, symbol, settings.getAggregationPeriod(),
                    bars, userScripts, otherBars));
            }
            if (calculation == calculations.get()) {
                studyPlots = Collections.unmodifiableList(result);
                getBufferTrigger().trigger();
            }
        });
    }

    /**
     * The plots of the chart's studies as last calculated, in the order of the studies.
     */
    public List<StudyPlots> getStudyPlots() {
        return studyPlots;
    }

    public SingleThreadThinkscriptCalculation getCalculation() {
        return calculation;
    }

    public ThinkscriptDescriptionStorage getDescriptionStorage() {
        return descriptionStorage;
    }

    public boolean isStudiesAutoExpand() {
        return studiesAutoExpansionSetting.isStudiesAutoExpand();
    }
}
