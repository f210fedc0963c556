/*
 * Checks expression types in a parsed script by replaying its action records through the
 * IContextImpl callbacks. Two stacks carry the state: expectedType holds what an enclosing
 * parameter, assignment, unary or if condition wants, and onStackType holds the types produced by
 * finished sub-expressions. Leaf callbacks push produced types, while operator, parameter and
 * assignment callbacks pop them and compare them against the expectation, reporting mismatches to
 * errorHolder. Along the way it records the function resolved for each call and which
 * if-expressions have a numeric result, for later queries.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.EnumValues;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterTypeException;
import com.fenvetro.tos.thinkscript.exceptions.TypeMismatchException;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.subjects.EnumInputSubject;
import com.fenvetro.tos.thinkscript.script.util.ActionKeyTypeElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.util.Pair;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeValidator extends IContextImpl {
    /**
     * Message templates with one %s slot, filled with a type or token through String.format.
     */
    private static final String INCOMPATIBLE_PARAMETER =
            LocalizerHook.getString_u("toschart.thinkscript.script.TypeValidator.IncompatibleParameter",
                    "Incompatible parameter: %s");

    private static final String WRONG_TYPE =
            LocalizerHook.getString_u("toschart.thinkscript.script.TypeValidator.WrongType",
                    "Wrong type assigned to: %s");

    private static final String EXPECTED =
            LocalizerHook.getString_u("toschart.thinkscript.script.TypeValidator.Expected",
                    "Expected %s");

    private static final Logging log = Logging.getLogging(TypeValidator.class);
    static {
        // Debug output stays off for this class, so the trace in popStackType is silent.
        log.configureDebugEnabled(false);
    }

    /**
     * Type pushed for enum and predefined-constant variables; it passes where a double, String,
     * Any, Object or SymbolType is expected.
     */
    private static final Class<?> ENUM_INPUT = EnumInputSubject.class;

    /**
     * Shared empty array for errors that have no token to point at.
     */
    protected static final Token[] NO_TOKENS = new Token[0];
    private static final Class<Object> OBJECT = Object.class;
    /**
     * Each entry pairs the wanted class, or null when unknown, with the token or key that caused
     * it; before* callbacks push and the matching after* callbacks pop.
     */
    private final NamedStack<Pair<Class<?>, Object>> expectedType = new NamedStack<>("expectedType");
    /**
     * Classes produced by finished sub-expressions, newest on top; operators pop their operands
     * and push their result type.
     */
    protected final NamedStack<Pair<Class<?>, Object>> onStackType = new NamedStack<>("onStackType");

    private final ErrorHolder errorHolder;
    private final IScriptLogic logic;
    private final LanguageStrategy languageStrategy;
    /**
     * Name being assigned, set in beforeAssignment and cleared in afterAssignment; errors are
     * attached to it, and numeric checks are relaxed when it is an enum or predefined-constant
     * declaration.
     */
    private Token insideAssignment;
    /**
     * Function resolved for each call, keyed by the parent of the after-function key.
     */
    private final Map<ActionKey, FunctionImpl> functionByKey = new HashMapWithValidation<ActionKey, FunctionImpl>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * Keys of if-expressions whose common result is numeric or an enum input, read back through
     * isDoubleIfExpression.
     */
    private final Set<ActionKey> isDoubleIfExpression =
            new HashSetWithValidation<>(new ActionKeyTypeElementConstraint(ActionKey.Type.IF_EXPRESSION));
    private EnumState enumState;

    public TypeValidator(ErrorHolder errorHolder, IScriptLogic logic, LanguageStrategy languageStrategy) {
        this.errorHolder = errorHolder;
        this.logic = logic;
        this.languageStrategy = languageStrategy;
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        // The top entry must be numeric; a double takes its place so that afterBetween later finds
        // two numeric entries to pop.
        popStackType("betweenAfterFirstKeyword", new Token[] {between}, double.class);
        pushStackType(double.class, "between argument");
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma,
            Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue)
    {
        // An unknown function still gets a null expectation, so the pop in afterFunctionParameter
        // stays paired with this push.
        FunctionImpl f = getFunctionProvider().getFunctionRecord(errorHolder, functionName);
        if (f == null)
            pushExpectedType(null, functionName);
        else {
            Class<?> paramType = f.getJavaParamType(index);
            pushExpectedType(paramType, functionName);
        }
    }

    private void pushExpectedType(Class<?> c, Object reason) {
        expectedType.push(new Pair<Class<?>, Object>(c, reason));
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        // Popped before the lookup so the expectation is removed even when the function is
        // unknown.
        popExpectedType();
        FunctionImpl f = getFunctionProvider().getFunctionRecordIfExists(functionName);
        if (f == null)
            return;
        // For the object if function only the first parameter is typed.
        if (isObjectIf(f) && index > 0)
            return;
        // The produced argument type is popped and checked here; for the object if, the arguments
        // after the first stay on the stack for mainAfterFunction to compare pairwise.
        Class<?> paramType = f.getJavaParamType(index);
        Token[] tokens = new Token[] {functionName};
        popStackType("afterFunctionParameter", tokens, paramType);
    }

    private static boolean isObjectIf(FunctionImpl f) {
        // Identifies the object if by its script method name.
        return f.getScriptMethodName().equals(BaseFunctions.IF_OBJECT_FUNCTION.getScriptMethodName());
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket,
            Token dot, Token plotToken, ActionKey afterFunctionKey, boolean isFunctionStatement)
    {
        FunctionImpl function = getFunctionProvider().getFunctionRecordIfExists(functionNameToken);
        if (function == null)
            return;
        mainAfterFunction(functionNameToken, afterFunctionKey, function);
        // In a function statement nothing consumes the result, so the pushed return type is
        // discarded; void results were never pushed.
        if (isFunctionStatement) {
            Class<?> clazz = function.getReturnType();
            if (clazz != void.class && !onStackType.isEmpty())
                onStackType.pop();
        }
    }

    private void mainAfterFunction(Token functionNameToken, ActionKey afterFunctionKey, FunctionImpl function) {
        // The parent key identifies the whole call.
        ActionKey key = afterFunctionKey.getParent();
        functionByKey.put(key, function);
        if (isObjectIf(function)) {
            // The object if yields the common type of its last two arguments instead of its
            // declared return type.
            checkTwoParametersAndPushCommonType(key);
        } else {
            Class<?> type = function.getReturnType();
            if (!type.equals(void.class))
                pushStackType(type, functionNameToken);
            // A numeric result where the enclosing context wants a non-numeric type is reported,
            // except inside enum or predefined-constant declarations; the expectation is only
            // peeked.
            if (isNumberType(type) && !expectedType.isEmpty() && !isInsideEnumOrPrefedinedConstant()) {
                Class<?> expected = expectedType.peek().first;
                checkNonNumericType(expected, functionNameToken);
            }
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, Operator operator) {
        // Binary operators take two numeric operands and yield a double; for example two series
        // variables (IDataHolder) pass and one double replaces them.
        popStackType("afterOperation", NO_TOKENS, double.class, double.class);
        pushStackType(double.class, operator);
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        // The index expression must be numeric; only it is popped, and the indexed value's entry
        // stays.
        if (withIndexer)
            popStackType("afterVariableIndexer", NO_TOKENS, double.class);
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        if (withIndexer)
            popStackType("afterFunctionIndexer", NO_TOKENS, double.class);
    }

    protected void pushStackType(Class<?> clazz, Object reason) {
        onStackType.push(new Pair<Class<?>, Object>(clazz, reason));
    }

    /**
     * Plot values, price inputs, IDataHolder series, int, boolean and long all count as numeric
     * and become double in castToDouble.
     */
    private boolean isNumeric(Class<?> clazz) {
        if (ASMClassGenerator.PLOT_INTERFACE.equals(clazz))
            return true;
        if (languageStrategy.getPriceInputType().equals(clazz))
            return true;
        if (IDataHolder.class.equals(clazz))
            return true;
        return clazz == int.class || clazz == boolean.class || clazz == long.class;
    }

    // Pops one stack type per expected class; stops at the first error or accepted non-numeric match.
    protected void popStackType(String reason, Token[] tokens, Class<?>... expectedArr) {
        // expectedArr is matched from the top of the stack down: its first element is checked
        // against the newest entry.
        for (Class<?> expected : expectedArr) {
            if (onStackType.isEmpty()) {
                // Running out of entries is reported as a missing value of the expected class.
                errorHolder.putError(new InvalidParameterTypeException(String.format(EXPECTED, expected)), tokens);
                return;
            }
            Pair<Class<?>, Object> onStackPair = onStackType.pop();
            Class<?> onStack = onStackPair.first;
            if (log.debugEnabled())
                log.debug(reason + ": expected=" + expected + ", on stack=" + onStack);
            // Normalising both sides lets, say, a long expectation accept an IDataHolder entry,
            // since both become double.
            onStack = castToDouble(onStack);
            if (expected == Any.class && (onStack == double.class || onStack == String.class || onStack == ENUM_INPUT))
                continue;
            if (isNumeric(expected))
                expected = double.class;
            if (expected == double.class && onStack == ENUM_INPUT || expected == String.class && onStack == ENUM_INPUT)
                continue;
            // A null expectation comes from an unknown function parameter; the entry is dropped
            // without a check.
            if (expected == null)
                return;
            if (expected == OBJECT && (onStack == OBJECT || onStack == String.class || onStack == ENUM_INPUT))
                return;
            if (expected == Any.class && onStack == OBJECT)
                return;
            if (expected == SymbolType.class && (onStack == String.class || onStack == ENUM_INPUT))
                return;
            // Any other pair must match exactly, so a String given where a double is expected is
            // reported.
            if (!expected.equals(onStack)) {
                errorHolder.putError(new InvalidParameterTypeException(String.format(EXPECTED, expected)), tokens);
                return;
            }
        }
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        // Enum, predefined-constant and string declarations expect a String, profile variables the
        // profile class, and all others a double.
        final boolean isStringExpected = logic.isEnum(varName) || logic.isPredefinedConstInputOrDeclaration(varName) ||
                logic.isStringDeclaration(varName);
        Class<?> type = logic.isProfile(varName) ? languageStrategy.getProfileClass() :
                isStringExpected ? String.class : double.class;
        pushExpectedType(type, varName);
        insideAssignment = varName;
    }

    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        // beforeUnary pushes double, so the operand must be numeric; with no expectation left,
        // nothing is checked and nothing is pushed.
        Class<?> expected = popExpectedType();
        if (expected == null)
            return;
        popStackType("addAfterUnary", new Token[]{isToken, booleanToken}, expected);
        pushStackType(double.class, unary);
    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {
        final Class<?> expectedClass = double.class;
        pushExpectedType(expectedClass, token);
    }

    @Override
    public void afterWithin(Token barToken, ActionKey key) {
        // Drops the top expectation without checking the produced type.
        popExpectedType();
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        // The condition is expected to be numeric; afterIfExpressionThen pops this expectation
        // together with the condition's produced type.
        pushExpectedType(double.class, key);
    }

    @Override
    public void afterIfExpressionThen(Token then, ActionKey key) {
        popExpectedType();
        if (!onStackType.isEmpty())
            onStackType.pop();
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        // Discards the condition's type, if any.
        if (!onStackType.isEmpty())
            onStackType.pop();
    }

    @Nullable
    private Class<?> popExpectedType() {
        if (!expectedType.isEmpty())
            return expectedType.pop().first;
        return null;
    }

    @Override
    public void afterAssignment(Token token, ActionKey key) {
        Class<?> expected = popExpectedType();
        insideAssignment = null;
        // Numeric targets go through popStackType, which accepts any type that normalises to
        // double.
        if (expected == double.class) {
            popStackType("afterAssignment", new Token[] {token}, expected);
            return;
        }
        // Other targets compare the produced class directly; an empty stack reports nothing.
        if (!onStackType.empty()) {
            Class<?> type = onStackType.pop().first;
            // A String target also accepts long, int, double, enum-input and series values, so a
            // string declaration assigned a number literal passes, while a profile target needs
            // exactly the profile class.
            boolean isEnumAssignment = expected == String.class && (type == long.class ||
                    type == int.class || type == double.class || type == ENUM_INPUT || type == IDataHolder.class);
            if (!isEnumAssignment && type != expected)
                errorHolder.putError(new InvalidParameterTypeException(String.format(WRONG_TYPE, token)), token);
        }
    }

    @Override
    public void onConstReference(Token clazz, Token dot, Token aConst, ActionKey key) {
        // A reference that names an enum variable and one of its cases, with quotes removed,
        // yields a double; enumState must already be set by processRecords.
        EnumValues values = enumState.getCasesByVariableName(clazz);
        if (values != null) {
            if (values.containsKey(IdentifierUtils.removeQuotes(aConst.image))) {
                pushStackType(double.class, clazz);
                return;
            }
        }
        // Otherwise the reference is looked up as a qualified constant of the form Class.Name; an
        // unknown constant pushes nothing.
        ConstantRecord constantRecord = languageStrategy.getConstantProvider().getConstant(errorHolder,
                clazz.image + "." + aConst.image, clazz);
        if (constantRecord == null)
            return;
        Class<?> type = constantRecord.getClazz();
        pushStackType(type, constantRecord);
        if (expectedType.isEmpty())
            return;
        final Class<?> expected = expectedType.peek().first;
        // A String constant in a numeric context is reported.
        if (type.equals(String.class))
            checkNumberType(expected, aConst);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        final Class<?> type;
        // Enum and predefined-constant variables push ENUM_INPUT; plain double or int variables
        // push IDataHolder, so later checks see a series.
        if (logic.isEnum(variableToken) || logic.isPredefinedConstDeclaration(variableToken)) {
            type = ENUM_INPUT;
            pushStackType(type, variableToken);
        } else {
            type = logic.getVariableType(variableToken);
            if (type == ScriptLogic.UNKNOWN_TYPE  && ScriptLogic.isStringToken(variableToken))
                pushStackType(String.class, variableToken);
            else if (type == double.class || type == int.class)
                pushStackType(IDataHolder.class, variableToken);
            else
                pushStackType(type, variableToken);
        }
        // The expectation is only peeked here; the callback that pushed it pops it later.
        if (expectedType.isEmpty())
            return;
        final Class<?> expected = expectedType.peek().first;
        if (Any.class.equals(expected) || SymbolType.class.equals(expected))
            return;
        boolean stringInput = ScriptLogic.isStringInput(variableToken, logic);
        ActionKey root = key.getRoot();
        // String enum inputs are accepted except inside string or predefined-constant
        // declarations.
        if (stringInput && logic.isInputEnum(variableToken) &&
                root.getType() != ActionKey.Type.STRING_DECLARATION &&
                root.getType() != ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION)
            return;
        if (!stringInput) {
            // A numeric non-enum variable in a non-numeric context is reported; valid identifiers
            // and non-string tokens stop here.
            if (logic.isNumericVariable(variableToken) && !logic.isEnum(variableToken))
                checkNonNumericType(expected, variableToken);
            if (logic.isValidIdentifier(variableToken))
                return;
            if (!ScriptLogic.isStringToken(variableToken))
                return;
        }
        // At most one of these two reports fires: the first needs a non-numeric expectation, the
        // second a numeric one.
        if (isNumberType(type) || type == ScriptLogic.UNKNOWN_TYPE && expected != String.class)
            checkNonNumericType(expected, variableToken);
        checkNumberType(expected, variableToken);
    }

    private void checkNonNumericType(Class<?> expected, Token token) {
        // Any, Object and SymbolType accept numbers, so only other non-numeric expectations,
        // including null, are reported; errors point at the assigned name when inside an
        // assignment.
        if (!isNumberType(expected) && !Any.class.equals(expected) && !OBJECT.equals(expected) &&
                !SymbolType.class.equals(expected)) {
            Token[] tokens = insideAssignment == null ? NO_TOKENS  : new Token[] {insideAssignment};
            errorHolder.putError(new InvalidParameterTypeException(String.format(INCOMPATIBLE_PARAMETER, token)), tokens);
        }
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        pushStackType(double.class, token);
        // Number literals are allowed anywhere inside enum or predefined-constant declarations.
        if (!expectedType.isEmpty() && !isInsideEnumOrPrefedinedConstant())
            checkNonNumericType(expectedType.peek().first, token);
    }

    private boolean isInsideEnumOrPrefedinedConstant() {
        return insideAssignment != null &&
                (logic.isEnum(insideAssignment) || logic.isPredefinedConstDeclaration(insideAssignment));
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        assert key.getType() == ActionKey.Type.IF_EXPRESSION;
        checkTwoParametersAndPushCommonType(key);
    }

    private void checkTwoParametersAndPushCommonType(ActionKey key) {
        // Looks at the top two entries; with fewer than two, or a null entry, the stack is left
        // unchanged.
        int size = onStackType.size();
        if (size < 2)
            return;
        Class<?> clazz1 = castToDouble(onStackType.get(size - 1).first);
        Class<?> clazz2 = castToDouble(onStackType.get(size - 2).first);
        if (clazz1 ==null || clazz2 ==null)
            return;
        onStackType.pop();
        onStackType.pop();
        // An enum input paired with a double or String gives a double if either side is double,
        // and a String otherwise.
        if (handleEnum(clazz1, clazz2) || handleEnum(clazz2, clazz1)) {
            if (clazz1 == double.class || clazz2 == double.class) {
                pushStackType(double.class, "enum if " + clazz1 + "/" + clazz2);
                isDoubleIfExpression.add(key);
            } else
                pushStackType(String.class, "enum if " + clazz1 + "/" + clazz2);
            return;
        }
        // Unrelated classes are reported, but the top class is still pushed, so the stack keeps
        // one entry for the expression.
        if (!clazz1.isAssignableFrom(clazz2) && !clazz2.isAssignableFrom(clazz1))
            errorHolder.putError(new TypeMismatchException(clazz1, clazz2));
        // For example, then IDataHolder and else int both normalise to double, so one double is
        // pushed and the key is marked.
        if (clazz1 == double.class) {
            isDoubleIfExpression.add(key);
            pushStackType(clazz1, "double if " + clazz1 + "/" + clazz2);
        } else {
            // Two enum inputs keep ENUM_INPUT, but the key is still marked as numeric.
            if (clazz1 == ENUM_INPUT)
                isDoubleIfExpression.add(key);
            pushStackType(clazz1, "object if " + clazz1 + "/" + clazz2);
        }
    }

    public boolean isDoubleIfExpression(ActionKey key) {
        return isDoubleIfExpression.contains(key);
    }

    @Override
    public void afterBetween(ActionKey key) {
        // Pops the two numeric entries left by the between construct.
        popStackType("afterBetween", NO_TOKENS, double.class, double.class);
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        // Each folding callback requires one numeric entry on top and pops it; with a while
        // clause, beforeFoldingExpression pops a second one.
        popStackType("beforeFoldingTo", NO_TOKENS, double.class);
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        popStackType("beforeFoldingAccumulatorInitialValue", NO_TOKENS, double.class );
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        popStackType("beforeFoldingExpression", NO_TOKENS, double.class);
        if (withWhile)
            popStackType("beforeFoldingExpression while", NO_TOKENS, double.class);
    }

    @Override
    public void afterProcessing(Token eof) {
        // Stacks are only verified in test mode and when no errors were recorded, because error
        // paths in popStackType return before popping the remaining operands.
        if (UnitTestState.testMode && errorHolder.isEmpty())
            ASMClassGenerator.verifyStacks(expectedType, onStackType);
    }

    private Class<?> castToDouble(Class<?> clazz) {
        // A null class is returned unchanged, which lets checkTwoParametersAndPushCommonType
        // detect null entries.
        if (isNumeric(clazz))
            return double.class;
        return clazz;
    }

    private static boolean handleEnum(Class<?> clazz1, Class<?> clazz2) {
        // Only the first argument is tested for ENUM_INPUT; callers try both orders.
        return clazz1 == ENUM_INPUT && (clazz2 == double.class || clazz2 == String.class);
    }

    private void checkNumberType(Class<?> type, Token variableToken) {
        if (isNumberType(type)) {
            Token[] tokens = insideAssignment == null ? NO_TOKENS  : new Token[] {insideAssignment} ;
            errorHolder.putError(new InvalidParameterTypeException(
                    String.format(INCOMPATIBLE_PARAMETER, variableToken)), tokens);
        }
    }

    private static boolean isNumberType(Class<?> clazz) {
        // Object is excluded because Object.isAssignableFrom(IDataHolder) would otherwise make it
        // numeric; IDataHolder and its supertypes count, long does not.
        if (clazz == OBJECT)
            return false;
        return clazz == boolean.class || clazz == double.class || clazz == int.class  ||
                clazz != null && clazz.isAssignableFrom(IDataHolder.class);
    }

    private IFunctionProvider getFunctionProvider() {
        return languageStrategy.getFunctionProvider();
    }

    @Override
    public void processRecords(@NotNull ListActionRecord records) {
        // enumState must be built before the records are replayed, since onConstReference reads it
        // during the replay.
        enumState = EnumProcessor.process(errorHolder, records).getEnums();
        Context.processRecords(this, records);
    }
}
