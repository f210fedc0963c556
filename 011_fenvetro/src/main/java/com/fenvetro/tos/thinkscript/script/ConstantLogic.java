/*
 * Decides, by walking parsed script records as a chain of parser callbacks, which variables,
 * plots, if statements and function-constructor arguments can be evaluated as constants, and
 * reports errors where a dynamic value is used in a place that needs a constant. A ScriptLogic
 * pass and a TypeValidator and FlowControl pass run first over the same records, then this object
 * receives every callback. Nested calls, parameters, indexers, ifs and declarations are tracked on
 * parallel stacks that must be pushed and popped in matching before/after pairs. A single
 * expression-level flag, set true at each statement, assignment or if and cleared by any dynamic
 * access, drives the results.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterContextException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterValueException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidVariableContextException;
import com.fenvetro.tos.thinkscript.exceptions.ParameterNotAllowedxception;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.functions.ArgToConstructor;
import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.tos.thinkscript.script.util.StackWithValidation;
import com.fenvetro.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Both an analysis pass (through process) and the source of constant facts for later code
 * generation (isConstant, isConstantIfStatement, createWrappedParameter).
 */
public class ConstantLogic extends IContextImpl implements IConstantLogic {


    /**
     * Localized message templates: the first group forms user-facing error text, and the CL_
     * strings become the reason recorded with each constant-context frame pushed on the
     * ConstantLogicStack.
     */
    public static final String ONLY_CONSTANTS_EXPECTED_HERE = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.OnlyConstantsExpectedHere", "Only constants expected here: %s");
    private static final String CAN_NOT_BE_USED_HERE_BECAUSE_OF = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.CanNotBeUsedHereBecauseOf", "'%1$s' can not be used here because of %2$s");
    private static final String NOT_INIT_FUNCTION_PARAMETER = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.NotInitFunctionParameter", "Cannot access dynamic value for initialization of '%s'");
    private static final String INDEX_IN_NON_CONSTANT_LIMITS_FOLD = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.IndexInNonConstantLimitsFold", "index in non-constant limits fold. Please use GetValue() instead");
    private static final String CL_FUNCTION_INDEXER = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClFunctionIndexer", "CL function indexer of %s");
    private static final String CL_CONSTANT_FUNCTION_PARAMETER = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClConstantFunctionParameter", "CL constant function parameter '%s'");
    private static final String CL_DYNAMIC_PARAM = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClDynamicParam", "CL dynamic param");
    private static final String CL_REFERENCE_INDEXER = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClReferenceIndexer", "CL reference indexer of %s");
    private static final String CL_VARIABLE_INDEXER = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClVariableIndexer", "CL variable indexer of %s");
    private static final String CL_PREDEFINED_CONST_DECLARIATION = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClPredefinedConstDeclaration", "CL predefined const declaration: %s");
    private static final String CL_STRING_DECLARIATION = LocalizerHook.getString_u("toschart.thinkscript.script.ConstantLogic.ClStringDeclaration", "CL string declaration: %s");

    private final IScriptLogic logic;
    private final LanguageStrategy languageStrategy;
    private final ErrorHolder errors;
    //all available constants
    private final Set<String> isConstant = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Inputs that were registered as constants; a later read of one marks open constructor
     * arguments as non-constant without clearing the expression's constant state.
     */
    private final TokenSet isConstantInput = new TokenSet();
    /**
     * Tokens whose value depends on an input: every input, string and predefined constant
     * declaration, plus any variable assigned while an input-dependent variable was read in the
     * same statement.
     */
    private final TokenSet inputDependantVars = new TokenSet();
    //all variables that can not be calculated as constants because it is used in non-const 'if' context
    private final Set<String> notConstant = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    //all substantial constant ifs
    private final Set<ActionKey> constantIfs = new HashSetWithValidation<>(actionKey -> actionKey.getType() == ActionKey.Type.IF_BRANCH);
    /**
     * Keys of the if statements that currently enclose the parse position; the predicate given to
     * StackWithValidation is named by ActionKey.IF.
     */
    private final NamedStack<ActionKey> ifs = new StackWithValidation<>(ActionKey.IF);
    /**
     * Known functions whose call is open, innermost last; used to find an enclosing init function
     * and the parameter being parsed in it.
     */
    private final NamedStack<EnclosingFunction> functionCalls = new NamedStack<>("functionCalls");
    /**
     * True is pushed only while a function parameter marked as a data-holder parameter is being
     * parsed.
     */
    private final NamedStack<Boolean> lookingForIDataHolder = new NamedStack<>("lookingForIDataHolder");
    /**
     * Per function-call key, one flag per constructor argument of that function; a flag is true
     * only if its argument was parsed and stayed constant the whole time.
     */
    private final Map<ActionKey, boolean[]> constantArgsToConstructor = new HashMap<>();
    /**
     * Call keys of the open known function calls; beforeFunctionParameter reads the top to tie a
     * parameter to its call.
     */
    private final Stack<ActionKey> currentKey = new Stack<>();
    /**
     * Every open parameter, so that a dynamic access clears the constructor-argument flag of all
     * enclosing calls, not only the innermost.
     */
    private final Stack<ParameterKey> currentParamIndex = new Stack<>();
    /**
     * One entry per open wrapped parameter, false until something input-dependent or dynamic is
     * seen inside it.
     */
    private final Stack<Boolean> wrappedParametersStack = new Stack<>();
    /**
     * Result of each finished wrapped parameter, keyed by call key and script parameter index,
     * read back by createWrappedParameter.
     */
    private final Map<Pair<ActionKey, Integer>, Boolean> wrappedParameter2InputDependant = new HashMap<>(0);

    /**
     * Whether the expression parsed since the last reset is still constant; reset to true at a new
     * statement, assignment or if, and set false by dynamic function calls, script references and
     * non-constant variable reads.
     */
    private boolean isConstantExpression;
    /**
     * Non-null while a string or predefined const declaration has an open DECLARATION frame on the
     * stack; whichever of afterAssignment or onStatementEnd comes first closes it.
     */
    private ActionKey stringDeclarationKey;
    /**
     * Stack of frames saying whether the current position must be constant, each with a reason and
     * optional token for error messages.
     */
    private final ConstantLogicStack stack;
    private final TypeValidator typeValidator;
    /**
     * Sticky OR of whether any input-dependent variable was read since the last new statement or
     * if statement; it is not cleared by afterAssignment.
     */
    private boolean isInputDependant;

    /**
     * Identifies one open parameter: the call key plus the position in the function's
     * constructor-argument array, or that array's length when the parameter is not a constructor
     * argument.
     */
    private static class ParameterKey {
        private final int index;
        private final ActionKey key;

        ParameterKey(ActionKey key, int index) {
            this.key = key;
            this.index = index;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ParameterKey)) return false;
            ParameterKey other = (ParameterKey) obj;

            // Call keys compare by identity, so two distinct ActionKey objects never match even if
            // equal by value.
            return key == other.key && index == other.index;
        }

        @Override
        public int hashCode() {
            return 37 * index + key.hashCode();
        }

        public ActionKey getKey() {
            return key;
        }

        public int getIndex() {
            return index;
        }

    }

    /**
     * The ScriptLogic is created here and shared with the TypeValidator, so it must exist before
     * that validator is built.
     */
    public ConstantLogic(LanguageStrategy languageStrategy, ErrorHolder errors) {

        this.logic = new ScriptLogic(languageStrategy, errors);
        this.languageStrategy = languageStrategy;
        this.errors = errors;
        this.typeValidator = new TypeValidator(errors, logic, languageStrategy);
        this.stack = new ConstantLogicStack();
    }

    @Override
    public boolean isDoubleIfExpression(ActionKey key) {
        return typeValidator.isDoubleIfExpression(key);
    }

    @Override
    public void process(ListActionRecord records) {
        // ScriptLogic runs first, then the type validator and a fresh FlowControl, then this
        // object walks the records as its own callbacks; DeclarePropertiesImpl is given the same
        // logic last.
        this.logic.process(records);
        this.typeValidator.processRecords(records);
        Context.processRecords(new FlowControl(errors, logic, languageStrategy), records);
        Context.processRecords(this, records);
        DeclarePropertiesImpl.afterProcessing(languageStrategy.getDeclareProperties(), getLogic(), errors);
    }

    @Override
    public IScriptLogic getLogic() {
        return logic;
    }

    private void putError(ScriptingException e, Token... tokens) {
        errors.putError(e, tokens);
    }

    @Override
    public boolean isConstant(String variable) {
        // A name that was ever recorded as not constant stays non-constant even if another
        // assignment also added it to isConstant.
        return !notConstant.contains(variable) && isConstant.contains(variable);
    }

    @Override
    public boolean isConstant(ActionKey key, int index) {
        // Returns false for a call key never seen or an index past its constructor arguments;
        // otherwise the flag left by beforeFunctionParameter and checkConstantParameters.
        boolean[] args = constantArgsToConstructor.get(key);
        if (args == null) return false;
        if (index >= args.length) return false;
        return args[index];
    }

    @Override
    public boolean isConstantIfStatement(ActionKey ifKey) {
        return constantIfs.contains(ifKey);
    }

    @Override
    public void afterFunctionCall(Token function, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        super.afterFunctionCall(function, paramsCount, rightBracket, dot, plotToken, key, functionStatement);
        // Mirrors beforeFunctionCall, which pushes functionCalls and currentKey only for functions
        // known to the provider, so both are popped only for those.
        if (languageStrategy.getFunctionProvider().getFunctionRecordIfExists(function) != null) {
            functionCalls.pop();
            currentKey.pop();
        }
    }

    @Override
    public void afterProcessing(Token eof) {
        super.afterProcessing(eof);
        // Stacks are checked for balance only on error-free scripts, since a script with errors
        // may leave frames open.
        if (errors.isEmpty()) {
            ASMClassGenerator.verifyStacks(ifs, functionCalls, lookingForIDataHolder);
            stack.verifyAfterProcessing();
        }
    }

    @Override
    public List<String> getNonConstantPlotNames() {
        // Filters the plot names gathered by ScriptLogic through isConstant(String) and wraps the
        // result so callers cannot modify it.
        return Collections.unmodifiableList(logic.getPlotNames().stream().filter(t -> !isConstant(t)).collect(Collectors.toList()));
    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey key) {
        super.afterScriptReferenceParameter(study, paramName, key);
        // Closes the PARAMETER frame for a script reference parameter and reports an error through
        // the holder if the top frame is of another type.
        stack.popIsInsideConstantParam("CL afterScriptReferenceParameter", ConstantLogicStack.Type.PARAMETER, errors);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        super.beforeFunctionParameter(functionName, index, comma, parameterName, secondElement, assign, key, hasDefaultValue);
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionName);
        if (function == null) return;

        // The matching pop in afterFunctionParameter happens under the same isDataHolderParam
        // test, keeping the stack balanced.
        if (function.isDataHolderParam(index))
            setLooking(true);

        // Records which parameter of the innermost open call is being parsed so
        // afterFunctionIndexer can check its Java type.
        if (!functionCalls.isEmpty()) {
            EnclosingFunction ef = functionCalls.peek();
            ef.currentParameterIndex = index;
        }
        boolean isConstantParam = function.isConstantParam(index);
        // The function's full parameter list starts with getPrefixLength() entries not written in
        // the script; with a prefix of 1, script parameter 0 is named by entry 1.
        String scriptParameterName = function.getParameterName(index + function.getPrefixLength());
        // When a second element is present, the frame uses the fold message and points errors at
        // that token instead of the parameter.
        if (secondElement != null)
            stack.pushIsInsideConstantParam(
                    isConstantParam,
                    INDEX_IN_NON_CONSTANT_LIMITS_FOLD, secondElement, ConstantLogicStack.Type.PARAMETER);
        else
            stack.pushIsInsideConstantParam(
                    isConstantParam,
                    isConstantParam ? String.format(CL_CONSTANT_FUNCTION_PARAMETER, scriptParameterName) : CL_DYNAMIC_PARAM,
                    ConstantLogicStack.Type.PARAMETER);

        // Finds the constructor argument that maps to this script parameter; with prefix 1, an
        // argument at index 3 matches script index 2. If none matches, i ends equal to the array
        // length.
        ArgToConstructor[] argsToConstructor = function.getConstructorArgs();
        int i = 0;
        while (i < argsToConstructor.length) {
            if (index == argsToConstructor[i].getIndex() - function.getPrefixLength()) {
                break;
            }
            i++;
        }
        // Pushed even when i equals the array length; checkConstantParameters then skips it
        // because of its bounds test.
        currentParamIndex.push(new ParameterKey(currentKey.peek(), i));
        if (i < argsToConstructor.length) {
            // The flag starts true and later dynamic accesses inside this parameter can only clear
            // it, since checkConstantParameters ANDs into it.
            constantArgsToConstructor.get(currentKey.peek())[i] = true;
        }
        // The wrapped flag starts false; afterFunctionParameter stores whatever value it holds at
        // the end.
        if (function.isWrappedParameter(index)) {
            wrappedParametersStack.push(false);
        }
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        super.afterFunctionParameter(functionName, index, parameterName, key);
        // The pop happens before the unknown-function return, so a frame pushed by the superclass
        // or elsewhere for unknown functions is still closed.
        stack.popIsInsideConstantParam("CL handleAfterParameter", ConstantLogicStack.Type.PARAMETER, errors);
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionName);
        if (function == null) return;

        if (function.isDataHolderParam(index))
            isLookingPop();

        // Unlike the data-holder and wrapped stacks, this pop is unconditional for known
        // functions, matching the unconditional push.
        currentParamIndex.pop();
        if (function.isWrappedParameter(index)) {
            assert !wrappedParametersStack.empty();
            // The recorded boolean is true if an input-dependent variable or any dynamic state was
            // seen while parsing the parameter.
            wrappedParameter2InputDependant.put(new Pair<>(key, index), wrappedParametersStack.pop());
        }
    }

    @Override
    public void beforeFunctionIndexer(Token func, ActionKey key) {
        super.beforeFunctionIndexer(func, key);
        // An indexer is a constant context, so a dynamic value inside brackets raises an error
        // naming this function.
        stack.pushIsInsideConstantParam(true, String.format(CL_FUNCTION_INDEXER, func), ConstantLogicStack.Type.INDEXER);

    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        super.afterFunctionIndexer(func, withIndexer, key, indexer_end);
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(func);
        // For a function needing the current bar as first parameter, every enclosing init function
        // must be receiving it in a parameter whose Java type is an IDataHolder; only the first
        // violation is reported.
        if (function != null && function.isNeedsCurrentBarFirstParameter()) {
            for (EnclosingFunction ef : functionCalls) {
                if (ef.function.isInitFunction()) {
                    int index = ef.currentParameterIndex;
                    Class<?> t = ef.function.getJavaParamType(index);
                    // Throws NullPointerException if the function has no Java type for the current
                    // index, which includes the initial index of -1 if no parameter was started.
                    if (!IDataHolder.class.isAssignableFrom(Objects.requireNonNull(t))) {
                        errors.putError(new ParameterNotAllowedxception(ef.function));
                        break;
                    }
                }
            }
        }
        processIndexer(func, withIndexer);
    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        super.beforeReferenceIndexer(scriptToken, key);
        stack.pushIsInsideConstantParam(true, String.format(CL_REFERENCE_INDEXER, scriptToken), ConstantLogicStack.Type.INDEXER);

    }

    @Override
    public void afterReferenceIndexer(Token token, boolean withIndexer, ActionKey key) {
        super.afterReferenceIndexer(token, withIndexer, key);
        processIndexer(token, withIndexer);
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        super.beforeVariableIndexer(variableToken, key);
        stack.pushIsInsideConstantParam(true, String.format(CL_VARIABLE_INDEXER, variableToken), ConstantLogicStack.Type.INDEXER);

    }

    @Override
    public void afterVariableIndexer(Token token, boolean withIndexer, ActionKey key, Token indexer_end) {
        super.afterVariableIndexer(token, withIndexer, key, indexer_end);
        processIndexer(token, withIndexer);
    }

    /**
     * The INDEXER frame is popped only when an indexer was actually present.
     */
    private void processIndexer(Token token, boolean withIndexer) {
        if (withIndexer) {
            stack.popIsInsideConstantParam("CP processIndexer", ConstantLogicStack.Type.INDEXER, errors);
        }

    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        // Each statement starts as constant and not input-dependent; setConstantState(true) leaves
        // constructor-argument flags unchanged because it ANDs with true.
        setConstantState(true);
        resetInputDependant();
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        // Only the constant flag resets here; the input-dependency flag keeps what was set since
        // the statement began.
        setConstantState(true);

    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        super.afterAssignment(varToken, key);
        boolean constantState = isConstantState();
        // A value assigned inside an if is constant only if every enclosing if is constant: inside
        // constant if A nested in dynamic if B, true AND true AND false puts the variable in
        // notConstant.
        for (ActionKey ifKey : ifs) {
            constantState &= constantIfs.contains(ifKey);
        }
        if (constantState) {
            isConstant.add(varToken.image);
        } else {
            notConstant.add(varToken.image);
        }
        if (stringDeclarationKey != null) { //exit from string declaration
            stringDeclarationKey = null;
            stack.popIsInsideConstantParam("clear afterAssignment StringDeclaration", ConstantLogicStack.Type.DECLARATION, errors);
        }
        // Marks the assigned variable so later readers of it also become input-dependent.
        if (isInputDependant) {
            inputDependantVars.add(varToken);
        }
    }

    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {
        super.onStatementEnd(eol, kind, actionKey);
        if (stringDeclarationKey != null) { //exit from PredefinedConstDeclaration with no String
            stringDeclarationKey = null;
            stack.popIsInsideConstantParam("clear onStatementEnd StringDeclaration", ConstantLogicStack.Type.DECLARATION, errors);
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key, functionStatement);
        FunctionImpl function = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionNameToken);
        if (function == null) return;

        // Pushed before any check so the call is already enclosing when its own parameters are
        // parsed.
        functionCalls.push(new EnclosingFunction(function));
        // A dynamic function makes the expression non-constant; inside a constant frame the error
        // names the frame's token if it has one, else the function.
        if (function.isDynamic()) {
            setConstantState(false);
            if (stack.isInsideConstantExpression()) {
                ConstantLogicStack.IsConstantState state = stack.peekIsInsideConstantParam();
                Token reasonToken = (state.reasonToken == null) ? functionNameToken : state.reasonToken;
                String message = String.format(CAN_NOT_BE_USED_HERE_BECAUSE_OF, reasonToken, state.reason);
                putError(new InvalidParameterContextException(message), reasonToken);
            }
        }

        // Functions with a core API parameter leave the expression constant but clear the
        // constructor-argument flags of all open enclosing parameters.
        if (function.isHasCoreApiParam()) checkConstantParameters(false);

        ArgToConstructor[] constructorArgs = function.getConstructorArgs();
        // The flag array starts all false; only parameters actually parsed are set true in
        // beforeFunctionParameter.
        currentKey.push(key);
        constantArgsToConstructor.put(key, new boolean[constructorArgs.length]);
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        // Any fold in a constant context is an error; the constant state itself is not changed
        // here.
        if (stack.isInsideConstantExpression()) {
            ConstantLogicStack.IsConstantState state = stack.peekIsInsideConstantParam();
            String message = String.format(CAN_NOT_BE_USED_HERE_BECAUSE_OF, folding, state.reason );
            putError(new InvalidParameterContextException(message), folding);
        }
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        super.beforeScriptReference(study, key);
        // A value read from another script is never constant.
        setConstantState(false);
    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        super.onInputDeclaration(variable, initialValue, isInteger, sign, digits);
        onConstantInput(variable);
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        super.onInputString(variable, string, stringType, key);
        if (stringType == StringType.ENUM)
            return;//Enum is processed in another callback
        onConstantInput(variable);
    }

    /**
     * Inputs count as constant, as constant inputs and as input-dependent at once.
     */
    private void onConstantInput(Token variable) {
        isConstant.add(variable.image);
        isConstantInput.add(variable);
        inputDependantVars.add(variable);
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) {
        // The DECLARATION frame makes the right-hand side a constant context so dynamic values in
        // it raise errors.
        stringDeclarationKey = key;
        isConstant.add(varName.image);
        inputDependantVars.add(varName);
        stack.pushIsInsideConstantParam(true, String.format(CL_STRING_DECLARIATION, varName), ConstantLogicStack.Type.DECLARATION);
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {
        isConstant.add(varName.image);
        inputDependantVars.add(varName);
        // Only a declaration without an immediate value opens a frame; with a value nothing
        // follows that needs checking.
        if (constValue == null) {
            stringDeclarationKey = key;
            stack.pushIsInsideConstantParam(true, String.format(CL_PREDEFINED_CONST_DECLARIATION, varName), ConstantLogicStack.Type.DECLARATION);
        }
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        super.onInputBoolean(variable, value, key);
        onConstantInput(variable);
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        super.onPredefinedConstInput(variable, type, dot, name);
        onConstantInput(variable);
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        onConstantInput(variable);
    }

    /** Variable token can be:<ul><li>Variable</li><li>Const</li><li>Enum const passed as parameter</li></ul>
     */
    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        super.onVariableAccess(variableToken, key);
        // A token of kind 74 that ScriptLogic does not accept as an identifier is registered as
        // constant so the checks below treat it as one.
        if (variableToken.getKind() == 74 && !logic.isValidIdentifierIncludingQuotes(variableToken)) {
            isConstant.add(variableToken.image);
        }
        // The input-dependency flag is ORed in before any branch, so even constant inputs mark the
        // statement as input-dependent.
        boolean nonConstant = !isConstant(variableToken.image);
        boolean constantInput = isConstantInput.contains(variableToken);
        boolean inputDependant = inputDependantVars.contains(variableToken);

        setInputDependantVars(inputDependant);

        if (nonConstant) {
            setConstantState(false);
            if (!isLookingForIDataHolder()) {
                ensureNotInitFunctionParameter();
            }
        } else if (constantInput) {
            checkConstantParameters(false);
        }
        // Reading an input-dependent variable inside a wrapped parameter marks that parameter
        // true.
        changeWrappedParametersTopToTrue(inputDependant);

        // The error uses the token saved with the innermost constant frame when present, otherwise
        // the variable itself.
        if (nonConstant && stack.isInsideConstantExpression()) {
            ConstantLogicStack.IsConstantState isConstantState = stack.peekIsInsideConstantParam();
            Token reasonToken = (isConstantState.reasonToken == null) ? variableToken : isConstantState.reasonToken;
            putError(new InvalidVariableContextException(String.format(ONLY_CONSTANTS_EXPECTED_HERE, reasonToken + " " + isConstantState.reason)), reasonToken);
        }
    }

    @Override
    public void beforeIfStatement(ActionKey conditionKey, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(conditionKey, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        // The if is tracked by the parent of its condition key, the same key afterIfStatementThen
        // and afterIfStatement use.
        ActionKey key = conditionKey.getParent();
        ifs.add(key);
        setConstantState(true);
        resetInputDependant();
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        super.afterIfStatementThen(key, thenToken, to);
        // Still constant here means nothing in the condition was dynamic since beforeIfStatement
        // reset the flag.
        if (isConstantState())
            constantIfs.add(key.getParent());

    }

    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        super.afterIfStatement(key, tok);
        ActionKey ifState = ifs.pop();
        // Keys are compared by identity; a mismatch means the before and after callbacks were not
        // properly nested.
        if(ifState != key) {
            throw new IllegalStateException("invalid afterIfStatement? " + key);
        }

    }

    @Override
    public ASMNewStatement createWrappedParameter(ActionKey key, int index) {
        // Builds a FunctionParameterWrapper constructor call taking an Object and a boolean,
        // supplying the input-dependency result stored for this call key and parameter index.
        return new ASMNewStatement(FunctionParameterWrapper.class,
                new Class<?>[]{Object.class, boolean.class},
                new ASMPrimitive(wrappedParameter2InputDependant.get(new Pair<>(key, index)), boolean.class)
        );

    }

    /**
     * An empty stack means no data-holder parameter is open, which reads as false.
     */
    private Boolean isLookingForIDataHolder() {
        if (lookingForIDataHolder.isEmpty()) {
            return false;
        }
        return lookingForIDataHolder.peek();
    }

    /**
     * Tolerates an empty stack instead of throwing.
     */
    private void isLookingPop() {
        if (lookingForIDataHolder.isEmpty()) {
            return;
        }
        lookingForIDataHolder.pop();
    }

    private void setLooking(boolean looking) {
        lookingForIDataHolder.push(looking);
    }

    /**
     * Reports an error if any open call is an init function, since its parameters may not read
     * dynamic values.
     */
    private void ensureNotInitFunctionParameter() {
        EnclosingFunction initFunction = getEnclosingInitFunction();
        if (initFunction != null) {
            errors.putError(new InvalidParameterValueException(String.format(NOT_INIT_FUNCTION_PARAMETER, initFunction.function.getScriptMethodName())));
        }
    }

    /**
     * Returns the first init function in the stack's iteration order, or null when none is open.
     */
    private EnclosingFunction getEnclosingInitFunction() {
        for (EnclosingFunction function : functionCalls) {
            if (function.function.isInitFunction()) {
                return function;
            }
        }
        return null;
    }

    private boolean isConstantState() {
        return isConstantExpression;
    }

    /**
     * Besides setting the flag, clearing it also clears open constructor-argument flags and marks
     * the top wrapped parameter input-dependent.
     */
    private void setConstantState(boolean isConstantExpression) {
        this.isConstantExpression = isConstantExpression;
        checkConstantParameters(isConstantExpression);
    }


    private void setInputDependantVars(boolean isInputDependant) {
        // ORed, so once true it stays true until resetInputDependant.
        this.isInputDependant |= isInputDependant;
    }

    private void resetInputDependant() {
        this.isInputDependant = false;
    }

    private void checkConstantParameters(boolean isConstantExpression) {
        // A non-constant expression counts as input-dependent for the innermost wrapped parameter.
        changeWrappedParametersTopToTrue(!isConstantExpression);
        if (!currentParamIndex.isEmpty() && !currentKey.isEmpty()) {
            // Applies to all open parameters: in f(g(x)) with x dynamic, both g's and f's argument
            // flags become false.
            for (ParameterKey key : currentParamIndex) {
                boolean[] booleans = constantArgsToConstructor.get(key.getKey());
                int index = key.getIndex();
                // Skips parameters whose index equals the array length, meaning they are not
                // constructor arguments.
                if (booleans.length > index) {
                    booleans[index] &= isConstantExpression;
                }
            }
        }
    }

    private void changeWrappedParametersTopToTrue(boolean inputDependant) {
        // Only the innermost wrapped parameter is updated; true is never turned back to false.
        if (!wrappedParametersStack.isEmpty() && inputDependant) {
            wrappedParametersStack.pop();
            wrappedParametersStack.push(true);
        }
    }

    private static class EnclosingFunction {
        final FunctionImpl function;
        /**
         * -1 until the first parameter of this call begins.
         */
        int currentParameterIndex = -1;

        private EnclosingFunction(FunctionImpl function) {
            this.function = function;
        }
    }
}
