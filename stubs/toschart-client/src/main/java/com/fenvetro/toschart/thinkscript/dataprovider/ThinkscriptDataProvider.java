// Stand-in for the chart engine (com.fenvetro.toschart): the data of a regular chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;

public class ThinkscriptDataProvider extends OldApiDataProvider {
    private final SingleThreadThinkscriptCalculation calculation;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final StudiesAutoExpansionSetting studiesAutoExpansionSetting;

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
