/*
 * Turns a script type, name and code into a ChartScript; the central passes it to the loader that
 * restores the persisted cache.
 */
package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.model.ChartScript;

public interface ChartScriptDeserializer {
    ChartScript toChartScript(ScriptType scriptType, String name, String code);
}
