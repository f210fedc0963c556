// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the expanded Monkey
// Bars.
package com.fenvetro.toschart.databox;

import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class MonkeyBarsExpandedDataBoxProvider implements DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel> {
}
