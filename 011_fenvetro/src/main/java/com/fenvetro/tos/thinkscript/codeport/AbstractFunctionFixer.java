package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;

/**
 * Base function fixer that applies only when there are errors.
 */
public abstract class AbstractFunctionFixer implements FunctionFixer {

	@Override
	public boolean shouldFix(ListScriptingException errors) {
		return !errors.isEmpty();
	}

}
