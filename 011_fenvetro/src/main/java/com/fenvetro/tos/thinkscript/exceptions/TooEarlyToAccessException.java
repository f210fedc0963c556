/*
 * Script error inserting the given image into the too-early-to-access template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class TooEarlyToAccessException extends ScriptingException {

	public TooEarlyToAccessException(String image) {
		super(String.format(MSG_TEMPLATE, image));
	}

	/**
	 * Set at class load, so the constructor above can already use it.
	 */
	private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.TooEarlyToAccessException.MsgTemplate", "Too early to access %s");
}
