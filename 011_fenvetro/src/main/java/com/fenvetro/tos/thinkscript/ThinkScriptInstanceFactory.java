/*
 * Creates a script instance from a calculator, a GUI and a generated script result.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public interface ThinkScriptInstanceFactory {
	ScriptPublicApi create(ThinkScriptCalculator coreApi, ThinkScriptGui gui, GenerationResult generationResult);
}
