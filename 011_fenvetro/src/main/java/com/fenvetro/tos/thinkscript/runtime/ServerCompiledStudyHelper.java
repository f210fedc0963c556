/*
 * Generates and instantiates study classes for server-side calculation. Definitions, predefined or
 * user-supplied, are compiled through ScriptCache with a new ServerLanguageStrategy. A generation
 * result with errors becomes an IllegalStateException carrying its first error. Instances are
 * created bound to the given calculator and the SERVER GUI, then cast to the type the caller
 * expects.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import org.jetbrains.annotations.NotNull;

public class ServerCompiledStudyHelper {

    private ServerCompiledStudyHelper() {
    }

    @NotNull
    public static ThinkScriptBase createPreDefinedInstance(String studyName, ThinkScriptCalculator calculator) {
        GenerationResult result = getPreDefinedStudyClass(studyName);
        // The cast to ThinkScriptBase assumes the generated class extends it; a mismatch throws
        // ClassCastException.
        return (ThinkScriptBase)createScriptInstance(result, calculator);
    }

    @NotNull
    public static ThinkScriptBase createUserScript(ScriptDefinition essence, ScriptCollection scriptCollection, ThinkScriptCalculator calculator) {
        GenerationResult result = getScriptClassByEssence(essence, scriptCollection);
        return (ThinkScriptBase)createScriptInstance(result, calculator);
    }

    /**
     * The cast to T is unchecked. If the caller picks the wrong T, the failure shows up as a
     * ClassCastException where the result is used, not inside this method.
     */
    public static <T extends ScriptPublicApi> T createScriptInstance(
        GenerationResult generationResult,
        ThinkScriptCalculator calculator)
    {
        ScriptPublicApi thinkScriptStudy = CompileUtils.newScriptInstance(generationResult, calculator, ThinkScriptGuiImpl.SERVER);
        return (T)thinkScriptStudy;
    }

    @NotNull
    public static GenerationResult getPreDefinedStudyClass(String studyName) {
        ScriptDefinition essence = ThinkScriptUtils.getPreDefinedStudyByName(studyName);

        // An unknown study name fails here with the name in the message rather than later during
        // generation.
        if (essence == null) {
            throw new IllegalStateException("ScriptEssence not found: " + studyName);
        }

        return getScriptClassByEssence(essence, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
    }

    @NotNull
    public static GenerationResult getScriptClassByEssence(ScriptDefinition essence, ScriptCollection scriptCollection) {
        // A new strategy instance is passed on every call.
        GenerationResult result = ScriptCache.generate(essence, new ServerLanguageStrategy(), scriptCollection); // code gets cached
        if (result.hasErrors()) {
            throw new IllegalStateException(result.getFirstError());
        }

        return result;
    }
}
