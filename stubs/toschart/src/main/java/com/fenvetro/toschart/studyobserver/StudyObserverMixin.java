// Stand-in for the chart engine (com.fenvetro.toschart): tells of the values of a chart's studies.
package com.fenvetro.toschart.studyobserver;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.studyobserver.api.StudiesValuesListener;
import com.fenvetro.toschart.studyobserver.api.StudyInfo;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;
import java.util.function.Supplier;

public class StudyObserverMixin<L> implements SubgraphMixin<ThinkscriptIndicatorModel, L> {
    private final ChartData chartData;
    private final Supplier<PaletteLookAndFeel> paletteSupplier;
    private final ScriptsStorage scriptsStorage;
    private final StudiesValuesListener listener;

    /**
     * Tells the listener the values of the studies each time the bars change; this
     * mixin calculates no studies, so the list it tells is empty.
     */
    public StudyObserverMixin(ChartData chartData, Supplier<PaletteLookAndFeel> paletteSupplier,
                              ScriptsStorage scriptsStorage, StudiesValuesListener listener) {
        this.chartData = chartData;
        this.paletteSupplier = paletteSupplier;
        this.scriptsStorage = scriptsStorage;
        this.listener = listener;
        chartData.addChangeListener(() -> listener.onValuesChanged(Collections.<StudyInfo>emptyList()));
    }

    public Supplier<PaletteLookAndFeel> getPaletteSupplier() {
        return paletteSupplier;
    }

    public ScriptsStorage getScriptsStorage() {
        return scriptsStorage;
    }
}
