/*
 * A single ScriptSource that holds no scripts. names is empty, and every lookup returns null
 * whatever name is passed.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public enum NoScriptSource implements ScriptSource {
    INSTANCE;

    private final Set<String> names = Collections.emptySet();

    public Set<String> names() {
        return names;
    }

    public ScriptType getType(String study) {
        return null;
    }

    @Nullable
    public String getRealName(String anyCaseName) {
        return null;
    }

    @Nullable
    public String getBody(String anyCaseName) {
        return null;
    }
}
