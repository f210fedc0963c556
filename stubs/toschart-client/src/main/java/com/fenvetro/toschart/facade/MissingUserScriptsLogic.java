// Stand-in for the chart engine (com.fenvetro.toschart): what happens to studies whose user script is missing.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

public interface MissingUserScriptsLogic {
    /**
     * Gives the script a study whose user script is missing is to use instead, or null to remove
     * the study from the chart.
     */
    ScriptCode migrateMissingStudy(UserScriptsStorage userScriptsStorage, ScriptEssence original);
}
