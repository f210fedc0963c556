// Stand-in for the chart engine (com.fenvetro.toschart): a value of a Monkey Bars chart.
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybars;

public class RealMonkeyBarsValue {
}
