/*
 * Script error for calls or indexing that have no effect: the no-argument constructor uses a
 * generic message, while indexingIsMeaningless builds one naming the token.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class UselessCallException extends ScriptingException {

	private static final long serialVersionUID = 8273221467369962951L;

	public UselessCallException(String message) {
		super(message);
	}

	public UselessCallException() {
		super(MSG);
	}

	private static final String MSG = LocalizerHook.getString_u("toschart.thinkscript.exceptions.UselessCallException.Msg", "Useless function invocation");
	private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.UselessCallException.MsgTemplate", "Indexing of `%s` is meaningless");

	/**
	 * The token is rendered through its toString inside the backquoted template; the exception is
	 * returned, not thrown.
	 */
	public static UselessCallException indexingIsMeaningless(Token token) {
		return new UselessCallException(String.format(MSG_TEMPLATE, token));
	}
}
