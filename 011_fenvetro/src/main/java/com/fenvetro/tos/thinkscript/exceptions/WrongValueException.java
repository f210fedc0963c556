/*
 * Script error carrying a caller-supplied message; the public constants hold ready texts for
 * too-long numbers, negative values, non-integers and out-of-range integers.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class WrongValueException extends ScriptingException {
	private static final long serialVersionUID = 2723457531069992958L;

	/**
	 * Passed as-is without formatting, since none of these texts has placeholders; their keys sit
	 * under the TosScript namespace rather than this class.
	 */
	public static final String TOO_LONG_NUMBER = LocalizerHook.getString_u("toschart.thinkscript.script.javacc.TosScript.TooLongNumber", "Too long number");
	public static final String NEGATIVE_VALUE_EXCEPTION_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.script.javacc.TosScript.NegativeValueExceptionMessage", "Only positive numbers are allowed here");
	public static final String DOUBLE_EXCEPTION_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.script.javacc.TosScript.DoubleExceptionMessage", "Only integer values are allowed here");
	public static final String INTEGER_IS_OUT_OF_RANGE = LocalizerHook.getString_u("toschart.thinkscript.script.javacc.TosScript.IntegerIsOutOfRange", "Integer value is out of range (from -2147483647 to 2147483647)");

	public WrongValueException(String message) {
		super(message);
	}
}
