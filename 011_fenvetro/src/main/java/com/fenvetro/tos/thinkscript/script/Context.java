/*
 * Records parser callbacks as ActionRecords in one ordered list and can later replay any such list
 * onto an IContext. Most overridden callbacks first pass their arguments to ContextWithErrors and
 * then pack them into the token, key and payload slots of a single record. insertActionRecord
 * appends each record and adds its tokens to a position-sorted set. onEveryToken separately
 * collects every scanned token and forwards kind-1 special tokens to onComment, and onInvalid
 * turns a bad statement into a reported error. processRecord unpacks each record's slots back into
 * the matching IContext call, so the slot layout chosen when recording has to match the order in
 * which it is read back there.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.MissingSemicolonException;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.util.Utilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses can add records through the protected seven-argument addAction or through
 * insertActionRecord. Both routes keep list and tokensFromRecords in step, because the former ends
 * in the latter.
 */
public class Context extends ContextWithErrors implements ActionRecordCollection {
    /**
     * Reached by subclasses only through getLog; nothing in this class writes to it.
     */
    private static final Logging log = Logging.getLogging(Context.class);

    /**
     * Holds records in insertion order, which is the order processRecords replays them in; within
     * this class only insertActionRecord adds to it.
     */
    private final ListActionRecord list = new ArrayListActionRecord();

    /**
     * Tokens carried by inserted records, ordered and deduplicated by TOKEN_COMPARATOR. Two
     * different tokens that begin at the same line and column count as one, so only the first one
     * added stays in the set.
     */
    protected final SortedSet<Token> tokensFromRecords = new TreeSet<>(TOKEN_COMPARATOR);
    /**
     * Every token passed to onEveryToken, whether or not a record refers to it, kept under the
     * same position ordering and the same duplicate rule.
     */
    private final SortedSet<Token> allTokens = new TreeSet<>(TOKEN_COMPARATOR);

    /**
     * Mark for outside to know what mode was in the time
     */
    private boolean isFullMode;

    public static final Comparator<Token> TOKEN_COMPARATOR = new Comparator<Token>() {

        @Override
        public int compare(Token o1, Token o2) {
            // Different lines: the line difference alone decides the order.
            if (o1.getBeginLine() != o2.getBeginLine())
                return o1.getBeginLine() - o2.getBeginLine();
            // Same line: the column difference decides, and zero makes the sorted sets treat the
            // two tokens as one element.
            return o1.getBeginColumn() - o2.getBeginColumn();
        }
    };

    /**
     * Starts with a new ListScriptingException of its own instead of a shared error list.
     */
    public Context() {
        this(new ListScriptingException());
    }


    // parsing
    private int offsetParsingPosition;

    public int invalidStatementCount;

    /**
     * The given error list goes to ContextWithErrors; getResult later wraps that superclass errors
     * field in a new ListScriptingException.
     */
    public Context(ListScriptingException errors) {
        super(errors);
    }

    /**
     * Value stored by setOffsetParsingPosition; it is 0 until that method runs.
     */
    public int getOffsetParsingPosition() {
        return offsetParsingPosition;
    }

    /**
     * Returns the live list itself, so callers can see and change later records; getResult is the
     * route that hands out a wrapped list.
     */
    public ListActionRecord getList() {
        return list;
    }

    protected Logging getLog() {
        return log;
    }

    /**
     * Record with only an action; the key, tokens and payloads are all null.
     */
    private void addAction(Action action) {
        addAction(action, null, null, null);
    }

    /**
     * Adds an action record with a single token.
     *
     * @param action
     */
    private void addAction(Action action, ActionKey actionKey, Token token) {
        // Fills only the first token slot and leaves token2 and both payloads null; most
        // single-token callbacks record through here.
        addAction(action, actionKey, token, null, null);
    }

    /**
     * The Object argument becomes the record's first payload, which processRecord reads back with
     * getO.
     */
    private void addAction(Action action, ActionKey key, Token token, Object o) {
        addAction(action, key, token, null, o);
    }

    /**
     * A call such as addAction(a, k, null, null) resolves to this overload rather than the Object
     * one, because Token is the more specific type. Both nulls then land in token slots, as in
     * afterFunctionStatement.
     */
    private void addAction(Action action, ActionKey key, Token token, Token token2) {
        addAction(action, key, token, token2, null);
    }

    /**
     * Adds an action record with two tokens and an additional value.
     *  @param action the recorded action
     * @param actionKey
     * @param token
     * @param token2
     * @param o
     */
    private void addAction(Action action, ActionKey actionKey, Token token, Token token2, Object o) {
        // Passes o on as the first payload and leaves the second payload null.
        addAction(action, actionKey, token, token2, o, null);
    }

    private void addAction(Action action, ActionKey actionKey, Token token, Token token2, Object o, Object o2) {
        // Supplies a null third token before reaching the full overload.
        addAction(action, actionKey, token, token2, null, o, o2);
    }

    /**
     * Every addAction overload ends here. It builds the record with up to three tokens and two
     * payloads, then inserts it, so the token set is updated as well.
     */
    protected void addAction(Action action, ActionKey actionKey, Token token, Token token2, Token token3, Object o, Object o2) {
        ActionRecord record = new ActionRecord(action, actionKey, token, token2, token3, o, o2);
        insertActionRecord(record);
    }

    @Override
    public void insertActionRecord(ActionRecord record) {
        // Appending first keeps replay order equal to the order the callbacks arrived in.
        list.add(record);
        // Whatever tokens the record reports enter the sorted set; a token at an already present
        // position is not added again.
        tokensFromRecords.addAll(record.getTokens());
    }

    @Override
    public void beforeEmbedding(ActionKey actionKey, Token name, Token include, Token semi) {
        super.beforeEmbedding(actionKey, name, include, semi);
        addAction(Action.BEFORE_EMBEDDING, actionKey, name, include, semi, null, null);
    }

    /**
     * Only forwards to ContextWithErrors and adds no record, so replaying this context's own list
     * never calls defineScript for this event.
     */
    @Override
    public void defineScript(Token if_, Token bracket, String s) {
        super.defineScript(if_, bracket, s);
    }

    @Override
    public void afterEmbedding(ActionKey semiKey, Token name) {
        super.afterEmbedding(semiKey, name);
        addAction(Action.AFTER_EMBEDDING, semiKey, name);
    }

    @Override
    public void afterProcessing(Token eof) {
        super.afterProcessing(eof);
        addAction(Action.AFTER_PROCESSING, ActionKeyImpl.create(ActionKey.Type.AFTER_PROCESSING), eof);
    }

    @Override
    public void onConstReference(Token clzz, Token partName, Token constName, ActionKey key) {
        super.onConstReference(clzz, partName, constName, key);
        insertActionRecord(ActionRecord.createOnConstReference(clzz, partName, constName, key));
    }

    @Override
    public void onNewStatement(boolean isFirst, ActionKey parentKey) {
        insertActionRecord(ActionRecord.createNewStatement(isFirst, parentKey));
    }

    @Override
    public void onInvalid(List<Token> invalidTokenList) {
        super.onInvalid(invalidTokenList);

        // The whole token list goes into the record's payload with a null token, because the
        // four-argument Object overload is chosen. processRecord casts it back to List<Token>.
        addAction(Action.INVALID, ActionKeyImpl.create(ActionKey.Type.INVALID), null, invalidTokenList);

        // A statement whose first token, after getLowerCaseImage, equals "if" gets a more specific
        // check before the generic illegal-statement error.
        if (invalidTokenList.get(0).getLowerCaseImage().equals("if")) {
            // temp trails the loop by one token and starts at the first token.
            Token temp = invalidTokenList.get(0);
            for (Token t : invalidTokenList) {
                // At the first kind-15 token, the missing-semicolon error is placed on the token
                // just before it. Example: for [if, x, y] with y of kind 15, the error goes on x.
                // If the first token itself were kind 15, the error would go on that token.
                if (t.getKind() == 15) {
                    putError(new MissingSemicolonException(), temp);
                    // Returning here skips the illegal-statement error below. An if-statement
                    // without any kind-15 token falls through to that error.
                    return;
                }
                temp = t;
            }
        }

        // Only the first token's image is used, with its line breaks removed.
        String errorFull = ThinkScriptUtils.removeLineBreaks(invalidTokenList.get(0).image);

        // Shortened by Utilities.limitedString with a limit of 20 before it becomes the exception
        // message.
        String error = Utilities.limitedString(errorFull, 20);
        putError(new IllegalStatementException(error), invalidTokenList.get(0));
    }

    /**
     * Collects the token and then records the comments before it. JavaCC chains special tokens
     * backwards through specialToken and forwards through next, so the method first walks back to
     * the earliest special token and then forward in source order.
     */
    public void onEveryToken(Token tmp_t) {
        // Added before the special-token check so that tokens with no special tokens are still
        // collected.
        allTokens.add(tmp_t);

        Token tmp_t2;
        //find the first special token
        if (tmp_t.specialToken == null)
            return;

        // The loop body is empty on purpose: it only follows specialToken links until it reaches
        // the earliest special token before tmp_t.
        for (tmp_t2 = tmp_t.specialToken; tmp_t2.specialToken != null; tmp_t2 = tmp_t2.specialToken) {}

        // Visits the special tokens in source order until next is null.
        while (tmp_t2 != null) {
            // Only kind-1 special tokens go to onComment, which also calls the superclass and adds
            // a COMMENT record. Other kinds are skipped.
            if (tmp_t2.getKind() == 1) {
                onComment(tmp_t2);
            }
            tmp_t2 = tmp_t2.next;
        }
    }

    @Override
    public void onRecDeclaration(Token recToken, Token idToken, Double value, Boolean isEnum, ExpressionStateKey key) {
        super.onRecDeclaration(recToken, idToken, value, isEnum, key);
        insertActionRecord(ActionRecord.createRecDeclaration(recToken, idToken, value, isEnum, key));
    }

    @Override
    public void onInputString(Token idToken, Token inputToken, StringType type, ActionKey key) {
        super.onInputString(idToken, inputToken, type, key);
        insertActionRecord(ActionRecord.createStringInput(key, idToken, inputToken, type));
    }

    @Override
    public void onInputBoolean(Token token, Token tt, ActionKey key) {
        super.onInputBoolean(token, tt, key);
        addAction(Action.INPUT_BOOLEAN, key, token, tt);
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token tableName, Token dot, Token constName) {
        super.onPredefinedConstInput(variable, tableName, dot, constName);
        insertActionRecord(new ActionRecord(Action.INPUT_CONST,
                ActionKeyImpl.create(ActionKey.Type.INPUT_CONST),
                variable, tableName, dot, constName,
                null,null,null,null));
    }

    @Override
    public void onSyntactic(Token token) {
        super.onSyntactic(token);
        addAction(Action.SYNTACTIC, ActionKeyImpl.create(ActionKey.Type.SYNTACTIC), token);
    }

    @Override
    public void onComment(Token token1) {
        super.onComment(token1);
        addAction(Action.COMMENT, ActionKeyImpl.create(ActionKey.Type.COMMENT), token1);
    }

    @Override
    public void afterVariableIndexer(Token nameToken, boolean constant, ActionKey key, Token semi) {
        super.afterVariableIndexer(nameToken, constant, key, semi);
        insertActionRecord(ActionRecord.createAfterVariableIndexer(nameToken, constant, key, semi));
    }

    @Override
    public void afterReferenceIndexer(Token token1, boolean parameter, ActionKey actionKey) {
        super.afterReferenceIndexer(token1, parameter, actionKey);
        addAction(Action.AFTER_REFERENCE_INDEXER, actionKey, token1, null, parameter);
    }

    @Override
    public void beforeVariableIndexer(Token identifer, ActionKey actionKey) {
        super.beforeVariableIndexer(identifer, actionKey);
        insertActionRecord(ActionRecord.createBeforeVariableIndexer(identifer, actionKey));
    }

    @Override
    public void beforeReferenceIndexer(Token token1, ActionKey actionKey) {
        super.beforeReferenceIndexer(token1, actionKey);
        insertActionRecord(ActionRecord.createBeforeReferenceIndexer(token1, actionKey));
    }

    @Override
    public void afterFunctionIndexer(Token name, boolean constant, ActionKey key, Token semicolon) {
        super.afterFunctionIndexer(name, constant, key, semicolon);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(key, name, constant, semicolon));
    }

    @Override
    public void beforeWithin(ActionKey key) {
        super.beforeWithin(key);
        addAction(Action.BEFORE_WITHIN, key, null);
    }

    @Override
    public void onWithin(Token token, ActionKey key2) {
        super.onWithin(token, key2);
        addAction(Action.ON_WITHIN, key2, token);
    }

    @Override
    public void afterWithin(Token token, ActionKey key) {
        super.afterWithin(token, key);
        addAction(Action.AFTER_WITHIN, key, token);
    }

    @Override
    public void beforeFunctionIndexer(Token identifier, ActionKey key2) {
        super.beforeFunctionIndexer(identifier, key2);
        insertActionRecord(ActionRecord.createBeforeFunctionIndexer(key2, identifier));
    }

    @Override
    public void onInputDeclaration(Token idToken, double value, boolean hasComma, Token signToken, Token numberToken) {
        super.onInputDeclaration(idToken, value, hasComma, signToken, numberToken);
        addAction(Action.INPUT_NUMBER, ActionKeyImpl.create(ActionKey.Type.INPUT_NUMBER), idToken, signToken, numberToken, value, hasComma);
    }

    @Override
    public void onPlotDeclaration(Token name, Token idToken, ActionKey key, ExpressionStateKey stateKey) {
        super.onPlotDeclaration(name, idToken, key, stateKey);
        ActionRecord actionRecord = new ActionRecord(Action.PLOT_DECLARAION, key, name, idToken, null, null, null, stateKey);
        insertActionRecord(actionRecord);
    }

    @Override
    public void beforeFunctionParameter(Token functionNameToken, int paramIndex, Token before, Token token, Token name, Token assign, ActionKey key, boolean isMeaningless) {
        super.beforeFunctionParameter(functionNameToken, paramIndex, before, token, name, assign, key, isMeaningless);
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(key, functionNameToken, before, token, name, paramIndex, assign, isMeaningless));
    }

    @Override
    public void afterFunctionParameter(Token functionNameToken, int paramIndex, Token token, ActionKey key) {
        super.afterFunctionParameter(functionNameToken, paramIndex, token, key);
        insertActionRecord(ActionRecord.createAfterFunctionParameter(key, functionNameToken, token, paramIndex));
    }

    @Override
    public void beforeFunctionCall(Token functionNameToken, Token objectToken, Token dot, Token withToken, Token beforeParamToken, ActionKey key, boolean fromCode) {
        super.beforeFunctionCall(functionNameToken, objectToken, dot, withToken, beforeParamToken, key, fromCode);
        insertActionRecord(ActionRecord.createBeforeFunctionCall(key, functionNameToken, objectToken, dot, withToken, beforeParamToken, fromCode));
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token afterParamToken, Token semicolonToken, Token anythingToken, ActionKey key, boolean fromCode) {
        super.afterFunctionCall(functionNameToken, paramsCount, afterParamToken, semicolonToken, anythingToken, key, fromCode);
        insertActionRecord(ActionRecord.createAfterFunctionCall(key, functionNameToken, anythingToken, semicolonToken, paramsCount, afterParamToken, fromCode));
    }

    protected final Set<String> variables = new HashSet<>();

    @Override
    public void beforeOperation(ActionKey key) {
        super.beforeOperation(key);
        insertActionRecord(ActionRecord.createBeforeOperation(key));
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        super.afterOperation(key, token, operator);
        insertActionRecord(ActionRecord.createAfterOperation(key, token, operator));
    }

    @Override
    public void preOperation(ActionKey key, Operator unary, Token... tokens) {
        super.preOperation(key, unary, tokens);
        insertActionRecord(ActionRecord.createPreOperation(key, unary, tokens));
    }

    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token boolToken, ActionKey key) {
        super.addAfterUnary(unary, isToken, boolToken, key);
        addAction(Action.AFTER_UNARY, key, isToken, boolToken, unary);
    }

    @Override
    public void beforeUnary(Token token, Unary u, ActionKey k) {
        super.beforeUnary(token, u, k);

        if (k == null) {
            throw new NullPointerException("key");
        }

        insertActionRecord(ActionRecord.createBeforeUnary(token, u, k));
    }

    @Override
    public void beforeAssignment(Token identifierToken, Token token, boolean insideInputStatement, ActionKey key) {
        super.beforeAssignment(identifierToken, token, insideInputStatement, key);

        insertActionRecord(ActionRecord.createBeforeAssignment(identifierToken, token, insideInputStatement, key));
    }

    @Override
    public void afterAssignment(Token identifier, ActionKey key) {
        super.afterAssignment(identifier, key);
        insertActionRecord(ActionRecord.createAfterAssignment(identifier, key));
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        super.onVariableAccess(identifier, key);
        insertActionRecord(ActionRecord.createOnVariableAccess(identifier, key));
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        insertActionRecord(ActionRecord.createNumber(value, token, key));
    }

    @Override
    public void beforeTuple(Token token, ActionKey key) {
        super.beforeTuple(token, key);
        insertActionRecord(ActionRecord.createBeforeTuple(key, token));
    }

    @Override
    public void afterTuple(Token token, int parameterCount, ActionKey key) {
        super.afterTuple(token, parameterCount, key);
        insertActionRecord(ActionRecord.createAfterTuple(key, token, parameterCount));
    }

    @Override
    public void onDefDeclaration(Token nameToken, Token idToken, ActionKey key, Double value, boolean isEnum, ExpressionStateKey realStringValue) {
        super.onDefDeclaration(nameToken, idToken, key, value, isEnum, realStringValue);
        insertActionRecord(ActionRecord.createOnDefDeclaration(nameToken, idToken, key, value, isEnum, realStringValue));
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey e2) {
        super.beforeBetween(key, e2);
        addAction(Action.BEFORE_BETWEEN, key, null, e2);
    }

    @Override
    public void betweenAfterFirstKeyword(Token token, ActionKey key) {
        addAction(Action.BETWEEN_AFTER_FIRST, key, token);
    }

    @Override
    public void betweenAfterSecondKeyword(Token token, ActionKey key) {
        addAction(Action.BETWEEN_AFTER_SECOND, key, token);
    }

    @Override
    public void afterBetween(ActionKey key) {
        super.afterBetween(key);
        addAction(Action.AFTER_BETWEEN, key, null);
    }

    @Override
    public void onInputPlot(Token idToken, Token keywordToken) {
        super.onInputPlot(idToken, keywordToken);
        addAction(Action.INPUT_PRICE, ActionKeyImpl.create(ActionKey.Type.INPUT_PRICE), idToken, keywordToken);
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        super.beforeIfExpression(ifToken, key);
        addAction(Action.BEFORE_IF, key, ifToken);
    }

    @Override
    public void beforeFolding(Token onToken, ActionKey key) {
        super.beforeFolding(onToken, key);
        addAction(Action.BEFORE_FOLDING, key, onToken);
    }

    @Override
    public void onFoldVariable(Token nameToken, ScriptLogic.VariableType type) {
        super.onFoldVariable(nameToken, type);
        insertActionRecord(ActionRecord.createFoldVariableDeclaration(nameToken, type));
    }

    @Override
    public void beforeFoldingFrom(Token foldingToken, Token indexToken, Token fromToken, ActionKey key) {
        super.beforeFoldingFrom(foldingToken, indexToken, fromToken, key);
        addAction(Action.BEFORE_FOLD_FROM, key, foldingToken, indexToken, fromToken, null, null);
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        super.beforeFoldingTo(toToken, key);
        addAction(Action.BEFORE_FOLD_TO, key, toToken);
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulatorToken, Token withToken, Token equalsToken, ActionKey key) {
        super.beforeFoldingAccumulatorInitialValue(accumulatorToken, withToken, equalsToken, key);
        addAction(Action.BEFORE_FOLDING_ACCUMULATOR_INITIAL, key, accumulatorToken, withToken, equalsToken, null, null);
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        super.beforeFoldingWhile(key, whileToken, index, accumulator);
        addAction(Action.BEFORE_FOLD_WHILE, key, whileToken, index, accumulator, null, null);
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token indexToken, Token accumulatorToken, boolean isWhile) {
        super.beforeFoldingExpression(key, doToken, indexToken, accumulatorToken, isWhile);
        addAction(Action.BEFORE_FOLD_EXPRESSION, key, doToken, indexToken, accumulatorToken, isWhile, null);
    }

    @Override
    public void afterFolding(ActionKey key, Token indexToken, Token accumulatorToken) {
        super.afterFolding(key, indexToken, accumulatorToken);
        addAction(Action.AFTER_FOLDING, key, indexToken, accumulatorToken);
    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        super.afterIfExpressionThen(thenToken, key);
        insertActionRecord(ActionRecord.createAfterIfExpressionThen(key, thenToken));
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        super.afterIfExpressionElse(elseToken, key);
        insertActionRecord(ActionRecord.createAfterIfExpressionElse(key, elseToken));
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        super.afterIfExpression(key);
        insertActionRecord(ActionRecord.createAfterIfExpression(key));
    }

    @Override
    public void beforeScriptReference(Token studyToken, ActionKey key) {
        super.beforeScriptReference(studyToken, key);
        addAction(Action.BEFORE_SCRIPT_REFERENCE, key, studyToken);
    }

    @Override
    public void afterScriptReference(Token studyToken, Token scriptName, ActionKey key) {
        super.afterScriptReference(studyToken, scriptName, key);
        insertActionRecord(ActionRecord.createAfterScriptReference(key, studyToken , scriptName));
    }

    @Override
    public void onDeclare(Token idToken, Token inputToken, boolean isScriptReference) {
        super.onDeclare(idToken, inputToken, isScriptReference);
        addAction(Action.DECLARE, ActionKeyImpl.create(ActionKey.Type.DECLARE), idToken, inputToken, isScriptReference);
    }

    @Override
    public void beforeCase(ActionKey key, Token caseToken, Token constantToken, Token variableToken, Token colonToken) {
        super.beforeCase(key, caseToken, constantToken, variableToken, colonToken);
        ActionRecord record = new ActionRecord(Action.BEFORE_CASE, key, caseToken, constantToken, variableToken, colonToken, null, null, null, null);
        insertActionRecord(record);
    }

    @Override
    public void afterCase(ActionKey key) {
        super.afterCase(key);
        addAction(Action.AFTER_CASE, key, null);
    }

    @Override
    public void beforeDefault(ActionKey key, Token defaultToken, Token colonToken, Token switchVariable) {
        super.beforeDefault(key, defaultToken, colonToken, switchVariable);
        addAction(Action.BEFORE_DEFAULT, key, defaultToken, colonToken, switchVariable, null, null);
    }

    @Override
    public void afterDefault(ActionKey key) {
        super.afterDefault(key);
        addAction(Action.AFTER_DEFAULT, key, null);
    }

    @Override
    public void beforeSwitch(ActionKey key, Token switchToken, Token paramsToken, Token openingBracket, ActionKey switchVariableKey) {
        super.beforeSwitch(key, switchToken, paramsToken, openingBracket, switchVariableKey);
        addAction(Action.BEFORE_SWITCH, key, switchToken, paramsToken, openingBracket, switchVariableKey, null);
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token closingBracket, Token openingFigureBracket) {
        super.afterSwitchArg(key, closingBracket, openingFigureBracket);
        addAction(Action.AFTER_SWITCH_ARG, key, closingBracket, openingFigureBracket);
    }

    @Override
    public void afterSwitch(ActionKey key, Token switchToken) {
        super.afterSwitch(key, switchToken);
        addAction(Action.AFTER_SWITCH, key, switchToken);
    }

    @Override
    public void preInput(Token input, Token variable, Token equals) {
        super.preInput(input, variable, equals);
        addAction(Action.PRE_INPUT, ActionKeyImpl.create(ActionKey.Type.PRE_INPUT), variable, equals, input, null, null);
    }

    /**
     * Replays a recorded list onto o in list order. Interruption is checked only once, before the
     * loop, so an interrupt during the loop does not stop it here. For three records, o receives
     * setCurrentIndex and processRecord indices 0, 1 and 2.
     */
    public static void processRecords(@NotNull IContext o, @NotNull ListActionRecord list) {
        // On an interrupted thread nothing is replayed, and isInterrupted leaves the interrupt
        // flag set.
        if (Thread.currentThread().isInterrupted())
            return;
        int index = 0;
        for (ActionRecord record : list) {
            o.setCurrentIndex(index);
            // The post-increment passes the current index and then advances it for the next
            // record.
            processRecord(record, o, index++);
        }
    }

    /**
     * Calls beforeAction for every record. The record is then either skipped through
     * shouldBeProcessed or unpacked into the matching IContext callback, and afterAction follows.
     * The casts assume the payload types each recording callback stores; a mismatch fails with
     * ClassCastException.
     */
    public static void processRecord(ActionRecord r, IContext o, int index) {

        o.beforeAction(r, index);

        // Skipped records still get afterAction, so beforeAction and afterAction stay paired.
        if (!o.shouldBeProcessed(r)) {
            o.afterAction(r);
            return;
        }

        switch (r.getAction()) {
            case INVALID:
                // Unchecked cast of the payload that onInvalid stored as the whole token list.
                o.onInvalid((List<Token>) r.getO());
                break;
            case AFTER_PROCESSING:
                o.afterProcessing(r.getToken());
                break;
            case AFTER_VARIABLE_INDEXER:
                o.afterVariableIndexer(r.getToken(), (Boolean) r.getO(), r.getKey(), r.getToken2());
                break;
            case AFTER_REFERENCE_INDEXER:
                o.afterReferenceIndexer(r.getToken(), (Boolean) r.getO(), r.getKey());
                break;
            case NUMBER:
                o.onNumber(r.getToken(), (Double) r.getO(), r.getKey());
                break;
            case AFTER_FUNCTION_INDEXER:
                o.afterFunctionIndexer(r.getToken(), (Boolean) r.getO(), r.getKey(), r.getToken2());
                break;
            case REC_DECLARATION:
                // Reversed slots: recToken is read from token2 and idToken from token.
                o.onRecDeclaration(r.getToken2(), r.getToken(), (Double) r.getO(), (Boolean) r.getO2(), (ExpressionStateKey) r.getO3());
                break;
            case BEFORE_REFERENCE_INDEXER:
                o.beforeReferenceIndexer(r.getToken(), r.getKey());
                break;
            case BEFORE_VARIABLE_INDEXER:
                o.beforeVariableIndexer(r.getToken(), r.getKey());
                break;
            case BEFORE_FUNCTION_INDEXER:
                o.beforeFunctionIndexer(r.getToken(), r.getKey());
                break;
            case BEFORE_FUNCTION_CALL:
                o.beforeFunctionCall(r.getToken(), r.getToken4(), r.getToken2(), r.getToken3(), r.getToken5(), r.getKey(), (Boolean) r.getO());
                break;
            case NEW_STATEMENT:
                o.onNewStatement((Boolean) r.getO(), r.getKey());
                break;
            case PLOT_DECLARAION:
                o.onPlotDeclaration(r.getToken(), r.getToken2(), r.getKey(), (ExpressionStateKey) r.getO3());
                break;
            case BEFORE_IF:
                o.beforeIfExpression(r.getToken(), r.getKey());
                break;
            case AFTER_IF_THEN:
                o.afterIfExpressionThen(r.getToken(), r.getKey());
                break;
            case AFTER_IF_ELSE:
                o.afterIfExpressionElse(r.getToken(), r.getKey());
                break;
            case CONST_REFERENCE:
                // token3 goes back as partName and token2 as constName.
                o.onConstReference(r.getToken(), r.getToken3(), r.getToken2(), r.getKey());
                break;
            case BEFORE_BETWEEN:
                o.beforeBetween(r.getKey(), (ActionKey) r.getO());
                break;
            case BETWEEN_AFTER_FIRST:
                o.betweenAfterFirstKeyword(r.getToken(), r.getKey());
                break;
            case BETWEEN_AFTER_SECOND:
                o.betweenAfterSecondKeyword(r.getToken(), r.getKey());
                break;
            case BEFORE_TUPLE:
                o.beforeTuple(r.getToken(), r.getKey());
                break;
            case AFTER_TUPLE:
                o.afterTuple(r.getToken(), (Integer) r.getO(), r.getKey());
                break;
            case AFTER_FUNCTION_PARAMETER:
                o.afterFunctionParameter(r.getToken(), (Integer) r.getO(), r.getToken2(), r.getKey());
                break;
            case AFTER_IF:
                o.afterIfExpression(r.getKey());
                break;
            case BEFORE_WITHIN:
                o.beforeWithin(r.getKey());
                break;
            case ON_WITHIN:
                o.onWithin(r.getToken(), r.getKey());
                break;
            case AFTER_WITHIN:
                o.afterWithin(r.getToken(), r.getKey());
                break;
            case INPUT_PRICE:
                o.onInputPlot(r.getToken(), r.getToken2());
                break;
            case INPUT_NUMBER:
                o.onInputDeclaration(r.getToken(), (Double) r.getO(), (Boolean) r.getO2(), r.getToken2(), r.getToken3());
                break;
            case INPUT_STRING:
                o.onInputString(r.getToken(), r.getToken2(), (StringType) r.getO(), r.getKey());
                break;
            case INPUT_BOOLEAN:
                o.onInputBoolean(r.getToken(), r.getToken2(), r.getKey());
                break;
            case INPUT_CONST:
                o.onPredefinedConstInput(r.getToken(), r.getToken2(), r.getToken3(), r.getToken4());
                break;
            case BEFORE_ASSIGNMENT:
                o.beforeAssignment(r.getToken(), r.getToken2(), (Boolean) r.getO(), r.getKey());
                break;
            case VARIABLE_ACCESS:
                o.onVariableAccess(r.getToken(), r.getKey());
                break;
            case AFTER_ASSIGNMENT:
                o.afterAssignment(r.getToken(), r.getKey());
                break;
            case SYNTACTIC:
                o.onSyntactic(r.getToken());
                break;
            case AFTER_BETWEEN:
                o.afterBetween(r.getKey());
                break;
            case DEF_DECLARATION:
                o.onDefDeclaration(r.getToken(), r.getToken2(), r.getKey(), (Double) r.getO(), (Boolean) r.getO2(), (ExpressionStateKey) r.getO3());
                break;
            case STRING_DECLARATION:
                o.onStringDeclaration(r.getToken(),r.getKey(), (Boolean)r.getO(), (String)r.getO2(), (ExpressionStateKey) r.getO3());
                break;
            case PREDEFINED_CONSTANT_DECLARATION:
                o.onPredefinedConstDeclaration(r.getToken(),(ConstantRecord)r.getO(), r.getKey(), r.getToken2(),(ExpressionStateKey) r.getO3());
                break;
            case AFTER_FUNCTION_CALL:
                o.afterFunctionCall(r.getToken(), (Integer)r.getO(), r.getToken2(), r.getToken4(), r.getToken3(), r.getKey(), (Boolean) r.getO2());
                break;
            case DECLARE:
                o.onDeclare(r.getToken(), r.getToken2(), (Boolean)r.getO());
                break;
            case COMMENT:
                o.onComment(r.getToken());
                break;
            case BEFORE_OPERATION:
                o.beforeOperation(r.getKey());
                break;
            case PRE_OPERATION:
                // o2 holds the varargs tokens as an array.
                o.preOperation(r.getKey(), (Operator)r.getO(), (Token[]) r.getO2());
                break;
            case AFTER_OPERATION:
                o.afterOperation(r.getKey(), r.getToken(), (Operator)r.getO());
                break;
            case AFTER_UNARY:
                o.addAfterUnary((Unary) r.getO(), r.getToken(), r.getToken2(), r.getKey());
                break;
            case BEFORE_UNARY:
                o.beforeUnary(r.getToken(), (Unary) r.getO(), r.getKey());
                break;
            case BEFORE_FUNCTION_STATEMENT:
                o.beforeFunctionStatement(r.getKey(), (ExpressionStateKey) r.getO3());
                break;
            case PRE_INPUT:
                // Restores the preInput parameter order (input, variable, equals) from the stored
                // variable, equals, input layout.
                o.preInput(r.getToken3(), r.getToken(), r.getToken2());
                break;
            case AFTER_FUNCTION_STATEMENT:
                o.afterFunctionStatement(r.getKey());
                break;
            case BEFORE_FUNCTION_PARAMETER:
                // Slot order matches the layout described at beforeFunctionParameter: token4 is
                // before, token2 is the parameter token, token3 is name and token5 is assign.
                o.beforeFunctionParameter(r.getToken(), (Integer)r.getO(), r.getToken4(), r.getToken2() ,r.getToken3(), r.getToken5(), r.getKey(), (Boolean) r.getO2());
                break;
            case BEFORE_SCRIPT_PARAM:
                o.beforeScriptReferenceParameter(r.getToken(), r.getToken2(), r.getKey());
                break;
            case AFTER_SCRIPT_REFERENCE:
                o.afterScriptReference(r.getToken(), r.getToken2(), r.getKey());
                break;
            case AFTER_SCRIPT_PARAM:
                o.afterScriptReferenceParameter(r.getToken(), r.getToken2(), r.getKey());
                break;
            case BEFORE_SCRIPT_REFERENCE:
                o.beforeScriptReference(r.getToken(), r.getKey());
                break;
            case DEFINE_SCRIPT:
                o.defineScript(r.getToken(), r.getToken2(), (String) r.getO());
                break;
            case BEFORE_EMBEDDING:
                o.beforeEmbedding(r.getKey(), r.getToken(), r.getToken2(), r.getToken3());
                break;
            case AFTER_EMBEDDING:
                o.afterEmbedding(r.getKey(), r.getToken());
                break;
            case BEFORE_IF_STATEMENT:
                // fromCache comes from o, the true and false section keys from o2 and o3, and the
                // state key from o4.
                o.beforeIfStatement(r.getKey(), r.getToken(), (Boolean) r.getO(), (ActionKey) r.getO2(), (ActionKey) r.getO3(), (ExpressionStateKey) r.getO4());
                break;
            case AFTER_IF_STATEMENT:
                o.afterIfStatement(r.getKey(), r.getToken());
                break;
            case AFTER_IF_STATEMENT_THEN:
                o.afterIfStatementThen(r.getKey(), r.getToken(), r.getToken2());
                break;
            case AFTER_IF_STATEMENT_ELSE:
                o.afterIfStatementElse(r.getKey(), r.getToken(), r.getToken2(), r.getToken3());
                break;
            case FOLD_VARIABLE_DECLARATION:
                o.onFoldVariable(r.getToken(), (ScriptLogic.VariableType) r.getO());
                break;
            case BEFORE_FOLDING:
                o.beforeFolding(r.getToken(), r.getKey());
                break;
            case BEFORE_FOLDING_ACCUMULATOR_INITIAL:
                o.beforeFoldingAccumulatorInitialValue(r.getToken(), r.getToken2(), r.getToken3(), r.getKey());
                break;
            case BEFORE_FOLD_FROM:
                o.beforeFoldingFrom(r.getToken(), r.getToken2(), r.getToken3(), r.getKey());
                break;
            case BEFORE_FOLD_TO:
                o.beforeFoldingTo(r.getToken(), r.getKey());
                break;
            case BEFORE_FOLD_WHILE:
                o.beforeFoldingWhile(r.getKey(), r.getToken(), r.getToken2(), r.getToken3());
                break;
            case BEFORE_FOLD_EXPRESSION:
                o.beforeFoldingExpression(r.getKey(), r.getToken(), r.getToken2(), r.getToken3(), (Boolean) r.getO());
                break;
            case AFTER_FOLDING:
                o.afterFolding(r.getKey(), r.getToken(), r.getToken2());
                break;

            case ON_ENUM_DEFAULT:
                // Stored as default keyword, variant, table, comma, left bracket in token through
                // token5; here they are reordered into the onEnumDefault parameter order.
                o.onEnumDefault(r.getToken5(), r.getToken4(), r.getToken(), r.getToken2(), r.getToken3(), r.getKey());
                break;
            case BEFORE_INPUT_ENUM:
                o.beforeInputEnum(r.getToken(), r.getKey(), r.getToken2());
                break;
            case AFTER_INPUT_ENUM:
                o.afterInputEnum(r.getToken(), r.getKey(), r.getToken2());
                break;
            case BEFORE_ENUM:
                o.beforeEnum(r.getToken2(), r.getToken(), r.getToken3(), r.getKey());
                break;
            case AFTER_ENUM:
                o.afterEnum(r.getToken(), r.getKey(), r.getToken2());
                break;
            case ON_ENUM_VARIANT:
                // Stored as variant, table, comma, left bracket in token through token4; here they
                // are reordered into the onEnumVariant parameter order.
                o.onEnumVariant(r.getToken4(), r.getToken3(), r.getToken(), r.getToken2(), r.getKey());
                break;
            case BEFORE_CASE:
                o.beforeCase(r.getKey(), r.getToken(), r.getToken2(), r.getToken3(), r.getToken4());
                break;
            case AFTER_CASE:
                o.afterCase(r.getKey());
                break;
            case BEFORE_DEFAULT:
                o.beforeDefault(r.getKey(), r.getToken(), r.getToken2(), r.getToken3());
                break;
            case AFTER_DEFAULT:
                o.afterDefault(r.getKey());
                break;
            case BEFORE_SWITCH:
                o.beforeSwitch(r.getKey(), r.getToken(), r.getToken2(), r.getToken3(), (ActionKey) r.getO());
                break;
            case AFTER_SWITCH_ARG:
                o.afterSwitchArg(r.getKey(), r.getToken(), r.getToken2());
                break;
            case AFTER_SWITCH:
                o.afterSwitch(r.getKey(), r.getToken());
                break;
            case PROFILE_DECLARATION:
                o.onProfileDeclaration(r.getToken(), r.getToken2(), (ExpressionStateKey) r.getO3());
                break;
            case STATEMENT_END:
                o.onStatementEnd(r.getToken(), (StatementType) r.getO(), r.getKey());
                break;
            default:
                // An action with no case here throws after beforeAction has run, and afterAction
                // is not called for it.
                throw new UnsupportedOperationException(r.getAction().toString());
        }

        // Reached only when a case ran, so a failing callback also skips afterAction.
        o.afterAction(r);
    }

    /**
     * Read-only view of allTokens; tokens passed to onEveryToken later still show through it.
     */
    public SortedSet<Token> getAllTokens() {
        return Collections.unmodifiableSortedSet(allTokens);
    }
    @Override
    public void beforeIfStatement(ActionKey key, Token ifToken, boolean fromCache, ActionKey trueSectionKey, ActionKey falseSectionKey, @NotNull ExpressionStateKey realStringValue) {
        super.beforeIfStatement(key, ifToken, fromCache, trueSectionKey, falseSectionKey, realStringValue);
        insertActionRecord(ActionRecord.createBeforeIfStatement(key, ifToken, fromCache, trueSectionKey, falseSectionKey, realStringValue));
    }

    @Override
    public void afterIfStatementThen(ActionKey ifKey, Token openingToken, Token lastToken) {
        super.afterIfStatementThen(ifKey, openingToken, lastToken);
        insertActionRecord(ActionRecord.createAfterIfStatementThen(ifKey, openingToken, lastToken));
    }

    @Override
    public void afterIfStatementElse(ActionKey ifKey, Token openingToken, Token lastToken, Token lastTokenThen) {
        super.afterIfStatementElse(ifKey, openingToken, lastToken, lastTokenThen);
        insertActionRecord(ActionRecord.createAfterIfStatementElse(ifKey, openingToken, lastToken, lastTokenThen));
    }

    @Override
    public void afterIfStatement(ActionKey ifKey, Token lastTHenElseToken) {
        super.afterIfStatement(ifKey, lastTHenElseToken);
        insertActionRecord(ActionRecord.createAfterIfStatement(ifKey, lastTHenElseToken));
    }

    @Override
    public void beforeFunctionStatement(ActionKey functionNameKey, @NotNull ExpressionStateKey realStringValue) {
        super.beforeFunctionStatement(functionNameKey, realStringValue);
        insertActionRecord(ActionRecord.createBeforeFunctionStatement(functionNameKey, realStringValue));
    }

    @Override
    public void afterFunctionStatement(ActionKey afterFunctionParamKey) {
        super.afterFunctionStatement(afterFunctionParamKey);
        addAction(Action.AFTER_FUNCTION_STATEMENT, afterFunctionParamKey, null, null);
    }

    @Override
    public void onEnumVariant(Token leftFigureBracket, Token comma, Token variantToken, Token recTableName, ActionKey key) {
        super.onEnumVariant(leftFigureBracket, comma, variantToken, recTableName, key);
        // The constructor order variant, table, comma, left bracket is what processRecord reads
        // back as token through token4 before reordering.
        insertActionRecord(new ActionRecord(Action.ON_ENUM_VARIANT, key,
                variantToken, recTableName, comma, leftFigureBracket, null, null, null, null));
    }

    @Override
    public void onEnumDefault(Token leftFigureBracket, Token comma, Token defaultKeywordToken, Token variantToken, Token recTableName, ActionKey key) {
        super.onEnumDefault(leftFigureBracket, comma, defaultKeywordToken, variantToken, recTableName, key);
        // The constructor order default keyword, variant, table, comma, left bracket is what
        // processRecord reads back as token through token5.
        insertActionRecord(new ActionRecord(Action.ON_ENUM_DEFAULT,
                key, defaultKeywordToken, variantToken, recTableName, comma, leftFigureBracket, null, null, null));
    }

    @Override
    public void beforeInputEnum(Token leftFigureBracket, ActionKey key, Token recTableToken) {
        super.beforeInputEnum(leftFigureBracket, key, recTableToken);
        insertActionRecord(ActionRecord.createBeforeInputEnum(key, leftFigureBracket, recTableToken));
    }

    @Override
    public void afterInputEnum(Token rightFigureBracket, ActionKey key, Token defaultKeyword) {
        super.afterInputEnum(rightFigureBracket, key, defaultKeyword);
        insertActionRecord(ActionRecord.createAfterInputEnum(rightFigureBracket, key, defaultKeyword));
    }

    @Override
    public void beforeEnum(Token recKeyword, Token identifier, Token leftFig, ActionKey key) {
        super.beforeEnum(recKeyword, identifier, leftFig, key);
        // identifier goes into token and recKeyword into token2; processRecord swaps them back
        // when calling beforeEnum.
        addAction(Action.BEFORE_ENUM, key, identifier, recKeyword, leftFig, null, null);
    }

    @Override
    public void afterEnum(Token rightFig, ActionKey key, Token defaultKeyword) {
        super.afterEnum(rightFig, key, defaultKeyword);
        insertActionRecord(ActionRecord.createAfterRecEnum(rightFig, key, defaultKeyword));
    }

    @Override
    public void onStatementEnd(Token token, StatementType type, ActionKey key) {
        super.onStatementEnd(token, type, key);
        insertActionRecord(ActionRecord.createStatementEnd(token, type, key));
    }

    @Override
    public void onProfileDeclaration(Token token, Token assequal, ExpressionStateKey stateKey) {
        super.onProfileDeclaration(token, assequal, stateKey);
        insertActionRecord(ActionRecord.createProfileDeclaration(token, assequal, stateKey));
    }

    /**
     * Overwrites the stored offset with the helper's end index for token on each call.
     */
    public void setOffsetParsingPosition(LinesHelper helper, Token token) {
        offsetParsingPosition = helper.getEndIndex(token);
    }

    /**
     * Only getResult reads the flag; it stays false unless setMode is called first.
     */
    public void setMode(boolean isFull) {
        this.isFullMode = isFull;
    }

    /**
     * Builds a new result on each call from the current state. The record list goes through
     * CompileUtils.unmodifiableActionRecordList, the superclass errors are wrapped in a new
     * ListScriptingException, and tokensFromRecords is passed as a read-only view. Because of that
     * view, tokens from records inserted after this call still show in the result.
     */
    public IParsingResult getResult() {
        return new ParsingResult(CompileUtils.unmodifiableActionRecordList(getList()),
                new ListScriptingException(errors), Collections.unmodifiableSortedSet(tokensFromRecords), isFullMode);
    }
}
