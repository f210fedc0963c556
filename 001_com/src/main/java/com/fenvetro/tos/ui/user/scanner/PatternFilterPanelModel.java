/*
 * Holds the editable state of one pattern filter: the chosen patterns, the range, the aggregation
 * period and the pattern parameters. It is seeded from a PatternScanModel and turned back into one
 * by getState. The combined time-frame setter, the pattern setter and the parameter setter each
 * store their value first and then call externalListener.onChange. The single-field interval and
 * period setters notify no one. onRemoval passes this instance to removeListener, which the owning
 * filters model supplies.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.scanner.listeners.PatternFilterListener;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternScanModel;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class PatternFilterPanelModel {
    private ChartRange selectedInterval;
    private ChartAggregationPeriod selectedAggPeriod;
    private Set<ClassicPatternName> selectedPatterns;
    private ClassicPatternParameters selectedParameters;

    private final ContextDescriptor cd;
    private final Consumer<PatternFilterPanelModel> removeListener;
    private final PatternFilterListener externalListener;

    PatternFilterPanelModel(@NotNull ContextDescriptor cd,
                            @NotNull PatternScanModel initialState,
                            @NotNull Consumer<PatternFilterPanelModel> removeListener,
                            @NotNull PatternFilterListener externalListener) {
        this.cd = cd;
        this.removeListener = removeListener;
        this.externalListener = externalListener;
        selectedPatterns = initialState.getPatternTypes();
        selectedInterval = initialState.getTimeFrame().getTimeRange();
        CandlePeriod initialPeriod = initialState.getTimeFrame().getAggregationPeriod();
        // The candle period from the initial time frame is wrapped as a ChartAggregationPeriod;
        // getState turns it back with getPeriod.
        selectedAggPeriod = ChartAggregationPeriod.create(initialPeriod);
        selectedParameters = initialState.getParameters();
    }

    public ContextDescriptor getCD() { return cd; }

    public ChartRange getSelectedInterval() { return selectedInterval; }

    public void setSelectedInterval(ChartRange selectedInterval) {
        this.selectedInterval = selectedInterval;
    }

    public ChartAggregationPeriod getSelectedAggPeriod() { return selectedAggPeriod; }

    public void setSelectedAggPeriod(ChartAggregationPeriod selectedAggPeriod) {
        this.selectedAggPeriod = selectedAggPeriod;
    }

    /**
     * Both halves are stored through the silent setters before onChange, so the listener sees a
     * consistent range and period and is called only once.
     */
    public void setSelectedIntervalAndAggPeriod(Pair<ChartRange, ChartAggregationPeriod> timeFrame) {
        setSelectedInterval(timeFrame.getFirst());
        setSelectedAggPeriod(timeFrame.getSecond());
        externalListener.onChange();
    }

    public Set<ClassicPatternName> getSelectedPatterns() { return selectedPatterns; }

    public void setSelectedPatterns(Set<ClassicPatternName> selectedPatterns) {
        this.selectedPatterns = selectedPatterns;
        externalListener.onChange();
    }

    public ClassicPatternParameters getSelectedParameters() { return selectedParameters; }

    public void setSelectedParameters(ClassicPatternParameters selectedParameters) {
        this.selectedParameters = selectedParameters;
        externalListener.onChange();
    }

    PatternScanModel getState() {
        // Builds a new PatternScanModel from the current fields on each call; selectedAggPeriod
        // must be non-null here or getPeriod throws.
        TimeFrame selectedTimeFrame = TimeFrame.valueOf(selectedInterval, selectedAggPeriod.getPeriod());
        return new PatternScanModel(selectedParameters, selectedTimeFrame, selectedPatterns);
    }

    /**
     * Hands this filter to the owner's remove callback, which removes it and notifies listeners.
     */
    public void onRemoval() {
        removeListener.accept(this);
    }
}
