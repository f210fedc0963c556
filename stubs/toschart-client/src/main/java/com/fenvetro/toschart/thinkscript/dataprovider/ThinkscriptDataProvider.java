// Stand-in for the chart engine (com.fenvetro.toschart): the data of a regular chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
     * repaints the chart with their plots; a calculation that a newer one overtook is dropped.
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
        this.calculation.submit(() -> {
            List<StudyPlots> result = new ArrayList<>();
            for (Study study : studies) {
                result.add(SingleThreadThinkscriptCalculation.calculate(study, bars, userScripts));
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
