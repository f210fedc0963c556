/*
 * Compiles a script body by handing its class name and source to ThinkScriptCompilingHelper
 * together with the script-columns strategy and the predefined script collection. The helper's
 * GenerationResult is returned unchanged.
 */
package com.fenvetro.tos.backend.scriptengine;

import com.fenvetro.tos.backend.subscriptions.ScriptBody;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;

public class DummyScriptCalcCompiler implements ThinkScriptCompiler {

  @Override
  public GenerationResult compile(ScriptBody scriptBody) throws CompilerException {
    return ThinkScriptCompilingHelper.getClass(scriptBody.getClassName(), scriptBody.getScriptBody(),
        ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
  }
}
