/*
 * Replays a source list of action records and builds a target list from them: process() hands this
 * object and the source to Context.processRecords, and each callback's default copies the record
 * at currentIndex into the target at insertIndex, so an unchanged subclass yields a copy of the
 * source. Subclasses override callbacks to drop, replace or add records, and they can move
 * insertIndex to write before records already emitted. Script definitions met on the way are kept
 * by name and served through getSourceCode, ahead of the script collection, or joined into inline
 * "script" text. Errors are forwarded to the errors collection.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException2;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ActionRecordCollection;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.FunctionUsageFinder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Transforms scripts. Can push actions one by one from existing scripts (with {@link #copy()} method or just using
 * their own action implementations. To perform $-polymorphism one have to subclass ThinkScriptTransformer and override
 * {@link Context} methods: i.e. implements {@link IContext#onNumber(Token, double, ActionKey)}.
 * </p>
 */
public abstract class ThinkScriptTransformer implements IContext, ScriptCache.SourceCodeSource, ErrorHolder,
        ActionRecordCollection
{
    /**
     * Created in the constructor from getClass(), so messages carry the concrete subclass's name.
     */
    protected final Logging log;

    /**
     * Keys compare case-insensitively, so "Foo" and "foo" are one entry and a later definition
     * replaces an earlier one. Iteration is in alphabetical key order, not in the order the
     * definitions appear in the input.
     */
    private final Map<String, EmbeddedStudyText> embeddedScripts =
            new TreeMap<String, EmbeddedStudyText>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A collection where the transformation result goes to.
     */
    @NotNull
    protected final ListActionRecord target;

    /**
     * Target for collecting errors.
     */
    @NotNull
    protected final IListScriptingException2 errors;

    /**
     * A collection with the script sequence which is being transformed.
     */
    protected final ListActionRecord source;

    /**
     * A place in the target collection where transformer goes to.
     */
    protected int insertIndex;

    /**
     * a Current index in {@link #source} list.
     */
    private int currentIndex;

    /**
     * Initializes transformer with {@link ListScriptingException#VOID} as the errors collection.
     *
     * @param source a collection with the script sequence which is being transformed.
     */
    protected ThinkScriptTransformer(ListActionRecord source) {
        // Errors passed to putError are sent to ListScriptingException.VOID rather than to a
        // caller-supplied collection.
        this(ListScriptingException.VOID, source);
    }

    /**
     * Initializes transformer by creating target collection with source initial capacity.
     *
     * @param errors a collection for errors
     * @param source a collection with the script sequence which is being transformed.
     */
    protected ThinkScriptTransformer(IListScriptingException2 errors, ListActionRecord source) {
        // The target is sized to the source because the default callbacks copy one record per
        // record. The source must be non-null here, since its size is read before the
        // three-argument constructor checks for null.
        this(errors, source, new ArrayListActionRecord(source.size()));
    }

    /**
     * Initializes transformer with the given errors, source and target collections.
     *
     * @param errors a collection for errors
     * @param source a collection with the script sequence which is being transformed.
     * @param target a collection where the transformation result goes to.
     */
    protected ThinkScriptTransformer(@NotNull IListScriptingException2 errors, @NotNull ListActionRecord source,
        @NotNull ListActionRecord target)
    {
        // The @NotNull annotations are not enforced at run time, so nulls are rejected explicitly
        // and fail at construction rather than later during processing.
        if (errors == null) {
            throw new NullPointerException("errors");
        }
        if (source == null) {
            throw new NullPointerException("source");
        }
        if (target == null) {
            throw new NullPointerException("target");
        }
        this.errors = errors;
        this.source = source;
        this.target = target;
        log = Logging.getLogging(getClass());
    }

    protected Logging getLog() {
        return log;
    }

    /**
     * Returns the current index in {@link #source} list.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        // copy() and currentActionRecord() read the source at this index, so it has to point at
        // the record being handled before a callback runs.
        this.currentIndex = currentIndex;
    }

    /**
     * Transforms {@link #source} and returns {@link #target}.
     *
     * @return non null result
     */
    @NotNull
    public final ListActionRecord process() {
        // isInterrupted does not clear the flag, so the interrupt stays visible to the caller. The
        // shared EMPTY list is returned and the target is left untouched.
        if (Thread.currentThread().isInterrupted()) {
            return ListActionRecord.EMPTY;
        }

        Context.processRecords(this, source);
        // This is the target instance itself, not a copy. A second call adds more records to it,
        // starting from the current insertIndex.
        return target;
    }

    public EmbeddedStudyText getSourceCode(Token study, ScriptCollection scriptCollection) {
        // The token's image is used as the script name.
        return getSourceCode(study.image, scriptCollection);
    }

    @Override
    public EmbeddedStudyText getSourceCode(String scriptName, ScriptCollection scriptCollection) {
        if (scriptName == null) {
            throw new NullPointerException("scriptName");
        }

        // Scripts defined inside the input win over same-named bodies in the script collection,
        // with the name matched in any letter case.
        if (embeddedScripts.containsKey(scriptName)) {
            return embeddedScripts.get(scriptName);
        }

        String body = scriptCollection.getBody(scriptName);
        if (body == null) {
            return null;
        } else {
            // A body from the collection has no position in the input, so NO_OFFSET serves as both
            // its script and its from token.
            return new EmbeddedStudyText(EmbeddedStudyText.NO_OFFSET, EmbeddedStudyText.NO_OFFSET, body);
        }
    }

    protected void resetInsertingIndex() {
        // Moves insertion to the end, so the following doAdd calls append.
        insertIndex = target.size();
    }

    /**
     * Lets a subclass put records before ones it has already emitted. Each later doAdd writes at
     * this position and moves it forward by one.
     */
    public void setInsertingIndex(int insertIndex) {
        this.insertIndex = insertIndex;
    }

    @Override
    public void insertActionRecord(ActionRecord actionRecord) {
        // Goes through doAdd so that the static helpers below, given this object as destination,
        // also respect insertIndex.
        doAdd(actionRecord);
    }

    /**
     * Copies current action to output collection.
     */
    protected void copy() {
        doAdd(currentActionRecord());
    }

    /**
     * Adds specified {@code actionRecord} to {@link #target} collection and increments {@link #insertIndex}.
     */
    protected void doAdd(ActionRecord actionRecord) {
        // The post-increment keeps added records in order. For example, with target [a,b,c] and
        // insertIndex 2, adding x gives [a,b,x,c] with insertIndex 3, so the next record lands
        // after x.
        target.add(insertIndex++, actionRecord);
    }

    protected ActionRecord currentActionRecord() {
        return source.get(currentIndex);
    }

    @Override
    public void afterAction(ActionRecord record) {
    }

    @Override
    public void beforeAction(ActionRecord record, int index) {
    }

    @Override
    public void defineScript(Token scriptName, Token from, String scriptBody) {
        if (scriptName == null) {
            throw new NullPointerException("scriptName");
        }

        // Storing the name in lower case makes no difference to the case-insensitive map. The
        // definition record itself is still copied, so it stays in the output.
        embeddedScripts.put(scriptName.image.toLowerCase(), new EmbeddedStudyText(scriptName, from, scriptBody));
        copy();
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        copy();
    }

    @Override
    public void afterEmbedding(ActionKey key, Token to) {
        copy();
    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        copy();
    }

    @Override
    public void putError(ScriptingException e, Token... token) {
        // Errors are not kept here; they all go to the errors collection given at construction.
        errors.putError(e, token);
    }

    @Override
    public boolean isEmpty() {
        // Reports whether no errors have been collected. The target's contents play no part in the
        // result.
        return errors.isEmpty();
    }

    /**
     * Holds the body of an embedded script with its name token and the from token that marks where
     * it is defined. getOtherEmbeddingSources and getPreviousEmbeddingSources order scripts by
     * this from position. All three values are required.
     */
    public static class EmbeddedStudyText {
        /**
         * One shared token, used as both script and from for bodies taken from a ScriptCollection.
         */
        public static final Token NO_OFFSET = new Token(0, null, 0, 0, 1, 1);

        private final Token from;
        private final String scriptBody;
        private final Token script;

        public EmbeddedStudyText(Token script, Token from, String scriptBody) {
            if (from == null) {
                throw new NullPointerException("from");
            }
            if (scriptBody == null) {
                throw new NullPointerException("scriptBody");
            }
            if (script == null) {
                throw new NullPointerException("script");
            }
            this.from = from;
            this.scriptBody = scriptBody;
            this.script = script;
        }

        @NotNull
        public Token getFrom() {
            return from;
        }

        @NotNull
        public String getScriptBody() {
            return scriptBody;
        }

        @NotNull
        public Token getScript() {
            return script;
        }

        @Override
        public String toString() {
            // Only the from token is shown; the body is left out of the text.
            return "EmbeddedStudyText{from=" + from + '}';
        }
    }

    @Override
    public void onSyntactic(Token token) {
        copy();
    }

    @Override
    public void afterProcessing(Token eof) {
        // The end-of-input record is copied as well, so the target ends the way the source does.
        copy();
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        copy();
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        copy();
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum,
        ExpressionStateKey stateKey)
    {
        copy();
    }

    @Override
    public void onInputString(Token identifier, Token string, StringType stringType, ActionKey key) {
        copy();
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        copy();
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        copy();
    }

    @Override
    public void beforeVariableIndexer(Token identifier, ActionKey key) {
        copy();
    }

    @Override
    public void beforeFunctionIndexer(Token identifier, ActionKey key) {
        copy();
    }

    @Override
    public void onInputDeclaration(Token identifier, double initialValue, boolean isInteger, Token sign, Token digits) {
        copy();
    }

    @Override
    public void onPlotDeclaration(Token identifier, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        copy();
    }

    @Override
    public void beforeTuple(Token leftBracket, ActionKey key) {
        copy();
    }

    @Override
    public void afterTuple(Token rightBracket, int elementCount, ActionKey key) {
        copy();
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName,
        Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue)
    {
        copy();
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        copy();
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken,
        Token referencingKeyword, Token leftBracket, ActionKey key, boolean isFunctionStatement)
    {
        copy();
    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        copy();
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        copy();
    }

    @Override
    public void afterScriptReference(Token study, Token plot, ActionKey key) {
        copy();
    }

    @Override
    public void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        copy();
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        copy();
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        copy();
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        copy();
    }

    @Override
    public void beforeWithin(ActionKey key) {
        copy();
    }

    @Override
    public void onWithin(Token within, ActionKey key) {
        copy();
    }

    @Override
    public void afterWithin(Token barToken, ActionKey key) {
        copy();
    }

    @Override
    public void onInputPlot(Token identifier, Token pricebase) {
        copy();
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        copy();
    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        copy();
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        copy();
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        copy();
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        copy();
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        copy();
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        copy();
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        copy();
    }

    @Override
    public void afterBetween(ActionKey key) {
        copy();
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot,
        Token plotToken, ActionKey key, boolean isFunctionStatement)
    {
        copy();
    }

    @Override
    public void onDefDeclaration(Token identifier, Token keyword, ActionKey key, Double initValue, boolean isEnum,
        ExpressionStateKey expressionKey)
    {
        copy();
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value,
        ExpressionStateKey stateKey)
    {
        copy();
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue,
        ExpressionStateKey stateKey)
    {
        copy();
    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {
        copy();
    }

    @Override
    public void onDeclare(Token token, Token value, boolean implicit) {
        copy();
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        copy();
    }

    @Override
    public void beforeOperation(ActionKey key) {
        copy();
    }

    @Override
    public void preOperation(ActionKey key, Operator operator, Token... tokens) {
        copy();
    }

    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        copy();
    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {
        copy();
    }

    @Override
    public void onComment(Token token) {
        copy();
    }

    @Override
    public void onInvalid(List<Token> invalid) {
        copy();
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        copy();
    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {
        copy();
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        copy();
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        copy();
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        copy();
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile)
    {
        copy();
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals,
        ActionKey key)
    {
        copy();
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        copy();
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey,
        ActionKey falseSectionKey, ExpressionStateKey stateKey)
    {
        copy();
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        copy();
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token elseToken, Token to, Token lfb) {
        copy();
    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        copy();
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        copy();
    }

    @Override
    public void afterFunctionStatement(ActionKey key) {
        copy();
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token string, Token variable, ActionKey key) {
        copy();
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token case_name, Token variable, ActionKey key) {
        copy();
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        copy();
    }

    @Override
    public void afterInputEnum(Token rfb, ActionKey key, Token variable) {
        copy();
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        copy();
    }

    @Override
    public void afterEnum(Token rfb, ActionKey key, Token identifier) {
        copy();
    }

    @Override
    public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable, Token colon) {
        copy();
    }

    @Override
    public void afterCase(ActionKey sKey) {
        copy();
    }

    @Override
    public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
        copy();
    }

    @Override
    public void afterDefault(ActionKey key) {
        copy();
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey) {
        copy();
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token right_b, Token left_fb) {
        copy();
    }

    @Override
    public void afterSwitch(ActionKey key, Token syntactic) {
        copy();
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        copy();
    }

    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {
        copy();
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
        copy();
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        copy();
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {
        copy();
    }

    private static String createInlineSection(String scriptName, String scriptBody) {
        // For example, name "foo" and body "plot x = 1;" give "script foo\n{plot x = 1;}\n".
        return "script " + scriptName + "\n" + "{" + scriptBody + "}\n";
    }

    /**
     * Apply filter by this method.
     */
    @Override
    public boolean shouldBeProcessed(ActionRecord record) {
        // Returning true lets every record through. A subclass overrides this to filter records
        // out.
        return true;
    }

    protected String getOtherEmbeddingSources(Token except, EmbeddedStudyText studyText, FunctionUsageFinder f) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, EmbeddedStudyText> e : embeddedScripts.entrySet()) {

            boolean isDefinedBefore = except.getBeginLine() < e.getValue().from.getBeginLine() ||
                    ((except.getBeginLine() == e.getValue().from.getBeginLine()) &&
                            (except.getBeginColumn() < e.getValue().from.getBeginColumn()));

            String referencedScriptName = e.getKey();
            // An entry is inlined only if it is not the excepted script itself, does not start
            // after except, and the finder reports its name as used. The keys are stored lower
            // case, so the name test ignores case.
            if (!except.image.equalsIgnoreCase(referencedScriptName) && !isDefinedBefore &&
                    f.find(referencedScriptName))
            {
                result.append(createInlineSection(referencedScriptName, e.getValue().getScriptBody()));
            }
        }
        return result.toString();
    }

    /**
     * Using {@code except} token determines scripts which
     * were inserted higher in input script in collected text.
     */
    protected String getPreviousEmbeddingSources(Token except, EmbeddedStudyText studyText) {
        StringBuilder result = new StringBuilder();
        // except must name a defined embedded script. Otherwise get returns null and getFrom
        // throws a NullPointerException.
        Token from = embeddedScripts.get(except.image).getFrom();

        for (Map.Entry<String, EmbeddedStudyText> e : embeddedScripts.entrySet()) {
            Token embeddedFrom = e.getValue().getFrom();
            // Entries that the comparator ranks at or after the excepted script's from are
            // skipped. This also skips the excepted entry itself, since it compares equal to
            // itself, so only scripts placed earlier are joined.
            if (Context.TOKEN_COMPARATOR.compare(from, embeddedFrom) <= 0) {
                continue;
            }

            result.append(createInlineSection(e.getKey(), e.getValue().getScriptBody()));
        }
        return result.toString();
    }

    /**
     * Shifts inserting positions which lie after {@code startAt} by {@code delta}.
     *
     * @param positions inserting positions by name.
     * @param startAt   positions greater than this index are shifted.
     * @param delta     value added to each shifted position.
     */
    protected void shiftInsertPositions(Map<String, Integer> positions, int startAt, int delta) {
        for (Map.Entry<String, Integer> e : positions.entrySet()) {
            int index = e.getValue();
            // Only positions strictly greater than startAt move. For example, with startAt 5 and
            // delta 2, {a=3, b=5, c=7} becomes {a=3, b=5, c=9}.
            if (index > startAt) {
                int newIndex = index + delta;
                if (log.debugEnabled()) {
                    log.debug("Shifting " + e.getKey() + " inserting position to " + newIndex);
                }
                // setValue updates the map in place during iteration, with no separate put.
                e.setValue(newIndex);
            }
        }
    }

    public static void insertVariableAccessWithoutIndexer(
        ActionRecordCollection destination, ActionKey variableAccessKey, Token token)
    {
        // Emits a variable access followed by an after-indexer record with withIndexer false, so
        // the variable reads as having no indexer.
        destination.insertActionRecord(ActionRecord.createOnVariableAccess(token, variableAccessKey));

        // No record is emitted for this key. It only serves as the parent of the after-indexer
        // key, giving the chain access, then VARIABLE_INDEXER, then AFTER_VARIABLE_INDEXER.
        ActionKey indexerKey = ActionKeyImpl.create(variableAccessKey, ActionKey.Type.VARIABLE_INDEXER);
        ActionKey afterIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_VARIABLE_INDEXER);

        destination.insertActionRecord(ActionRecord.createAfterVariableIndexer(token, false, afterIndexerKey));
    }

    /**
     * Inserts a def declaration followed by a virtual statement end.
     */
    protected static void insertDefDeclaration(ActionRecordCollection destination, Token keyword) {
        // Each call gets a fresh expression state key.
        insertDefDeclaration(destination, keyword, new ExpressionStateKey());
    }

    protected static void insertDefDeclaration(ActionRecordCollection destination, Token keyword,
        ExpressionStateKey state)
    {
        ActionKey declarationKey = ActionKeyImpl.create(ActionKey.Type.DEF_DECLARATION);
        // The declaration has a null identifier, an initial value of 0.0 and is not an enum. It is
        // followed by a VIRTUAL statement end with a null token. Given a transformer as
        // destination, both records land in order at its insertIndex.
        destination.insertActionRecord(ActionRecord
                .createOnDefDeclaration(keyword, null, declarationKey, 0.0, false, state));

        destination.insertActionRecord(ActionRecord.createStatementEnd(
                null, StatementType.VIRTUAL, ActionKeyImpl.create(ActionKey.Type.STATEMENT_END)));
    }

}
