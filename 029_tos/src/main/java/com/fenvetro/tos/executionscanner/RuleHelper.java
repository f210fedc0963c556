/*
 * Static helpers the execution scanner uses to turn rule text into and out of its stored and
 * displayed forms. Condition lists are kept as one newline-joined string, so
 * stringifyConditionsList replaces real line breaks inside script conditions with "[n]", and
 * parseConditionsList splits on newlines and puts them back. Script conditions carry a "script:"
 * prefix; fold strips it and names the script by the body's hash code.
 * traverseNotificationTemplate cuts a template at its angle-bracket markers and hands each piece
 * to a visitor.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * <p>This class contains some of code, which is reusable between different other classes of ES.</p>
 */
public class RuleHelper {
    /**
     * Delimiters for wrapWithSpaces are space, plus, slash and asterisk; other operators, such as
     * minus, are left untouched.
     */
    private static final String CONDITION_SYMBOLS_TO_WRAP_BY_SPACES = " +/*";
    private static final String FOLDED_SCRIPT_PREFIX = "script";
    private static final String THINK_SCRIPT_CONDITION_PREFIX = "script:";
    private static final String LINE_BREAK_DB_REPLACEMENT = "[n]";
    private static final String LINE_BREAK_TOSTRING_REPLACEMENT = "\\\\n";

    private RuleHelper() {
    }

    /**
     * Joins String.valueOf of each element with commas and no spaces, so a null element shows as
     * "null" and an empty collection gives "".
     */
    public static String stringify(Collection<?> tokens) {
        return tokens.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Splits string to key-value pair.
     * If string is empty, null is returned.
     * If delimiter is absent in string, the whole string is the key and the value is empty.
     */
    public static Pair<String, String> parseKeyValue(String string, String delimiter) {
        if (string.isEmpty()) {
            return null;
        }
        // Only the first occurrence splits: "a=b=c" with "=" gives key "a" and value "b=c".
        int splitIndex = string.indexOf(delimiter);
        String keyToken = splitIndex == -1 ? string : string.substring(0, splitIndex);
        String valueToken = splitIndex == -1 ? "" : string.substring(splitIndex + delimiter.length());
        return new Pair<>(keyToken, valueToken);
    }

    /**
     * Traverses string; uses template start and end markers as split ones.
     * Ignores template markers itself.
     */
    public static void traverseNotificationTemplate(String template, TemplatesTraverseVisitor visitor) {
        // For example, "Price <price> now" splits into "Price " and "price> now", which gives
        // handleTotalPrefix("Price "), handleExpression("price") and handleRestString(" now"). A
        // leading "<" yields an empty first piece, which is skipped. Any piece with no ">" goes to
        // handleTotalPrefix, not only the first one.
        for (String part : template.split("<")) {
            if (part.isEmpty()) {
                continue;
            }
            int enclosingIndex = part.indexOf(">");
            if (enclosingIndex == -1) {
                visitor.handleTotalPrefix(part);
                continue;
            }
            visitor.handleExpression(part.substring(0, enclosingIndex));
            String restString = part.substring(enclosingIndex + 1);
            if (!restString.isEmpty()) {
                visitor.handleRestString(restString);
            }
        }
    }

    public static Integer decodeVariable(String variable) {
        try {
            // Strips a marker prefix of VARIABLE_MARKER_LENGTH characters and parses the rest; a
            // non-numeric rest gives null instead of an exception.
            return Integer.valueOf(variable.substring(ExecutionScannerRule.VARIABLE_MARKER_LENGTH));
        } catch (NumberFormatException ignored) {

        }
        return null;
    }

    public static String fold(String script) {
        // The name is "script" followed by the hash code of the body without its prefix, so the
        // same body folds to the same name whether or not it starts with "script:".
        return RuleHelper.FOLDED_SCRIPT_PREFIX + RuleHelper.removeThinkScriptPrefix(script).hashCode();
    }

    /**
     * Adds '{@value RuleHelper#THINK_SCRIPT_CONDITION_PREFIX}' to given script text.
     * After calling this method result is not yet assured to be a valid think script condition.
     */
    public static String addThinkScriptPrefix(String script) {
        return THINK_SCRIPT_CONDITION_PREFIX + script;
    }

    public static boolean isThinkScriptToken(String condition) {
        // The prefix may appear anywhere in the condition, not only at its start.
        return condition.contains(THINK_SCRIPT_CONDITION_PREFIX);
    }

    public static String removeThinkScriptPrefix(String condition) {
        // Removes every occurrence of the prefix, matched literally, wherever it appears.
        return THINK_SCRIPT_CONDITION_PREFIX_PATTERN.matcher(condition).replaceAll(Matcher.quoteReplacement(""));
    }

    public static String wrapWithSpaces(String stringToWrap) {
        // Delimiters come back as tokens. Spaces are dropped and each other token is followed by
        // one space, so "a+b  *c" becomes "a + b * c" after the final trim.
        StringTokenizer tokenizer = new StringTokenizer(stringToWrap, CONDITION_SYMBOLS_TO_WRAP_BY_SPACES, true);
        StringBuilder tokens = new StringBuilder();
        while (tokenizer.hasMoreTokens()) {
            String t = tokenizer.nextToken();
            if (!" ".equals(t)) {
                tokens.append(t).append(" ");
            }
        }
        return tokens.toString().trim();
    }

    public static List<String> parseConditionsList(String string) {
        if (string.isEmpty()) {
            return Collections.emptyList();
        }
        // Stored lines hold no real line breaks, because script bodies were encoded with "[n]", so
        // splitting on "\n" separates whole conditions only; split also drops trailing empty
        // lines. The returned list is fixed-size and backed by the array.
        String[] tokens = string.split("\n");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (isThinkScriptToken(token)) {
                tokens[i] = decodeThinkScript(token);
            }
        }
        return Arrays.asList(tokens);
    }

    public static String stringifyConditionsList(Collection<String> tokens) {
        StringJoiner joiner = new StringJoiner("\n");
        for (String token : tokens) {
            // This reverses parseConditionsList: only script conditions have their line breaks
            // encoded before the join with "\n".
            joiner.add(isThinkScriptToken(token) ? encodeThinkScript(token) : token);
        }
        return joiner.toString();
    }

    /**
     * Transforms 'script body' to string being a formula.
     * Replaces '\n' with '{@value #LINE_BREAK_DB_REPLACEMENT}'.
     */
    public static String encodeThinkScript(String scriptBody) {
        return LINE_BREAK_PATTERN.matcher(scriptBody).replaceAll(LINE_BREAK_DB_REPLACEMENT);
    }

    /**
     * Transforms formula obtained by {@link #encodeThinkScript(String)} into 'normal' format.
     * Replaces '{@value #LINE_BREAK_DB_REPLACEMENT}' with '\n'.
     */
    public static String decodeThinkScript(String scriptFormula) {
        return LINE_BREAK_REPLACEMENT_PATTERN.matcher(scriptFormula).replaceAll("\n");
    }

    public static String foldThinkScriptToString(String scriptBody) {
        // The replacement text is two backslashes and n, which replaceAll writes as one literal
        // backslash followed by n, so each line break appears as the two characters "\n" on a
        // single line.
        return LINE_BREAK_PATTERN.matcher(scriptBody).replaceAll(LINE_BREAK_TOSTRING_REPLACEMENT);
    }

    /**
     * The LITERAL flag makes the prefix match as plain text rather than as a regular expression.
     */
    private static final Pattern THINK_SCRIPT_CONDITION_PREFIX_PATTERN =
            Pattern.compile(THINK_SCRIPT_CONDITION_PREFIX, Pattern.LITERAL);
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\n");
    /**
     * The escaped brackets match the literal text "[n]" rather than a character class.
     */
    private static final Pattern LINE_BREAK_REPLACEMENT_PATTERN = Pattern.compile("\\[n\\]");

    /**
     * Callbacks for traverseNotificationTemplate, called in template order: text with no closing
     * marker, the text between a marker pair, and the text after a closing marker.
     */
    public interface TemplatesTraverseVisitor {
        void handleTotalPrefix(String totalPrefix);

        void handleExpression(String expression);

        void handleRestString(String restString);
    }
}
