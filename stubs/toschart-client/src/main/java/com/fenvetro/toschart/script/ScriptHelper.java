// Stand-in for the chart engine (com.fenvetro.toschart): helpers for scripts.
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.runtime.ServerLanguageStrategy;

public class ScriptHelper {
    private ScriptHelper() {
    }

    /**
     * Whether the script is the user's own rather than a built-in study.
     */
    public static boolean isUserDefined(ScriptEssence essence) {
        return ThinkScriptUtils.getPreDefinedStudyByName(essence.getName()) == null;
    }

    /**
     * The language strategy charts compile their scripts with.
     */
    public static LanguageStrategy getLanguageStrategy(ScriptEssence essence) {
        return new ServerLanguageStrategy();
    }
}
