/*
 * Records one step of the script parser as an action, an ActionKey, up to five token slots and up
 * to four untyped object slots. What each slot holds depends on the action, and the static
 * factories fix that layout. Most factories first check the key's type, and often its parent's
 * type, against the action. They then pass down a chain of shorter constructors to the full one,
 * which checks again. The constructor also gathers the real tokens into a list for getTokens. wafc
 * and waa build the child keys that the later "after" factories expect to receive.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ActionKeyTypeElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Stores information about particular action performed within parsing process.
 */
@SuppressWarnings("UnusedParameters")
public class ActionRecord implements Serializable {
    private static final Logging log = Logging.getLogging(ActionRecord.class);
    /**
     * Constraint built around the EMBEDDING key type; the test it applies is defined in
     * ActionKeyTypeElementConstraint.
     */
    public static final ElementConstraint<ActionKey> ELEMENT_CONSTRAINT =
        new ActionKeyTypeElementConstraint(ActionKey.Type.EMBEDDING);

    /**
     * Key types that isDeclarationType accepts, and so the only types createOnDefDeclaration
     * allows.
     */
    public static final Set<ActionKey.Type> DECLARATION_TYPES = EnumSet.of(ActionKey.Type.DEF_DECLARATION, ActionKey.Type.PLOT_DECLARATION, ActionKey.Type.BEFORE_REC_ENUM);

    private final IContext.Action action;
    @NotNull
    private final ActionKey key;
    /**
     * Token slots have no fixed meaning; for example, BEFORE_FUNCTION_CALL keeps the receiver in
     * token and the function name in token2.
     */
    private final Token token;
    private final Token token2;
    private final Token token3;
    private final Token token4;
    private final Token token5;
    /**
     * Object slots hold boxed flags, counts, enums, keys or state keys, and their order is set by
     * each factory.
     */
    private final Object o;
    private final Object o2;
    private final Object o3;
    private final Object o4;

    /**
     * Filled once by the constructor with the non-null, non-VirtualToken tokens, in slot order
     * from token to token5.
     */
    private final List<Token> tokens = new ArrayList<>();

    /**
     * Constructs an action record.
     * @param action action performed
     * @param key script element which performed the action
     * @param token first token
     * @param token2 second token
     * @param token3 third token
     * @param token4 fourth token
     * @param token5 fifth token
     * @param o1 first object
     * @param o2 second object
     * @param o3 third object
     * @param o4 fourth object
     */
    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Token token3,
                        Token token4, Token token5, Object o1, Object o2, Object o3, Object o4) {
        // Only AFTER_OPERATION requires a first token; other actions such as AFTER_IF or
        // BEFORE_OPERATION are built with a null token.
        if (action == IContext.Action.AFTER_OPERATION && token == null) {
            throw new NullPointerException("token");
        }
        // The message names the action so that a failed factory call can be traced.
        if (key == null) {
            throw new NullPointerException("key for " + action);
        }
        // A key type may declare the one action it belongs to; a type that declares none accepts
        // any action.
        if (key.getType().getAction() != null && key.getType().getAction() != action) {
            throw new IllegalStateException("Action " + action + " not expected for type " + key.getType());
        }
        this.action = action;
        this.key = key;
        this.token = token;
        this.token2 = token2;
        this.token3 = token3;
        this.token4 = token4;
        this.token5 = token5;
        this.o = o1;
        this.o2 = o2;
        this.o3 = o3;
        this.o4 = o4;
        // The order of these calls keeps getTokens in slot order; for example, tokens (a, null,
        // virtual, b) produce the list [a, b].
        addRealToken(token);
        addRealToken(token2);
        addRealToken(token3);
        addRealToken(token4);
        addRealToken(token5);
    }

    /**
     * Leaves o4 null; this is the form used by the factories that store three objects after five
     * token slots.
     */
    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Token token3,
                        Token token4, Token token5, Object o1, Object o2, Object o3) {
        this(action, key, token, token2, token3, token4, token5, o1, o2, o3, null);
    }

    /**
     * Leaves token4, token5 and o4 null; the common form for declarations that keep an
     * ExpressionStateKey in o3.
     */
    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Token token3,
                        Object o1, Object o2, Object o3) {
        this(action, key, token, token2, token3, null, null, o1, o2, o3);
    }

    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Token token3,
                        Object o1, Object o2) {
        this(action, key, token, token2, token3, o1, o2, null);
    }

    public ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2, Token token3, Object o1) {
        this(action, key, token, token2, token3, o1, null, null);
    }

    /**
     * Used by createBeforeInputEnum, which stores the variable and default-case tokens with no
     * objects.
     */
    private ActionRecord(IContext.Action action, ActionKey key, Token token, Token token2) {
        this(action, key, token, token2, null, null, null);
    }

    /**
     * Backs byToken and the factories that record only a single token, which may be null.
     */
    private ActionRecord(IContext.Action action, ActionKey key, Token token) {
        this(action, key, token, null);
    }

    /**
     * Stores the token in the first slot and the object in o; every other slot is left null.
     */
    public static ActionRecord byTokenAndObject(IContext.Action action, ActionKey key, Token token, Object o) {
        return new ActionRecord(action, key, token, null, null, o, null);
    }

    /**
     * The key must be a VARIABLE_INDEXER whose parent passes the variable-access check, and the
     * variable token must be present.
     */
    public static ActionRecord createBeforeVariableIndexer(Token variableToken, ActionKey key) {
        if (variableToken == null) {
            throw new NullPointerException("variableToken");
        }

        assertVariableIndexer(key);
        return byToken(IContext.Action.BEFORE_VARIABLE_INDEXER, key, variableToken);
    }

    /**
     * Only the key is checked here, so the script token may be null.
     */
    public static ActionRecord createBeforeReferenceIndexer(Token scriptToken, ActionKey key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        return byToken(IContext.Action.BEFORE_REFERENCE_INDEXER, key, scriptToken);
    }

    /**
     * Layout: token is the variable, token2 is the default case, and o is the StringType.
     */
    public static ActionRecord createStringInput(ActionKey key, Token variable, Token defaultCase, StringType stringType) {
        return new ActionRecord(IContext.Action.INPUT_STRING, key,
            variable, defaultCase, null, stringType);
    }

    /**
     * Layout: token is the variable and token2 is the default case; the key must already be a
     * BEFORE_INPUT_ENUM key.
     */
    public static ActionRecord createBeforeInputEnum(ActionKey key, Token variable, Token defaultCase) {
        if (key.getType() != ActionKey.Type.BEFORE_INPUT_ENUM) {
            throw new IllegalStateException(key.getType().name());
        }
        return new ActionRecord(IContext.Action.BEFORE_INPUT_ENUM, key,
            variable, defaultCase);
    }

    /**
     * Layout: o is the enum flag, o2 is the default value and o3 is the state key; only the name
     * token is kept.
     */
    public static ActionRecord createStringDeclaration(ActionKey k, Token name, Boolean isEnum, @NotNull String defaultValue, @NotNull ExpressionStateKey stateKey) {
        return new ActionRecord(IContext.Action.STRING_DECLARATION, k,
            name, null, null, isEnum, defaultValue, stateKey);
    }

    /**
     * Layout: o is the cached flag, o2 and o3 are the true and false section keys, and o4 is the
     * state key.
     */
    public static ActionRecord createBeforeIfStatement(ActionKey key, Token token, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, @NotNull ExpressionStateKey stateKey) {
        if (key.getType() != ActionKey.Type.IF_BRANCH_CONDITION) {
            throw new IllegalStateException(key.getType().name());
        }
        return new ActionRecord(IContext.Action.BEFORE_IF_STATEMENT, key,
            token, null, null, null, null, isCached, trueSectionKey, falseSectionKey, stateKey);
    }

    /**
     * The key must be an IF_BRANCH_TRUE key with a parent; token is the then keyword and token2 is
     * the "to" token.
     */
    public static ActionRecord createAfterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        if (key == null || key.getParent() == null || key.getType() != ActionKey.Type.IF_BRANCH_TRUE) {
            throw new IllegalStateException("key:" + key);
        }
        return new ActionRecord(IContext.Action.AFTER_IF_STATEMENT_THEN, key,
            thenToken, to, null, null, null);
    }

    /**
     * Same as the then branch but for an IF_BRANCH_FALSE key, with the extra lfb token kept in
     * token3.
     */
    public static ActionRecord createAfterIfStatementElse(ActionKey key, Token elseToken, Token to, Token lfb) {
        if (key == null || key.getParent() == null || key.getType() != ActionKey.Type.IF_BRANCH_FALSE) {
            throw new IllegalStateException("key:" + key);
        }
        return new ActionRecord(IContext.Action.AFTER_IF_STATEMENT_ELSE, key,
            elseToken, to, lfb, null, null);
    }

    public static ActionRecord createAfterIfStatement(ActionKey key, Token tok) {
        return byToken(IContext.Action.AFTER_IF_STATEMENT, key, tok);
    }

    /**
     * Layout: token is the end-of-line token and o is the StatementType.
     */
    public static ActionRecord createStatementEnd(Token eol, StatementType kind, ActionKey key) {
        return new ActionRecord(IContext.Action.STATEMENT_END, key, eol, null, null, kind);
    }

    /**
     * Creates its own PROFILE_DECLARATION key; token is the variable, token2 is the keyword and o3
     * is the state key.
     */
    public static ActionRecord createProfileDeclaration(Token variable, Token keyword, ExpressionStateKey stateKey) {
        return new ActionRecord(IContext.Action.PROFILE_DECLARATION,
            ActionKeyImpl.create(ActionKey.Type.PROFILE_DECLARATION), variable, keyword, null, null, null, stateKey);
    }

    public static ActionRecord createBeforeUnary(Token token, IContext.Unary unary, ActionKey k) {
        return new ActionRecord(IContext.Action.BEFORE_UNARY, k, token, null, null, unary);
    }

    /**
     * Builds the AFTER_FUNCTION_CALL child of a checked function-call key; createAfterFunctionCall
     * later requires exactly such a parent.
     */
    public static ActionKey wafc(ActionKey functionCall) {
        assertFunctionCallKey(functionCall);
        return ActionKeyImpl.create(functionCall, ActionKey.Type.AFTER_FUNCTION_CALL);
    }

    /**
     * Builds the AFTER_ASSIGNMENT child without checking the argument; createAfterAssignment later
     * requires the parent to be BEFORE_ASSIGNMENT.
     */
    public static ActionKey waa(ActionKey assignmentKey) {
        return ActionKeyImpl.create(assignmentKey, ActionKey.Type.AFTER_ASSIGNMENT);
    }

    /**
     * Layout: token is the study name, token2 is the plot and o is null.
     */
    public static ActionRecord createAfterScriptReference(ActionKey key, Token studyName, Token plot) {
        return byTokensAndObject(IContext.Action.AFTER_SCRIPT_REFERENCE, key, studyName, plot, null);
    }

    /**
     * Creates its own DEFINE_SCRIPT key; the embedding name is required and goes first, then from,
     * to and keyword, and o holds the type string.
     */
    public static ActionRecord createDefineScript(Token keyword, Token embedding_name, Token from, Token to, String type) {
        if (embedding_name == null) {
            throw new NullPointerException("embedding_name");
        }
        return byTokensAndObject(IContext.Action.DEFINE_SCRIPT,
            ActionKeyImpl.create(ActionKey.Type.DEFINE_SCRIPT), embedding_name, from, to, keyword, type);
    }

    /**
     * Records no tokens at all; the state key ends up in o3.
     */
    static ActionRecord createBeforeFunctionStatement(ActionKey bfs, ExpressionStateKey stateKey) {
        return new ActionRecord(IContext.Action.BEFORE_FUNCTION_STATEMENT, bfs, null, null,  null, null,
            null, stateKey);
    }

    /**
     * Returns [token] when token2 is null, else [token, token2]; a null first token is kept in the
     * array as it is.
     */
    Token[] extractTokens() {
        Token token = getToken();
        Token token2 = getToken2();
        final Token[] tokens;
        if (token2 == null) {
            tokens = new Token[]{token};
        } else {
            tokens = new Token[]{ token, token2 };
        }
        return tokens;
    }

    /**
     * Drops nulls and VirtualToken instances, such as the one createNumber makes from a number
     * literal.
     */
    private void addRealToken(Token token) {
        if (token != null && !(token instanceof VirtualToken)) {
            tokens.add(token);
        }
    }

    /**
     * Returns tokens, contained in this action record.
     * @return tokens
     */
    public List<Token> getTokens() {
        // Returns the internal list itself, so changes made by a caller are visible in this
        // record.
        return tokens;
    }

    public IContext.Action getAction() {
        return action;
    }

    public Token getToken() {
        return token;
    }

    public Token getToken2() {
        return token2;
    }

    public Token getToken3() {
        return token3;
    }

    public Token getToken4() {
        return token4;
    }

    public Token getToken5() {
        return token5;
    }

    public Object getO() {
        return o;
    }

    public Object getO2() {
        return o2;
    }

    public Object getO3() {
        return o3;
    }

    public Object getO4() {
        return o4;
    }

    @Override
    public String toString() {
        // The constructor rejects a null key, so " k=" always appears; all other parts appear only
        // when set.
        return action  +
            (key == null ? "" : " k=" + key) +
            (token == null ? "" : " t=" + token) +
            (token2 == null ? "" : " t2=" + token2) +
            (token3 == null ? "" : " t3=" + token3) +
            (token4 == null ? "" : " t4=" + token4) +
            (token5 == null ? "" : " t5=" + token5) +
            (o == null ? "" : " o=" + o) +
            (o2 == null ? "" : " o2=" + o2) +
            (o3 == null ? "" : " o3=" + o3) +
            (o4 == null ? "" : " o4=" + o4);
    }

    public static ActionRecord byTokenAndObjects(IContext.Action action, ActionKey key, Token token, Object o, Object o2) {
        // Stores the two objects in o and o2, with token2 and token3 left null.
        return new ActionRecord(action, key, token, null, null, o, o2);
    }

    public static ActionRecord byToken(IContext.Action action, ActionKey key, Token token) {
        return new ActionRecord(action, key, token);
    }

    public static ActionRecord byTokens(IContext.Action action, ActionKey key, Token token, Token token2) {
        return new ActionRecord(action, key, token, token2, null, null, null);
    }

    public static ActionRecord byTokensAndObject(IContext.Action action, ActionKey key, Token token, Token token2, Object o) {
        return new ActionRecord(action, key, token, token2, null, o, null);
    }

    public static ActionRecord byTokensAndObject(IContext.Action action, ActionKey key, Token token, Token token2, Token token3, Object o) {
        return new ActionRecord(action, key, token, token2, token3, o, null);
    }

    public static ActionRecord byTokensAndObject(IContext.Action action, ActionKey key, Token token, Token token2, Token token3, Token token4, Object o) {
        // Leaves token5 null and delegates to the five-token form.
        return byTokensAndObject(action, key, token, token2, token3, token4, null, o);
    }

    public static ActionRecord byTokensAndObject(IContext.Action action, ActionKey key, Token token, Token token2, Token token3, Token token4, Token token5, Object o) {
        return new ActionRecord(action, key, token, token2, token3, token4, token5, o, null, null);
    }

    public static ActionRecord byTokensAndObjects(IContext.Action action, ActionKey key, Token token,
                                                  Token token2, Object o, Object o2) {
        return new ActionRecord(action, key, token, token2, null, o, o2);
    }

    @NotNull
    public ActionKey getKey() {
        return key;
    }

    /**
     * Makes a NUMBER child of the expression key and a VirtualToken from String.valueOf; 5 gives
     * "5.0". That token is left out of getTokens.
     */
    public static ActionRecord createNumber(double number, ActionKey expressionKey) {
        ActionKey numberKey = ActionKeyImpl.create(expressionKey, ActionKey.Type.NUMBER);
        return createNumber(number, new VirtualToken(String.valueOf(number)), numberKey);
    }

    /**
     * The key must be of type NUMBER; the value is stored boxed as a Double in o.
     */
    static ActionRecord createNumber(double value, Token token, ActionKey key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (key.getType() != ActionKey.Type.NUMBER) {
            throw new IllegalStateException("type: " + key);
        }
        return byTokenAndObject(IContext.Action.NUMBER, key, token, value);
    }

    /**
     * The key's parent must be a TUPLE_ELEMENT key; token is the function name, token2 is the
     * parameter name and o is the parameter count.
     */
    public static ActionRecord createAfterFunctionParameter(
        ActionKey parameterKey, Token functionName, Token parameterName, int paramCount) {
        assertFunctionParameterKey(parameterKey.getParent());
        return new ActionRecord(IContext.Action.AFTER_FUNCTION_PARAMETER, parameterKey,
            functionName, parameterName, null, paramCount, null);
    }

    public static ActionRecord createBeforeFunctionParameter(ActionKey key, Token functionName, int number) {
        // Short form with no comma, parameter tokens or equals sign and no default value.
        return createBeforeFunctionParameter(key, functionName, null, null, null, number, null, false);
    }

    /**
     * The key itself must be a TUPLE_ELEMENT key. Layout: token is the function name, token2 and
     * token3 are the given tokens, token4 is the comma, token5 is the equals sign, o is the number
     * and o2 is the default-value flag.
     */
    public static ActionRecord createBeforeFunctionParameter(ActionKey key, Token functionName, Token comma, Token token, Token token2,
                                                             int number, Token equals, boolean hasDefaultValue) {
        if (functionName == null) {
            throw new NullPointerException("functionName");
        }
        ActionRecord.assertFunctionParameterKey(key);
        // A comma may be absent, as for the first parameter, but if it is given its image must be
        // exactly ",".
        if (comma != null && !comma.image.equals(",")) {
            throw new IllegalStateException("comma " + comma);
        }
        return new ActionRecord(IContext.Action.BEFORE_FUNCTION_PARAMETER, key,
            functionName, token, token2, comma, equals, number, hasDefaultValue, null);
    }

    /**
     * Checks two levels: this key must be VARIABLE_INDEXER, and its parent must pass the
     * variable-access check.
     */
    private static void assertVariableIndexer(ActionKey k) {
        ActionKey.Type type = k.getType();
        if (type != ActionKey.Type.VARIABLE_INDEXER) {
            throw new IllegalStateException("type " + type);
        }
        ActionKeyImpl.assertVariableAccessKey(k.getParent());
    }

    /**
     * Function parameters are modelled as tuple elements, so the only accepted key type is
     * TUPLE_ELEMENT.
     */
    public static void assertFunctionParameterKey(ActionKey key) {
        if (key == null || key.getType() != ActionKey.Type.TUPLE_ELEMENT) {
            throw new IllegalStateException("type of " + key);
        }
    }

    public static ActionRecord createAfterFunctionCall(ActionKey key, Token functionNameToken, int parametersCount) {
        // Short form with no second token, dot or right bracket, and with the function-call flag
        // set to false.
        return createAfterFunctionCall(key, functionNameToken, null, null, parametersCount, null, false);
    }

    public static ActionRecord createAfterFunctionCall(ActionKey key, Token functionNameToken, Token token2, Token dot,
                                                       int parametersCount, Token rightBracket, boolean isFunctionCall) {
        // Layout: token is the function name, token2 is the right bracket, token3 is the given
        // token2, token4 is the dot, o is the parameter count and o2 is the function-call flag.
        assertFunctionCallKey(key.getParent());
        return new ActionRecord(IContext.Action.AFTER_FUNCTION_CALL, key, functionNameToken, rightBracket, token2,
            dot, null, parametersCount, isFunctionCall, null);
    }

    public static ActionRecord createBeforeFunctionCall(ActionKey key, Token functionNameToken) {
        // The receiver is null here, so token stays null and the function name sits in token2.
        return createBeforeFunctionCall(key, null, null, functionNameToken, null, null, false);
    }

    public static ActionRecord createBeforeFunctionCall(ActionKey key, Token onObject, Token dot, Token functionNameToken,
                                                        Token referencingKeyword, Token token4, boolean isFunctionCall) {
        // Layout: token is the receiver, token2 is the function name, token3 is the referencing
        // keyword, token4 is the dot, token5 is the given token4 and o is the function-call flag.
        assertFunctionCallKey(key);
        return new ActionRecord(IContext.Action.BEFORE_FUNCTION_CALL, key,
            onObject, functionNameToken, referencingKeyword, dot, token4, isFunctionCall, null, null);
    }

    private static void assertBeforeFunctionIndexer(ActionKey key) {
        // Checks in order: the BEFORE_FUNCTION_INDEXER constraint, then a function-call parent,
        // then the exact key type.
        if (!ActionKey.BEFORE_FUNCTION_INDEXER.isAcceptable(key)) {
            throw new IllegalStateException("type of " + key);
        }
        assertFunctionCallKey(key.getParent());
        if (key.getType() != ActionKey.Type.BEFORE_FUNCTION_INDEXER) {
            throw new IllegalStateException("type " + key.getType());
        }
    }

    public static void assertFunctionCallKey(ActionKey key) {
        if (!ActionKeyImpl.FUNCTION_CALL_KEY.isAcceptable(key)) {
            throw new IllegalStateException("type of " + key);
        }
    }

    /**
     * Short form with no second token.
     */
    public static ActionRecord createAfterFunctionIndexer(ActionKey key, Token func, boolean isEmpty) {
        return createAfterFunctionIndexer(key, func, isEmpty, null);
    }

    public static ActionRecord createAfterFunctionIndexer(ActionKey key, Token func, boolean isEmpty, Token token) {
        // The key's parent must be a valid BEFORE_FUNCTION_INDEXER key; o holds the empty-indexer
        // flag.
        assertBeforeFunctionIndexer(key.getParent());
        return new ActionRecord(IContext.Action.AFTER_FUNCTION_INDEXER, key,
            func, token, null, isEmpty);
    }

    public static ActionRecord createBeforeFunctionIndexer(ActionKey key, Token variableToken) {
        assertBeforeFunctionIndexer(key);
        return new ActionRecord(IContext.Action.BEFORE_FUNCTION_INDEXER, key,
            variableToken, null, null, null, null);
    }

    /**
     * The key type must be in EXPR_CLOSING, and the constructor also requires the token to be
     * non-null for this action.
     */
    public static ActionRecord createAfterOperation(ActionKey key, Token token, IContext.Operator op) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (!ActionKey.EXPR_CLOSING.contains(key.getType())) {
            throw new IllegalStateException(key.getType().toString());
        }

        return new ActionRecord(IContext.Action.AFTER_OPERATION, key, token, null, null, op);
    }

    /**
     * The key type must be in EXPR_SECOND_PART. Both token slots stay null and the varargs tokens
     * go into o2 as an array, so getTokens does not include them.
     */
    public static ActionRecord createPreOperation(ActionKey key, IContext.Operator op, Token... tokens) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (!ActionKey.EXPR_SECOND_PART.contains(key.getType())) {
            throw new IllegalStateException();
        }
        return byTokensAndObjects(IContext.Action.PRE_OPERATION, key, null, null, op, tokens);
    }

    /**
     * Records no tokens; o holds the fromReferenced flag.
     */
    public static ActionRecord createNewStatement(boolean fromReferenced, ActionKey actionKey) {
        return new ActionRecord(IContext.Action.NEW_STATEMENT, actionKey, null, null, null,
            fromReferenced, null);
    }

    public static ActionRecord createOnDefDeclaration(Token identifier, Token keyword, ActionKey key) {
        // Fills in an initial value of 0.0, a false enum flag and a fresh ExpressionStateKey.
        return createOnDefDeclaration(identifier, keyword, key, 0., false, new ExpressionStateKey());
    }

    public static ActionRecord createOnDefDeclaration(Token identifier, Token keyword, ActionKey key, Double initialValue, boolean isEnum, ExpressionStateKey stateKey) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (stateKey == null) {
            throw new NullPointerException("stateKey");
        }
        ActionKey.Type type = key.getType();
        // Accepts the three DECLARATION_TYPES, so plot and rec-enum keys can carry a
        // DEF_DECLARATION action.
        if (!isDeclarationType(type)) {
            throw new IllegalStateException("type " + type);
        }
        // Layout: token is the identifier, token2 is the keyword, o is the initial value, o2 is
        // the enum flag and o3 is the state key.
        return new ActionRecord(IContext.Action.DEF_DECLARATION, key,
            identifier, keyword, null, null, null, initialValue, isEnum, stateKey);
    }

    public static boolean isDeclarationType(ActionKey.Type type) {
        return DECLARATION_TYPES.contains(type);
    }

    public static ActionRecord createBeforeAssignment(Token var, boolean isPartOfDeclaration, ActionKey k) {
        return createBeforeAssignment(var, null, isPartOfDeclaration, k);
    }

    public static ActionRecord createBeforeAssignment(Token var, Token equals, boolean isPartOfDeclaration, ActionKey k) {
        // Layout: token is the variable, token2 is the equals sign (which may be null) and o is
        // the part-of-declaration flag.
        if (k.getType() != ActionKey.Type.BEFORE_ASSIGNMENT) {
            throw new IllegalStateException("type: " + k);
        }
        return byTokensAndObject(IContext.Action.BEFORE_ASSIGNMENT, k, var, equals, isPartOfDeclaration);
    }

    public static ActionRecord createAfterAssignment(Token var, ActionKey key) {
        if (var == null) {
            throw new NullPointerException("var");
        }
        // Checks both this key's type and its parent's type, so the key must come from waa applied
        // to the BEFORE_ASSIGNMENT key.
        if (key.getType() != ActionKey.Type.AFTER_ASSIGNMENT) {
            throw new IllegalStateException("type: " + key);
        }
        if (key.getParent().getType() != ActionKey.Type.BEFORE_ASSIGNMENT) {
            throw new IllegalStateException("type: " + key.getParent());
        }
        return byToken(IContext.Action.AFTER_ASSIGNMENT, key, var);
    }

    public static ActionRecord createOnVariableAccess(Token var, ActionKey key) {
        ActionKeyImpl.assertVariableAccessKey(key);
        return byToken(IContext.Action.VARIABLE_ACCESS, key, var);
    }

    public static ActionRecord createAfterVariableIndexer(Token var, boolean emptyIndices, ActionKey key) {
        return createAfterVariableIndexer(var, emptyIndices, key, null);
    }

    /**
     * Layout: token is the variable, token2 is the indexer end and o is the empty-indices flag;
     * the parent must pass assertVariableIndexer.
     */
    public static ActionRecord createAfterVariableIndexer(Token var, boolean emptyIndices, ActionKey key, Token indexer_end) {
        if (key.getType() != ActionKey.Type.AFTER_VARIABLE_INDEXER) {
            throw new IllegalStateException(key.getType().toString());
        }
        assertVariableIndexer(key.getParent());
        return byTokensAndObject(IContext.Action.AFTER_VARIABLE_INDEXER,
            key, var, indexer_end, emptyIndices);
    }

    public static ActionRecord createBeforeTuple(ActionKey key, Token leftCurlyBracket) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        return new ActionRecord(IContext.Action.BEFORE_TUPLE, key, leftCurlyBracket);
    }

    public static ActionRecord createAfterTuple(ActionKey key, Token rightCurlyBracket, int tupleSize) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        // The tuple size is boxed into o; the right bracket is the only token.
        return new ActionRecord(IContext.Action.AFTER_TUPLE, key, rightCurlyBracket, null, null, tupleSize);
    }

    public static ActionRecord createAfterIfExpressionThen(ActionKey key, Token then) {
        return new ActionRecord(IContext.Action.AFTER_IF_THEN, key, then);
    }

    public static ActionRecord createAfterIfExpression(ActionKey key) {
        // Records no token at all.
        return new ActionRecord(IContext.Action.AFTER_IF, key, null);
    }

    public static ActionRecord createAfterRecEnum(Token keyword, ActionKey k, Token identifier) {
        // Layout: token is the keyword, token2 is the identifier, and no object is stored.
        return byTokensAndObject(IContext.Action.AFTER_ENUM, k, keyword, identifier, null, null);
    }

    public static ActionRecord createAfterInputEnum(Token keyword, ActionKey k, Token variable) {
        return byTokens(IContext.Action.AFTER_INPUT_ENUM, k, keyword, variable);
    }

    public static ActionRecord createAfterIfExpressionElse(ActionKey key, Token elseToken) {
        return new ActionRecord(IContext.Action.AFTER_IF_ELSE, key, elseToken);
    }

    public static ActionRecord createOnConstReference(
        Token className, Token dot, Token elementName, @NotNull ActionKey k) {
        if (k.getType() != ActionKey.Type.CONST_REFERENCE) {
            throw new IllegalStateException(k.getType().toString());
        }

        // Layout: token is the class name, token2 is the element name and token3 is the dot, so
        // the order differs from the parameter order.
        return new ActionRecord(IContext.Action.CONST_REFERENCE, k,
            className, elementName, dot, null);
    }

    public static ActionRecord createBeforeOperation(@NotNull ActionKey actionKey) {
        // Only keys that begin an expression, as listed in EXPR_FIRST_PART, are accepted; no
        // tokens are stored.
        if (!ActionKey.EXPR_FIRST_PART.contains(actionKey.getType())) {
            throw new IllegalStateException(actionKey.getType().toString());
        }
        return new ActionRecord(IContext.Action.BEFORE_OPERATION, actionKey, null);
    }

    public static ActionRecord createPredefinedConstDeclaration(
        ConstantRecord record, ActionKey declarationKey, Token varName, Token equals, ExpressionStateKey stateKey) {
        // Layout: token is the variable name, token2 is the equals sign, o is the ConstantRecord
        // and o3 is the state key.
        return new ActionRecord(IContext.Action.PREDEFINED_CONSTANT_DECLARATION, declarationKey,
            varName, equals, null, record, null, stateKey);
    }

    public static ActionRecord createRecDeclaration(
        Token rec, Token identifier, Double initialValue, Boolean isEnum, ExpressionStateKey expressionStateKey) {
        // Creates its own REC_DECLARATION key; the identifier goes first and the rec keyword
        // second, even though the parameters list them the other way round.
        return new ActionRecord(IContext.Action.REC_DECLARATION, ActionKeyImpl.create(ActionKey.Type.REC_DECLARATION),
            identifier, rec, null, initialValue, isEnum, expressionStateKey);
    }

    public ActionRecord clone(ActionKey key, Object newO, Object newO2, Object newO3, Object newO4) {
        // Keeps the action and all token slots but replaces the key and objects; the constructor
        // runs again, so the new key must accept this action and the token list is rebuilt.
        return new ActionRecord(action, key,
            token, token2, token3, token4, token5, newO, newO2, newO3, newO4);
    }

    public static ActionRecord createFoldVariableDeclaration(Token start, ScriptLogic.VariableType variableType) {
        // Creates its own FOLD_VARIABLE_DECLARATION key; o holds the variable type.
        return new ActionRecord(IContext.Action.FOLD_VARIABLE_DECLARATION, ActionKeyImpl.create(
            ActionKey.Type.FOLD_VARIABLE_DECLARATION), start, null, null, variableType);
    }
}
