// Stand-in for the chart engine (com.fenvetro.toschart): a profile value of a Monkey Bars chart.
package com.fenvetro.toschart.thinkscript.model.profiles;

public class SimpleChartProfileValue {
}
