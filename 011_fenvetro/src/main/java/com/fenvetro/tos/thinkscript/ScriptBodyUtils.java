/*
 * Converts between bare thinkScript expressions and full script bodies, and inlines referenced
 * user-defined studies as nested script blocks. A bare expression is wrapped as a default plot
 * between EXPRESSION_PREFIX and EXPRESSION_POSTFIX. extractExpressionFromScriptBody reverses that
 * wrapping when the default plot is the only statement, after first rewriting the legacy prefix.
 * Inlining parses the expression to find referenced studies, fetches each body from a
 * ScriptSource, puts each body's own nested scripts ahead of it, and emits the script blocks
 * before the main body. Hint scanning reads "#hint" comment lines into a StudyHint, and string and
 * comment removal backs the checks that decide whether text is already a full body.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.HintInput;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.UserDefinedStudiesFinder;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.MoveEmbeddingTokens;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Utilities for script body processing.
 */
public class ScriptBodyUtils {
    /**
     * Same default-plot prefix without the trailing newline; inlineReferencedScripts uses it to
     * write a simple study on one line.
     */
    private static final String INLINE_EXPRESSION_PREFIX = "plot defaultPlot = ";
    /**
     * Regex fragments around a default value inside an input hint, "<b>(Default is" and ")</b>",
     * with optional whitespace after the tag and before the closing tag.
     */
    private static final String DEFAULT_VALUE_OPENING_TOKEN = "<b>\\s*\\(Default is";
    private static final String DEFAULT_VALUE_CLOSING_TOKEN = "\\)\\s*</b>";
    /**
     * Main hint: everything after "#hint:" to the end of the line, untrimmed; case-insensitive, so
     * "#HINT:" matches too.
     */
    private static final Pattern HINT_TOKEN = Pattern.compile("#hint:(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Needs exactly one space between "#hint" and a word-character input name, then a colon, so a
     * "#hint:" line never matches here.
     */
    private static final Pattern INPUT_HINT_TOKEN = Pattern.compile("#hint (\\w+):(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Splits an input comment into the text before the default marker, the default value and the
     * text after it; the greedy first group makes the last opening marker win when there are
     * several.
     */
    private static final Pattern INPUT_HINT_DEFAULT_COMMENT = Pattern.compile("(.*)" + DEFAULT_VALUE_OPENING_TOKEN + "(.*)" + DEFAULT_VALUE_CLOSING_TOKEN + "(.*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NON_WHITESPACE = Pattern.compile("\\S");
    private static final Pattern COMMENT = Pattern.compile("#.*");
    /**
     * A literal opens and closes with any of these characters, not necessarily a matching pair,
     * has no escapes and may span lines.
     */
    private static final String QUOTES = "\"«“„»”";
    private static final Pattern STRING_LITERAL = Pattern.compile("["+QUOTES+"]([^"+QUOTES+"])*["+QUOTES+"]");

    /**
     * The trailing newline puts the wrapped expression on its own line after the prefix.
     */
    public static final String EXPRESSION_PREFIX = INLINE_EXPRESSION_PREFIX + "\n";
    /**
     * Equals 20, the length of the prefix plus its newline, i.e. the offset from the prefix start
     * to the expression.
     */
    public static final int FULL_BODY_SHIFT = EXPRESSION_PREFIX.length();
    /**
     * Puts ';' on its own line so a trailing '#' comment in the expression cannot swallow the
     * semicolon.
     */
    public static final String EXPRESSION_POSTFIX = "\n;";

    private ScriptBodyUtils() {
    }

    /**
     * Extract expression from script body.
     */
    @NotNull
    public static String extractExpressionFromScriptBody(String scriptBody) {
        // Rewrites the legacy prefix first, so bodies in the old and the current form are both
        // recognised.
        scriptBody = hackLegacyDefaultPlot(scriptBody);
        int index = scriptBody.indexOf(ScriptBodyUtils.EXPRESSION_PREFIX);
        if (index == -1)
            return scriptBody;
        // Only the text from the prefix on is stripped, so offsets up to index still match
        // scriptBody; stripping keeps a ';' inside a string or comment from counting.
        var clearedScriptBody = scriptBody.substring(0, index) + removeStringsAndComments(scriptBody.substring(index));
        // The first real ';' after the prefix must be the last character. Trailing whitespace,
        // another statement, or no ';' at all (-1) means more than a lone default plot, so the
        // body is returned unchanged.
        var semicolon = clearedScriptBody.indexOf(';', index);
        if (semicolon != clearedScriptBody.length() - 1)
            return scriptBody;
        // The postfix is looked up in the unstripped text, and failing that in the form produced
        // by ThinkScriptRequest.escape.
        int index2 = scriptBody.indexOf(EXPRESSION_POSTFIX, index);
        if (index2 == -1) {
            index2 = scriptBody.indexOf(ThinkScriptRequest.escape(EXPRESSION_POSTFIX), index);
            if (index2 == -1)
                return scriptBody;
        }
        // Example: "plot defaultPlot = \nclose\n;" has the prefix at 0 and the postfix at 25,
        // giving substring(20, 25) = "close".
        return scriptBody.substring(index + FULL_BODY_SHIFT, index2);
    }

    /**
     * Creates script body with the related expression inlined as a script named by referenceLine,
     * followed by the body built from originalBodyWithEmbedded.
     */
    public static String scriptBodyWithResolvedReference(String relatedExpression, String referenceLine, String originalBodyWithEmbedded) {
        // A related expression that is already a full body is kept as is; a bare one is wrapped as
        // a default plot.
        var mainExpression = ScriptBodyUtils.createScriptBodyByExpression(relatedExpression);
        var scriptBody = new StringBuilder();
        // Output is the "script referenceLine { ... }" block followed by the original body, which
        // is wrapped if bare.
        appendInlinedScript(scriptBody, referenceLine, mainExpression);
        scriptBody.append(ScriptBodyUtils.createScriptBodyByExpression(originalBodyWithEmbedded));
        return scriptBody.toString();
    }

    /**
     * Wraps the expression into a script body and inlines the user-defined studies it references.
     */
    @NotNull
    public static String createScriptBodyByExpression(String expression, ScriptSource scriptSource, IFunctionProvider functionProvider) {
        // The finder records which of the source's study names the expression uses and whether
        // each is used with the reference keyword.
        UserDefinedStudiesFinder scriptFinder = ScriptBodyUtils.findScriptsForInlining(expression, scriptSource);
        return inlineReferencedScripts(expression, scriptSource, scriptFinder.getReferencedCustomStudies(), functionProvider);
    }

    /**
     * Builds the final text in three parts: the nested scripts taken from the inlined studies,
     * then one script block per referenced study in the map's iteration order, then the main body,
     * wrapped if bare.
     */
    @NotNull
    public static String inlineReferencedScripts(String expression, ScriptSource scriptSource, Map<String, Boolean> referencedCustomStudies, IFunctionProvider functionProvider) {
        expression = createScriptBodyByExpression(expression);
        StringBuilder inlinedFromInlined = new StringBuilder(); // scripts referenced in embedded scripts go first
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Boolean> e : referencedCustomStudies.entrySet()) {
            final String studyName = e.getKey();
            final Boolean usedWithReferenceKeyword = e.getValue();
            // No script block is emitted for such a name unless the map flags it as used with the
            // reference keyword.
            boolean haveFunction = functionProvider.contains(studyName);
            // don't declare study with the name built-in function
            if (haveFunction && !usedWithReferenceKeyword) {
                continue;
            }
            String wholeBody = scriptSource.getBody(studyName);
            // Nested script definitions in the study come back as ready-made blocks; the remainder
            // comes back wrapped if it is bare.
            Pair<String, String> inlinedAndPrimaryBody = splitToInlinedAndPrimaryBody(wholeBody);
            inlinedFromInlined.append(inlinedAndPrimaryBody.first); // already formatted
            String body = inlinedAndPrimaryBody.second;
            // a body that is only a default plot is rewritten in the inline "plot defaultPlot = ...;" form
            String simpleStudy = extractExpressionFromScriptBody(body);
            // The extraction is shorter only when it succeeded. Example: body "close" becomes
            // "plot defaultPlot = \nclose\n;", simpleStudy is "close", and the result is "plot
            // defaultPlot = close\n;".
            if (simpleStudy.length() < hackLegacyDefaultPlot(body).length()) {
                body = ScriptBodyUtils.INLINE_EXPRESSION_PREFIX + simpleStudy + ScriptBodyUtils.EXPRESSION_POSTFIX;
            }
            appendInlinedScript(result, studyName, body);
        }
        return inlinedFromInlined
            .append(result)
            .append(expression)
            .toString();
    }

    /**
     * The finder is seeded with every name the source reports; Context.processRecords then feeds
     * it the records produced by a plain parse.
     */
    @NotNull
    public static UserDefinedStudiesFinder findScriptsForInlining(String expression, ScriptSource scriptSource) {
        UserDefinedStudiesFinder scriptFinder = new UserDefinedStudiesFinder(scriptSource.names());
        IParsingResult r = CompileUtils.plainParse(expression);
        Context.processRecords(scriptFinder, r.getList());
        return scriptFinder;
    }

    /**
     * Reads the body line by line and returns null for null input or when no hint was found.
     */
    public static StudyHint findHint(String sourceCodeBody) {
        if (sourceCodeBody == null) {
            return null;
        }

        Scanner sc = new Scanner(sourceCodeBody);
        String mainHint = null;
        List<HintInput> inputHints = new ArrayList<>();
        while (sc.hasNextLine()) {
            String line = sc.nextLine();

            Matcher m = HINT_TOKEN.matcher(line);
            if (m.find()) {
                // A later "#hint:" line overwrites an earlier one, and the text is kept untrimmed.
                mainHint = m.group(1);
            }

            Matcher m1 = INPUT_HINT_TOKEN.matcher(line);
            if (!m1.find()) {
                continue;
            }

            // Example: "#hint len: Period <b>(Default is 14)</b>" gives name "len", description "
            // Period " and default "14"; text after the closing tag is dropped.
            String inputName = m1.group(1).trim();
            String inputComment = m1.group(2);
            m1 = INPUT_HINT_DEFAULT_COMMENT.matcher(inputComment);
            HintInput inputHint;
            if (m1.find()) {
                inputHint = new HintInput(inputName, m1.group(1), m1.group(2).trim());
            } else {
                inputHint = new HintInput(inputName, inputComment);
            }
            inputHints.add(inputHint);
        }

        // An empty main hint with no input hints counts as no hint; an empty main hint with input
        // hints is still returned.
        if ((mainHint == null || mainHint.isEmpty()) && inputHints.isEmpty()) {
            return null;
        }

        return new StudyHint(mainHint, inputHints);
    }

    /**
     * Scans the whole body at once and does not check for emptiness, so a lone "#hint:" gives true
     * here while findHint returns null.
     */
    public static boolean containsHint(String body) {
        if (body == null) {
            return false;
        }

        Matcher m = HINT_TOKEN.matcher(body);
        if (m.find()) {
            return true;
        }
        m = INPUT_HINT_TOKEN.matcher(body);
        return m.find();
    }

    /**
     * Convenience method for getUserFriendlyRequestString(ThinkScriptRequest.parse(request))
     */
    public static String getUserFriendlyRequestString(String request) {
        // When parsing yields null, the private overload returns null.
        return getUserFriendlyRequestString(ThinkScriptRequest.parse(request));
    }

    /**
     * Returns user-friendly string representation of saved ThinkScriptRequest (without all these plot and study stuff)
     * or null in case requst is null.
     */
    private static String getUserFriendlyRequestString(ThinkScriptRequest request) {
        if (request == null) {
            return null;
        }

        // The formula is reduced to its bare expression only when it is a lone default plot.
        String formula = ScriptBodyUtils.extractExpressionFromScriptBody(request.getFormula());
        String attributes = request.getRequestAttributes();
        ChartAggregationPeriod ap = request.getAggregationPeriod();
        // Empty attributes select the two-argument toString; otherwise the attributes are passed
        // first.
        if (attributes.equals("")) {
            return ThinkScriptRequest.toString(formula, ap);
        } else {
            return ThinkScriptRequest.toString(attributes, formula, ap);
        }
    }

    /**
     * Emits "script NAME {\n" + body + "\n}\n".
     */
    private static void appendInlinedScript(StringBuilder result, String studyName, String body) {
        result
            .append("script").append(' ').append(studyName).append(" {\n")
            .append(body).append("\n")
            .append("}\n");
    }

    /**
     * Checks for ";" as delimeter. Comment, string literal and empty expressions mean full body.
     */
    private static boolean isFullScriptBody(String expression) {
        String code = removeStringsAndComments(expression);
        // Empty, whitespace-only, comment-only or string-only text counts as a full body, so it is
        // returned unchanged instead of being wrapped into an empty plot.
        if (!NON_WHITESPACE.matcher(code).find())
            return true;
        // Example: "close" has no ';' and gets wrapped; "plot x = close;" is returned unchanged.
        return code.contains(";");
    }

    /**
     * Wraps a plain expression into a default plot body; full script bodies are returned unchanged.
     */
    @NotNull
    private static String createScriptBodyByExpression(String expression) {
        if (expression == null)
            throw new NullPointerException("expression");

        if (isFullScriptBody(expression))
            return expression;
        // Example: "close" becomes "plot defaultPlot = \nclose\n;".
        return EXPRESSION_PREFIX + expression + EXPRESSION_POSTFIX;
    }

    /**
     * Cuts every script definition out of the body. The cut definitions are re-emitted as script
     * blocks in the first element, and the remaining text, wrapped if bare, is the second element.
     */
    static Pair<String/*inlined*/, String/*script*/> splitToInlinedAndPrimaryBody(String body) {
        IParsingResult plainContext = CompileUtils.plainParse(body);
        ListActionRecord list = MoveEmbeddingTokens.transform(plainContext.getList(), body);
        int cursor = 0;
        // Maps tokens to character offsets in body.
        LinesHelper lh = new LinesHelper(body);
        StringBuilder inlined = new StringBuilder();
        StringBuilder primaryBody = new StringBuilder();
        for (ActionRecord record : list) {
            if (record.getAction() != IContext.Action.DEFINE_SCRIPT) {
                continue;
            }
            // The keyword token marks where the definition starts, and the bracket token marks
            // where it ends.
            Token keyword = record.getToken4();
            Token scriptName = record.getToken();
            Token inlineEndingBracket = record.getToken3();
            appendInlinedScript(inlined, scriptName.image, (String) record.getO());
            // Copies the text between the previous definition and this one, then moves past the
            // closing bracket; records must come in source order, or substring gets begin > end
            // and throws.
            primaryBody.append(body.substring(cursor, lh.getBeginIndex(keyword)));
            cursor = lh.getEndIndex(inlineEndingBracket);
        }
        // Keeps whatever follows the last definition.
        primaryBody.append(body.substring(cursor));
        String expression = createScriptBodyByExpression(primaryBody.toString());
        return new Pair<>(inlined.toString(), expression);
    }

    //================ Legacy Default Plot ====================================

    private static final Pattern COMPILE =
        Pattern.compile("plot eEXxpPRreESsiIOonN = \n", Pattern.LITERAL);

    /**
     * Replaces every occurrence of the legacy literal with the current prefix; quoteReplacement
     * makes the prefix be inserted literally.
     */
    private static String hackLegacyDefaultPlot(String scriptBody) {
        Matcher m = COMPILE.matcher(scriptBody);
        return m.replaceAll(Matcher.quoteReplacement(EXPRESSION_PREFIX));
    }

    /**
     * Removes string literals and then comments.
     */
    static String removeStringsAndComments(String s) {
        // Strings go first so a '#' inside a literal is not taken as a comment. Example: "\"a#b\"
        // + x # note" becomes " + x ".
        Matcher st = STRING_LITERAL.matcher(s);
        s = st.replaceAll("");
        // '.' stops at a newline, so each comment is removed only to the end of its line and line
        // breaks remain.
        Matcher m = COMMENT.matcher(s);
        return m.replaceAll("");
    }
}
