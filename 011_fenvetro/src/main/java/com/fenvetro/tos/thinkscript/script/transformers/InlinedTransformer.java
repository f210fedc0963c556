/*
 * Rewrites a replayed list of action records from a referenced script so that it can be inlined
 * into another script. process feeds the source records back through this class's IContext
 * callbacks. These rename declared identifiers through the shared InlineReferencedState and insert
 * the rewritten records into a private Context, whose list is returned. Inputs become
 * declarations, most followed by an assignment of their default, unless the state already holds a
 * redefined value for them. A skip counter drops the callbacks inside a call to a function that is
 * unknown or whose reference is useless, so that whole call is left out of the output.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EnumProcessor;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Declarations, assignments, input handlers and bookkeeping callbacks act even inside skipped
 * calls. Most expression and statement callbacks reach the delegate only while skip is zero.
 */
class InlinedTransformer implements IContext {
    /**
     * Tag passed to getOrReplace whenever a fold variable, fold index or fold accumulator is
     * renamed.
     */
    private static final String MSG = "bF";
    private final Logging log = Logging.getLogging(InlinedTransformer.class);

    protected Logging getLog() {
        return log;
    }

    /**
     * Collects the rewritten records; it is built around the same error list as the enum pass in
     * process, so errors from both land in one ListScriptingException.
     */
    private final Context delegate;
    /**
     * Images of identifiers declared by the inlined script, compared without case, so "Close" and
     * "close" count as one entry; membership here is the flag passed to getReplacingToken and the
     * set handed to getOrReplace.
     */
    private final Set<String> usedNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Nesting depth of skipped function calls, raised in beforeFunctionCall and lowered in
     * afterFunctionCall. For f(g(x)) with f skipped, skip is 1 while g and x are visited, so g's
     * records are dropped even if g itself is kept, and it returns to 0 when f closes.
     */
    private int skip;
    private final ListScriptingException errors;
    private final InlineReferencedState inliningState;
    private final LanguageStrategy languageStrategy;

    /**
     * Enum cases found in the source by process; it is null until process runs, and
     * onConstReference reads it during the replay.
     */
    private EnumState enumState;

    InlinedTransformer(ListScriptingException errors, InlineReferencedState inliningState, LanguageStrategy languageStrategy) {
        this.errors = errors;
        this.inliningState = inliningState;
        this.languageStrategy = languageStrategy;
        // The delegate shares the error list with the enum pass in process.
        this.delegate = new Context(errors);
    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        // The original name is recorded first so that later accesses treat it as declared here.
        useName(plotToken);
        VirtualToken newPlotName = inliningState.replaceToken(plotToken, "oPD");
        // Only the first plot renamed is remembered; later plots leave firstInlinedPlot unchanged.
        if (inliningState.firstInlinedPlot == null)
            inliningState.firstInlinedPlot = newPlotName;
        // The plot is emitted as a def declaration under its replacement token, keeping the
        // incoming expression state key.
        ThinkScriptTransformer.insertDefDeclaration(delegate, newPlotName, stateKey);
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        useName(varName);
        VirtualToken newVarName = inliningState.replaceToken(varName, "oDD");
        // Only the name is replaced; the key, initial value, enum flag and expression state key
        // pass through unchanged, and the keyword slot is null.
        delegate.insertActionRecord(ActionRecord.createOnDefDeclaration(newVarName, null, key, initValue, isEnum, expressionKey));
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {
        useName(identifier);
        VirtualToken newVarName = inliningState.replaceToken(identifier, "oRD");
        // The rec token passes unchanged; only the identifier is swapped for its replacement.
        delegate.insertActionRecord(ActionRecord.createRecDeclaration(rec, newVarName, initValue, isEnum, stateKey));
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        useName(identifier);
        VirtualToken newVarName = inliningState.replaceToken(identifier, "oProfD");
        delegate.insertActionRecord(ActionRecord.createProfileDeclaration(newVarName, keyword, stateKey));
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) {
        useName(varName);
        VirtualToken newVarName = inliningState.replaceToken(varName, "oSD");
        delegate.insertActionRecord(ActionRecord.createStringDeclaration(key, newVarName, isEnum, value, stateKey));
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {
        useName(varName);
        VirtualToken newVarName = inliningState.replaceToken(varName, "oSD");
        delegate.insertActionRecord(ActionRecord.createPredefinedConstDeclaration(record, key, newVarName, constValue, stateKey));
    }

    private void useName(Token identifier) {
        // Stores the raw image, whereas addInputName strips quotes first.
        usedNames.add(identifier.image);
    }

    @Override
    public void beforeFunctionCall(
            Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        // The function is looked up by name through the delegate. afterFunctionCall repeats the
        // same lookup, and the two must agree for skip to return to its earlier value.
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecord(delegate, functionNameToken);
        // Unknown or reference-useless functions raise skip even inside an already skipped call,
        // which is how nesting depth is counted.
        if (function == null || function.isReferenceUseless()) {
            skip++;
            return;
        }
        // A kept function nested inside a skipped one still emits nothing.
        if (skip == 0) {
            // The object before the dot is swapped for the token getReplacingToken returns with
            // the flag set to true; the slot after it is null.
            delegate.insertActionRecord(ActionRecord.createBeforeFunctionCall(
                    key,
                    inliningState.getReplacingToken(onObject, true),
                    null,
                    functionNameToken,
                    referencingKeyword,
                    leftBracket,
                    functionStatement));
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        if (skip == 0) {
            delegate.afterOperation(key, token, operator);
        }
    }

    /**
     * No work is done at end of input; process returns the delegate's list itself.
     */
    @Override
    public void afterProcessing(Token eof) {

    }

    @Override
    public void beforeOperation(ActionKey key) {
        // Like the other expression callbacks, this is dropped while skip is above zero, so
        // nothing from inside a skipped call reaches the delegate.
        if (skip == 0)
            delegate.beforeOperation(key);
    }

    @Override
    public void preOperation(ActionKey key, Operator operator, Token... tokens) {
        if (skip == 0)
            delegate.preOperation(key, operator, tokens);
    }

    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        if (skip == 0)
            delegate.addAfterUnary(unary, isToken, booleanToken, key);
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        if (skip == 0)
            delegate.beforeIfExpression(ifToken, key);
    }

    /**
     * The input header produces no record; the typed input callbacks emit the declaration and its
     * value.
     */
    @Override
    public void preInput(Token input, Token variable, Token eq) {

    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        if (skip == 0)
            delegate.afterIfExpressionThen(thenToken, key);
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        if (skip == 0)
            delegate.afterIfExpressionElse(elseToken, key);
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        if (skip == 0)
            delegate.afterIfExpression(key);
    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {
        if (skip == 0)
            delegate.beforeUnary(token, unary, key);
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        // Mirrors beforeFunctionCall: the same test lowers skip and returns, so the closing record
        // of a skipped call is never emitted.
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecord(delegate, functionNameToken);
        if (function == null || function.isReferenceUseless()) {
            skip--;
            return;
        }

        // A kept call nested in a skipped call emits no closing record, matching its missing
        // opening record.
        if (skip == 0) {
            delegate.insertActionRecord(ActionRecord.createAfterFunctionCall(
                    key,
                    functionNameToken,
                    null,
                    dot,
                    paramsCount,
                    rightBracket,
                    functionStatement));
        }
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (skip == 0)
            delegate.afterFunctionIndexer(func, withIndexer, key, indexer_end);
    }

    @Override
    public void beforeWithin(ActionKey key) {
        if (skip == 0)
            delegate.beforeWithin(key);
    }

    @Override
    public void onWithin(Token within, ActionKey key) {
        if (skip == 0)
            delegate.onWithin(within, key);
    }

    @Override
    public void afterWithin(Token barToken, ActionKey key) {
        if (skip == 0)
            delegate.afterWithin(barToken, key);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        if (skip == 0)
            delegate.onNumber(token, value, key);
    }

    @Override
    public void onDeclare(Token token, Token value, boolean implicit) {
        // Only implicit declarations are forwarded, and they pass even inside a skipped call;
        // explicit ones are dropped.
        if (implicit)
            delegate.onDeclare(token, value, implicit);
    }

    @Override
    public void beforeTuple(Token leftBracket, ActionKey key) {
        if (skip == 0)
            delegate.beforeTuple(leftBracket, key);
    }

    @Override
    public void afterTuple(Token rightBracket, int elementCount, ActionKey elementKey) {
        if (skip == 0)
            delegate.afterTuple(rightBracket, elementCount, elementKey);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key,
            boolean hasDefaultValue) {

        if (skip == 0) {
            delegate.beforeFunctionParameter(functionName, index, comma, parameterName, secondElement, assign, key, hasDefaultValue);
        }
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        if (skip == 0)
            delegate.afterFunctionParameter(functionName, index, parameterName, key);
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        // Assignments are not gated by skip, and the target is always replaced. The incoming
        // isPartOfDeclaration flag is not used; true is passed instead.
        Token token = inliningState.getReplacingToken(varName, true);
        delegate.insertActionRecord(ActionRecord.createBeforeAssignment(token, true, key));
    }

    @Override
    public void afterAssignment(Token varName, ActionKey key) {
        // The closing record uses the same replacement lookup as beforeAssignment, so both ends
        // name the same target.
        Token token = inliningState.getReplacingToken(varName, true);
        delegate.insertActionRecord(ActionRecord.createAfterAssignment(token, key));
    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        // The input is recorded as declared and, unquoted, as an input of the frame on top of
        // inliningState before the early return, so a redefined input is still recorded.
        useName(variable);
        addInputName(variable);
        // When a redefined value exists for this input, no declaration or assignment is emitted
        // here.
        if (inliningState.hasRedefinedValue(variable))
            return;

        VirtualToken newVariable = inliningState.replaceToken(variable, "oIP");

        // declare type
        ThinkScriptTransformer.insertDefDeclaration(delegate, newVariable);

        // assign value
        ActionKey assignmentKey = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
        // The default is written as three records: before-assignment, a variable access of the
        // price base token, and after-assignment keyed by waa of the same assignment key.
        delegate.insertActionRecord(ActionRecord.createBeforeAssignment(newVariable, true, assignmentKey));
        // The access key is created as a child of the assignment key.
        ActionKey k = ActionKeyImpl.create(assignmentKey, ActionKey.Type.VARIABLE_ACCESS);
        ThinkScriptTransformer.insertVariableAccessWithoutIndexer(delegate, k, pricebase);
        delegate.insertActionRecord(ActionRecord.createAfterAssignment(newVariable, ActionRecord.waa(assignmentKey)));
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        // Enum string inputs are skipped here because beforeInputEnum declares them with isEnum
        // set.
        if (stringType != StringType.ENUM)
            doDeclareString(variable, string, false);
    }

    /**
     * Shared by plain string inputs (isEnum false) and enum inputs (isEnum true, with the default
     * case token as the value).
     */
    private void doDeclareString(Token variable, Token string, boolean isEnum) {
        addInputName(variable);
        if (inliningState.hasRedefinedValue(variable))
            return;

        VirtualToken newVariable = inliningState.replaceToken(variable, "oInpS");

        // declare type
        ActionKey k = ActionKeyImpl.create(ActionKey.Type.STRING_DECLARATION);
        // The declaration carries the literal image of the default token as its value, with a
        // fresh ExpressionStateKey.
        delegate.insertActionRecord(ActionRecord.createStringDeclaration(k, newVariable, isEnum, string.image, new ExpressionStateKey()));

        // assign value
        ActionKey assignmentKey = ActionKeyImpl.create(k, ActionKey.Type.BEFORE_ASSIGNMENT);
        delegate.insertActionRecord(ActionRecord.createBeforeAssignment(newVariable, true, assignmentKey));

        ActionKey varKey = ActionKeyImpl.create(assignmentKey, ActionKey.Type.VARIABLE_ACCESS);
        ThinkScriptTransformer.insertVariableAccessWithoutIndexer(delegate, varKey, string);
        delegate.insertActionRecord(ActionRecord.createAfterAssignment(newVariable, ActionRecord.waa(assignmentKey)));
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        useName(variable);
        addInputName(variable);
        if (inliningState.hasRedefinedValue(variable))
            return;

        VirtualToken newVariable = inliningState.replaceToken(variable, "oIB");
        ThinkScriptTransformer.insertDefDeclaration(delegate, newVariable);
        ActionKey assignmentKey = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
        delegate.insertActionRecord(ActionRecord.createBeforeAssignment(newVariable, true, assignmentKey));
        // The value token's kind picks the stored number: kind 36 stores 1, and any other kind
        // stores 0.
        boolean isTrue = value.getKind() == 36;
        delegate.insertActionRecord(ActionRecord.createNumber(isTrue ? 1d : 0d, assignmentKey));
        delegate.insertActionRecord(ActionRecord.createAfterAssignment(newVariable, ActionRecord.waa(assignmentKey)));
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token defaultValue) {
        useName(variable);
        addInputName(variable);
        if (inliningState.hasRedefinedValue(variable))
            return;
        VirtualToken newVariable = inliningState.replaceToken(variable, "oID");
        ActionKey key = ActionKeyImpl.create(ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION);
        // The constant name is rebuilt by concatenating the images of the type, dot and default
        // tokens, then resolved through the constant provider.
        String constant = Token.concatTokenImages(type, dot, defaultValue);
        ConstantRecord record = languageStrategy.getConstantProvider().getConstant(delegate, constant, type);
        // Only a declaration is inserted; the resolved record and the default token carry the
        // value, and no assignment records follow.
        delegate.insertActionRecord(ActionRecord.createPredefinedConstDeclaration(record, key, newVariable, defaultValue, new ExpressionStateKey()));
    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        useName(variable);
        addInputName(variable);
        if (inliningState.hasRedefinedValue(variable))
            return;

        VirtualToken newVariable = inliningState.replaceToken(variable, "oID");

        // declare type
        ThinkScriptTransformer.insertDefDeclaration(delegate, newVariable);

        // assign value
        ActionKey assignmentKey = ActionKeyImpl.create(null, ActionKey.Type.BEFORE_ASSIGNMENT);
        delegate.insertActionRecord(ActionRecord.createBeforeAssignment(newVariable, true, assignmentKey));
        delegate.insertActionRecord(ActionRecord.createNumber(initialValue, assignmentKey));
        delegate.insertActionRecord(ActionRecord.createAfterAssignment(newVariable, ActionRecord.waa(assignmentKey)));
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        if (skip == 0) {
            // The flag is whether the script declared this image. A null result means no
            // replacement applies, and the original access goes through the delegate's own
            // onVariableAccess handling.
            Token inlinedToken = inliningState.getReplacingToken(variableToken, usedNames.contains(variableToken.image));
            if (inlinedToken != null) {
                delegate.insertActionRecord(ActionRecord.createOnVariableAccess(inlinedToken, key));
            } else {
                delegate.onVariableAccess(variableToken, key);
            }
        }
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        if (skip == 0) {
            // Same lookup as onVariableAccess, so the indexer opens on the same renamed or
            // original name as the access.
            Token inlinedToken = inliningState.getReplacingToken(variableToken, usedNames.contains(variableToken.image));

            if (inlinedToken != null) {
                delegate.insertActionRecord(ActionRecord.createBeforeVariableIndexer(inlinedToken, key));
            } else {
                delegate.beforeVariableIndexer(variableToken, key);
            }
        }
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (skip == 0) {
            // Same lookup again, so the indexer closes on the token it opened with.
            Token inlinedToken = inliningState.getReplacingToken(variableToken, usedNames.contains(variableToken.image));

            if (inlinedToken != null) {
                delegate.insertActionRecord(ActionRecord.createAfterVariableIndexer(inlinedToken, withIndexer, key));
            } else {
                delegate.afterVariableIndexer(variableToken, withIndexer, key, indexer_end);
            }
        }
    }

    private void addInputName(Token variable) {
        // Input names are stored after IdentifierUtils.removeQuotes, in the frame returned by
        // peek.
        inliningState.peek().inputNames.add(IdentifierUtils.removeQuotes(variable.image));
    }

    @Override
    public void setCurrentIndex(int index) {
        // Index and action bookkeeping is forwarded even inside skipped calls.
        delegate.setCurrentIndex(index);
    }

    @Override
    public void afterAction(ActionRecord record) {
        delegate.afterAction(record);
    }

    @Override
    public void beforeAction(ActionRecord record, int index) {
        delegate.beforeAction(record, index);
    }

    @Override
    public void onSyntactic(Token token) {
        if (skip == 0) {
            delegate.onSyntactic(token);
        }
    }

    @Override
    public void defineScript(Token scriptName, Token from, String scriptBody) {
        // Script definitions are forwarded whatever the value of skip.
        delegate.defineScript(scriptName, from, scriptBody);
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        // Embeddings, reference indexers and script reference parameters are rejected: reaching
        // any of them ends process with an UnsupportedOperationException.
        throw new UnsupportedOperationException("beforeEmbedding");
    }

    @Override
    public void afterEmbedding(ActionKey key, Token to) {
        throw new UnsupportedOperationException("afterEmbedding");
    }

    @Override
    public void onConstReference(Token clazz, Token dot, Token constName, ActionKey key) {
        if (skip == 0) {
            // When clazz names an enum variable found by process, it is replaced by its inlined
            // token; otherwise the reference passes unchanged.
            if (enumState.getCasesByVariableName(clazz) != null)
                clazz= inliningState.getReplacingToken(clazz, true);
            delegate.onConstReference(clazz, dot, constName, key);
        }
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        // The delegate is always told the statement comes from a referenced script, whatever the
        // incoming flag.
        if (skip == 0)
            delegate.onNewStatement(true, actionKey);
    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        throw new UnsupportedOperationException("beforeReferenceIndexer");
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        if (skip == 0)
            delegate.beforeFunctionIndexer(functionToken, key);
    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        if (skip == 0)
            delegate.afterScriptReferenceParameter(study, paramName, key);
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        if (skip == 0)
            delegate.beforeScriptReference(study, key);
    }

    @Override
    public void afterScriptReference(Token study, Token plot, ActionKey key) {
        if (skip == 0)
            delegate.afterScriptReference(study, plot, key);
    }

    @Override
    public void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        throw new UnsupportedOperationException("beforeScriptReferenceParameter");
    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {
        if (skip == 0) {
            // Fold names go through getOrReplace with usedNames and MSG. The do-expression and
            // afterFolding callbacks only look replacements up with getReplacingToken.
            Token replacement = inliningState.getOrReplace(token, usedNames, MSG);
            delegate.onFoldVariable(replacement, variableType);
        }
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        if (skip == 0)
            delegate.beforeFolding(folding, key);
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        if (skip == 0) {
            // The fold index is renamed the same way as fold variables before the from-clause
            // reaches the delegate.
            Token newIndex = inliningState.getOrReplace(index, usedNames, MSG);
            delegate.beforeFoldingFrom(folding, newIndex, assign, key);
        }
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        if (skip == 0) {
            // The accumulator is renamed before its initial value is emitted.
            Token newAccumulator = inliningState.getOrReplace(accumulator, usedNames, MSG);
            delegate.beforeFoldingAccumulatorInitialValue(newAccumulator, withToken, equals, key);
        }
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        if (skip == 0)
            delegate.beforeFoldingTo(toToken, key);
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        if (skip == 0) {
            // Both the index and the accumulator are renamed independently, each through
            // getOrReplace.
            Token inlinedIndex = inliningState.getOrReplace(index, usedNames, MSG);
            Token inlinedAccumulator = inliningState.getOrReplace(accumulator, usedNames, MSG);

            delegate.beforeFoldingWhile(key, whileToken, inlinedIndex, inlinedAccumulator);
        }
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        if (skip == 0) {
            // Lookup only; each flag is whether usedNames holds that image.
            Token inlinedIndex = inliningState.getReplacingToken(index, usedNames.contains(index.image));
            Token inlinedAccumulator = inliningState.getReplacingToken(accumulator, usedNames.contains(accumulator.image));

            delegate.beforeFoldingExpression(key, doToken, inlinedIndex, inlinedAccumulator, withWhile);
        }
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        if (skip == 0) {
            // Uses the same lookups as beforeFoldingExpression, so the fold closes on the names it
            // used.
            Token inlinedIndex = inliningState.getReplacingToken(index, usedNames.contains(index.image));
            Token inlinedAccumulator = inliningState.getReplacingToken(accumulator, usedNames.contains(accumulator.image));

            delegate.afterFolding(key, inlinedIndex, inlinedAccumulator);
        }
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        if (skip == 0)
            delegate.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        if (skip == 0)
            delegate.afterIfStatementThen(key, thenToken, to);
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token elseToken, Token to, Token leftBracket) {
        if (skip == 0)
            delegate.afterIfStatementElse(key, elseToken, to, leftBracket);
    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        if (skip == 0)
            delegate.afterIfStatement(key, tok);
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        if (skip == 0)
            delegate.afterReferenceIndexer(scriptToken, withIndexer, key);
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        if (skip == 0)
            delegate.beforeFunctionStatement(key, stateKey);
    }

    @Override
    public void afterFunctionStatement(ActionKey key) {
        if (skip == 0)
            delegate.afterFunctionStatement(key);
    }

    @Override
    public void onEnumVariant(Token leftBracket, Token comma, Token string, Token variable, ActionKey key) {
        if (skip == 0) {
            // The variant's variable is swapped for the token getReplacingToken returns with the
            // flag set to true; the string token passes unchanged.
            Token inlinedToken = inliningState.getReplacingToken(variable, true);
            delegate.insertActionRecord(ActionRecord.byTokens(Action.ON_ENUM_VARIANT, key, string, inlinedToken));
        }
    }

    @Override
    public void onEnumDefault(Token leftBracket, Token comma, Token keyword, Token case_name, Token variable, ActionKey key) {
        if (skip == 0) {
            Token inlinedToken = inliningState.getReplacingToken(variable, true);
            // Built directly with the constructor; the three slots after the renamed variable are
            // null.
            delegate.insertActionRecord(new ActionRecord(Action.ON_ENUM_DEFAULT, key, keyword, case_name, inlinedToken, null, null, null));
        }
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        // The enum input is declared as a string with isEnum true even inside a skipped call. The
        // before-enum record that follows uses the renamed name.
        doDeclareString(variable, defaultCase, true);
        if (skip == 0) {
            Token inlinedName = inliningState.getReplacingToken(variable, true);
            delegate.insertActionRecord(ActionRecord.createBeforeInputEnum(key, inlinedName, defaultCase));
        }
    }

    @Override
    public void afterInputEnum(Token rightBracket, ActionKey key, Token variable) {
        if (skip == 0) {
            // The closing record keeps the variable token exactly as given.
            delegate.insertActionRecord(ActionRecord.createAfterInputEnum(rightBracket, key, variable));
        }
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        if (skip == 0) {
            // The enum identifier is swapped for the token getReplacingToken returns with the flag
            // set to true.
            Token inlinedName = inliningState.getReplacingToken(identifier, true);
            delegate.insertActionRecord(ActionRecord.byToken(Action.BEFORE_ENUM, key, inlinedName));
        }
    }

    @Override
    public void afterEnum(Token rightBracket, ActionKey key, Token identifier) {
        if (skip == 0) {
            delegate.insertActionRecord(ActionRecord.createAfterRecEnum(rightBracket, key, identifier));
        }
    }

    @Override
    public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable, Token colon) {
        if (skip == 0)
            delegate.beforeCase(sKey, keyword, value, variable, colon);
    }

    @Override
    public void afterCase(ActionKey sKey) {
        if (skip == 0)
            delegate.afterCase(sKey);
    }

    @Override
    public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
        if (skip == 0)
            delegate.beforeDefault(key, syntactic, colon, variable);
    }

    @Override
    public void afterDefault(ActionKey key) {
        if (skip == 0)
            delegate.afterDefault(key);
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token variable, ActionKey variableKey) {
        if (skip == 0)
            delegate.beforeSwitch(key, keyword, syntactic, variable, variableKey);
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token right_b, Token left_fb) {
        if (skip == 0)
            delegate.afterSwitchArg(key, right_b, left_fb);
    }

    @Override
    public void afterSwitch(ActionKey key, Token syntactic) {
        if (skip == 0)
            delegate.afterSwitch(key, syntactic);
    }

    @Override
    public void afterBetween(ActionKey key) {
        if (skip == 0) {
            delegate.afterBetween(key);
        }
    }

    public void putError(ScriptingException e, Token... token) {
        // Errors go to the delegate, whose error list is the one passed to the constructor.
        delegate.putError(e, token);
    }

    @Override
    public void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey) {
        if (skip == 0)
            delegate.beforeBetween(key, between1stParamProxyKey);
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        if (skip == 0)
            delegate.betweenAfterFirstKeyword(between, key);
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {
        if (skip == 0)
            delegate.betweenAfterSecondKeyword(and, key);
    }

    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {
        if (skip == 0)
            delegate.onStatementEnd(eol, kind, actionKey);
    }

    @Override
    public boolean shouldBeProcessed(ActionRecord record) {
        // Reports each record as wanted; filtering happens through skip inside the callbacks.
        return true;
    }

    @Override
    public void onComment(Token token) {
        delegate.onComment(token);
    }

    @Override
    public void onInvalid(List<Token> invalid) {
        delegate.onInvalid(invalid);
    }

    public ListActionRecord process(ListActionRecord source) {
        // Enum cases are gathered from the untouched source first, because onConstReference reads
        // enumState during the replay below.
        enumState = EnumProcessor.process(errors, source).getEnums();

        // Replays the source records into this object's callbacks; the delegate accumulates the
        // rewritten records returned on the next line.
        Context.processRecords(this, source);
        return delegate.getList();
    }
}
