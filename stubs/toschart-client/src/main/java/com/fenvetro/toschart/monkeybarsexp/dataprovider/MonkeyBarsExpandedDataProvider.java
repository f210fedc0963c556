// Stand-in for the chart engine (com.fenvetro.toschart): the bars of the expanded Monkey Bars mode
// of a chart.
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;

public class MonkeyBarsExpandedDataProvider extends OldApiDataProvider {
    private final SingleThreadMonkeyBarsExpandedCalculation calculation;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final StudiesAutoExpansionSetting studiesExpansionSetting;

    /**
     * The bars come into the chart data like those of the regular chart; the context repaints the
     * chart when they change.
     */
    public MonkeyBarsExpandedDataProvider(SingleThreadMonkeyBarsExpandedCalculation calculation,
            ThinkscriptDescriptionStorage descriptionStorage, ChartContext context,
            StudiesAutoExpansionSetting studiesExpansionSetting) {
        super(context);
        this.calculation = calculation;
        this.descriptionStorage = descriptionStorage;
        this.studiesExpansionSetting = studiesExpansionSetting;
    }
}
