package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import org.jetbrains.annotations.NotNull;

/**
 * The result must never be null. Generation problems are reported inside GenerationResult.
 */
public interface ClassCompiler {
    /**
     * generate script class
     *
     * @param context         script context
     * @param languageStrategy language rules for current dialect
     * @param sc              collected info
     * @return {@link GenerationResult} with generated class or errors
     */
    @NotNull
    GenerationResult generateScriptClass(ScriptDefinition context, LanguageStrategy languageStrategy, ScriptCollection sc);

}
