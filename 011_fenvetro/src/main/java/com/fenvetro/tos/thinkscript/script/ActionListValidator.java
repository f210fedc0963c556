/*
 * Checks a list of parsed action records for correct pairing and nesting before the list is used.
 * A validate call does nothing unless the static isValidationNeeded flag is set. Otherwise it
 * first counts function-call and function-parameter open/close records, then checks that every
 * record key is unique, and then replays the list through a fresh instance with
 * Context.processRecords. Each callback in that replay pushes or pops stacks and sets keyed by
 * ActionKey, comparing parents by reference, and done() reports constructs still left open. Some
 * failures go through error() and honor exceptionOnError, while many structural checks throw
 * IllegalStateException directly.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.tos.thinkscript.script.util.StackWithValidation;
import com.fenvetro.util.Pair;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Checks that the list of action records provides pairs and honors other agreements
 */
public class ActionListValidator extends IContextImpl {
    /**
     * When false, every validate overload returns at once, including the ErrorHolder one, which
     * delegates to the three-argument form.
     */
    public static boolean isValidationNeeded;
    /**
     * Read only by error(): true prints the whole list through an EchoContext and then throws;
     * false writes a trace line and lets processing continue. Checks that throw directly ignore
     * this flag.
     */
    public static boolean exceptionOnError;
    private static final Logging log = Logging.getLogging(ActionListValidator.class);

    static {
        // Debug logging starts disabled, so the log.debug blocks guarded by debugEnabled() are
        // skipped unless it is turned back on.
        log.configureDebugEnabled(false);
    }

    /**
     * Holds the variable token of the open assignment. beforeAssignment refuses to push while it
     * is non-empty, so its depth stays at one.
     */
    private final NamedStack<Token> assignments = new NamedStack<>("assignments");
    /**
     * Parallel to assignments and pushed and popped with it; ensureInsideProperAssignment searches
     * it for the assignment that encloses a key.
     */
    private final NamedStack<ActionKey> assignmentKeys = new NamedStack<>("assignmentKeys");
    /**
     * Tokens pushed by onVariableAccess and popped by afterVariableIndexer, which compares their
     * images.
     */
    private final NamedStack<Token> variableAccess = new NamedStack<>("variableAccess");
    /**
     * Keys pushed alongside variableAccess. beforeVariableIndexer and onNumber compare the top
     * with the key's tree ancestor, and afterVariableIndexer pops it.
     */
    private final NamedStack<ActionKey> variableAccessKeys = new StackWithValidation<>(ActionKey.VARIABLE_ACCESS_KEY);
    /**
     * Pairs pushed by beforeVariableIndexer and popped by afterVariableIndexer only when an
     * indexer is present; functionIndexer works the same way for function indexers.
     */
    private final NamedStack<ActionKeyTokenPair> variableIndexer = new NamedStack<>("varIndexer");
    private final NamedStack<ActionKeyTokenPair> functionIndexer = new NamedStack<>("funcIndexer");
    /**
     * Shared by function parameters and script reference parameters; the top is the innermost open
     * parameter that checkFunctionParameterContext compares against.
     */
    private final NamedStack<ActionKey> functionParameter = new NamedStack<>("functionParameter");
    /**
     * Holds the IF_BRANCH parent of each open if statement, not the if key itself.
     */
    private final NamedStack<ActionKey> ifStatements = new StackWithValidation<>(ActionKey.IF_BRANCH);
    //Small stack to check that pre-operation always follows operations.
    private final NamedStack<ActionKey> preOperations = new StackWithValidation<>(new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            // Only keys whose type is in EXPR_SECOND_PART may be pushed onto preOperations.
            return ActionKey.EXPR_SECOND_PART.contains(element.getType());
        }
    });

    //Stacks for internal checks
    private final NamedStack<?>[] stacksForValidation = {
        assignments,
        variableAccess,
        variableIndexer,
        functionIndexer,
        functionParameter,
        ifStatements,
        preOperations,
    };

    /**
     * Records already processed, in order
     */
    private final ListActionRecord prevActions = new ArrayListActionRecord();

    /**
     * The records under validation, read by index around getCurrentIndex() to look at the record
     * just before or after the current one.
     */
    private final ListActionRecord list;
    private final boolean strictFunctionValidation;
    private final boolean strictIfValidation;
    /**
     * Pushed by every beforeOperation and popped only by the loop in preOperation, which runs when
     * isFragileCheckEnabled is true.
     */
    private final Stack<ActionKey> beforeOperations = new StackWithValidation<>(ActionKey.BEFORE_OPERATIONS);
    /**
     * Maps a function-call key to the record index of its afterFunctionCall; a second entry for
     * one key throws, and strict mode uses it to require the body before the indexer.
     */
    private final Map<ActionKey, Integer> afterFunctionCall = new HashMap<>();
    /**
     * Maps a function-call key to its name token. It rejects a repeated beforeFunctionCall for one
     * key and supplies the token named in done().
     */
    private final Map<ActionKey, Token> beforeFunctionCall = new HashMap<>();
    /**
     * A call key is added by beforeFunctionCall and removed by afterFunctionIndexer; any key left
     * at done() is a call that never closed its indexer.
     */
    private final Set<ActionKey> needFunctionIndexer = new HashSetWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * haveFunctionIndexer and haveFullFunctionBody let a call leave functionCall only after both
     * its afterFunctionCall and its afterFunctionIndexer have been seen, in either order.
     */
    private final Set<ActionKey> haveFunctionIndexer = new HashSetWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    private final Set<ActionKey> haveFullFunctionBody = new HashSetWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * Open function calls and script references, innermost on top; ensureInsideProperFunctionCall
     * requires new keys to hang under the top one.
     */
    private final Stack<ActionKey> functionCall = new StackWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * IF_BRANCH keys whose else part has been seen. Nothing removes entries, so a branch key may
     * reach afterIfStatementElse only once per validation.
     */
    private final Set<ActionKey> afterIfStatementElse = new HashSetWithValidation<>(ActionKey.IF_BRANCH);
    /**
     * Enables the loop in preOperation that pops beforeOperations until its top is the parent of
     * the pre-operation key.
     */
    public static boolean isFragileCheckEnabled = false;

    /**
     * Instances are built only inside validate, so the state collected below covers exactly one
     * list.
     */
    private ActionListValidator(ListActionRecord list, boolean strictFunctionValidation, boolean strictIfValidation) {
        this.list = list;
        this.strictFunctionValidation = strictFunctionValidation;
        this.strictIfValidation = strictIfValidation;
    }

    public static void validate(ListActionRecord list, boolean strictFunctionValidation) {
        // Delegates with strict if-nesting checks turned on.
        validate(list, strictFunctionValidation, true);
    }

    public static void setIsValidationNeeded(boolean inIsValidationNeeded) {
        isValidationNeeded = inIsValidationNeeded;
    }

    public static void validate(ListActionRecord list, boolean strictFunctionValidation, boolean strictIfValidation) {
        // A disabled flag skips every check, including the static pair and key checks.
        if (!isValidationNeeded) {
            return;
        }
        // The two static passes throw IllegalStateException on their own, so a list with
        // unbalanced calls or duplicate keys never reaches the stateful replay.
        validatePairs(list);
        validateUniqueKeys(list);
        ActionListValidator validator = new ActionListValidator(list, strictFunctionValidation, strictIfValidation);
        Context.processRecords(validator, list);
        // done() must run after the replay, because it reads whatever state the callbacks left
        // open.
        validator.done();
    }

    private void done() {
        // Only the top leftover assignment is named, because the stack is popped once.
        if (!assignments.isEmpty()) {
            error("Unclosed assignment: " + assignments.pop());
        }
        if (!needFunctionIndexer.isEmpty()) {
            // Only one leftover call is shown with its name token; which one depends on the hash
            // set's iteration order.
            Token functionWithoutIndexer = beforeFunctionCall.get(needFunctionIndexer.iterator().next());
            error("Need function indexer: " + needFunctionIndexer + " " + functionWithoutIndexer);
        }

    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        // A nested assignment is not pushed. When error() does not throw, the inner
        // afterAssignment then pops the outer token, and the image comparison there reports the
        // mismatch.
        if (!assignments.isEmpty()) {
            error("nested beforeAssignment " + varName + "/" + assignments.peek());
            return;
        }
        assignments.add(varName);
        assignmentKeys.push(key);
    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {
        // Looks one record ahead, so a preInput that is the final record cannot be checked and
        // throws instead.
        int currentIndex = getCurrentIndex();
        if (currentIndex == list.size() - 1) {
            throw new IllegalStateException("should not be last record");
        }
        ActionRecord nextRecord = list.get(currentIndex + 1);
        // The record right after preInput must be one of the INPUT_* actions in AFTER_PRE_INPUT.
        assertAction(nextRecord.getAction(), AFTER_PRE_INPUT);
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        if (assignments.isEmpty()) {
            error("unexpected afterAssignment [" + varToken + "]");
            return;
        }
        // Both assignment stacks are popped together before the tokens are compared, so they stay
        // the same depth even when the comparison fails.
        Token t = assignments.pop();
        assignmentKeys.pop();
        assertSame(varToken, t, "unexpected afterAssignment: ");
    }

    /**
     * Routes a soft failure through exceptionOnError. getCurrentIndex() is appended so the message
     * points at the record being processed.
     */
    private void error(String s) {
        if (exceptionOnError) {
            Context.processRecords(new EchoContext("INVALID LIST: "), list);
            throw new IllegalStateException(s + " index=" + getCurrentIndex());
        } else {
            EchoContext.expr_trace_no_index("VALIDATION ERROR: " + s + " @" + getCurrentIndex());
        }
    }

    @Override
    public void afterAction(ActionRecord record) {
        // Each processed record is appended here, so inside a later callback the last element is
        // the record just before it, which beforeVariableIndexer relies on.
        prevActions.add(record);
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {
        super.onRecDeclaration(rec, identifier, initValue, isEnum, stateKey);
        // Rec and def declarations must be followed at once by STATEMENT_END or BEFORE_ENUM, so a
        // declaration cannot share a statement with more code.
        assertSeparateStatement();
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey stateKey) {
        super.onDefDeclaration(varName, keyword, key, initValue, isEnum, stateKey);
        assertSeparateStatement();
    }

    private void assertSeparateStatement() {
        int currentIndex = getCurrentIndex();
        ActionRecord next = list.get(currentIndex + 1);
        IContext.Action nextAction = next.getAction();
        if (nextAction != IContext.Action.STATEMENT_END
            && nextAction != IContext.Action.BEFORE_ENUM) {
            throw new IllegalStateException("NEW_STATEMENT statement expected" + nextAction + " after @" + currentIndex);
        }
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        // The indexer key's parent must be the variable-access key on top of variableAccessKeys; a
        // mismatch throws, while position errors below only go through error().
        ensureInsideProperAssignment(key);

        if (variableAccessKeys.isEmpty()) {
            throw new IllegalStateException("empty variableAccessKeys for " + variableToken);
        }
        ActionKey expectedVariableAccess = variableAccessKeys.peek();
        if (expectedVariableAccess != key.getParent()) {
            throw new IllegalStateException(key + " not " + expectedVariableAccess);
        }
        // The pair is pushed before the position checks, so afterVariableIndexer still finds it
        // even when those checks fail without throwing.
        variableIndexer.push(ActionKeyTokenPair.asPair(key, variableToken));

        if (prevActions.isEmpty()) {
            error("unexpected beforeVariableIndexer position " + variableToken);
            return;
        }
        ActionRecord prev = prevActions.get(prevActions.size() - 1);
        // The record just before must be VARIABLE_ACCESS for the same token image, so an indexer
        // always follows its variable directly.
        if (prev.getAction() != IContext.Action.VARIABLE_ACCESS) {
            error("unexpected record before beforeVariableIndexer: " + prev);
            return;
        }
        if (!assertSame(variableToken, prev.getToken(), "unexpected token before beforeVariableIndexer: ")) {
            return;
        }
    }

    private void ensureInsideProperAssignment(ActionKey key) {
        // Keys with no BEFORE_ASSIGNMENT ancestor pass. Keys with one must belong to an assignment
        // that is still open, so nothing can leak out of a closed assignment.
        ActionKey assignment = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT);
        if (assignment != null) {
            if (!assignmentKeys.contains(assignment)) {
                throw new IllegalStateException("Not expected " + assignment + " in " + assignmentKeys);
            }
        }
    }

    private boolean assertSameTokenKey(ActionKeyTokenPair action1, ActionKeyTokenPair action2, String errorMsg) {
        // Keys are compared by reference and tokens by image. The reported token is always the
        // second argument, the one the current record supplied.
        if (action1.first != action2.first) {
            error(errorMsg + action2.second);
            return false;
        }
        if (!ActionListValidator.equals(action1.second, action2.second)) {
            error(errorMsg + action2.second);
            return false;
        }
        return true;
    }

    private boolean assertSame(Token token1, Token token2, String errorMsg) {
        // The arguments are swapped into equals, so token2 is the one tested against null first.
        if (!equals(token2, token1)) {
            error(errorMsg + token2);
            return false;
        }
        return true;
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        ensureInsideProperAssignment(key);
        // Checked before the push, so the access is tied to the innermost open function call, if
        // there is one.
        ensureInsideProperFunctionCall(variableToken, key);
        variableAccess.push(variableToken);
        variableAccessKeys.push(key);
    }

    private void ensureInsideProperFunctionCall(Token token, ActionKey key) {
        // Outside any open call nothing is checked. Inside one, the nearest FUNCTION_CALL_TYPES
        // ancestor of the key must be exactly the call on top of functionCall.
        if (!functionCall.empty()) {
            ActionKey nestingFunctionCall = functionCall.peek();
            ActionKey functionParent = key
                    .upTo(ActionKeyImpl.FUNCTION_CALL_TYPES);

            if (nestingFunctionCall != functionParent) {
                throw new IllegalStateException("invalid parent chain: " + token
                    + " found " + functionParent + " expecting " + nestingFunctionCall);
            }
        }
    }

    /**
     * Makes sure we always have a corresponding beforeVariableIndexer records.
     */
    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        ActionKey indexerKey = key.getParent();
        if (withIndexer) {
            assertSameTokenKey(variableIndexer.pop(), ActionKeyTokenPair.asPair(indexerKey, variableToken), "variable indexing? ");
        }
        // The access is popped even when withIndexer is false, so every onVariableAccess needs
        // exactly one afterVariableIndexer.
        if (variableAccessKeys.isEmpty()) {
            throw new IllegalStateException("variableAccessKeys not found for " + variableToken + " indexer?");
        }
        ActionKey expextedVariableAccessKey = variableAccessKeys.pop();
        ActionKey variableAccessKey = indexerKey.getParent();
        if (expextedVariableAccessKey != variableAccessKey) {
            throw new IllegalStateException("unexpected " + key + ": " + variableToken);
        }
        if (variableAccess.isEmpty()) {
            error("Unexpected afterVariableIndexer " + variableToken + " " + withIndexer + " " + indexer_end);
            return;
        }
        Token onTop = variableAccess.pop();
        assertSame(variableToken, onTop, "Unexpectd afterVariableIndexer ");
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        ensureInsideProperAssignment(key);
        // Passes the parent so the check looks at the calls that enclose the new one.
        ensureInsideProperFunctionCall(functionNameToken, key.getParent());
        // A call must directly follow one of the actions in BEFORE_FUNCTION_CALL, such as an
        // operation, a parameter start or an assignment.
        ActionRecord previous = list.get(getCurrentIndex() - 1);
        assertAction(previous.getAction(), BEFORE_FUNCTION_CALL);
        if (log.debugEnabled()) {
            log.debug("Entering " + key + " for " + functionNameToken);
        }
        functionCall.push(key);
        Token used = beforeFunctionCall.get(key);
        if (used != null) {
            throw new IllegalStateException("already " + used + "/ k=" + key + "/" + functionNameToken);
        }
        beforeFunctionCall.put(key, functionNameToken);
        // Every call starts as needing an indexer; afterFunctionIndexer removes it, and done()
        // reports any key left.
        needFunctionIndexer.add(key);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        // Pushes the parameter key itself; afterFunctionParameter expects its closing key to be a
        // child of it.
        functionParameter.push(key);
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        // The closing key's parent must be the top of the stack by reference, so parameters close
        // innermost first.
        if (functionParameter.isEmpty()) {
            throw new IllegalStateException("unexpected afterFunctionParameter " + functionName + ": " + key);
        }
        ActionKey expected = functionParameter.pop();
        ActionKey actual = key.getParent();
        if (expected != actual) {
            throw new IllegalStateException("unexpected afterFunctionParameter " + functionName + ": " + actual + " while " + expected + " on top @" + getCurrentIndex());
        }
    }

    @Override
    public void beforeScriptReferenceParameter(Token functionName, Token paramName, ActionKey key) {
        // Uses the same stack as function parameters, so the two kinds must nest properly with
        // each other.
        functionParameter.push(key);
    }

    @Override
    public void afterScriptReferenceParameter(Token functionName, Token paramName, ActionKey key) {
        if (functionParameter.isEmpty()) {
            throw new IllegalStateException("unexpected afterFunctionParameter " + functionName + ": " + key);
        }
        ActionKey expected = functionParameter.pop();
        ActionKey actual = key.getParent();
        if (expected != actual) {
            throw new IllegalStateException("unexpected afterFunctionParameter " + functionName + ": " + actual + " while " + expected + " on top @" + getCurrentIndex());
        }
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey afterFunction, boolean functionStatement) {
        // The after record hangs under the call key, which must be on top of functionCall or the
        // method throws "unmatched".
        ActionKey key = afterFunction.getParent();
        if (!functionCall.isEmpty() && functionCall.peek() == key) {
            haveFullFunctionBody.add(key);
            // If the indexer already closed, the body finishes the call now; otherwise
            // afterFunctionIndexer pops it later.
            if (haveFunctionIndexer.contains(key)) {
                if (log.debugEnabled()) {
                    log.debug("have seen indexerer, finishing " + functionCall.peek());
                }
                functionCall.pop();
            }
            if (!beforeFunctionCall.containsKey(key)) {
                throw new IllegalStateException("afterFunctionCall without beforeFunctionCall? k=" + key);
            }
            if (afterFunctionCall.containsKey(key)) {
                throw new IllegalStateException("afterFunctionCall already here? k=" + key + " @ " + afterFunctionCall.get(key));
            }
            // Stores the record index so that beforeFunctionIndexer can tell the body has already
            // ended.
            afterFunctionCall.put(key, getCurrentIndex());
            return;
        }
        throw new IllegalStateException("unmatched " + key + ": " + functionNameToken);
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        // The indexer key's parent is the call key, which must have had its beforeFunctionCall.
        ActionKey functionCallKey = key.getParent();
        if (!beforeFunctionCall.containsKey(functionCallKey)) {
            throw new IllegalStateException("beforeFunctionCall without afterFunctionCall? k=" + functionCallKey);
        }
        // Strict mode also requires the body to be closed, so the indexer must come after
        // afterFunctionCall.
        if (strictFunctionValidation && !afterFunctionCall.containsKey(functionCallKey)) {
            throw new IllegalStateException("beforeFunctionIndexer without afterFunctionCall? k=" + functionCallKey);
        }
        functionIndexer.push(ActionKeyTokenPair.asPair(key, functionToken));
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey afterFunctionIndexerKey, Token indexer_end) {
        super.afterFunctionIndexer(func, withIndexer, afterFunctionIndexerKey, indexer_end);
        // The chain must be after-indexer, then before-indexer, then function call, with each
        // key's type checked by assertElement.
        HashSetWithValidation.assertElement(ActionKey.AFTER_FUNCTION_INDEXER, afterFunctionIndexerKey);
        ActionKey parent1 = afterFunctionIndexerKey.getParent();
        HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, parent1);
        ActionKey functionKey = parent1.getParent();
        HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, functionKey);
        // Removing from needFunctionIndexer fails on a second afterFunctionIndexer for one call,
        // so each call closes its indexer once.
        boolean removed = needFunctionIndexer.remove(functionKey);
        if (!removed) {
            throw new IllegalStateException("Not expected? " + functionKey);
        }
        // Example in non-strict mode: beforeFunctionCall F, beforeFunctionIndexer,
        // afterFunctionIndexer, afterFunctionCall. Here F has no full body yet and stays on the
        // stack; afterFunctionCall later sees it in haveFunctionIndexer and pops it.
        if (!functionCall.isEmpty() && functionCall.peek() == functionKey && haveFullFunctionBody.contains(functionKey)) {
            if (log.debugEnabled()) {
                log.debug("indexer finished " + functionKey);
            }
            functionCall.pop();
        }
        haveFunctionIndexer.add(functionKey);
        // Only an indexer that is really present pushed a pair in beforeFunctionIndexer, so only
        // then is one popped and compared.
        if (withIndexer) {
            if (functionIndexer.isEmpty()) {
                throw new IllegalStateException("can not pop while " + func);
            }
            assertSameTokenKey(functionIndexer.pop(), ActionKeyTokenPair.asPair(parent1, func), "function indexing? ");
        }
    }

    /**
     * Compares tokens by image text. A null token1 matches only a null token0, and a token0 with a
     * null image never matches, not even another null image.
     */
    public static boolean equals(Token token0, Token token1) {
        if (token1 == null)
            return token0 == null;
        if (token0.image == null)
            return false;
        return token0.image.equals(token1.image);
    }

    @Override
    public void afterProcessing(Token eof) {
        super.afterProcessing(eof);

        // Only in unit-test mode, each of the seven stacks in stacksForValidation must be empty at
        // end of input. variableAccessKeys, assignmentKeys and functionCall are not in that array.
        if (UnitTestState.testMode) {
            for (NamedStack<?> stack : stacksForValidation) {
                if (!stack.isEmpty()) {
                    error(stack.getName() + " internal error: stack is not empty? " + stack);
                }
            }
        }
     }

    @Override
    public void beforeOperation(ActionKey key) {
        super.beforeOperation(key);
        // Pushed first, then the key is checked against the open function call and the open
        // parameter.
        beforeOperations.push(key);
        checkFunctionContext(key);
        checkFunctionParameterContext(key);
    }

    /**
     * Ancestor types that mark a key as being inside a function argument.
     */
    private static final Set<ActionKey.Type> FUNCTION_P = EnumSet.of(ActionKey.Type.BEFORE_FUNCTION_PARAMETER, ActionKey.Type.TUPLE_ELEMENT);

    private void checkFunctionParameterContext(ActionKey key) {
        // The nearest parameter or tuple-element ancestor on the key's tree; null when the key is
        // not inside one.
        ActionKey functionParameterOnTree = key.upTo(FUNCTION_P);
        if (functionParameterOnTree != null) {
            if (functionParameter.isEmpty()) {
                throw new IllegalStateException("function parameter without a function"
                    + " @" + getCurrentIndex());
            }
        }
        // With no open parameter and no such ancestor there is nothing to compare.
        if (functionParameter.isEmpty()) {
            return;
        }
        ActionKey functionParameterOnStack = functionParameter.peek();
        // With a parameter open, the ancestor must be that exact key. A null ancestor inside an
        // open parameter also throws.
        if (functionParameterOnStack != functionParameterOnTree) {
            throw new IllegalStateException("tree has " + functionParameterOnTree + " and stack has " + functionParameterOnStack + " on " + key);
        }

    }

    private void checkFunctionContext(ActionKey key) {
        ActionKey functionParent = key
            .upTo(ActionKeyImpl.FUNCTION_CALL_TYPES);
        // This only checks that some call is open; which call it is is compared in
        // ensureInsideProperFunctionCall.
        if (functionParent != null) {
            if (functionCall.isEmpty()) {
                throw new IllegalStateException("function parent without a function"
                    + " @" + getCurrentIndex());
            }
        }
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        // Script references share functionCall with function calls, so calls inside them are
        // checked against the reference key.
        functionCall.push(key);
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        if (functionCall.isEmpty()) {
            throw new IllegalStateException("empty functionCall for " + scriptToken);
        }
        // Pops whatever is on top without comparing it to the reference key.
        functionCall.pop();
    }

    @Override
    public void preOperation(ActionKey key, Operator operator, Token... tokens) {
        super.preOperation(key, operator, tokens);
        // The assert runs only when Java assertions are enabled; a null key otherwise fails at
        // key.getParent() below.
        assert key != null;
        // The key is held until afterOperation, whose key must be a child of it.
        preOperations.push(key);
        while (isFragileCheckEnabled && beforeOperations.peek() != key.getParent()) {
            beforeOperations.pop();
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        super.afterOperation(key, token, operator);
        ActionKey expectedPreOperation = preOperations.pop();
        // Operations close in reverse order: the after key's parent must be the most recent
        // pre-operation key.
        if (expectedPreOperation != key.getParent()) {
            throw new IllegalStateException("Unexpected afterOperations: " + key + " " + operator);
        }
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        // The key passed in must itself be the input-enum start, not a child of it.
        if (key.getType() != ActionKey.Type.BEFORE_INPUT_ENUM) {
            throw new IllegalStateException("beforeInputEnum: invalid type=" + key.getType());
        }
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        super.beforeEnum(rec, identifier, assign, key);
        if (key.getType() != ActionKey.Type.BEFORE_REC_ENUM) {
            throw new IllegalStateException("beforeEnum: invalid type=" + key.getType());
        }
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token case_name, Token variable, ActionKey key) {
        super.onEnumDefault(lfb, comma, keyword, case_name, variable, key);
        ActionKey parent = key.getParent();
        // Default and variant entries must sit directly under a rec enum or an input enum.
        if (parent.getType() != ActionKey.Type.BEFORE_REC_ENUM
            && parent.getType() != ActionKey.Type.BEFORE_INPUT_ENUM) {
            throw new IllegalStateException("onEnumDefault: invalid type=" + parent.getType());
        }
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token string, Token variable, ActionKey key) {
        super.onEnumVariant(lfb, comma, string, variable, key);
        ActionKey parent = key.getParent();
        if (parent.getType() != ActionKey.Type.BEFORE_REC_ENUM
            && parent.getType() != ActionKey.Type.BEFORE_INPUT_ENUM) {
            throw new IllegalStateException("onEnumVariant: invalid type=" + parent.getType());
        }
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey) {
        super.beforeSwitch(key, keyword, syntactic, var, variableKey);
        // beforeSwitch, afterSwitchArg and afterSwitch all receive the switch key itself, so each
        // checks its type directly.
        if (key.getType() != ActionKey.Type.BEFORE_SWITCH) {
            throw new IllegalStateException("beforeSwitch: invalid type=" + key.getType());
        }
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token right_b, Token left_fb) {
        super.afterSwitchArg(key, right_b, left_fb);
        if (key.getType() != ActionKey.Type.BEFORE_SWITCH) {
            throw new IllegalStateException("afterSwitchArg: invalid type=" + key.getType());
        }
    }

    @Override
    public void beforeCase(ActionKey key, Token keyword, Token value, Token variable, Token colon) {
        super.beforeCase(key, keyword, value, variable, colon);
        ActionKey parent = key.getParent();
        // A case key must have a parent, and that parent must be of type BEFORE_CASE.
        if (parent == null) {
            throw new NullPointerException("beforeCase: key");
        }
        if (parent.getType() != ActionKey.Type.BEFORE_CASE) {
            throw new IllegalStateException("beforeSwitch: invalid type=" + key.getType());
        }
    }

    @Override
    public void afterSwitch(ActionKey key, Token syntactic) {
        super.afterSwitch(key, syntactic);
        if (key.getType() != ActionKey.Type.BEFORE_SWITCH) {
            throw new IllegalStateException("afterSwitch: invalid type=" + key.getType());
        }
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        // The if key's parent is its IF_BRANCH, and that branch key is what the stack holds.
        ActionKey ifBranchKey = key.getParent();
        if (!ifStatements.isEmpty() && strictIfValidation) {
            ActionKey parentIfBranch = ifStatements.peek();
            // Strict mode requires the nearest IF_BRANCH above this branch to be the one on top,
            // so an inner if stays inside the open outer branch.
            ActionKey parentIf = ActionKeyImpl.upTo(ifBranchKey.getParent(), ActionKey.Type.IF_BRANCH);
            if (parentIfBranch != parentIf) {
                throw new IllegalStateException("Parent expected: " + parentIf + " not " + parentIfBranch);
            }
        }
        ifStatements.push(ifBranchKey);
    }

    @Override
    public void afterIfStatementElse(ActionKey falseSectionKey, Token elseToken, Token to, Token lfb) {
        super.afterIfStatementElse(falseSectionKey, elseToken, to, lfb);
        // The false-section key hangs under the branch, which may be anywhere on the stack, not
        // only on top.
        ActionKey key = falseSectionKey.getParent();
        if (!ifStatements.contains(key)) {
            throw new IllegalStateException("Unexpected afterIfStatementElse " + key);
        }
        if (afterIfStatementElse.contains(key)) {
            throw new IllegalStateException("Twice? " + key);
        }
        afterIfStatementElse.add(key);
    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        super.afterIfStatement(key, tok);
        if (ifStatements.isEmpty()) {
            throw new IllegalStateException(key + " expected on stack");
        }
        // afterIfStatement receives the branch key itself, which must be on top, so if statements
        // close innermost first.
        ActionKey s = ifStatements.pop();
        if (s != key) {
            throw new IllegalStateException(key + " expected on stack but " + s);
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        ensureInsideProperAssignment(key);
        checkFunctionParameterContext(key);
        // Example: a number inside access V has V as its nearest VARIABLE_ACCESS ancestor and V on
        // top of the stack; a number outside any access expects null on both sides.
        ActionKey actualVariableParent = key.upTo(ActionKey.Type.VARIABLE_ACCESS);
        ActionKey expected = variableAccessKeys.isEmpty() ? null : variableAccessKeys.peek();
        if (expected != actualVariableParent) {
            throw new IllegalStateException("Actual parent " + actualVariableParent + " but records hint to " + expected);
        }
    }

    private static void assertAction(Action action, Set<Action> expected) {
        // The message lists the whole allowed set next to the action that was found.
        if (!expected.contains(action)) {
            throw new IllegalStateException(action + " while expecting [" + expected + "]");
        }
    }
    /**
     * Actions allowed in the record just before a function call starts.
     */
    private static final Set<Action> BEFORE_FUNCTION_CALL = EnumSet.of(IContext.Action.BEFORE_OPERATION, IContext.Action.PRE_OPERATION,
            IContext.Action.BEFORE_FUNCTION_STATEMENT, IContext.Action.BEFORE_FUNCTION_PARAMETER,
            IContext.Action.BEFORE_ASSIGNMENT, IContext.Action.SYNTACTIC, IContext.Action.BEFORE_TUPLE,
            IContext.Action.BEFORE_IF, IContext.Action.BEFORE_UNARY);

    /**
     * Actions allowed in the record right after preInput.
     */
    private static final Set<IContext.Action> AFTER_PRE_INPUT = EnumSet.of(
        IContext.Action.INPUT_BOOLEAN,
        IContext.Action.INPUT_CONST,
        IContext.Action.INPUT_NUMBER,
        IContext.Action.INPUT_PRICE,
        IContext.Action.INPUT_STRING
    );

    public static void validate(ErrorHolder errors, ListActionRecord list, boolean strictFunctionValidation) {
        // Skips validation when parsing already reported errors, because a partial list would fail
        // on the earlier problem.
        if (errors.isEmpty()) {
            validate(list, strictFunctionValidation, true);
        }
    }

    public static void validateUniqueKeys(ListActionRecord list) {
        // Uses ActionKey equals and hashCode, so two equal key objects count as duplicates; the
        // first repeat throws.
        final Set<ActionKey> already = new HashSet< >();
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeAction(ActionRecord record, int index) {
                ActionKey key = record.getKey();
                if (already.contains(key)) {
                    throw new IllegalStateException("Already found: " + key + " in " + record);
                }
                already.add(key);
            }
        }, list);
    }

    /**
     * Checks pairs of actions; makes sure there is an opening counterpart for each closing record.
     *
     * @param list is a list of ActionRecords to be checked
     */
    public static void validatePairs(ListActionRecord list) {
        // An array is used so the anonymous callbacks can change the counts: index 0 counts open
        // function calls and index 1 counts open parameters. Only counts are kept, so before,
        // before, after, after passes without matching keys.
        final int[] numPairs = {0, 0};
        int numParams = 0;
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
                numPairs[0]++;
            }
            @Override
            public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
                // A close when the count is zero means the close came before its open.
                if (numPairs[0] <= 0) {
                    throw new IllegalStateException("AFTER_FUNCTION_CALL without preceding BEFORE_FUNCTION_CALL, key=" + key.toString());
                }
                numPairs[0]--;
            }
            @Override
            public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
                numPairs[1]++;
            }
            @Override
            public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
                if (numPairs[1] <= 0) {
                    throw new IllegalStateException("AFTER_FUNCTION_PARAMETER without preceding BEFORE_FUNCTION_PARAMETER, key=" + key.toString());
                }
                numPairs[1]--;
            }
            @Override
            public void afterProcessing(Token eof) {
                // Positive counts at end of input mean opens that were never closed.
                if (numPairs[0] > 0) {
                    throw new IllegalStateException("BEFORE_FUNCTION_CALL without an AFTER_FUNCTION_CALL");
                }
                if (numPairs[1] > 0) {
                    throw new IllegalStateException("BEFORE_FUNCTION_PARAMETER without an AFTER_FUNCTION_PARAMETER");
                }
            }
        }, list);
    }

    /**
     * Gives a name to the (key, token) pair type held on the indexer stacks.
     */
    private static class ActionKeyTokenPair extends Pair<ActionKey, Token> {
        public ActionKeyTokenPair(ActionKey first, Token second) {
            super(first, second);
        }

        public static ActionKeyTokenPair asPair(ActionKey key, Token variableToken) {
            return new ActionKeyTokenPair(key, variableToken);
        }
    }
}
