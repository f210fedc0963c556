package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.toschart.script.ScriptEssence;

/**
 * Script helpers of the screens that show scripts.
 */
public class GuiUtils {
    private GuiUtils() {
    }

    /**
     * The predefined study of the name as a study script, or null when there is none.
     */
    public static ScriptEssence getPreDefinedStudyByName(String studyName) {
        ScriptDefinition definition = ThinkScriptUtils.getPreDefinedStudyByName(studyName);
        if (definition == null) {
            return null;
        }
        ScriptEssence essence = new ScriptEssence(definition.getName(), definition.getBody());
        essence.setComplexityType(definition.getComplexity());
        return essence;
    }
}
