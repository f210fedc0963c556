package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

/**
 * Fixes a common notes for plots to ThinkScript.
 */
public class AddCloudFixer extends AbstractFunctionFixer {

	/**
	 * Appends this fixer result script code (updates the buffer).
	 * @param fx the parser's representation of the code to port:
	 * method name and parameter names with values in order of appearance in code
	 */
	@Override
	public void appendFunction(PortFunctionArgs fx, MutableCharSequence buf, String plotName) {
		// Unnamed arguments are copied as they are; named plot1 and plot2 become data1 and data2,
		// and other named arguments keep their names.
		buf.append("AddCloud").append("(");
		// Arguments with a null value are skipped entirely.
		for (int i = 0; i < fx.getSize(); i++) {
			String val = fx.getValue(i);
			if (val != null) {
				String argName = fx.getName(i);
				if (argName == null) {
	            	buf.append(val).append(", ");
	            } else if (!appendRenamedArg(argName, 1, buf, val) && !appendRenamedArg(argName, 2, buf, val)) {
					appendArg(buf, argName, val);
				}
			}
		}
		truncEndingToken(buf);
	}

	public static void truncEndingToken(MutableCharSequence buf) {
		// With no arguments written, the buffer still ends with "(" and is left alone; otherwise
		// it must end with ", " or this throws.
		if (buf.toString().endsWith("(")) {
			return;
		}
		if (!removeEndingToken(buf, ", ")) {
			throw new IllegalStateException("Bad buffer content: " + buf);
		}
	}

	public static boolean removeEndingToken(MutableCharSequence buf, String token) {
		// The buffer must be at least as long as the token.
		int posFrom = buf.length();
		int posTo = posFrom - token.length();
		if (!buf.substring(posTo, posFrom).equals(token)) {
			return false;
		}
		buf.delete(posTo, posFrom);
		return true;
	}

	private static boolean appendRenamedArg(String argName, int n, MutableCharSequence buf, String val) {
		if (!IdentifierUtils.isSameName(argName, "plot" + n)) {
			return false;
		}
		appendArg(buf, "data" + n, val);
		return true;
	}

	public static void appendArg(MutableCharSequence buf, String argName, String val) {
		// Each argument ends with ", ", which truncEndingToken strips from the last one.
		buf.append(argName)
			.append(" = ")
			.append(val)
			.append(", ");
	}

	@Override
	public int getSize() {
		return 4;
	}

}
