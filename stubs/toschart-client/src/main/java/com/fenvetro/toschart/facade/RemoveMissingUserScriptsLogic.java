// Stand-in for the chart engine (com.fenvetro.toschart): removes studies whose user script is missing.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

public class RemoveMissingUserScriptsLogic implements MissingUserScriptsLogic {
    public static final RemoveMissingUserScriptsLogic INSTANCE = new RemoveMissingUserScriptsLogic();

    private RemoveMissingUserScriptsLogic() {
    }

    @Override
    public ScriptCode migrateMissingStudy(UserScriptsStorage userScriptsStorage, ScriptEssence original) {
        return null;
    }
}
