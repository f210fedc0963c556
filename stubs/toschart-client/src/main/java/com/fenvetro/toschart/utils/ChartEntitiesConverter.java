// Stand-in for the chart engine (com.fenvetro.toschart): converts scripts between the server's form
// and the chart engine's.
package com.fenvetro.toschart.utils;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link ChartScript}'s uuid is the id of the {@link ScriptCode}, its name the code's current
 * name, and its code the essence's body; the kinds map by name.
 */
public class ChartEntitiesConverter {
    private ChartEntitiesConverter() {
    }

    public static ChartScript convertScriptCode(ScriptCode scriptCode) {
        ScriptEssence essence = scriptCode.getEssence();
        return new ChartScript(scriptCode.getId(), scriptCode.getCurrentName(),
            ChartScript.Type.valueOf(essence.takeScriptType().name()), essence.getBody());
    }

    public static ScriptCode convertChartScript(ChartScript script) {
        return new ScriptCode(script.getName(),
            new ScriptEssence(script.getUuid(), script.getCode(), toScriptType(script.getType())));
    }

    public static Collection<ScriptCode> convertChartScriptCollection(Collection<ChartScript> scripts) {
        List<ScriptCode> result = new ArrayList<>(scripts.size());
        for (ChartScript script : scripts) {
            result.add(convertChartScript(script));
        }
        return result;
    }

    private static ScriptType toScriptType(ChartScript.Type type) {
        for (ScriptType scriptType : Enumerable.values(ScriptType.class)) {
            if (scriptType.name().equals(type.name())) {
                return scriptType;
            }
        }
        throw new IllegalArgumentException("No script type " + type);
    }
}
