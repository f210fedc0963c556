// Stand-in for the chart engine (com.fenvetro.toschart): an indicator written in thinkScript.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;

public class ThinkscriptBasedIndicator extends Indicator {
    private static final long serialVersionUID = 1L;

    private final ScriptCode scriptCode;

    public ThinkscriptBasedIndicator(ScriptCode scriptCode) {
        super(scriptCode.getCurrentName());
        this.scriptCode = scriptCode;
    }

    public ScriptCode getScriptCode() {
        return scriptCode;
    }

    public ScriptEssence getEssence() {
        return scriptCode.getEssence();
    }
}
