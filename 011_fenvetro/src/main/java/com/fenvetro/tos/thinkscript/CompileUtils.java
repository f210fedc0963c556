/*
 * Turns script source text into generated script classes and creates instances of them. process
 * calls compileInternal, which parses the text through plainParse, sends the parsed action records
 * through the fixed transformer chain in transformRecords, runs ConstantLogic, and then hands both
 * record lists to ASMClassGenerator. If errors are found at any of these steps, a result carrying
 * those errors is returned instead of a class. Parsing happens in two passes: a token scan picks
 * FULL or SIMPLE mode and checks nesting, then a real parse runs. In FULL mode, invalid statements
 * are blanked out of the text and parsing restarts. Parse results live in one static LRU cache
 * shared by all callers.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGeneratedCodeFunctions;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.exceptions.ExcessiveNestingException;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.script.ASMClassGenerator;
import com.fenvetro.tos.thinkscript.script.ActionListValidator;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.BeforeOperationTransformer;
import com.fenvetro.tos.thinkscript.script.ConstantLogic;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EnumTypeValidator;
import com.fenvetro.tos.thinkscript.script.GeneratorAndPlainList;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.ParseException;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TosScript;
import com.fenvetro.tos.thinkscript.script.transformers.BetweenSugarTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.CrossoverSugar;
import com.fenvetro.tos.thinkscript.script.transformers.ExtractFunctionParameters;
import com.fenvetro.tos.thinkscript.script.transformers.FindEnumDefault;
import com.fenvetro.tos.thinkscript.script.transformers.FoldIndexingTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.FunctionIndexer;
import com.fenvetro.tos.thinkscript.script.transformers.FunctionParametersReordering;
import com.fenvetro.tos.thinkscript.script.transformers.FundamentalVariable2FunctionCall;
import com.fenvetro.tos.thinkscript.script.transformers.GenericDefTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.InlineReferencedScripts;
import com.fenvetro.tos.thinkscript.script.transformers.MoveEmbeddingTokens;
import com.fenvetro.tos.thinkscript.script.transformers.MultiPeriodTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.OperationLinker;
import com.fenvetro.tos.thinkscript.script.transformers.ReplaceFunctionsWithReferencing;
import com.fenvetro.tos.thinkscript.script.transformers.StringConcatSugar;
import com.fenvetro.tos.thinkscript.script.transformers.StringEqualSugar;
import com.fenvetro.tos.thinkscript.script.transformers.SwitchTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.TransformIfExpressionInfoFunctionCall;
import com.fenvetro.tos.thinkscript.script.transformers.WithinTransformer;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.LRUCache;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class CompileUtils {
    /**
     * Error message that indicates that an exception that is being reported has no specific reason,
     * but is reported in order to communicate the fact that the input text has unrecognized syntax.
     */
    private static final String SYNTAX_ERROR;

    static {
        // Resolved once when the class loads and held in a static final field, so every later
        // syntax error reuses this same text.
        SYNTAX_ERROR = LocalizerHook.getString_u("toschart.thinkscript.CompileUtils.SyntaxError", "Syntax error");
    }

    /**
     * Switch that affects whether compilation stages should be logged or not.
     */
    public static boolean logCompilationTimeStages;

    /**
     * Incremented once for each grammar run in doPlainParse, so cache hits in plainParse do not
     * count.
     */
    public static int plainProcessTestCounter;

    /**
     * Changes the capacity of the shared parse cache and logs the new size at info level first.
     */
    public static void setParserCacheSize(int size) {
        log.info("setParserCacheSize: " + size);
        PLAIN_COMPILER_CACHE.setMaxSize(size);
    }

    /**
     * Drops every cached parse result, so the next plainParse of any text runs the grammar again.
     */
    public static void clearParserCache() {
        PLAIN_COMPILER_CACHE.clear();
    }

    public static String getStats() {
        return PLAIN_COMPILER_CACHE.toString();
    }

    private static final Logging log = Logging.getLogging(CompileUtils.class);
    /**
     * Checked in findOutScriptMode before the count is compared, so the 51st unmatched kind-12
     * token is the first one reported as excessive nesting.
     */
    private static final int MAX_NESTED_DEPTH = 50;
    /**
     * Once skipInvalidStatement has already skipped this many statements, it stops at the end of
     * input instead of at the next kind-75 token. In effect, the sixth invalid statement swallows
     * the rest of the text.
     */
    private final static int MAX_NUMBER_OF_INVALID_STATEMENTS = 5;

    /**
     * The {@code PLAIN_COMPILER_CACHE} allows to store results of parse operation so in case
     * when few instances of the same script are being parsed one by one grammar processing happens only once
     */
    private static final LRUCache<String, IParsingResult> PLAIN_COMPILER_CACHE =
        new LRUCache<String, IParsingResult>("PLAIN_COMPILER_CACHE", 16).registerMBean();

    private CompileUtils() {
        // static class can not be instantiated
    }

    /**
     * Returns the number of entries now held in the shared static parse cache.
     */
    public int getParserSize() {
        return PLAIN_COMPILER_CACHE.size();
    }

    /**
     * Delegates construction to the factory held by the generation result. The assertion requires
     * a result without errors. The cast to T is unchecked, so naming the wrong subtype fails only
     * where the caller uses the value.
     */
    public static <T extends ScriptPublicApi> T newScriptInstance(GenerationResult
                                                                      generated,
                                                                  ThinkScriptCalculator calculator,
                                                                  ThinkScriptGui gui) {
        assert !generated.hasErrors() : generated.getErrors();
        ScriptPublicApi result = generated.getFactory().create(calculator, gui, generated);
        //noinspection unchecked
        return (T) result;
    }

    /**
     * Calls the public constructor whose parameter types exactly match parameters, passing values
     * in order. Every reflective failure is rethrown as IllegalStateException with the cause
     * attached, and that includes an exception thrown by the constructor itself.
     */
    @SuppressWarnings({"unused", "unchecked"})
    public static <T> T newInstance(Class<?> clazz, Class<?>[] parameters, Object... values) {
        if (clazz == null) {
            throw new NullPointerException("class");
        }
        // Checked up front so that a mismatch reports both arrays, instead of showing up later as
        // a reflection error.
        if (parameters.length != values.length) {
            throw new IllegalArgumentException("should be same length: " +
                Arrays.toString(parameters) + " and " + Arrays.toString(values));
        }
        Constructor<?> constructor;
        try {
            constructor = clazz.getConstructor(parameters);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }

        try {
            return (T) constructor.newInstance(values);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares the runtime class by identity against a fixed set, so subclasses of the listed
     * types do not match. boolean and Boolean count as numeric here. A null argument throws
     * NullPointerException from getClass.
     */
    public static boolean isNumericClass(Object object) {
        Class<?> vClass = object.getClass();
        return vClass == int.class ||
            vClass == boolean.class ||
            vClass == double.class ||
            vClass == long.class ||
            vClass == short.class ||
            vClass == Short.class ||
            vClass == float.class ||
            vClass == Float.class ||
            vClass == IDataHolder.class ||
            vClass == Integer.class ||
            vClass == Double.class ||
            vClass == Boolean.class ||
            vClass == Long.class;
    }

    /**
     * Public entry point for compilation. Any Throwable from compileInternal, Errors included, is
     * wrapped in an IllegalStateException whose message contains the whole script body.
     */
    public static GeneratorAndPlainList process(ScriptDefinition sd,
                                                LanguageStrategy languageStrategy, ScriptCollection scriptCollection) {
        ClosedSourceUtils.touch();
        try {
            return compileInternal(sd, languageStrategy, scriptCollection);
        } catch (Throwable e) {
            throw new IllegalStateException("While compiling " + sd.getBody(), e);
        }
    }

    /**
     * There are three error gates in order: parse errors, transformer errors, then constant-logic
     * errors. The class generator receives the parse context, the read-only parsed records and the
     * transformed list only if all three gates are empty.
     */
    private static GeneratorAndPlainList compileInternal(ScriptDefinition sd, LanguageStrategy languageStrategy,
                                                         ScriptCollection scriptCollection) {
        String scriptBody = sd.getBody();
        String scriptName = sd.createClassName();
        IParsingResult plainContext = plainParse(scriptBody);
        // Parse errors end compilation before any transformer runs.
        if (!plainContext.getErrors().isEmpty())
            return new GeneratorAndPlainList(new GenerationResultImpl(sd, plainContext.getErrors()));
        if (logCompilationTimeStages)
            log.debug("after plain process");
        if (logCompilationTimeStages)
            log.debug("before transformRecords");
        // The parsed records come from a result that may be the cached one, so they are wrapped
        // read-only. No transformer can change them through this reference.
        ListActionRecord plainRecords = unmodifiableActionRecordList(plainContext.getList());
        ListScriptingException errors = new ListScriptingException();
        ListActionRecord list = transformRecords(errors, languageStrategy, scriptCollection, scriptBody, scriptName, plainRecords);
        if (logCompilationTimeStages)
            log.debug("after transformRecords");

        // ConstantLogic sees only a read-only view and adds its findings to the same errors list
        // that the transformers filled.
        new ConstantLogic(languageStrategy, errors).process(unmodifiableActionRecordList(list));

        if (!errors.isEmpty()) {
            return new GeneratorAndPlainList(new GenerationResultImpl(sd, errors));
        }

        return ASMClassGenerator.process(sd, languageStrategy, plainContext, plainRecords, list);
    }

    /**
     * Each step receives the previous step's output, and most steps are followed by a validation
     * call. Errors that transformers report are collected in errors. The blocks guarded by
     * errors.isEmpty() are skipped once any earlier step has reported an error, so the returned
     * list may be only partly transformed when errors exist.
     */
    @NotNull
    public static ListActionRecord transformRecords(ListScriptingException errors,
                                                    LanguageStrategy languageStrategy,
                                                    ScriptCollection scriptCollection,
                                                    String originalText,
                                                    String scriptName,
                                                    ListActionRecord list) {
        long now = System.currentTimeMillis();
        list = BeforeOperationTransformer.process(list);
        ActionListValidator.validateUniqueKeys(list);
        list = OperationLinker.process(list);
        ActionListValidator.validateUniqueKeys(list);
        list = BetweenSugarTransformer.transform(errors, list);
        ActionListValidator.validateUniqueKeys(list);
        list = FoldIndexingTransformer.transform(errors, list);
        ActionListValidator.validateUniqueKeys(list);
        list = WithinTransformer.transform(errors, list);
        // MoveEmbeddingTokens needs the source text, so a null originalText skips this step.
        if (originalText != null) {
            list = MoveEmbeddingTokens.transform(list, originalText);
        }
        ActionListValidator.validateUniqueKeys(list);
        list = FindEnumDefault.transform(errors, list);
        ActionListValidator.validateUniqueKeys(list);
        EnumTypeValidator.process(errors, list);
        list = SwitchTransformer.transform(errors, list);
        ActionListValidator.validate(errors, list, true);
        list = ReplaceFunctionsWithReferencing.transform(errors, languageStrategy, scriptCollection, list);
        ActionListValidator.validate(errors, list, true);
        list = CrossoverSugar.transform(errors, list);
        ActionListValidator.validate(errors, list, true);
        list = InlineReferencedScripts.transform(errors, languageStrategy, scriptCollection, list, scriptName);
        ActionListValidator.validate(errors, list, false);
        list = FundamentalVariable2FunctionCall.transform(languageStrategy, list);
        ActionListValidator.validate(errors, list, false);
        list = GenericDefTransformer.transform(errors, list);
        ActionListValidator.validate(errors, list, false);
        // String sugar is rewritten only when every earlier step has finished without errors.
        if (errors.isEmpty()) {
            list = StringConcatSugar.transform(errors, languageStrategy, list);
            ActionListValidator.validate(list, false);
            list = StringEqualSugar.transform(errors, languageStrategy, list);
            ActionListValidator.validate(list, false);
        }
        list = FunctionParametersReordering.transform(errors, languageStrategy, list);
        ActionListValidator.validate(errors, list, false);
        list = FunctionIndexer.transform(errors, languageStrategy, list);
        ActionListValidator.validate(errors, list, false);
        // MultiPeriodTransformer and ExtractFunctionParameters run as a pair, and only when no
        // errors have been collected so far.
        if (errors.isEmpty()) {
            list = MultiPeriodTransformer.transform(errors, languageStrategy, list);
            ActionListValidator.validate(errors, list, false);
            list = ExtractFunctionParameters.transform(languageStrategy, list);
            ActionListValidator.validate(errors, list, false);
        }
        if (errors.isEmpty()) {
            list = TransformIfExpressionInfoFunctionCall.process(list, languageStrategy);
            ActionListValidator.validate(list, false, false);
        }
        // The elapsed milliseconds for the whole chain go into the ThinkScript.process.transform
        // histogram.
        Histogram.addValue("ThinkScript.process.transform", System.currentTimeMillis() - now);
        return list;
    }

    /**
     * Finds the generated class's constructor matching
     * ThinkScriptGeneratedCodeFunctions.PARAMETERS and passes core, gui, generated and scriptHost
     * in that order, so the order must stay aligned with PARAMETERS. preparePriceInputs is called
     * before the instance is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ThinkScriptGeneratedCodeFunctions> T newScriptInstance(GenerationResult generated,
                                                                                    ScriptCoreApi core, ThinkScriptGui gui, ThinkScriptInternalScriptAPI scriptHost) {
        Class<?> clazz = generated.getResult();
        assert clazz != null;
        ThinkScriptGeneratedCodeFunctions result =
            newInstance(clazz, ThinkScriptGeneratedCodeFunctions.PARAMETERS, core, gui, generated, scriptHost);
        result.preparePriceInputs();
        return (T) result;
    }

    /**
     * Wraps the received list in a read-only view; every modifying method throws.
     */
    public static ListActionRecord unmodifiableActionRecordList(ListActionRecord list) {
        // Reads go straight to the wrapped list, so later changes made through the original
        // reference are visible here. toArray and getList throw just like the mutators, so callers
        // that need an array or a java.util.List must use the original list.
        return new ListActionRecord() {
            @Override public Iterator<ActionRecord> iterator() {
                return list.iterator();
            }

            @Override public int size() {
                return list.size();
            }

            @Override public ActionRecord get(int index) {
                return list.get(index);
            }

            @Override public ActionRecord getLast() {
                return list.getLast();
            }

            @Override public void add(int index, ActionRecord record) {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public void add(ActionRecord record) {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public boolean isEmpty() {
                return list.isEmpty();
            }

            @Override public ActionRecord remove(int index) {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public void addAll(int index, ListActionRecord alist) {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public void addSubList(int startIndex, int endIndex, ListActionRecord alist) {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public void clear() {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override public ActionRecord[] toArray() {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }

            @Override
            public List<ActionRecord> getList() {
                throw new UnsupportedOperationException("unmodifiableActionRecordList");
            }
        };
    }

    /**
     * First pass over the token stream, using a fresh Context. The mode stays SIMPLE unless the
     * first token has kind 0 or any token has kind 75. Kind 12 raises the nesting count and kind
     * 13 lowers it, and only the first token that pushes the count past MAX_NESTED_DEPTH is kept.
     * For example, 51 kind-12 tokens in a row mark the 51st. Every token is passed to onSyntactic,
     * and the nesting error is recorded once, after the scan.
     */
    private static ParseMode findOutScriptMode(TosScript javacc) {
        Context context = new Context();
        javacc.setContext(context);
        int bracesCount = 0;
        Token excessiveToken = null;
        ParseMode mode = ParseMode.SIMPLE;
        Token nextToken = javacc.getNextToken();
        if (nextToken.getKind() == 0)
            mode = ParseMode.FULL;
        // The scan ends at a null token or at kind 0.
        for (; nextToken != null && nextToken.getKind() != 0; nextToken = javacc.getNextToken()) {
            if (nextToken.getKind() == 75) {
                mode = ParseMode.FULL;
            }
            //noinspection IfCanBeSwitch
            if (nextToken.getKind() == 12) {
                if (++bracesCount > MAX_NESTED_DEPTH && excessiveToken == null) {
                    excessiveToken = nextToken;
                }
            } else if (nextToken.getKind() == 13) {
                bracesCount--;
            }
            javacc.context.onSyntactic(nextToken);
        }
        if (excessiveToken != null) {
            javacc.context.putError(new ExcessiveNestingException(), excessiveToken);
        }
        return mode;
    }

    protected enum ParseMode {
        FULL,
        SIMPLE
    }

    /**
     * The cache is keyed by the exact body text, so texts that differ only in whitespace are
     * stored separately. An existing entry is returned without parsing.
     */
    public static IParsingResult plainParse(String scriptBody) {
        return PLAIN_COMPILER_CACHE.
            computeIfAbsent(scriptBody, c -> doPlainParse(scriptBody));
    }

    private static IParsingResult doPlainParse(String scriptBody) {
        plainProcessTestCounter++;
        long now = System.currentTimeMillis();
        TosScript javacc = new TosScript(new StringReader(scriptBody));
        // With tab size 1, a tab moves the column forward by one, like any other character.
        javacc.setTabSize(1);
        ParseMode mode = findOutScriptMode(javacc);
        // Errors from the mode scan, such as excessive nesting, are returned before the real parse
        // runs.
        if (!javacc.context.getResult().getErrors().isEmpty())
            return javacc.context.getResult();
        // The second pass gets a new Context so that tokens and records from the scan do not carry
        // over.
        final Context context = new Context();
        javacc.setContext(context);
        javacc.context.setMode(mode == ParseMode.FULL);
        try {
            switch (mode) {
                case FULL:
                    processSkippingInvalid(javacc, scriptBody);
                    break;
                case SIMPLE:
                    // The scan used up the stream, so the parser must be reinitialized here. In
                    // FULL mode, processSkippingInvalid reinitializes it on each attempt.
                    javacc.ReInit(new StringReader(scriptBody));
                    javacc.SimpleMode();
                    break;
                default:
                    throw new IllegalArgumentException("");
            }
        } catch (ParseException e) {
            context.putError(new IllegalStatementException(SYNTAX_ERROR), e.currentToken);
        }
        Histogram.addValue("ThinkScript.process.syntax", System.currentTimeMillis() - now);
        return javacc.context.getResult();
    }

    /**
     * Parses again and again. After each failure, skipInvalidStatement blanks the text up to the
     * end of the bad statement, and parsing restarts on the modified text. This continues until
     * ProcessText succeeds or the parsing offset reaches the end of the text.
     */
    private static void processSkippingInvalid(TosScript javacc, String scriptBody) {
        StringBuilder text = new StringBuilder(scriptBody);
        int prevIterationPosition = -1;
        while (javacc.context.getOffsetParsingPosition() < text.length()) {
            try {
                // If the offset has not moved since the previous attempt, no progress is possible,
                // so the method throws instead of looping forever.
                if (prevIterationPosition == javacc.context.getOffsetParsingPosition()) {
                    throw new IllegalStateException("Invalid state: again " + prevIterationPosition + ": " + ThinkScriptUtils.removeLineBreaks(scriptBody));
                }
                prevIterationPosition = javacc.context.getOffsetParsingPosition();
                javacc.ReInit(new StringReader(text.toString()));
                javacc.ProcessText();
                return;
            } catch (ParseException e) {
                skipInvalidStatement(javacc, text);
            }
        }
        // Empty input, which the mode scan treats as FULL, never enters the loop, so processing is
        // closed here with an empty virtual token.
        if (text.length() == 0) {
            javacc.context.afterProcessing(new VirtualToken(""));
        }
    }

    /**
     * Collects the tokens of the failed statement and reports them through onInvalid. It then
     * moves the parsing offset to the last token read and blanks the text before it, so the next
     * parse starts after the bad statement.
     */
    private static void skipInvalidStatement(TosScript javacc, StringBuilder text) {
        Token endOfValidText = javacc.endOfStatement;
        Context context = javacc.context;
        final Token afterValidStatement;
        // Without a recorded statement end, the bad statement starts at the first non-comment
        // token among those already in records.
        if (endOfValidText == null) {
            afterValidStatement = firstNonComment(context.getResult().getTokensFromRecords());
        } else {
            // The tail includes endOfValidText itself, so that token is skipped. For example, with
            // a tail of [end, a, b], the start is looked for in {a, b}.
            SortedSet<Token> tail = context.getResult().getTokensFromRecords().tailSet(endOfValidText);
            assert !tail.isEmpty();
            Iterator<Token> iterator = tail.iterator();
            iterator.next();
            if (iterator.hasNext()) {
                afterValidStatement = firstNonComment(tail.tailSet(iterator.next()));
            } else {
                afterValidStatement = null;
            }
        }
        Set<Token> invalid = new LinkedHashSet<>();
        if (afterValidStatement != null) {
            // A virtual copy marks where the invalid statement starts and is left out of code
            // formatting.
            VirtualToken invalidStatementStart = new VirtualToken(afterValidStatement.image, afterValidStatement);
            invalidStatementStart.setIgnoreInCodeFormatting(true);
            invalid.add(invalidStatementStart);
        }
        final LinesHelper lh = new LinesHelper(text.toString());
        // Tokens the parser saw that never ended up in a record, kept in TOKEN_COMPARATOR order.
        Set<Token> allInvalidTokens = new TreeSet<>(Context.TOKEN_COMPARATOR);
        allInvalidTokens.addAll(context.getAllTokens());
        allInvalidTokens.removeAll(context.getResult().getTokensFromRecords());
        for (Token token : allInvalidTokens) {
            // Tokens before the last valid statement end, tokens that end at or before the current
            // offset, and kind-0 tokens are not counted as invalid.
            if (endOfValidText != null && Context.TOKEN_COMPARATOR.compare(endOfValidText, token) > 0) {
                continue;
            }
            if (lh.getEndIndex(token) <= context.getOffsetParsingPosition() || token.getKind() == 0) {
                continue;
            }
            invalid.add(token);
        }
        // after too many invalid statements the rest of the text is skipped, otherwise up to the next statement end
        Token end;
        // Reads on to the next kind-75 token. Once the invalid count has reached the limit, it
        // reads on to kind 0 instead. Every token read, apart from a kind-0 token, is marked
        // invalid.
        do {
            end = javacc.getNextToken();
            if (end.getKind() != 0)
                invalid.add(end);
        }
        while ((context.invalidStatementCount >= MAX_NUMBER_OF_INVALID_STATEMENTS ||
            end.getKind() != 75) && end.getKind() != 0);
        context.onInvalid(new ArrayList<>(invalid));
        // The count is raised after the limit check above, so the limit applies from the next
        // invalid statement onward.
        context.invalidStatementCount++;
        // Reaching kind 0 means the whole rest of the text was consumed, so processing is
        // finalized here.
        if (end.getKind() == 0) {
            context.afterProcessing(end);
        }
        // Blanking up to the new offset lets the next ReInit skip the bad text while line and
        // column positions stay the same.
        context.setOffsetParsingPosition(lh, end);
        fillWithSpaces(text, context.getOffsetParsingPosition());
    }

    /**
     * Returns null when the set is empty or holds only comments.
     */
    private static Token firstNonComment(SortedSet<Token> tokens) {
        for (Token token : tokens) {
            if (token.getKind() == 1) // COMMENT
                continue;
            return token;
        }
        return null;
    }

    /**
     * Replaces each character before position with a space, except tab, CR and LF, and keeps the
     * length. For example, "a=1;\nb" with position 5 becomes "    \nb".
     */
    private static void fillWithSpaces(StringBuilder text, int position) {
        for (int i = 0; i < position; i++) {
            char cur = text.charAt(i);
            if (cur != '\t' && cur != '\r' && cur != '\n') {
                text.setCharAt(i, ' ');
            }
        }
    }

    /**
     * Delegates to ThinkScriptUtils with a final argument of true.
     */
    @NotNull
    public static GenerationResult tryToCompile(ScriptDefinition sd,
                                                LanguageStrategy languageStrategy, ScriptCollection scriptCollection) {
        return ThinkScriptUtils.tryToCompileAndSaveByteCode(sd, languageStrategy, scriptCollection, true);
    }

    /**
     * The result of compileStudyFromActionRecordList is used when it is not null; otherwise this
     * falls back to tryToCompile. Either way, the total time goes into the
     * ThinkScript.process.toschart_total histogram.
     */
    @NotNull
    public static GenerationResult generateClassNoCaching(ScriptDefinition essence,
                                                          LanguageStrategy langStrategy, ScriptCollection scriptCollection) {
        final long now = System.currentTimeMillis();
        GenerationResult result;
        if ((result = ClosedSourceUtils.compileStudyFromActionRecordList(langStrategy, essence)) == null) {
            result = tryToCompile(essence, langStrategy, scriptCollection);
        }
        Histogram.addValue("ThinkScript.process.toschart_total", System.currentTimeMillis() - now);
        return result;
    }
}
