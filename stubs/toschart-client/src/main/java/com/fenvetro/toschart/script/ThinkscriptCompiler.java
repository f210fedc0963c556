// Stand-in for the chart engine (com.fenvetro.toschart): compiles thinkScript.
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;

public class ThinkscriptCompiler {
    private ThinkscriptCompiler() {
    }

    /**
     * Makes an instance of the compiled script; a result with errors fails with
     * {@link IllegalStateException} carrying the first of them.
     */
    public static ScriptPublicApi compile(GenerationResult generationResult) {
        if (generationResult.hasErrors()) {
            throw new IllegalStateException(generationResult.getFirstError());
        }
        return CompileUtils.newScriptInstance(generationResult, null, ThinkScriptGuiImpl.SERVER);
    }
}
