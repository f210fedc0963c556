// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the Monkey Bars.
package com.fenvetro.toschart.databox.monkeybars;

import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsDataBoxProvider
        implements DataBoxProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>,
        ChartLookAndFeel> {
}
