/*
 * Wildcard string matching. Each template is rewritten into a Java regular expression by applying
 * the replace map's entries in its iteration order. The whole input string must then match that
 * expression. The second operand is one template or a list of them, and the result is true at the
 * first template that matches. A null input is simply false.
 */
package com.fenvetro.tos.rules.impl.englishextension;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.impl.elements.operations.BaseBinaryOperation;
import com.fenvetro.tos.rules.impl.elements.operations.BinaryOperation;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Check that string matches to specified template.
 * 
 */
public class MatchesOperation extends BaseBinaryOperation {

	private static final String[] CANCEL_CHARACTERS = new String[] {
		"\\",
		"[",
		"^",
		"$",
		"?",
		"+",
		"{",
		"|",
		"(",
		")"
	};

	private static final Map<String, String> DEFAULT_REPLACE_MAP;

	static {
		// A LinkedHashMap keeps insertion order, which preparePattern depends on. Backslash is
		// escaped before the characters whose escapes add backslashes, so those new backslashes
		// are not doubled.
		Map<String, String> replaceMap = new LinkedHashMap<String, String>();
		replaceMap.put("*", ".*");
		for (String s : CANCEL_CHARACTERS) {
			replaceMap.put(s, "\\" + s);
		}
		DEFAULT_REPLACE_MAP = replaceMap;
	}

	/** Singleton instance. */
	public static final BinaryOperation INSTANCE = new MatchesOperation();

	private final Map<String, String> replaceMap;


	public MatchesOperation(Map<String, String> replaceMap) {
		this.replaceMap = replaceMap;
	}

	public MatchesOperation() {
		this(DEFAULT_REPLACE_MAP);
	}

	@Override
	public Object compute(Object first, Object second) {
		if (first == null) {
			return Boolean.FALSE;
		}
		if (!(first instanceof String)) {
			throw new RuleExecutionException(TosRulesEngine.MATCHES_OPERATOR + " accepts only string as first " +
					"argument, but was: " + first);
		}
		String toMatch = (String)first;
		List<String> patterns;
		if (second instanceof String) {
			patterns = Arrays.asList((String)second);
		} else if (second instanceof List) {
			patterns = (List<String>)second;
		} else {
			throw new RuleExecutionException(TosRulesEngine.MATCHES_OPERATOR + " accepts only list of strings as " +
					"second argument, but was: " + second);
		}

		for (String pattern : patterns) {
			pattern = preparePattern(pattern);
			// String.matches needs a full match. For example, "a*(b)" becomes a.*\(b\), which
			// accepts "axy(b)" but not "axy(b)c".
			if (toMatch.matches(pattern)) {
				return Boolean.TRUE;
			}
		}
		// Also reached for an empty template list.
		return Boolean.FALSE;
	}

	private String preparePattern(String pattern) {
		for (Map.Entry<String, String> repl : replaceMap.entrySet()) {
			pattern = pattern.replace(repl.getKey(), repl.getValue());
		}
		return pattern;
	}

}
