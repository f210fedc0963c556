package com.fenvetro.tos.thinkscript.script;

import org.jetbrains.annotations.Nullable;

/**
 * Collection of scripts, having body result by name.
 */
public interface ScriptCollection {
    /**
     * @param anyName to check
     * @return not null value, if anyName is a script name in any case.
     */
    @Nullable
    String getRealName(String anyName);

    /**
     * @param name - script name in any case
     * @return source or null
     */
    @Nullable
    String getBody(String name);
}
