/*
 * Script error naming two differing types after then and else.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class TypeMismatchException extends ScriptingException {
	public TypeMismatchException(Class<?> clazz1, Class<?> clazz2) {
		// %s renders each Class through toString, e.g. "class java.lang.String"; a null renders as
		// "null".
		super(String.format(MSG_TEMPLATE, clazz1, clazz2));
	}

	private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.TypeMismatchException.MsgTemplate", "Wrong type cast: different types after then and else: %1$s vs %2$s");
}
