/*
 * Declares the callback contract for reporting parsed script constructs, with one method per
 * construct. Most methods come in before/after pairs that bracket a nested piece such as a
 * function call, tuple, if expression, fold, switch, enum or between expression. The generic hooks
 * beforeAction and afterAction take an ActionRecord, setCurrentIndex stores a position,
 * shouldBeProcessed lets an implementation decide per record, and afterProcessing marks the end of
 * a run. Three nested enums support the callbacks: Action names the recorded event kinds, Unary
 * lists prefix operators, and Operator turns parser token kinds into binary operators and
 * classifies them.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface IContext {
    /**
     * Takes any int and nothing here constrains its range; IContextImpl simply keeps the value in
     * a field.
     */
    void setCurrentIndex(int index);

    /**
     * Interface fields are implicitly public, static and final, so every implementer can use COMMA
     * and RB by simple name as fixed punctuation strings.
     */
    static final String COMMA = ",";
    static final String RB = ")";

    /**
     * Event kinds matching the callbacks below; most come as BEFORE_/AFTER_ pairs around a
     * construct, with single entries for leaf events such as numbers, comments and variable
     * access.
     */
    public static enum Action {
        BEFORE_EMBEDDING,
        AFTER_EMBEDDING,
        CONST_REFERENCE,
        NEW_STATEMENT,
        STATEMENT_END,
        INPUT_STRING,
        INPUT_BOOLEAN,
        INPUT_CONST,
        BEFORE_FUNCTION_INDEXER,
        AFTER_FUNCTION_INDEXER,
        STRING_DECLARATION,
        PREDEFINED_CONSTANT_DECLARATION,
        DECLARE,
        REC_DECLARATION,
        DEF_DECLARATION,
        PLOT_DECLARAION,
        PROFILE_DECLARATION,
        VARIABLE_ACCESS,
        BEFORE_VARIABLE_INDEXER,
        AFTER_VARIABLE_INDEXER,
        BEFORE_FUNCTION_CALL,
        BEFORE_TUPLE,
        AFTER_TUPLE,
        BEFORE_FUNCTION_PARAMETER,
        AFTER_FUNCTION_PARAMETER,
        AFTER_FUNCTION_CALL,
        AFTER_FUNCTION_STATEMENT,
        AFTER_IF,
        AFTER_IF_ELSE,
        BEFORE_IF,
        AFTER_IF_THEN,
        INPUT_NUMBER,
        INPUT_PRICE,
        BEFORE_ASSIGNMENT,
        AFTER_ASSIGNMENT,
        NUMBER,
        AFTER_BETWEEN,
        BEFORE_OPERATION,
        PRE_OPERATION,
        AFTER_OPERATION,
        BEFORE_UNARY,
        AFTER_UNARY,
        BEFORE_SCRIPT_REFERENCE,
        BEFORE_SCRIPT_PARAM,
        AFTER_SCRIPT_PARAM,
        AFTER_SCRIPT_REFERENCE,
        BEFORE_IF_STATEMENT,
        AFTER_IF_STATEMENT_THEN,
        AFTER_IF_STATEMENT_ELSE,
        AFTER_IF_STATEMENT,
        FOLD_VARIABLE_DECLARATION,
        BEFORE_FOLDING,
        BEFORE_FOLDING_ACCUMULATOR_INITIAL,
        BEFORE_FOLD_FROM,
        BEFORE_FOLD_TO,
        BEFORE_FOLD_WHILE,
        BEFORE_FOLD_EXPRESSION,
        AFTER_FOLDING,
        COMMENT,
        INVALID,
        @Deprecated
        SYNTACTIC,
        AFTER_REFERENCE_INDEXER,
        BEFORE_REFERENCE_INDEXER,
        DEFINE_SCRIPT,
        BEFORE_INPUT_ENUM,
        AFTER_INPUT_ENUM,
        BEFORE_ENUM,
        AFTER_ENUM,
        ON_ENUM_VARIANT,
        ON_ENUM_DEFAULT,
        BEFORE_CASE,
        AFTER_CASE,
        BEFORE_DEFAULT,
        AFTER_DEFAULT,
        BEFORE_SWITCH,
        AFTER_SWITCH,
        AFTER_SWITCH_ARG,
        BEFORE_FUNCTION_STATEMENT,
        AFTER_PROCESSING,
        PRE_INPUT,
        BETWEEN_AFTER_FIRST,
        BETWEEN_AFTER_SECOND,
        BEFORE_BETWEEN,
        BEFORE_WITHIN,
        ON_WITHIN,
        AFTER_WITHIN,
        ;

        private ActionKey.Type type;

        /**
         * The only constructor sets type to null, so every constant carries a null type.
         */
        @Deprecated
        private Action() {
            this.type = null;
        }
    }

    /**
     * Prefix operators, passed to beforeUnary and addAfterUnary.
     */
    public static enum Unary {
        MINUS, PLUS, NOT, IS_TRUE;

        Unary() {
        }
    }

    /**
     * Binary operators, each tied to one or more parser token kinds and optionally to a display
     * image; the sets below give each operator its category.
     */
    public static enum Operator {
        // the numbers are parser token kinds mapped to each operator
        Mul(7),
        Div(8),
        Plus(5),
        Minus(67),
        Equals(32, 65),
        NotEquals(23, 24),
        Mod(9),
        More(">", 20),
        Less("<", 19),
        LessOrEquals("<=", 21),
        Or(28),
        And(33, 27),
        MoreOrEquals(">=", 22),
        CrossesAbove(54),
        CrossesBelow(51),
        CrossesAny(64);

        /**
         * Reverse index filled by the static block, with a token kind as the key and its operator
         * as the value, so Equals is reached from both 32 and 65; looking up a kind that no
         * operator lists returns null, as HashMap.get does.
         */
        public static final Map<Integer, Operator> TOKEN_KIND_2_OPERATOR = new HashMap<Integer, Operator>();
        /**
         * Set only through the two-argument constructor and null for operators declared with token
         * kinds alone, so Mul.getImage() returns null while More.getImage() returns ">".
         */
        private final String image;
        private final int[] tokenKinds;
        /**
         * Enum constants initialize first, so these sets are built after every operator exists;
         * only the instance methods below read them. Or and And belong to none of the three sets.
         */
        private static final Set<Operator> ARITHMETIC = EnumSet.of(Mul, Div, Plus, Minus, Mod);
        /**
         * Includes the three crossing operators, which BASIC_COMPARISON leaves out:
         * CrossesAbove.isComparison() is true but CrossesAbove.isBasicComparison() is false.
         */
        private static final Set<Operator> COMPARISON = EnumSet.of(Equals, NotEquals, More, Less, LessOrEquals, MoreOrEquals,
            CrossesAbove, CrossesBelow, CrossesAny);
        private static final Set<Operator> BASIC_COMPARISON = EnumSet.of(Equals, NotEquals, More, Less, LessOrEquals, MoreOrEquals);

        static {
            for (Operator operator : values()) {
                for (int tokenKind: operator.tokenKinds) {
                    TOKEN_KIND_2_OPERATOR.put(tokenKind, operator);
                }
            }
        }

        public String getImage() {
            return image;
        }

        /**
         * Stores the varargs array as the operator's token kinds, so an operator declared with two
         * kinds, like NotEquals(23, 24), gets a two-element array and two map entries.
         */
        private Operator(String image, int... tokenKinds) {
            this.image = image;
            this.tokenKinds = tokenKinds;
        }

        /**
         * Delegates with a null image, so Plus(5) ends up with image null and tokenKinds {5}.
         */
        private Operator(int... tokenKind) {
            this(null, tokenKind);
        }

        /**
         * Each predicate is an EnumSet membership test, so every basic comparison is also a
         * comparison and no arithmetic operator is either.
         */
        public boolean isComparison() {
            return COMPARISON.contains(this);
        }

        public boolean isBasicComparison() {
            return BASIC_COMPARISON.contains(this);
        }

        public boolean isArithmetic() {
            return ARITHMETIC.contains(this);
        }
    }

    /**
     * Paired with beforeAction around a single ActionRecord; only beforeAction receives the index
     * and requires a non-null record.
     */
    void afterAction(ActionRecord actionRecord);

    /**
     * Callback for adding between kind expressions: between_1st keyword is parsable
     */
    void beforeBetween(ActionKey key, ActionKey between1stParamProxyKey);

    /**
     * Callback for adding between kind expressions: after 1st followed keyword
     * "BETWEEN" has been parsed
     */
    void betweenAfterFirstKeyword(Token between, ActionKey key);

    /**
     * Callback for adding between kind expressions: after 2nd followed keyword
     * "AND" has been parsed
     */
    void betweenAfterSecondKeyword(Token and, ActionKey key);

    void beforeAction(@NotNull ActionRecord actionRecord, int index);

    void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword);

    void preInput(Token input, Token variable, Token eq);

    void afterEmbedding(ActionKey key, Token to);

    void defineScript(Token scriptName, Token from, String scriptBody);

    @Deprecated
    void onSyntactic(Token token);

    /**
     * Should be called after all node events.
     */
    void afterProcessing(Token eof);

    void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key);

    void onNewStatement(boolean fromReferenced, ActionKey actionKey);

    /**
     * initValue and isEnum are boxed here, so unlike the primitive isEnum of onDefDeclaration they
     * admit null.
     */
    void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey);

    void onInputString(Token variable, Token string, StringType stringType, ActionKey key);

    void onInputBoolean(Token variable, Token value, ActionKey key);

    void onPredefinedConstInput(Token variable, Token type, Token dot, Token name);

    void beforeVariableIndexer(Token variableToken, ActionKey key);

    void beforeReferenceIndexer(Token scriptToken, ActionKey key);

    void beforeFunctionIndexer(Token functionToken, ActionKey key);

    void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits);

    void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey);

    void beforeTuple(Token leftBracket, ActionKey key);

    /**
     * @param elementCount count of elements from 0 to elementCount-1
     */
    void afterTuple(Token rightBracket, int elementCount, ActionKey key);

    /**
     * Receives the enclosing function's key rather than a key of its own, as
     * afterFunctionParameter does, along with the parameter's index and whether it has a default
     * value.
     */
    void beforeFunctionParameter(Token functionName,
                                 int index,
                                 Token comma,
                                 Token parameterName, Token refToken, Token assign, ActionKey functionKey, boolean hasDefaultValue);

    void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey functionKey);

    /**
     * Both beforeFunctionCall and afterFunctionCall carry the isFunctionStatement flag, but only
     * the after-call receives paramsCount.
     */
    void beforeFunctionCall(Token onObject,
                            Token dot,
                            Token functionNameToken,
                            Token referencingKeyword,
                            Token leftBracket,
                            ActionKey key,
                            boolean isFunctionStatement);

    void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key);

    void beforeScriptReference(Token study, ActionKey key);

    void afterScriptReference(Token study, Token plot, ActionKey key);

    void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey key);

    void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token rightBracket);

    void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key);

    void afterFunctionIndexer(Token functionToken, boolean withIndexer, ActionKey key, Token rightBracket);

    void beforeWithin(ActionKey key);

    void onWithin(Token within, ActionKey key);

    void afterWithin(Token bar, ActionKey key);

    void onInputPlot(Token variable, Token pricebase);

    void onFoldVariable(Token token, ScriptLogic.VariableType variableType);

    void beforeFolding(Token folding, ActionKey key);

    void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key);

    void beforeFoldingFrom(Token folding, Token fold_index, Token assign, ActionKey key);

    void beforeFoldingTo(Token toToken, ActionKey key);

    void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator);

    /**
     * Gets the same index and accumulator tokens as beforeFoldingWhile, plus a hasWhile flag for
     * whether the fold has a while clause.
     */
    void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean hasWhile);

    void afterFolding(ActionKey key, Token index, Token accumulator);

    void beforeIfExpression(Token ifToken, ActionKey key);

    void afterIfExpressionThen(Token thenToken, ActionKey key);

    void afterIfExpressionElse(Token elseToken, ActionKey key);

    void afterIfExpression(ActionKey key);

    void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key);

    void afterAssignment(Token varToken, ActionKey key);

    void onVariableAccess(Token variableToken, ActionKey key);

    void onNumber(Token token, double value, ActionKey key);

    void afterBetween(ActionKey key);

    void afterFunctionCall(Token functionNameToken,
                           int paramsCount,
                           Token rightBracket,
                           Token dot,
                           Token name,
                           ActionKey key,
                           boolean isFunctionStatement);

    void onDefDeclaration(Token varName, Token keyword, ActionKey actionsKey, Double initValue, boolean isEnum, ExpressionStateKey stateKey);

    void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey expressionStateKey);

    void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey);

    void onPredefinedConstDeclaration(Token varName, ConstantRecord recordValue, ActionKey key, Token constValue, ExpressionStateKey stateKey);

    void beforeOperation(ActionKey key);

    void afterOperation(ActionKey key, Token token, Operator operator);

    /**
     * Varargs, so a call with no tokens passes an empty args array; implementations cannot assume
     * args[0] exists.
     */
    void preOperation(ActionKey key, Operator operatorValue, Token... args);

    void addAfterUnary(Unary unaryValue, Token isToken, Token booleanToken, ActionKey key);

    void beforeUnary(Token token, Unary unary, ActionKey key);

    void onDeclare(Token variable, Token value, boolean isImplicit);

    void onComment(Token commentToken);

    void onInvalid(List<Token> list);

    /**
     * Receives keys for both branch sections at the start of the statement, together with a
     * stateKey that must not be null.
     */
    void beforeIfStatement(ActionKey key, Token tok, boolean isCache, ActionKey trueSectionKey, ActionKey falseSectionKey, @NotNull ExpressionStateKey stateKey);

    void afterIfStatementThen(ActionKey key, Token thenToken, Token lfb);

    void afterIfStatementElse(ActionKey actionKey, Token elseToken, Token rb, Token lb);

    void afterIfStatement(ActionKey key, Token tok);

    void beforeFunctionStatement(ActionKey key, @NotNull ExpressionStateKey stateKey);

    void afterFunctionStatement(ActionKey key);

    void onEnumVariant(Token lfb, Token comma, Token string, Token variable, ActionKey key);

    void onEnumDefault(Token lfb, Token comma, Token keyword, Token caseName, Token variable, ActionKey key);

    void beforeInputEnum(Token variable, ActionKey key, Token defaultCase);

    void afterInputEnum(Token rfb, ActionKey key, Token variable);

    void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key);

    void afterEnum(Token rfb, ActionKey key, Token identifier);

    void beforeCase(ActionKey key, Token keyword, Token value, Token variable, Token colon);

    void afterCase(ActionKey key);

    void beforeDefault(ActionKey key, Token keyword, Token colon, Token variable);

    void afterDefault(ActionKey key);

    void beforeSwitch(ActionKey key, Token keyword, Token leftBracket, Token variable, ActionKey variableKey);

    void afterSwitchArg(ActionKey key, Token rightBracket, Token lfb);

    void afterSwitch(ActionKey key, Token rfb);

    void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey);

    /**
     * Lets an implementation filter records; IContextImpl returns true for every record.
     */
    boolean shouldBeProcessed(ActionRecord record);
}
