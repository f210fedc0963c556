/*
 * Wraps one raw parameter text together with the kind of token it came from, and turns it into a
 * typed script value on request. The static factories set the kind: createForVariable strips
 * quotes and tags quoted text as a string literal and anything else as an identifier, while
 * numbers and constants are tagged directly. getValue then switches on the target input type,
 * first calling assertType so that only the allowed kinds get through, and then parses the text.
 * Enum and predefined-constant inputs are checked against the allowed values that GenerationResult
 * gives for the input's name. Every rejection is reported as InvalidFormulaException.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.functions.PublicUtils;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.StringScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * An internal representation of a parameter as it is provided by an Inspector for typising.
 */
public class InspectorParameter {
	private final String internal;
	private final Type type;

	private InspectorParameter(String internal, Type type) {
		this.internal = internal;
		this.type = type;
	}

	/**
	 * IdentifierUtils.removeQuotes hands back the same string when the text is unquoted or shorter
	 * than two characters, so equality means "not quoted". Quoted text loses its first and last
	 * characters, and each literal backslash-n inside it becomes a real newline.
	 */
	public static InspectorParameter createForVariable(String image) {
		String noQuotes = IdentifierUtils.removeQuotes(image);
		if (image.equals(noQuotes)) {
			return new InspectorParameter(image, Type.IDENTIFIER);
		} else {
			return new InspectorParameter(noQuotes, Type.STRING_LITERAL);
		}
	}

	public static InspectorParameter createForNumber(String value) {
		return new InspectorParameter(value, Type.NUMBER);
	}

	public static InspectorParameter createForConstant(String value) {
		return new InspectorParameter(value, Type.CONSTANT);
	}

	public String getInternal() {
		return internal;
	}

	public ScriptParameterValue getValue(InputType propertyType, String name, GenerationResult generationResult)
		throws InvalidFormulaException
	{
		// The Yes/No checks are case-insensitive. Any other text must parse as a double; text that
		// does not parse throws NumberFormatException rather than InvalidFormulaException.
		switch (propertyType) {
		case BOOLEAN:
			assertType("boolean", name, Type.NUMBER);
			if ("Yes".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(true);
			} else if ("No".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(false);
			}
			return ScriptParameterValue.of(PublicUtils.double2boolean(Double.valueOf(internal)));
		case DOUBLE:
			assertType("double", name, Type.NUMBER);
			if ("Yes".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(1.0);
			} else if ("No".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(0.0);
			}
			return ScriptParameterValue.of(Double.valueOf(internal));
		case INTEGER:
			assertType("integer", name, Type.NUMBER);
			if ("Yes".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(1);
			} else if ("No".equalsIgnoreCase(internal)) {
				return ScriptParameterValue.of(0);
			}
			// intValue truncates toward zero, so "2.9" gives 2 and "-2.9" gives -2.
			return ScriptParameterValue.of(Double.valueOf(internal).intValue());
		case PRICE:
			assertType("price", name, Type.IDENTIFIER);
			// A price input must be a bare identifier that names a known fundamental type; a null
			// lookup result is reported as an invalid formula.
			FundamentalType type = FundamentalType.getFundamentalTypeOrNull(internal);
			if (type == null)
				throw new InvalidFormulaException("Unexpected value for price input " + name + " : " + internal);
			return ScriptParameterValue.of(type);
		case TEXT:
			assertType("string", name, Type.STRING_LITERAL);
			return ScriptParameterValue.of(internal);
		case ENUM:
			assertType("enum", name, Type.STRING_LITERAL);
			return new StringScriptParameterValue(InputType.ENUM, processEnum(name, generationResult));
		case PREDEFINED_CONST:
			// This is the only case that accepts two kinds: a quoted literal or a constant token.
			assertType("constant", name, Type.STRING_LITERAL, Type.CONSTANT);
			return new StringScriptParameterValue(InputType.PREDEFINED_CONST, processEnum(name, generationResult));
		case SYMBOL:
			assertType("string", name, Type.STRING_LITERAL);
			return ScriptParameterValue.ofSymbol(internal);
		}
		// Reached only when propertyType matches none of the cases above.
		throw new InvalidFormulaException("Unknown input type " + name);
	}

	/**
	 * Returns the allowed value's own spelling rather than the input text. For example, if the
	 * allowed values hold "Simple" and internal is "SIMPLE", the result is "Simple".
	 */
	private String processEnum(String name, GenerationResult generationResult) throws InvalidFormulaException {
		for (String validValue : generationResult.getValuesByPropertyName(name)) {
			if (validValue.equalsIgnoreCase(internal))
				return validValue;
		}
		throw new InvalidFormulaException("Unexpected value for enum input " + name + " : " + internal);
	}

	/**
	 * Passes if this parameter's kind is any of the listed kinds. The inputType label is used only
	 * to build the error message.
	 */
	private void assertType(String inputType, String name, Type... valid)
		throws InvalidFormulaException
	{
		for (Type type : valid) {
			if (type == this.type)
				return;
		}
		throw new InvalidFormulaException("Unexpected value for " + inputType + " input " + name + " : " + internal);
	}

	public enum Type {
		STRING_LITERAL,
		CONSTANT,
		IDENTIFIER,
		NUMBER,
	}

	public static class InvalidFormulaException extends Exception {
		private static final long serialVersionUID = -2038538186914110838L;

		public InvalidFormulaException(String message) {
			super(message);
		}
	}
}
