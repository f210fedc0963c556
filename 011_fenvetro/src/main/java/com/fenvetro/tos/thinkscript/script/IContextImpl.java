/*
 * Implements every IContext callback as an empty method, so a subclass overrides only the events
 * it cares about and ignores the rest. Its only state is currentIndex, written by setCurrentIndex
 * and read back by getCurrentIndex. shouldBeProcessed accepts every record. processRecords hands
 * this object and a record list to Context.processRecords, so any callback made on it there
 * reaches a subclass's overrides through normal dynamic dispatch.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Concrete rather than abstract, so an instance can be created directly; such an instance ignores
 * every event and keeps only the index.
 */
public class IContextImpl implements IContext {
    /**
     * Starts at 0, the Java default for an int field, until setCurrentIndex is first called.
     */
    private int currentIndex;

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Returns the last value passed to setCurrentIndex, or 0 if none has been passed yet.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void afterAction(ActionRecord actionRecord) {

    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {

    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {

    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {

    }

    @Override
    public void beforeAction(ActionRecord actionRecord, int index) {

    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embeddingName, Token from, Token keyword) {

    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {

    }

    @Override
    public void afterEmbedding(ActionKey key, Token to) {

    }

    @Override
    public void defineScript(Token scriptName, Token from, String scriptBody) {

    }

    @Override
    public void onSyntactic(Token token) {

    }

    @Override
    public void afterProcessing(Token eof) {

    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {

    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {

    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {

    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {

    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {

    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {

    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {

    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {

    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {

    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {

    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {

    }

    @Override
    public void beforeTuple(Token leftBracket, ActionKey key) {

    }

    @Override
    public void afterTuple(Token rightBracket, int elementCount, ActionKey key) {

    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token refToken, Token assign, ActionKey functionKey, boolean hasDefaultValue) {

    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {

    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean isFunctionStatement) {

    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key) {

    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {

    }

    @Override
    public void afterScriptReference(Token study, Token plot, ActionKey key) {

    }

    @Override
    public void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey key) {

    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {

    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token rightBracket) {

    }

    @Override
    public void afterFunctionIndexer(Token functionToken, boolean withIndexer, ActionKey key, Token rightBracket) {

    }

    @Override
    public void beforeWithin(ActionKey key) {

    }

    @Override
    public void onWithin(Token within, ActionKey key) {

    }

    @Override
    public void afterWithin(Token bar, ActionKey key) {

    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {

    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {

    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {

    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {

    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {

    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {

    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {

    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean hasWhile) {

    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {

    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {

    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {

    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {

    }

    @Override
    public void afterIfExpression(ActionKey key) {

    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {

    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {

    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {

    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {

    }

    @Override
    public void afterBetween(ActionKey key) {

    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token name, ActionKey key, boolean isFunctionStatement) {

    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {

    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) {

    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {

    }

    @Override
    public void beforeOperation(ActionKey key) {

    }

    @Override
    public void onDeclare(Token variable, Token value, boolean isImplicit) {

    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {

    }

    @Override
    public void preOperation(ActionKey key, Operator operatorValue, Token... args) {

    }

    @Override
    public void addAfterUnary(Unary unaryValue, Token isToken, Token booleanToken, ActionKey key) {

    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {

    }

    @Override
    public void onComment(Token commentToken) {

    }

    @Override
    public void onInvalid(List<Token> invalidTokens) {

    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCache, ActionKey trueSectionKey, ActionKey falseSectionKey, @NotNull ExpressionStateKey stateKey) {

    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token lfb) {

    }

    @Override
    public void afterIfStatementElse(ActionKey actionKey, Token elseToken, Token rb, Token lb) {

    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {

    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {

    }

    @Override
    public void afterFunctionStatement(ActionKey key) {

    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token string, Token variable, ActionKey key) {

    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token caseName, Token variable, ActionKey key) {

    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {

    }

    @Override
    public void afterInputEnum(Token rfb, ActionKey key, Token variable) {

    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {

    }

    @Override
    public void afterEnum(Token rfb, ActionKey key, Token identifier) {

    }

    @Override
    public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable, Token colon) {

    }

    @Override
    public void afterCase(ActionKey sKey) {

    }

    @Override
    public void beforeDefault(ActionKey key, Token keyword, Token colon, Token variable) {

    }

    @Override
    public void afterDefault(ActionKey key) {

    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token leftBracket, Token variable, ActionKey variableKey) {

    }

    @Override
    public void afterSwitchArg(ActionKey key, Token rightBracket, Token lfb) {

    }

    @Override
    public void afterSwitch(ActionKey key, Token rfb) {

    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {

    }

    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {

    }

    @Override
    public boolean shouldBeProcessed(ActionRecord record) {
        return true;
    }

    /**
     * Delegates to the static Context.processRecords with this object as the context; records must
     * not be null, as the annotation requires.
     */
    public void processRecords(@NotNull ListActionRecord records) {
        Context.processRecords(this, records);
    }
}
