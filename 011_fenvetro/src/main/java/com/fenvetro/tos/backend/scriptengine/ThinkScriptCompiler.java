/*
 * Contract for turning a script body into a generation result, failing with the unchecked
 * CompilerException.
 */
package com.fenvetro.tos.backend.scriptengine;

import com.fenvetro.tos.backend.subscriptions.ScriptBody;
import com.fenvetro.tos.thinkscript.GenerationResult;

public interface ThinkScriptCompiler {
  GenerationResult compile(ScriptBody scriptBody) throws CompilerException;
}
