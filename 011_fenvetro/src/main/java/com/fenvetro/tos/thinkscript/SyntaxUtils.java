package com.fenvetro.tos.thinkscript;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various utilities regarding character-level editor operations.
 */
public class SyntaxUtils {
    /**
     * Splits at newlines; used to cut a '#' comment off at the end of its line.
     */
    private static final Pattern COMPILE = Pattern.compile("\n");
    /**
     * One or more whitespace or comma characters. For example, "a, b  c" splits into a, b, c.
     */
    private static final Pattern SPLITTER = Pattern.compile("(\\s|,)+");
    /**
     * Matches "operator identifier = {values}". For example, "input mode = {default fast, slow}"
     * gives groups "input", "mode" and "default fast, slow". Group 3 ends at the first '}'.
     */
    private static final Pattern MATCH_MULTI_VALUE =
        Pattern.compile("\\s*([a-zA-Z]+)\\s+([a-zA-Z_][a-zA-Z0-9_]*)\\s*=\\s*\\{([^}]*)\\}");

    private SyntaxUtils() {}

    /**
     * Return {@code true} if character delimits words or sentences.
     * @param c character
     * @return {@code true} if character delimits words or sentences.
     */
    public static boolean isDelimiterChar(char c) {
        // Letters, digits and '_' are not delimiters, so my_var1 stays one word. '#', '"', '^' and
        // '|' are not delimiters either.
        return Character.isWhitespace(c)
            || c == ';' || c == ':' || c == '.'
            || c == ',' || c == '('
            || c == ')' || c == '{'
            || c == '}' || c == '['
            || c == ']' || c == '='
            || c == '<' || c == '>'
            || c == '!' || c == '&'
            || c == '+' || c == '-'
            || c == '/' || c == '*'
            || c == '%';
    }

    /**
     * Return {@code true} if word may be a function (next non-whitespace character to word is '(').
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position )
     * @return {@code true} if may be a function
     */
    public static boolean isMaybeFunction(String text, int caretPosition) {
        boolean maybeFunction = false;
        // First moves past the rest of the word at the caret, then past any whitespace. For
        // example, "Average (close)" with the caret in "Average" gives true.
        int i = caretPosition;
        char suff;
        while (i < text.length()) {
            suff = text.charAt(i);
            if (isDelimiterChar(suff)) {
                break;
            }
            ++i;
        }
        int iEnd = i;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            ++i;
        }
        if (i < text.length() && text.charAt(i) == '(') {
            maybeFunction = true;
        }
        return maybeFunction;
    }

    /**
     * Return whole word at caret, including all valid prefix and suffix. [prefix][caret][suffix]
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @param allowPeriod whether period must be included
     * @return whole word at caret, including all valid prefix and suffix.
     */
    public static String getWordForCaretPosition(String text, int caretPosition, boolean allowPeriod) {
        // The caret may equal text.length(). With allowPeriod, "close.x" stays one word; without
        // it, only "close" is returned. If both neighbours of the caret are delimiters, the result
        // is "".
        int i = caretPosition;
        // Check suffix
        while (i < text.length() &&
            (allowPeriod && text.charAt(i) == '.' || !isDelimiterChar(text.charAt(i)))) {
            i++;
        }
        int iEnd = i;
        // check prefix
        i = caretPosition - 1;
        while (i >= 0 && (allowPeriod && text.charAt(i) == '.' || !isDelimiterChar(text.charAt(i)))) {
            i--;
        }
        int iStart = i + 1;
        if (iStart < iEnd) {
            return text.substring(iStart, iEnd);
        } else {
            return "";
        }
    }

    /**
     * Returns left fragment of text without contents of parentheses.
     * The first '.' is kept, as it is part of qualified names (as in e.g. "MovAvgExponential().local"),
     * while the parentheses and their contents are skipped.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @return left fragment of text until unmatched '(' or a delimiter
     */
    public static String getLeftWithoutParenContents(String text, int caretPosition) {
        // Walks left from the caret and keeps only the first '.'; a second '.' counts as a
        // delimiter and stops the walk. For example, "x = MovAvgExponential(length).lo" with the
        // caret at the end gives "MovAvgExponential.lo". An unmatched '(' also stops the walk.
        StringBuilder prefix = new StringBuilder();
        int i = caretPosition;
        boolean hasDot = false;
        boolean ignore = false;
        while (i >= 1) {
            char c = text.charAt(i - 1);
            if (!hasDot && c == '.') {
                hasDot = true;
            } else if (c == ')') {
                ignore = true;
                i--;
                continue;
            } else if (c == '(') {
                if (ignore) {
                    ignore = false;
                    i--;
                    continue;
                } else {
                    break;
                }
            } else if (ignore) {
                i--;
                continue;
            } else if (isDelimiterChar(c)) {
                break;
            }
            prefix.insert(0, c);
            i--;
        }
        return prefix.toString();
    }

    /**
     * Return {@code true} if character is within case clause.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @return    <code>true</code> if <code>word</code> from
     *     <code>caretPosition</code> is enum from THINKscript
     */
    public static boolean isEnumInCaseSentence(String text, int caretPosition) {
        // True for a word inside a case sentence, but not for the "case" keyword itself.
        String workString = getSentenceForCaretPosition(text, caretPosition).toLowerCase();
        String word = getWordForCaretPosition(text, caretPosition, false).toLowerCase();
        return workString.startsWith("case") && !"case".equals(word);
    }

    /**
     * Returns <code>true</code> if <code>word</code> from
     * <code>caretPosition</code> an enum from THINKscript.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @return <CODE>true</CODE> if sentence starts with
     * "input" or "rec" or "def"
     */
    public static boolean isWordFromMultiValue(String text, int caretPosition) {
        // Tries input, rec, then def, and returns at the first match.
        String word = getWordForCaretPosition(text, caretPosition, true);
        boolean found = isWordFromMultiValue(text, word, "input");
        if (found) {
            return true;
        } else {
            found = isWordFromMultiValue(text, word, "rec");
            if (found) {
                return found;
            } else {
                found = isWordFromMultiValue(text, word, "def");
            }
        }
        return found;
    }

    /**
     * Returns <code>true</code> if <code>word</code> is enum from input.
     * Full description:
     * Returns <code>true</code> if <code>word</code> is enum from
     * <code>sentence</code> which starts with
     * <code>operator+' '</code>
     * @param inText document text
     * @param inWord word to find
     * @param inOperator prefix operator
     * @return    <code>true</code> if <code>word</code> is enum from
     *         <code>text</code> which starts with
     *         <code>operator</code>
     */
    public static boolean isWordFromMultiValue(String inText, String inWord, String inOperator) {
        // Text, word and operator are all lower-cased, so the match ignores case.
        String text = inText.toLowerCase();
        String word = inWord.toLowerCase();
        String sentence;
        String operator = inOperator.toLowerCase();
        int ifrom = 0;
        int isuff;
        // Every occurrence of the operator is examined, including ones inside longer words.
        // getElementsOfMultiValueSentence rejects those because its first group must equal the
        // operator.
        int ifound = text.indexOf(operator, ifrom);
        List<String> elems;
        while (ifound > -1) {
            sentence = getSentenceForCaretPosition(text, ifound);
            if (sentence.startsWith(operator)) {
                elems = getElementsOfMultiValueSentence(sentence, operator);
                // Qualified form. For example, "mode.fast" matches when the sentence declares
                // identifier "mode" and lists "fast" among its values.
                if (word.contains(".") && !elems.isEmpty() && word.startsWith(elems.get(0))) {
                    isuff = word.indexOf('.') + 1;
                    if (isuff < word.length()) {
                        String suffix = word.substring(isuff);
                        if (elems.contains(suffix)) {
                            return true;
                        }
                    }
                }
                if (elems.contains(word)) {
                    return true;
                }
            }
            // Advancing by one position also finds occurrences that overlap.
            ifrom = ifound + 1;
            if (ifrom >= text.length()) {
                ifound = -1;
            } else {
                ifound = text.indexOf(operator, ifrom);
            }
        }
        return false;
    }

    /**
     * Returns the identifier first, then the listed values without "default". For "input mode =
     * {default fast, slow}" the result is [mode, fast, slow]. The list is empty when the pattern
     * does not match or the operator differs. The "default" check is case-sensitive, and callers
     * lower-case the text first.
     */
    public static List<String> getElementsOfMultiValueSentence(String sentence, String operator) {
        List<String> elems = new ArrayList<>();
        Matcher matcher = MATCH_MULTI_VALUE.matcher(sentence);
        boolean matchFound = matcher.find();
        if (matchFound && matcher.groupCount() == 3) {
            final int oper = 1;
            final int identifier = 2;
            final int enums = 3;
            if (matcher.group(oper).equalsIgnoreCase(operator)) {
                elems.add(matcher.group(identifier));
                String[] parts = SPLITTER.split(matcher.group(enums));
                for (String part : parts) {
                    if (!part.isEmpty() && !"default".equals(part)) {
                        elems.add(part);
                    }
                }
            }
        }
        return elems;
    }

    /**
     * Returns <code>true</code> if <code>word</code> from
     * <code>caretPosition</code> an enum from THINKscript.
     * Word is restricted by "{ }" characters and is start from "input"
     * an enum from THINKscript
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @return    <CODE>true</CODE> if sentence starts with "input"
     */
    public static boolean isEnumInMultiValueSentence(String text, int caretPosition) {
        // Checks input, rec, then def, in that order.
        boolean found = isEnumInMultiValueSentence(text, caretPosition, "input");
        if (found) {
            return true;
        } else {
            found = isEnumInMultiValueSentence(text, caretPosition, "rec");
            if (found) {
                return true;
            } else {
                return isEnumInMultiValueSentence(text, caretPosition, "def");
            }
        }
    }

    /**
     * Returns <code>true</code> if <code>word</code> from
     * <code>caretPosition</code> an enum from THINKscript.
     * <p/>
     * Word is restricted by "{ }" characters and is start from
     * <code>operator</code> an enum from THINKscript
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @param operator prefix operator
     * @return    <code>true</code> if sentence starts with <code>operator</code>
     */
    public static boolean isEnumInMultiValueSentence(String text, int caretPosition, String operator) {
        boolean isInputEnum = false;
        String workString = getSentenceForCaretPosition(text, caretPosition).toLowerCase();
        String word = getWordForCaretPosition(text, caretPosition, false).toLowerCase();

        // The operator keyword and "default" themselves are not treated as enum values.
        if (workString.startsWith(operator) && !operator.equals(word) && !"default".equals(word)) {
            int iStart = workString.indexOf('{');
            int iEnd = workString.indexOf('}');
            // check, whether sentence contains "{" or "}"
            if (iStart > -1 || iEnd > -1 || iStart < iEnd) {
                isInputEnum = true;
            }
        }
        return isInputEnum;
    }

    /**
     * Return position of previous occurrence of <code>lookFor</code>. If not found -1 is returned.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @param lookFor character to look for
     * @return position of previous occurrence of <code>lookFor</code>, or -1.
     */
    public static int getPreviousPositionForChar(String text, int caretPosition, char lookFor) {
        // The search includes caretPosition itself, so the caret must be below text.length(). A
        // negative caret returns -1 at once.
        for (int i = caretPosition; i >= 0; i--) {
            if (text.charAt(i) == lookFor) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return position of next occurrence of <code>lookFor</code>. If not found text.length() (length of text block)
     * is returned.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @param lookFor character to look for
     * @return position of next occurrence of <code>lookFor</code>, or text.length().
     */
    public static int getNextPositionForChar(String text, int caretPosition, char lookFor) {
        // Returns text.length() when nothing is found, so the result can be used directly as a
        // substring end.
        for (int i = caretPosition; i < text.length(); i++) {
            if (text.charAt(i) == lookFor) {
                return i;
            }
        }
        return text.length();
    }

    /**
     * Returns <b>sentence</b> for <code>caretPosition</code>.
     * <i>Sentence</i> is string between previous semi-colon <b>';'</b>
     * devider and first next one.
     * @param text document text
     * @param caretPosition position in document text (e.g. caret offset position)
     * @return sentence between previous and next semi-colon <b>';'</b>
     */
    public static String getSentenceForCaretPosition(String text, int caretPosition) {
        // Null text, or a caret at or past the end, gives "".
        if (text == null || caretPosition >= text.length()) {
            return "";
        }
        String workString;
        final String keywordSCRIPT = "script";
        final String keywordSWITCH = "switch";
        final String keywordCASE = "case";
        int iSemi = SyntaxUtils.getPreviousPositionForChar(text, caretPosition, ';');
        int iComment = SyntaxUtils.getPreviousPositionForChar(text, caretPosition, '#');
        // When the nearest '#' before the caret is later than the nearest ';' and the caret is on
        // that comment's line, the result is the text from that '#' to the end of its line.
        // Otherwise the sentence starts after the end of that comment line.
        if (iComment > iSemi) {
            int iLineEnd = SyntaxUtils.getNextPositionForChar(text, iComment, '\n');
            if (iLineEnd >= caretPosition) {
                workString = text.substring(iComment);
                String[] segments = COMPILE.split(workString);
                return segments[0];
            }
            iSemi = iLineEnd;
        }
        int iStart = iSemi + 1;
        workString = text.substring(iStart).trim().toLowerCase();
        // Script and switch headers: if the caret is before the opening '{', the header itself is
        // the sentence. Otherwise the sentence starts after the '{'.
        if (((workString.length() >= keywordSCRIPT.length())
            && workString.toLowerCase().startsWith(keywordSCRIPT))
            || ((workString.length() >= keywordSWITCH.length())
            && workString.toLowerCase().startsWith(keywordSWITCH))) {
            int iOpen = text.indexOf('{', iStart);
            if (iOpen > caretPosition) {
                return text.substring(iStart, iOpen).trim();
            }
            iStart = iOpen + 1;
            workString = text.substring(iStart).trim().toLowerCase();
        }
        // Case label: if the caret is before the ':', the label is the sentence. Otherwise the
        // sentence starts after the ':'.
        if ((workString.length() >= keywordCASE.length())
            && workString.toLowerCase().startsWith(keywordCASE)) {
            int iColon = text.indexOf(':', iStart);
            if (iColon > caretPosition) {
                return text.substring(iStart, iColon).trim();
            }
            iStart = iColon + 1;
        }
        int iEnd = SyntaxUtils.getNextPositionForChar(text, caretPosition, ';');
        // Empty when the start has reached or passed the end.
        if (iStart >= text.length() || iEnd > text.length() || iStart >= iEnd) {
            workString = "";
        } else {
            workString = text.substring(iStart, iEnd).trim();
            // Strips leading '}' characters that close earlier blocks. For example, "} plot x = 1"
            // becomes "plot x = 1".
            while (workString.startsWith("}")) {
                if (workString.length() > 1) {
                    workString = workString.substring(1).trim();
                } else {
                    workString = "";
                }
            }
        }
        return workString;
    }
}
