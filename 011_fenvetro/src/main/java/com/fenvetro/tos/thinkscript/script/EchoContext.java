/*
 * Writes a trace line for each parser callback of IContext to a Logging instance, and does so only
 * while the static isLoggingEnabled flag is true. Each line has the form prefix, then
 * currentIndex, then ": ", then an indentation string, then the event text. The indentation grows
 * by one space on the opening callbacks of tuples, function parameters, function calls,
 * assignments and if statements. It shrinks on the matching closing callbacks, so nested
 * constructs show up indented. print runs Context.processRecords with a fresh default instance
 * over a record list, and setCurrentIndex supplies the index shown on each line.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

@SuppressWarnings("UnusedParameters")
public class EchoContext implements IContext {

    private static final Logging LOG = Logging.getLogging(EchoContext.class);

    /**
     * Static and mutable, so one switch controls every instance. While it is false, expr_trace
     * prints nothing and most callbacks skip building their message string.
     */
    public static boolean isLoggingEnabled;
    public static boolean isLoggingAssembler;
    public static boolean debugBranching;
    /**
     * Printed at the start of every trace line after the prefix. It changes only through
     * setCurrentIndex, and subclasses can read it because it is protected.
     */
    protected int currentIndex;
    /**
     * Placed before the index on every line that expr_trace writes. The no-argument constructor
     * makes it empty.
     */
    private final String loggingPrefix;
    /**
     * Holds one space for each nested construct that is still open. It is changed only by
     * incOffset and decOffset, and only while logging is enabled.
     */
    private final StringBuilder offset = new StringBuilder();

    public EchoContext(String loggingPrefix) {
        this.loggingPrefix = loggingPrefix;
    }

    public EchoContext() {
        // With an empty prefix, each line starts directly with the index, for example "0: onNumber
        // ...".
        this("");
    }

    /**
     * Output appears only if isLoggingEnabled is already true when this runs. The instance has no
     * prefix and cannot be reached afterwards.
     */
    public static void print(ListActionRecord list) {
        Context.processRecords(new EchoContext(), list);
    }

    /**
     * Callbacks check this before concatenating, so building the message costs nothing when
     * tracing is off.
     */
    public static boolean isLoggingEnabled() {
        return isLoggingEnabled;
    }

    @Override
    public void onSyntactic(Token token) {
        if (isLoggingEnabled()) {
            expr_trace("onSyntactic " + token);
        }
    }

    /**
     * Checks the flag again itself, so callers that skip the check, such as afterProcessing and
     * onNewStatement, still stay silent when tracing is off. Example: prefix "A", index 3, two
     * spaces of offset and msg "onNumber" give "A3:   onNumber".
     */
    public final void expr_trace(String msg) {
        if (isLoggingEnabled) {
            getLog().info(loggingPrefix + currentIndex + ": " + offset + msg);
        }
    }

    /**
     * Uses LOG directly, with no prefix, index or indentation, so it works without an instance and
     * ignores any getLog override.
     */
    public static void expr_trace_no_index(String msg) {
        if (isLoggingEnabled) {
            LOG.info(msg);
        }
    }

    /**
     * Subclasses can override this to send the output of expr_trace to another logger.
     */
    protected Logging getLog() {
        return LOG;
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        if (isLoggingEnabled()) {
            expr_trace("beforeEmbedding " + embedding_name);
        }
    }

    @Override
    public void afterEmbedding(ActionKey key, Token to) {
        if (isLoggingEnabled()) {
            expr_trace("afterEmbedding " + key);
        }
    }

    @Override
    public void defineScript(Token scriptName, Token from, String scriptBody) {
        if (isLoggingEnabled()) {
            expr_trace("defineScript " + scriptName + " " + from + " " + scriptBody);
        }
    }

    @Override
    public void afterProcessing(Token eof) {
        // Has no flag check here and relies on the check inside expr_trace.
        expr_trace("afterProcessing");
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onConstReference " + clzz + " " + aConst);
        }
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        // As with afterProcessing, the only gate is the one inside expr_trace.
        expr_trace("onNewStatement");
    }

    /**
     * The end of a statement produces no trace line.
     */
    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {
        // NOP
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("onRecDeclaration " + identifier);
        }
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onInputString " + variable + " "+ string +" StringType=" + stringType);
        }
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onInputBoolean " + variable + " " + value);
        }
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        if (isLoggingEnabled()) {
            expr_trace("onPredefinedConstInput " + variable + " = " + type + "." + name);
        }
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeVariableIndexer " + variableToken + " " + key);
        }
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
        if (isLoggingEnabled()) {
            expr_trace("beforeBetween " + key);
        }
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("betweenAfterFirstKeyword");
        }
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("betweenAfterSecondKeyword");
        }
    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeReferenceIndexer " + scriptToken);
        }
    }

    @Override
    public void beforeFunctionIndexer(Token variableToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFunctionIndexer " + variableToken + " k=" + key);
        }
    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        if (isLoggingEnabled()) {
            expr_trace("onInputDeclaration " + variable + " value=" + initialValue + " isInteger=" + isInteger);
        }
    }

    @Override
    public void beforeTuple(Token leftBracket, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeTuple " + leftBracket + " " + key);
            // The indentation rises after the line is written, so the tuple's opening line stays
            // at the outer depth and its elements print one level deeper.
            incOffset();
        }
    }

    @Override
    public void afterTuple(Token rightBracket, int elementCount, ActionKey key) {
        if (isLoggingEnabled()) {
            // The indentation drops before the line is written, so the closing line lines up with
            // the matching beforeTuple line.
            decOffset();
            expr_trace("afterTuple " + rightBracket + " count=" + elementCount + " k=" + key);
        }
    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("onPlotDeclaration " + plotToken + " k=" + key);
        }
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int parameterIndex, Token comma,
                                        Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFunctionParameter "+ functionName + " "+ parameterIndex +" " + parameterName + " k=" + key);
            // Matched by decOffset in afterFunctionParameter. Between the two calls, the
            // parameter's expression prints one level deeper.
            incOffset();
        }
    }

    /**
     * Each level of nesting adds exactly one space.
     */
    private void incOffset() {
        offset.append(" ");
    }

    /**
     * Stops at zero instead of passing a negative length to setLength, which would throw. This
     * matters when an after-callback arrives without its before-callback, for example when the
     * flag is switched on partway through a run.
     */
    private void decOffset() {
        if (offset.length() > 0) {
            offset.setLength(offset.length() - 1);
        }
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        if (isLoggingEnabled()) {
            decOffset();
            expr_trace("afterFunctionParameter "+ functionName + " "+ index +" " + parameterName + " k=" + key);
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFunctionCall " + onObject + " " + functionNameToken + " " + referencingKeyword + " " + key);
            // Opens a level that afterFunctionCall closes, so the arguments of the call appear
            // indented under it.
            incOffset();
        }
    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterScriptReferenceParameter " + study + " " + paramName);
        }
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeScriptReference " + study);
        }
    }

    @Override
    public void afterScriptReference(Token study, Token plot, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterScriptReference "+ study+ " "+ plot);
        }
    }

    @Override
    public void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeScriptReferenceParameter " + study + " " + paramName + " " + key);
        }
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (isLoggingEnabled()) {
            expr_trace("afterVariableIndexer " + variableToken + " " + withIndexer + " k=" + key);
        }
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterReferenceIndexer " + scriptToken + " " + withIndexer + " k=" + key);
        }
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (isLoggingEnabled()) {
            expr_trace("afterFunctionIndexer " + func + " " + withIndexer + " " + key);
        }
    }

    @Override
    public void beforeWithin(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeWithin " + key);
        }
    }

    @Override
    public void onWithin(Token within, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onWithin " + within + " " + key);
        }
    }

    @Override
    public void afterWithin(Token barToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterWithin " + barToken + " " + key);
        }
    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        if (isLoggingEnabled()) {
            expr_trace("onInputPlot " + variable + " " + pricebase);
        }
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeIfExpression " + ifToken + " k=" + key);
        }
    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterIfExpressionThen " + thenToken + " k=" + key);
        }
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterIfExpressionElse " + elseToken + " k=" + key);
        }
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterIfExpression k=" + key);
        }
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeAssignment " + varName + " k=" + key);
            // Opens a level that afterAssignment closes, so the right-hand side prints indented.
            incOffset();
        }
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        if (isLoggingEnabled()) {
            decOffset();
            expr_trace("afterAssignment " + varToken + " k=" + key);
        }
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onVariableAccess " + variableToken + " k=" + key);
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onNumber " + token + " " + value);
        }
    }

    @Override
    public void afterBetween(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterBetween");
        }
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        if (isLoggingEnabled()) {
            // Closes the level opened by beforeFunctionCall before the closing line is written.
            decOffset();
            expr_trace("afterFunctionCall " + functionNameToken + " cnt=" + paramsCount + " p="+ plotToken + " k=" + key);
        }
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFunctionStatement " + key);
        }
    }

    @Override
    public void afterFunctionStatement(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("afterFunctionStatement " + key);
        }
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token case_name, Token variable, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onEnumVariant " + case_name + " of " + variable);
        }
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token case_name, Token variable, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("onEnumDefault " + case_name + " of " + variable);
        }
    }

    /**
     * Accepts every record, so all records are passed to this context.
     */
    @Override
    public boolean shouldBeProcessed(ActionRecord record) {
        return true;
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        if (isLoggingEnabled()) {
            expr_trace("beforeInputEnum " + variable + " k=" + key);
        }
    }

    @Override
    public void afterInputEnum(Token rfb, ActionKey key, Token variable) {
        if (isLoggingEnabled()) {
            expr_trace("afterInputEnum k=" + key);
        }
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeEnum " + identifier + " k=" + key);
        }
    }

    @Override
    public void afterEnum(Token rfb, ActionKey key, Token identifier) {
        if (isLoggingEnabled()) {
            expr_trace("afterEnum k=" + key);
        }
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        if (isLoggingEnabled()) {
            expr_trace("onDefDeclaration: " + varName + " k=" + key);
        }
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("onStringDeclaration: " + varName);
        }
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            // The record is dereferenced here, so it must be non-null when logging is enabled.
            expr_trace("onPredefinedConstDeclaration: " + varName + " with default " + record.getConstantName());
        }
    }

    @Override
    public void onDeclare(Token token, Token value, boolean implicit) {
        if (isLoggingEnabled()) {
            expr_trace("onDeclare " + token + " " + value + " " + implicit);
        }
    }

    @Override
    public void beforeOperation(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeOperation " + key);
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        if (isLoggingEnabled()) {
            expr_trace("afterOperation " + operator + " " + key);
        }
    }

    @Override
    public void preOperation(ActionKey key, Operator operator, Token... tokens) {
        if (isLoggingEnabled()) {
            expr_trace("preOperation " + key);
        }
    }
        
    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("addAfterUnary " + unary);
        }
    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeUnary " + token);
        }
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFolding " + folding + " " + key);
        }
    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {
        if (isLoggingEnabled()) {
            expr_trace("onFoldVariable " + token);
        }
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFoldingFrom " + folding + ", " + index + " " + key);
        }
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFoldingTo " + key);
        }
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFoldingAccumulatorInitialValue " + accumulator + ", " + key);
        }
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFoldingWhile " + key);
        }
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        if (isLoggingEnabled()) {
            expr_trace("beforeFoldingExpression " + key);
        }
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        if (isLoggingEnabled()) {
            expr_trace("afterFolding " + key);
        }
    }

    /**
     * Nothing is traced around individual actions. The hooks before and after each action do
     * nothing.
     */
    @Override
    public void afterAction(ActionRecord record) {

    }

    @Override
    public void beforeAction(ActionRecord record, int index) {

    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("beforeIfStatement " + key);
            // The indentation steps for one if statement are +1 here, then 0 at then, 0 at else
            // and −1 at the end. Together they leave the offset where it started.
            incOffset();
        }
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        if (isLoggingEnabled()) {
            // Writes the "then" marker at the depth of the if, then indents again for the branch
            // body that follows.
            decOffset();
            expr_trace("afterIfStatementThen " + key);
            incOffset();
        }
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token elseToken, Token to, Token lfb) {
        if (isLoggingEnabled()) {
            // Uses the same drop-write-raise pattern as the then marker, so the else marker lines
            // up with beforeIfStatement.
            decOffset();
            expr_trace("afterIfStatementElse " + key);
            incOffset();
        }
    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        if (isLoggingEnabled()) {
            // Only drops the indentation, which closes the level opened in beforeIfStatement.
            decOffset();
            expr_trace("afterIfStatement " + key);
        }
    }

    @Override
    public void onComment(Token tmp_t) {
        if (isLoggingEnabled()) {
            // Logs a fixed text and leaves out the comment token's contents.
            expr_trace("a comment somewhere...");
        }
    }

    @Override
    public void onInvalid(List<Token> invalid) {
        if (isLoggingEnabled()) {
            // Only the event name is logged. The list of invalid tokens is not printed.
            expr_trace("onInvalid");
        }
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        if (isLoggingEnabled()) {
            expr_trace("onProfile");
        }
    }

    @Override
    public void beforeCase(ActionKey key, Token keyword, Token value, Token variable, Token colon) {
        if (isLoggingEnabled()) {
            expr_trace("before case `" + value + "` for key `" + key + "`");
        }
    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {
        if (isLoggingEnabled()) {
            // Only the assignment token is printed. The input and variable tokens are not.
            expr_trace("on assign sign " + eq);
        }
    }

    @Override
    public void afterCase(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("after case for key `" + key + "`");
        }
    }

    @Override
    public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
        if (isLoggingEnabled()) {
            expr_trace("before default for key `" + key + "`");
        }
    }

    @Override
    public void afterDefault(ActionKey key) {
        if (isLoggingEnabled()) {
            expr_trace("after default for key `" + key + "`");
        }
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey) {
        if (isLoggingEnabled()) {
            expr_trace("before switch for variable `" + keyword + "`");
        }
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token right_b, Token left_fb) {
        if (isLoggingEnabled()) {
            expr_trace("after switch argument for key `" + key + "`");
        }
    }

    @Override
    public void afterSwitch(ActionKey key, Token syntactic) {
        if (isLoggingEnabled()) {
            expr_trace("after switch for variable `" + syntactic + "`");
        }
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        // The stored value appears in every trace line from this call on, until the next call.
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
