/*
 * Exposes exactly one ScriptCode through the ScriptSource lookup interface. names() gives a
 * one-element set, and each per-name lookup answers only for that script's current name, returning
 * null for any other name.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Script source holding a single script; requested study names are matched against
 * the current name of {@link #scriptCode}, ignoring case.
 */
public final class SingletonScriptSource implements ScriptSource {
    private final ScriptCode scriptCode;

    /**
     * A null script fails here with NullPointerException instead of at the first lookup.
     */
    public SingletonScriptSource(@NotNull ScriptCode scriptCode) {
        this.scriptCode = Objects.requireNonNull(scriptCode);
    }

    @Override
    public Set<String> names() {
        // The name is read on each call, so a rename of the held script shows up in later calls.
        return Collections.singleton(scriptCode.getCurrentName());
    }

    @Override
    public ScriptType getType(String studyname) {
        // A null studyname never matches, since equalsIgnoreCase returns false for null, so the
        // result is null.
        if (scriptCode.getCurrentName().equalsIgnoreCase(studyname))
            return scriptCode.getEssence().takeScriptType();
        return null;
    }

    @Nullable
    @Override
    public String getRealName(String studyName) {
        // Returns the stored spelling: a request for "MYSTUDY" yields "myStudy" when that is the
        // current name.
        if (scriptCode.getCurrentName().equalsIgnoreCase(studyName))
            return scriptCode.getCurrentName();
        return null;
    }

    @Nullable
    @Override
    public String getBody(String studyName) {
        if (scriptCode.getCurrentName().equalsIgnoreCase(studyName))
            return scriptCode.getBody();
        return null;
    }
}
