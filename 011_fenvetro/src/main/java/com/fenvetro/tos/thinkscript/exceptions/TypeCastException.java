/*
 * Script error wrapping the caller's text in the wrong-type-cast template, which is set at class
 * load before any constructor runs.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class TypeCastException extends ScriptingException {
	public TypeCastException(String message) {
		super(String.format(MSG_TEMPLATE, message));
	}

	private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.TypeCastException.MsgTemplate", "Wrong type cast: %s");
}
