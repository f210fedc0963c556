package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import org.jetbrains.annotations.Nullable;

/**
 * The predefined scripts together with the user's own: a name is looked up among the predefined
 * scripts first and among the user's scripts after, so a predefined script keeps its name.
 */
public class ScriptCollectionWithUserScripts implements ScriptCollection {
    private final ScriptCollection predefinedScripts;
    private final ScriptSource userScripts;

    public ScriptCollectionWithUserScripts(ScriptCollection predefinedScripts, ScriptSource userScripts) {
        this.predefinedScripts = predefinedScripts;
        this.userScripts = userScripts;
    }

    @Nullable
    @Override
    public String getRealName(String anyName) {
        String name = predefinedScripts.getRealName(anyName);
        return name != null ? name : userScripts.getRealName(anyName);
    }

    @Nullable
    @Override
    public String getBody(String name) {
        if (predefinedScripts.getRealName(name) != null) {
            return predefinedScripts.getBody(name);
        }
        return userScripts.getBody(name);
    }
}
