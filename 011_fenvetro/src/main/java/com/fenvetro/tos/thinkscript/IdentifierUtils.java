package com.fenvetro.tos.thinkscript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Util class to transform identifier names from ThinkScript notation to Java Bean Property notation
 * and back.
 */
public class IdentifierUtils {
	/**
	 * Matches an underscore and, if present, the lowercase letter after it. The underscore is
	 * dropped and the letter is uppercased: "custom_factor" becomes "customFactor", and "a_1"
	 * becomes "a1".
	 */
	private static final Pattern UNDERSCORE_PATTERN = Pattern.compile("_([a-z])?");
	/**
	 * LITERAL makes this match the two characters backslash and n, so escaped newlines inside
	 * quoted names become real line breaks.
	 */
	private static final Pattern NEW_LINE_PATTERN = Pattern.compile("\\n", Pattern.LITERAL);
	/**
	 * Matcher is not thread-safe, so each thread keeps its own matcher and resets it per call.
	 * Each match runs from one character up to the next uppercase letter or underscore:
	 * "CustomFactor1GrowthRate" splits into Custom, Factor1, Growth, Rate.
	 */
	private final static ThreadLocal<Matcher> PROPERTY_NAME_MATCHER_TL = new ThreadLocal<Matcher>() {
		@Override
		protected Matcher initialValue() {
			return Pattern.compile(".[^A-Z_]*").matcher("");
		}
	};

	/**
	 * Converts names from underscore TOS notation, for example custom_factor to the Java Bean format
	 * used by the string formatting method ({@link #convertBeanNameToSpacedName(String)}).
	 * <p>
	 * These functions should be consistent:
	 * <br>
	 * {@code convertBeanNameToSpacedName(convertUnderscoredNameToBeanName(convertSpacesToUnderscore(s))) == s}
	 * <p>
	 * Although a Java Bean representation could be different for the same name (Oauth and OAuth),
	 * the result is undefined.
	 *
	 * <br>
	 * The transformation rules used in this method are:
	 * <ul>
	 *   <li>if there is an underscore followed by lower case letter, replace it with the uppercase letter</p>
	 *   <li>capitalize first letter</p>
	 * </ul>
	 * @param variable underscore notation variable name
	 * @return Java Bean representation of the underscore notation variable name
	 */
	public static String convertUnderscoredNameToBeanName(String variable) {
		// Null and empty input are returned unchanged.
		if (variable == null || variable.length() == 0) {
			return variable;
		}
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = UNDERSCORE_PATTERN.matcher(variable);
		while(matcher.find()) {
			String group = matcher.group(1);
			// The replacement is only one uppercase letter or nothing, so it never holds '$' or
			// '\' and needs no quoting.
			matcher.appendReplacement(buffer, group == null ? "" : group.toUpperCase());
		}
		matcher.appendTail(buffer);

		// An input of only underscores, such as "__", leaves the buffer empty.
		if (buffer.length() > 0) {
			buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
		}
		return buffer.toString();
	}

	@NotNull
	public static String convertSpacesToUnderscore(@NotNull String spacedName) {
		return spacedName.replace(' ', '_');
	}

	/**
	 * Compares names, using Java Bean naming convention
	 *
	 * @param tsName field or thinkScript name to be compared
	 * @param fieldName studyVariable name to be compared
	 * @return true if names match
     */
	public static boolean isSameName(@NotNull String tsName, String fieldName) {
		// fieldName and tsName are both normalized and then compared ignoring case. For example,
		// field "custom_factor" matches "Custom Factor" and "\"custom factor\"".
		String beanName = fixBeanName(convertUnderscoredNameToBeanName(fieldName));
		if (tsName.length() >= 2 && tsName.charAt(0) == '"') {
			String tsBean = tsToBeanName(tsName);
			return beanName.equalsIgnoreCase(tsBean);
		} else {
			String tsBean = tsToBeanName(tsName);
			return beanName.equalsIgnoreCase(tsBean);
        }
    }

	public static String tsToBeanName(String tsName) {
		 // Lowercasing first guarantees that every letter after an underscore matches [a-z].
		 // "Custom Factor" becomes "custom_factor" and then "CustomFactor".
		 String noQuotesTsName = removeQuotes(tsName.toLowerCase());
		 return convertUnderscoredNameToBeanName(
				 convertSpacesToUnderscore(noQuotesTsName));
	}

	/**
	 * Only letter case changes; the length is kept. In a run of capitals, only the first stays
	 * uppercase, plus the last one if it starts a lowercase word: "OAUTHToken" becomes
	 * "OauthToken". Each pass adds one character net, so result.length() equals i and
	 * deleteCharAt(i - 1) hits the previous character.
	 */
	private static String fixBeanName(String variable) {
		int length = variable.length();
		StringBuilder result = new StringBuilder(length);
		boolean prevUpperCase = false;
		for (int i = 0; i < length; i++) {
			char currentChar = variable.charAt(i);
			boolean currentUpperCase = Character.isUpperCase(currentChar);
			if (!prevUpperCase) {
				result.append(currentChar);
			} else if (currentUpperCase) {
				result.append(Character.toLowerCase(currentChar));
			} else {
				result.deleteCharAt(i - 1).append(Character.toUpperCase(variable.charAt(i - 1))).append(currentChar);
			}
			prevUpperCase = currentUpperCase;
		}
		return result.toString();
	}

	/**
	 * Precondition: s is non-empty, because charAt(0) throws on "". Only the first character is
	 * tested.
	 */
	public static boolean isQuoted(@NotNull String s) {
		return isQuote(s.charAt(0));
	}

	public static boolean isQuote(char c) {
		// Accepts the ASCII double quote and several typographic quotes. Opening and closing marks
		// are not paired.
		return c == '"' || c == '«' || c == '“' || c == '„' || c == '»' || c == '”';
	}

	public static String removeQuotes(String original) {
		// A single character, even a lone quote, is returned as is.
		if (original == null || original.length() < 2) {
			return original;
		}
		if (isQuoted(original)) {
			// Drops both the first and last characters, but only the first is checked to be a
			// quote.
			String unquoted = original.substring(1, original.length() - 1);
			return NEW_LINE_PATTERN.matcher(unquoted).replaceAll("\n");
		} else {
			return original;
		}
	}

	/**
	 * Converts names from Java Bean Format, for example CustomFactor1GrowthRate, to a readable space separated format
	 * used in the studyVariable panels etc
	 *
	 * <br>
	 * The following rules are used in this method:
	 * <ul>
	 *   <li>every word starting with an uppercase letter or underscore becomes a separate lowercased word</p>
	 *   <li>single character pieces are appended without a separating space</p>
	 * </ul>
     */
	public static String convertBeanNameToSpacedName(String name) {
		StringBuilder result = new StringBuilder();
		Matcher property_name_matcher = PROPERTY_NAME_MATCHER_TL.get();
		property_name_matcher.reset(name);
		boolean isLastCharBlank = false;
		while (property_name_matcher.find()) {
			if (property_name_matcher.group().length() == 1) {
				result.append(property_name_matcher.group().toLowerCase());
				isLastCharBlank = false;
			} else {
				if (result.length() > 0 && result.charAt(result.length() - 1) != ' ') {
					result.append(" ");
				}

				result.append(property_name_matcher.group().toLowerCase())
						.append(" ");
				isLastCharBlank = true;

            }
        }
		// Removes the trailing space left after a multi-character last piece.
		return isLastCharBlank ? result.deleteCharAt(result.length() - 1).toString() : result.toString();
    }

	/**
	 * Returns a human readable input name. Example rsiLengthFactor -> rsi length factor
     */
	public static String convertInputNameToReadableName(String inputName) {
		return convertBeanNameToSpacedName(convertUnderscoredNameToBeanName(inputName));
	}

}
