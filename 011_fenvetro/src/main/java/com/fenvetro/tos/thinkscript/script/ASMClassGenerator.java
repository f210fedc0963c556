/*
 * Compiles an optimized list of action records into JVM bytecode with ASM. The static process
 * entry runs enum inlining, repeated optimization passes and a string-to-symbol transform, then
 * builds a generator whose doProcess walks the records through Context.processRecords. Each record
 * triggers one of the before/after/on callbacks below, and each callback emits instructions into
 * whichever generated method sits on top of methodsStack, or into inner classes made per plot or
 * variable. Callbacks push and pop methods in matched pairs. generateBytecode then closes the
 * class, and getGenerationResult loads it together with the inner classes and packages the
 * metadata.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.GenerationResultImpl;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.LoggingDataSource;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.asm.ASMBoxingUtils;
import com.fenvetro.tos.thinkscript.asm.ASMFieldAssignment;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.asm.ASMParameterReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMStaticReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMTypedThis;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.constants.ConstantRecordCompilation;
import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGeneratedCodeFunctions;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptIsTooLongException;
import com.fenvetro.tos.thinkscript.functions.ArgToConstructor;
import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionClass;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionImplStrange;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.subjects.BooleanInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.CachingDataHolderSubject;
import com.fenvetro.tos.thinkscript.script.subjects.ConstInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.DefConstInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.DefSubject;
import com.fenvetro.tos.thinkscript.script.subjects.EnumDefSubject;
import com.fenvetro.tos.thinkscript.script.subjects.EnumInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.IDataHolderSubject;
import com.fenvetro.tos.thinkscript.script.subjects.InputWithOrdinalSubject;
import com.fenvetro.tos.thinkscript.script.subjects.PlotInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.PlotSubject;
import com.fenvetro.tos.thinkscript.script.subjects.PrimitiveInputSubject;
import com.fenvetro.tos.thinkscript.script.subjects.RecSubject;
import com.fenvetro.tos.thinkscript.script.subjects.ScriptSubject;
import com.fenvetro.tos.thinkscript.script.subjects.StaticStringSubject;
import com.fenvetro.tos.thinkscript.script.subjects.StringInputSubject;
import com.fenvetro.tos.thinkscript.script.transformers.EliminateUneededUnaryOperations;
import com.fenvetro.tos.thinkscript.script.transformers.EliminateUnneededIfBranches;
import com.fenvetro.tos.thinkscript.script.transformers.EliminateVariableChains;
import com.fenvetro.tos.thinkscript.script.transformers.EnumValueInlining;
import com.fenvetro.tos.thinkscript.script.transformers.InlineConstantComparisons;
import com.fenvetro.tos.thinkscript.script.transformers.InlineConstantDefs;
import com.fenvetro.tos.thinkscript.script.transformers.InlineConstantEnums;
import com.fenvetro.tos.thinkscript.script.transformers.PlainStrings;
import com.fenvetro.tos.thinkscript.script.transformers.ScriptComplexityTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.StringToSymbolInputTransformer;
import com.fenvetro.tos.thinkscript.script.transformers.ZeroIndexerEliminationTransformer;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.tos.thinkscript.util.RangeIndependentDetector;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassTooLargeException;
import org.objectweb.asm.MethodTooLargeException;
import org.objectweb.asm.Opcodes;

/**
 * Receives one callback per action record and calls the base class first in nearly every override.
 * Emitted code goes to methodsStack.peek(), so the push in one callback and the pop in its paired
 * after-callback decide which generated method a run of records lands in.
 */
public class ASMClassGenerator extends ASMGeneratorBase {
    /**
     * Localized labels with one %s slot for the indexed token, passed when the indexer expression
     * of a variable or function is marked as a constant-parameter context.
     */
    private static final String
            ASM_FUNCTION_INDEXER =
            LocalizerHook.getString_u("toschart.thinkscript.script.ASMClassGenerator.AsmFunctionIndexer",
                                      "ASM function indexer of %s"),
            ASM_VARIABLE_INDEXER =
                    LocalizerHook.getString_u("toschart.thinkscript.script.ASMClassGenerator.AsmVariableIndexer",
                                              "ASM variable indexer of %s");


    /**
     * Name prefix for the data-source fields that hold if-statement conditions; nextFuncName makes
     * each use a distinct field name.
     */
    public static final String IF_STATEMENT_VARIABLE = "_data_func_condition";
    public static final Class<?> PLOT_INTERFACE = IBasePlot.class;
    private static final Logging log = Logging.getLogging(ASMClassGenerator.class);
    protected static final int
            CONSTANT_DYNAMIC_INDEX_PARAMETER = 0;

    public static final boolean LOG_OPTIMIZATIONS = false;

    /**
     * Name of the per-bar value method looked up on data holders; kept here next to the other
     * generated-call names.
     */
    protected static final String MN_TAKE_VALUE2 = "takeValue2";

    /**
     * Invoked as setConstant(true) on a plot field inside markConstantPlots, only for plots that
     * the constant logic reports as constant.
     */
    private static final String MN_SET_CONSTANT = "setConstant";
    public static final Class<IDataHolder> MN_ASSIGN_PARENT_TYPE = IDataHolder.class;
    /**
     * Invoked on an object instance inside initHasCall, with the function's script name, when that
     * instance's class accepts the function.
     */
    private static final String MN_HAS_CALL = "hasCall";
    public static final String IF_METHOD = "_if";
    /**
     * When a static function's Java name equals this, the Object it returns is cast back to the
     * type that was on the stack before the call.
     */
    public static final String IF_METHOD_OBJECT = "ifObject";
    /**
     * Invoked on each plot delegate inside calculateBar with the bar parameter at index 0; its
     * result is popped.
     */
    private static final String MN_TAKE_VALUE = "takeValue";
    /**
     * Static helper on InternalFunctions used to turn a Boolean input field into a numeric value
     * on the stack.
     */
    static final String MN_BOOLEAN_2_DOUBLE = "boolean2double";
    /**
     * Typed empty array so List.toArray yields an ASMsomething[] for constructor arguments.
     */
    private static final ASMsomething[] EMPTY_ASM_SOMETHING_ARRAY = {};
    /**
     * Upper bound on optimization passes in optimizeCode; a value of 0 skips optimization and
     * returns the input list unchanged.
     */
    public static int OPTIMIZATION_ATEMPT_AMOUNT = 10;
    /**
     * Generated initFunctions method; receives calls of init functions and the bodies of profile
     * assignments.
     */
    private final ASMMethod initFunctionsSection;
    /**
     * Generated resolveEnumOrdinals method; each enum input, enum string and predefined constant
     * input assigns its ordinal field here.
     */
    private final ASMMethod resolveEnumOrdinals;
    /**
     * Generated calculateBar2(int, int) method; it is the base of methodsStack during processing,
     * so code not redirected elsewhere lands here.
     */
    private final ASMMethod calculateBar;
    /**
     * Generated calculateVisibleBar2(int, int) method; calls of functions flagged as
     * calculate-only-visible are routed here.
     */
    private final ASMMethod calculateGUI;
    /**
     * Generated createPlots method; each plot field is assigned from the delegate's createPlot
     * call here.
     */
    private final ASMMethod createPlots;
    /**
     * Generated preparePriceInputs method; price-plot inputs are assigned here through the
     * delegate's preparePrice call.
     */
    private final ASMMethod doInitStudy;
    /**
     * Generated initIndexers method; indexer expressions are emitted here while their index field
     * is being assigned.
     */
    private final ASMMethod initIndexers;
    /**
     * Built from the optimized code and used by shouldUseOrdinal to decide whether a string
     * variable is an arithmetic operand.
     */
    private final IsArithmeticLogic isArithmeticLogic;


    /**
     * Method that creates the instances of non-static function objects.
     */
    private final ASMMethod initObjects;

    /**
     * Generated initStrings method; string declarations and predefined-constant declarations
     * without a literal value are assigned here.
     */
    private final ASMMethod initStrings;


    /**
     * Shares methodsStack with this generator, so operators and unaries it emits go to the same
     * current method.
     */
    private final ASMExpressionGenerator expressionGenerator = new ASMExpressionGenerator(methodsStack);
    private final LanguageStrategy languageStrategy;
    /**
     * One static-string field per distinct unquoted value. Quotes are stripped only from string
     * tokens, so the quoted literal "abc" and the bare token abc share one field keyed by abc.
     */
    private final Map<String, ASMFieldReference> fieldByString = new HashMap<>();
    /**
     * Filled by the first Context.processRecords pass in doProcess; its enums are copied into the
     * generation result.
     */
    private final EnumProcessor enumProcessor = new EnumProcessor(ListScriptingException.emptyList());
    /**
     * Maps each rec and def token to its declaring token, which createInnerClass receives when an
     * assignment starts.
     */
    private final TokenMap<Token> declarationCase = new TokenMap<>();
    /**
     * Collects price-function dependencies from plots, ordinals, constants and assignments across
     * the whole walk.
     */
    private final PriceFunctionsHelper priceFunctionsHelper = new PriceFunctionsHelper(this);
    /**
     * Reverse graph of the optimized records, built in the constructor and used to decide whether
     * a function argument needs a take call.
     */
    private final ActionRecordReverseGraph reverseGraph;
    /**
     * Static field named __past_logic, assigned in the constructor from the delegate's
     * getPastOffsetLogic and handed to pastOffsetHelper.generate at the end.
     */
    private final ASMFieldReference pastOffsetLogc;

    /**
     * Stays null until doProcess finishes; a non-null value makes a second doProcess call fail and
     * is the first entry of getByteCodes.
     */
    private byte[] byteCode;

    /**
     * Instance fields for calls of functions that are neither static nor on a named object;
     * created in beforeFunctionCall and initialized in initObjects by afterFunctionCall.
     */
    private final Map<ActionKey, ASMFieldReference> functionInstanceByActionKey =
            new HashMapWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * Function record resolved for each function-call key in beforeFunctionCall; package-visible
     * for the sub-generators.
     */
    final Map<ActionKey, FunctionImpl> functionByActionKey = new HashMapWithValidation<>(
            ActionKeyImpl.FUNCTION_CALL_KEY);

    /**
     * Map where string representation of inner classes (ASMClassGen) name is mapped to bytecode
     */
    private final Map<String, byte[]> inners = new HashMap<>();
    private final FunctionSubGenerator functionSubGenerator;

    /**
     * reinitDataProcessedIndex is used to process indexed function calls and variable accesses
     */
    private final NamedStack<ASMFieldReference> reinitDataProcessedIndex = new NamedStack<>("reinitDataProcessedIndex");

    /**
     * Object token for each function-call key, null for calls not on an object; afterFunctionCall
     * reads it back to find the instance and statement end.
     */
    private final Map<ActionKey, Token> key2functionOnObject = new HashMapWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);

    /**
     * Inner class created when a plot is declared; later assignments to the plot reuse it and
     * reads of the plot target its field.
     */
    private final TokenMap<InnerClassRecord> plotDelegateFunction = new TokenMap<>();


    /**
     * Open assignment of a profile, keyed by its before-assignment key;
     * handleNumericAfterAssignment finds it through afterAssignment.getParent() and finishes it.
     */
    private final Map<ActionKey, ASMFieldAssignment> profileAssignments = new HashMapWithValidation<>(ActionKey.ASSIGNMENT);
    /**
     * Incremented once per rec declaration and reported as REC_USED_COUNT in generateBytecode.
     */
    private int recCount;
    private final BranchingSubGenerator branching;
    private final ListActionRecord optimizedCode;
    private final CodeDependency codeDependency;

    /**
     * Maps the assignment key of a predefined-constant declaration to its variable token, so
     * onVariableAccess can find the declared subject through key.getRoot().
     */
    private final Map<ActionKey, Token> declararingVariable = new HashMap<>();
    /**
     * Pending precomputable unary token per key; onNumber consumes it by folding it into the
     * literal, and addAfterUnary checks it.
     */
    private final Map<ActionKey, Token> unaryTokens = new HashMap<>();

    @NotNull
    public GenerationResult getGenerationResult() {
        assert errors.isEmpty();
        Class<? extends ThinkScriptGeneratedCodeFunctions> result;
        try {
            result = defineClass();
        } catch (ClassFormatError e) {
            return GenerationResultImpl.create(sd, new ScriptIsTooLongException());
        }

        return new GenerationResultImpl(languageStrategy.getFactory(), result, metaInfo,
                constantLogic.getLogic().getPlotNames(), indexVariableCount, sd,
                enumProcessor.getEnums(), esh.getExpressionCount(), constantLogic.getNonConstantPlotNames(),
                constInputData, hasCall, byteCode, Collections.unmodifiableMap(inners),
                languageStrategy.isSecondaryAggregationAllowed());
    }

    private Class<? extends ThinkScriptGeneratedCodeFunctions> defineClass() {
        // The main class and every inner class are defined together, so references between them
        // resolve.
        return BasePublicMorozovClassLoader.define(getByteCodes(), languageStrategy);
    }

    /**
     * Private; only process builds it, after optimization. Each startMethod opens a generated
     * method in asmClass so later callbacks can emit into it in any order.
     */
    private ASMClassGenerator(final ScriptDefinition sd,
                              LanguageStrategy languageStrategy,
                              Set<Token> tokenPositionMap,
                              ListActionRecord optimizedCode,
                              ListScriptingException errors) {
        super(sd, languageStrategy, tokenPositionMap, errors);
        this.languageStrategy = languageStrategy;
        this.optimizedCode = optimizedCode;
        initFunctionsSection = ASMHelper.startMethod(asmClass, "initFunctions", void.class);
        branching = new BranchingSubGenerator(constantLogic);
        isArithmeticLogic = new IsArithmeticLogic(optimizedCode);
        markConstantPlots = ASMHelper.startMethod(asmClass, "markConstantPlots", void.class);
        createPlots = ASMHelper.startMethod(asmClass, "createPlots", void.class);
        initConstants = ASMHelper.startMethod(asmClass, "initConstants", void.class);
        initCoreApiConstants = ASMHelper.startMethod(asmClass, "initCoreApiConstants", void.class);
        initHasCall = ASMHelper.startMethod(asmClass, "initHasCall", void.class);
        doInitStudy = ASMHelper.startMethod(asmClass, "preparePriceInputs", void.class);
        initIndexers = ASMHelper.startMethod(asmClass, "initIndexers", void.class);
        initObjects = ASMHelper.startMethod(asmClass, "initObjects", void.class);
        initStrings = ASMHelper.startMethod(asmClass, "initStrings", void.class);
        calculateBar = ASMHelper.startMethod(asmClass, "calculateBar2", void.class, int.class, int.class);
        calculateGUI = ASMHelper.startMethod(asmClass, "calculateVisibleBar2", void.class, int.class, int.class);
        // Dependency analysis that skips input variables, as judged by the constant logic.
        codeDependency = new CodeDependency(getFunctionProvider()) {
            @Override
            protected boolean shouldIgnoreVariable(Token defName) {
                return ASMClassGenerator.this.constantLogic.getLogic().isInputVariable(defName);
            }
        };
        resolveEnumOrdinals = ASMHelper.startMethod(asmClass, "resolveEnumOrdinals", void.class);
        // registerProperties must be opened before ScriptMethods is built, because it is passed to
        // that constructor.
        registerProperties = ASMHelper.startMethod(asmClass, "initScriptProperties", void.class);
        pastOffsetLogc = asmClass.createField("__past_logic", PastOffsetLogic.class, true, true);
        scriptMethods = new ScriptMethods(asmClass, constructor, languageStrategy, metaInfo, registerProperties, functionCallDelegate);
        // The reverse graph is built before FunctionSubGenerator, which takes it as a constructor
        // argument.
        reverseGraph = ActionRecordReverseGraph.process(optimizedCode);
        functionSubGenerator = new FunctionSubGenerator(this, reverseGraph);
    }

    @Override
    protected Logging getLog() {
        return log;
    }

    /**
     * Runs the full walk once: enum pass, constant logic, dependency analysis, constructor
     * prologue, the main record pass, property registration and bytecode output. If the constant
     * logic reports errors it returns early, leaving byteCode null for process to report the
     * errors.
     */
    private void doProcess() throws MethodTooLargeException, ClassTooLargeException {
        if (byteCode != null)
            throw new IllegalStateException("doProcess() called more than once");

        long now = System.currentTimeMillis();

        // Enums are collected first so they are known before the constant logic and the main pass
        // run.
        Context.processRecords(enumProcessor, optimizedCode);

        constantLogic.process(optimizedCode);

        if (!errors.isEmpty())
            return;

        codeDependency.process(optimizedCode);

        ScriptMethods.addDebug("constructor begin", constructor);
        priceFunctionsHelper.startMethods();

        // The delegate field is assigned first because the next two constructor assignments call
        // methods on it.
        constructor.assignField(functionCallDelegate, ASMHelper.createConstructorHeadFieldReference(
                ThinkScriptInternalScriptAPI.class));
        ASMInvokeVirtual invokeVirtual = ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate, "takeConstInputData");
        constructor.assignField(constInputDataField, invokeVirtual);
        constructor.assignField(pastOffsetLogc, ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate,
                "getPastOffsetLogic"));
        ScriptMethods.addDebug("constructor: assigned past offset logic", constructor);
        // calculateBar becomes the base of methodsStack; in test mode afterProcessing pops it and
        // checks the stack is balanced.
        methodsStack.push(calculateBar, MethodStackState.ASMMethodType.CALCULATE_BAR);

        // Decided before the main pass so callbacks emitting logging data sources see the final
        // value.
        needLoggingDataSource = LoggingDataSource.needLoggingDataSource(optimizedCode);
        DeclarePropertiesImpl.addIntProperty(scriptMethods, ScriptProperty.TOTAL_ACTION_RECORD_COUNT,
                optimizedCode.size());
        Context.processRecords(this, optimizedCode);

        Histogram.addValue("ThinkScript.process.asm_logic", System.currentTimeMillis() - now);

        // A null reason means the script is range independent, so IS_RANGE_INDEPENDENT is true
        // exactly when no reason is found.
        String reason = RangeIndependentDetector.
                getRangeDependentReason(languageStrategy.getFunctionProvider(), optimizedCode);
        DeclarePropertiesImpl.addBooleanProperty(scriptMethods, ScriptProperty.IS_RANGE_INDEPENDENT, reason == null);
        DeclarePropertiesImpl.addStringProperty(asmClass, "getRangeDependentReason", reason);
        DeclarePropertiesImpl.addStringProperty(asmClass, "takeScriptName", sd.getName());
        long now2 = System.currentTimeMillis();
        byteCode = generateBytecode();
        Histogram.addValue("ThinkScript.process.asm_end", System.currentTimeMillis() - now2);
    }

    /**
     * Repeats doOptimization while each pass shrinks the list and the pass count is below the
     * limit. With the limit 10, a list of 50 records that becomes 40 and then stays at 40 stops
     * after two passes. The last result is returned even if it carries errors.
     */
    private static ListActionRecord optimizeCode(ListActionRecord list,
                                                 ListScriptingException errors,
                                                 LanguageStrategy languageStrategy) {
        if (OPTIMIZATION_ATEMPT_AMOUNT == 0) {
            return list;
        }
        IFunctionProvider functionProvider = languageStrategy.getFunctionProvider();
        ListActionRecord optimized = doOptimization(list, errors, languageStrategy, functionProvider);
        int iterationAmount = 1;
        while (optimized.size() < list.size() && iterationAmount < OPTIMIZATION_ATEMPT_AMOUNT) {
            list = optimized;
            optimized = doOptimization(list, errors, languageStrategy, functionProvider);
            iterationAmount++;
        }


        return optimized;
    }

    /**
     * Applies the transforms in a fixed order, validating the list after each later step. Errors
     * from enum inlining stop the pass before the remaining transforms, since they assume valid
     * enums.
     */
    private static ListActionRecord doOptimization(ListActionRecord list,
                                                   ListScriptingException errors,
                                                   LanguageStrategy languageStrategy,
                                                   IFunctionProvider functionProvider) {
        ListActionRecord optimizedCode = EliminateVariableChains.transform(languageStrategy,
                list);
        optimizedCode = CompileUtils.
                unmodifiableActionRecordList(
                        CodeDependency.removeUnusedVariables(optimizedCode, functionProvider));
        optimizedCode = CompileUtils.unmodifiableActionRecordList(PlainStrings.transform(optimizedCode));
        optimizedCode = InlineConstantEnums.transform(optimizedCode, languageStrategy, errors);
        if (!errors.isEmpty()) {
            return optimizedCode;
        }
        optimizedCode = EliminateUneededUnaryOperations.transform(optimizedCode);
        ActionListValidator.validate(optimizedCode, false, false);
        optimizedCode = InlineConstantDefs.transform(optimizedCode);
        ActionListValidator.validate(optimizedCode, false, false);

        optimizedCode = InlineConstantComparisons.transfor(optimizedCode);
        ActionListValidator.validate(optimizedCode, false, false);
        optimizedCode = EliminateUnneededIfBranches.transfor(optimizedCode);
        ActionListValidator.validate(optimizedCode, false, false);
        optimizedCode = ZeroIndexerEliminationTransformer.transform(optimizedCode);
        ActionListValidator.validate(optimizedCode, false, false);
        optimizedCode = InlineSimplePriceReferencing.transform(optimizedCode, languageStrategy.getFunctionProvider());
        ActionListValidator.validate(optimizedCode, false, false);
        if (list.size() != optimizedCode.size()) {
        }
        return optimizedCode;
    }

    /**
     * The base bookkeeping runs before the operator is emitted into the current method.
     */
    @Override
    public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
        super.afterOperation(key, token, operator);
        expressionGenerator.afterOperation(operator);
    }

    /**
     * Pushes the ordinal field instead of the string; only enums and predefined constant inputs or
     * declarations have one, and the subject must be an InputWithOrdinalSubject.
     */
    private void onStringAccess(Token varName) {
        if (!(logic.isEnum(varName) || logic.isPredefinedConstInputOrDeclaration(varName))) {
            throw new IllegalStateException("Unexpected: " + varName);
        }
        InputWithOrdinalSubject subject = (InputWithOrdinalSubject) scriptSubjectByFieldName.get(varName.image);
        ASMFieldReference ordinal = fieldsMap.getField(subject.getOrdinalFieldName());
        ordinal.put(methodsStack.peek());
    }
    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        super.onVariableAccess(variableToken, key);
        if (logic.isFoldingIndex(variableToken)) {
            folding.putFoldingIndexRead(variableToken);
            return;
        }

        if (logic.isFoldingAccumulator(variableToken)) {
            folding.putFoldingAccumulatorRead(variableToken);
            return;
        }

        ActionKey root = key.getRoot();

        if (root.getType() == ActionKey.Type.STRING_DECLARATION ||
                root.getType() == ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION) {
            if (ScriptLogic.isStringVariable(variableToken, logic)) {
                ASMFieldReference stringInput = fieldsMap.getField(variableToken);
                stringInput.put(methodsStack.peek());
                return;
            }
            // A null result means no function call encloses the access, so the literal is the
            // declaration's value itself.
            boolean shouldUseOdinal = key.upTo(ActionKey.Type.BEFORE_FUNCTION_CALL) == null;
            if (shouldUseOdinal && ScriptLogic.couldOnlyBeStringLiteralToken(variableToken, logic)) {
                Token variable = declararingVariable.get(key.getRoot());
                if (variable != null) {
                    ScriptSubject subject = scriptSubjectByFieldName.get(variable.image);
                    // A literal assigned to a predefined-constant declaration is pushed as its
                    // static string and then resolved to that constant's ordinal value.
                    if (subject instanceof DefConstInputSubject) {
                        ASMFieldReference stringField = getStaticStringField(variableToken);
                        stringField.put(methodsStack.peek());
                        DefConstInputSubject defSubject = (DefConstInputSubject) subject;
                        Class<?> ordinalClass = defSubject.getFieldClass();
                        resolveEnumFromString(methodsStack.peek(), ordinalClass, defSubject);

                        return;
                    }
                }
            }

        }
        // Outside those cases a literal is pushed as a static string; everything else takes the
        // numeric path.
        if (ScriptLogic.couldOnlyBeStringLiteralToken(variableToken, logic)) {
            handleStringLiteralToken(variableToken);
            return;
        }
        onVariableAccessNotStringInput(variableToken, key);
    }

    public IFunctionProvider getFunctionProvider() {
        return languageStrategy.getFunctionProvider();
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey,
                                  ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        key = key.getParent();
        assert ActionKey.IF.isAcceptable(key);

        ASMFieldReference condition = fieldsMap.createField(nextFuncName(IF_STATEMENT_VARIABLE), getDataSourceClass(isCached));
        esh.createOrGetExpressionState(stateKey, "if statement");

        startFunction(condition, MethodStackState.ASMMethodType.CONDITION);
        branching.addBranch(key, condition, this);
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        super.afterIfStatementThen(key, thenToken, to);
        key = key.getParent();
        assert ActionKey.IF.isAcceptable(key);
        popMethodToEndFunction(MethodStackState.ASMMethodType.CONDITION);
        branching.afterIfStatementThen(currentIndex, pastOffsetHelper, key);
        esh.reset();
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token elseToken, Token to, Token lfb) {
        super.afterIfStatementElse(key, elseToken, to, lfb);
        branching.afterIfStatementElse(currentIndex, pastOffsetHelper, key);
    }

    @Override
    public void afterIfStatement(ActionKey key, Token to) {
        super.afterIfStatement(key, to);
        branching.afterIfStatement(currentIndex, pastOffsetHelper, key);
    }

    /**
     * Only quoted string tokens are accepted here; any other token without a field is an internal
     * error.
     */
    private void handleStringLiteralToken(Token variableName) {
        if (!ScriptLogic.isStringToken(variableName)) {
            throw new IllegalStateException("No field and not string: " + variableName);
        }
        ASMFieldReference stringField = getStaticStringField(variableName);
        stringField.put(methodsStack.peek());
    }

    /**
     * Checks run in a fixed order: boolean inputs, predefined constant declarations, non-price
     * inputs and string declarations, then data holders. Each numeric result is cast to double
     * when its type differs.
     */
    private void onVariableAccessNotStringInput(Token variableName, ActionKey key) {
        if (logic.isBooleanInput(variableName)) {
            ASMFieldReference field = fieldsMap.getField(variableName);
            new ASMInvokeStatic(InternalFunctions.class, MN_BOOLEAN_2_DOUBLE, new ASMsomething[]{field}, Boolean.class).
                    put(methodsStack.peek());
        }
        else if (logic.isPredefinedConstDeclaration(variableName)) {
            ASMFieldReference field = fieldsMap.getField(variableName);
            field.put(methodsStack.peek());
            methodsStack.cast2DoubleIfNeeded(field.getType());
        }
        else if ((logic.isInputVariable(variableName) && !logic.isPriceInput(variableName))
                                                      || logic.isStringDeclaration(variableName)) {

            if (shouldUseOrdinal(variableName, key, logic, isArithmeticLogic, optimizedCode, getCurrentIndex())) {
                onStringAccess(variableName);
            }
            else {
                ASMFieldReference field = fieldsMap.getField(variableName);
                field.put(methodsStack.peek());
            }
            methodsStack.cast2DoubleIfNeeded(methodsStack.peek().getOnStackType());
        }
        else {
            handleIDataHolderVariable(variableName, key);
        }
    }

    /**
     * True for any predefined constant input, or for a string variable that sits in a numeric
     * function parameter or is an arithmetic operand. A string input passed to a String parameter
     * and not used arithmetically yields false and is read as text.
     */
    public static boolean shouldUseOrdinal(Token variableName, ActionKey key, IScriptLogic logic, IsArithmeticLogic arithmeticLogic,
                                     ListActionRecord code, int index) {
        boolean isStringOrStringInput = ScriptLogic.isStringVariable(variableName, logic);
        boolean numericTypeExpected = isWithinNumericFunctionParameter(key, logic);
        boolean ordinalShouldBeUsedForEnum = isStringOrStringInput &&
                (numericTypeExpected || arithmeticLogic.isArithmeticOperand(code, index));
        return ordinalShouldBeUsedForEnum || logic.isPredefinedConstInput(variableName);
    }

    /**
     * A null type, meaning no enclosing argument or an enclosing indexer, counts as numeric
     * because only String, Any, Object and SymbolType are excluded.
     */
    private static boolean isWithinNumericFunctionParameter(ActionKey key, IScriptLogic logic) {
        Class<?> lastType = getEnclosingFunctionParameterType(key, logic);
        return !(lastType == String.class
                || lastType == Any.class
                || lastType == Object.class
                || lastType == SymbolType.class);
    }

    /**
     * Finds the nearest tuple element or function indexer above the key; a tuple element yields
     * the Java type of that parameter, and an indexer or no match yields null.
     */
    private static Class<?> getEnclosingFunctionParameterType(ActionKey key, IScriptLogic logic) {
        Class<?> lastType = null;
        ActionKey parentKey = key.upTo(
                EnumSet.of(ActionKey.Type.TUPLE_ELEMENT, ActionKey.Type.BEFORE_FUNCTION_INDEXER));
        if (parentKey != null) {
            if (parentKey.getType() == ActionKey.Type.TUPLE_ELEMENT) {
                ActionKey functionKey = parentKey.getParent();
                assert functionKey != null;
                Integer parameterIndex = logic.getParameterIndexByParameterKey(parentKey);
                FunctionImpl function = logic.getFunctionRecordByKey(functionKey);
                lastType = function.getJavaParamType(parameterIndex);
            }
            else if (parentKey.getType() == ActionKey.Type.BEFORE_FUNCTION_INDEXER) {
                lastType = null;
            }
        }
        return lastType;
    }

    /**
     * Profiles emit nothing here. Other subjects must be data holders, recs, defs or price plots.
     * The target field becomes the invocation target, take parameters are added when needed, and
     * an indexer opens an index field whose expression goes to initIndexers.
     */
    private void handleIDataHolderVariable(Token variableName, ActionKey key) {
        ScriptSubject scriptSubject = scriptSubjectByFieldName.get(variableName.image);
        assert scriptSubject != null : "not scriptSubject for " + variableName;

        if (scriptSubject instanceof ProfileSubject) {
            return;
        }

        if (!(scriptSubject instanceof IDataHolderSubject) && !(scriptSubject instanceof RecSubject)
                && !(scriptSubject instanceof DefSubject) && !(scriptSubject instanceof PlotInputSubject)) {
            throw new IllegalStateException("refactoring went wrong? " + scriptSubject);
        }

        ASMFieldReference field = getTargetField(variableName);

        // these steps are for generated variable takeCall
        // from the field we must call take somehow
        // ( field.takeValue(...parameters...);

        boolean isDataHolder = IDataHolder.class.isAssignableFrom(field.getType());
        if (!isDataHolder) {
            throw new IllegalStateException("refactoring went wrong? type " + field.getType());
        }
        methodsStack.peek().pushInvocationTarget(field);
        expr_trace("ASM: preparing for takeValue2 call");
        if (needTakeCall(key)) {
            methodsStack.putTakeValueParameters();
        }
        if (logic.isVariableAcceessWithIndexer(key)) {
            createIndex();
        }
    }

    @NotNull
    private ASMFieldReference getStaticStringField(Token string) {
        String value = string.image;
        if (ScriptLogic.isStringToken(string)) {
            value = IdentifierUtils.removeQuotes(value);
        }
        ASMFieldReference stringField = fieldByString.get(value);
        if (stringField == null) {
            stringField = addSubject(new StaticStringSubject(value, scriptMethods));
            fieldByString.put(value, stringField);
        }
        return stringField;
    }

    @Override
    public void beforeVariableIndexer(Token variableToken, ActionKey key) {
        super.beforeVariableIndexer(variableToken, key);
        functionSubGenerator.pushIsInsideConstantParam(true, String.format(ASM_VARIABLE_INDEXER, variableToken),
                ConstantLogicStack.Type.INDEXER);
    }

    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        throw new UnsupportedOperationException("We are never here");
    }

    @Override
    public void beforeFunctionIndexer(Token func, ActionKey key) {
        super.beforeFunctionIndexer(func, key);
        functionSubGenerator.pushIsInsideConstantParam(true, String.format(ASM_FUNCTION_INDEXER, func),
                ConstantLogicStack.Type.INDEXER);
    }

    @Override
    public void afterFunctionIndexer(Token token, boolean withIndexer, ActionKey key, Token until) {
        super.afterFunctionIndexer(token, withIndexer, key, until);
        if (withIndexer) {
            functionSubGenerator.popIsInsideConstantParam("ASM afterFunctionIndexer",
                    ConstantLogicStack.Type.INDEXER, errors);
        }
        FunctionImpl function = getFunctionProvider().getFunctionRecord(ErrorHolder.VOID, token);

        if (function != null) {
            if (function.isNeedsCurrentBarFirstParameter()) {
                assert !functionSubGenerator.functionState.isEmpty();
                if (withIndexer) {
                    InternalFunctions.INDEXER_CAST.finish(methodsStack.peek());
                    ASMFieldReference var = assignIndex();
                    functionSubGenerator.functionState.peek().setOffset(var);
                }
            }
        }
    }

    @Override
    public void afterReferenceIndexer(Token token, boolean withIndexer, ActionKey key) {
        throw new UnsupportedOperationException("we are never here");
    }

    @Override
    public void afterVariableIndexer(Token token, boolean withIndexer, ActionKey key, Token until) {
        super.afterVariableIndexer(token, withIndexer, key, until);
        if (withIndexer) {
            functionSubGenerator.popIsInsideConstantParam("ASM processIndexer",
                    ConstantLogicStack.Type.INDEXER, errors);
        }
        if (isIndexerAllowed(token, logic) && !ScriptLogic.couldOnlyBeStringLiteralToken(token, logic)) {
            expr_trace("ASM: doing the call");

            if (withIndexer) {
                InternalFunctions.INDEXER_CAST.finish(methodsStack.peek());
            }

            ASMFieldReference var = fieldsMap.getField(token);
            pastOffsetHelper.registerVariableAccess(currentIndex, var);

            ASMFieldReference offset = null;
            if (withIndexer) {
                offset = assignIndex();
            }

            ASMFieldReference field = getTargetField(token);

            ActionKey variableAccess = key.getParent().getParent(); // IA -> VAR -> VAR_ACCESS -> *
            if (needTakeCall(variableAccess)) {
                methodsStack.putOffsetForField(field, offset);
            }
        }
    }

    @NotNull
    private ASMFieldReference getTargetField(Token token) {
        ASMFieldReference field;
        if (logic.isPlot(token)) {
            field = plotDelegateFunction.get(token).field;
            assert field != null : "Plot field can't be null";
        }
        else {
            field = fieldsMap.getField(token);
        }
        return field;
    }

    /**
     * A variable access used directly as a function argument needs a take call only if
     * FunctionSubGenerator says the value must be wrapped; any other access always needs one.
     */
    private boolean needTakeCall(ActionKey variableAccess) {
        HashSetWithValidation.assertElement(ActionKey.VARIABLE_ACCESS_KEY, variableAccess);
        ActionKey parent = variableAccess.getParent();
        if (parent.getType() == ActionKey.Type.TUPLE_ELEMENT) {
            return FunctionSubGenerator.needToWrapValue(parent, reverseGraph, logic);
        }
        else {
            return true;
        }
    }

    /**
     * Price inputs always accept an indexer; other inputs, internal strings, folding variables and
     * quoted tokens that are not valid identifiers do not.
     */
    protected static boolean isIndexerAllowed(Token token, IScriptLogic logic) {
        if (logic.isPriceInput(token)) {
            return true;
        }

        return !logic.isInputVariable(token)
                && !logic.isInternalStringVariable(token)
                && (logic.isValidIdentifier(token) || !ScriptLogic.isStringToken((token)))
                && !logic.isFoldingVariable(token);
    }

    // token kinds of the parser grammar for the unary operators folded into numeric literals
    private static boolean isPrecompNot(Token token) {
        // onNumber applies InternalFunctions.not to a literal preceded by either of these kinds.
        return token != null && (token.getKind() == 37 ||
                token.getKind() == 6);
    }

    private static boolean isPrecompUnary(Token token) {
        // Null tokens never count; kind 67 negates a following literal and kind 5 leaves it
        // unchanged.
        return token != null && (isPrecompNot(token) ||
                token.getKind() == 5 || token.getKind() == 67);
    }
    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        super.beforeUnary(token, unary, key);
        if (unary != null && isPrecompUnary(token)) {
            unaryTokens.put(key, token);
        }
    }

    @Override
    public void addAfterUnary(IContext.Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        ActionKey parent = key.getParent();
        if (booleanToken == null && (parent == null || !unaryTokens.containsKey(parent))) {
            return;
        }
        super.addAfterUnary(unary, isToken, booleanToken, key);
        if (booleanToken != null) {
            if (isPrecompNot(unaryTokens.get(parent))) {
                expressionGenerator.addAfterUnary(IContext.Unary.NOT);
            }
        }
        expressionGenerator.addAfterUnary(unary);
    }

    @Override
    public void onPlotDeclaration(Token plotVarName, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        super.onPlotDeclaration(plotVarName, keyword, key, stateKey);
        if (branching.isInsideIfBranching())
            throw new IllegalStateException();

        // The flag passed is true when the constant logic does not mark the plot as constant.
        ASMFieldReference delegate = createFunctionDataSource("plot", !constantLogic.isConstant(plotVarName.image));
        esh.createExpressionState(plotVarName, stateKey);
        InnerClassRecord innerClass = createInnerClass(delegate, null);
        esh.reset();
        innerClass.getASMClass().setReadableName(plotVarName.image);
        plotDelegateFunction.put(plotVarName, innerClass);

        ASMFieldReference plot = addSubject(new PlotSubject(plotVarName.image, PLOT_INTERFACE));
        /*
        plots are registered using parameter plotName and delegate function for all other calls
         */
        String plotName = IdentifierUtils.removeQuotes(plotVarName.image);
        ASMsomething[] plotArgs = {new ASMPrimitive(plotName), delegate};
        ASMInvokeVirtual createPlotCall = ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate, "createPlot", plotArgs,
                String.class, MN_ASSIGN_PARENT_TYPE);
        createPlots.assignField(plot, createPlotCall);

        ASMInvokeVirtual.getInvokeVirtual(delegate, MN_TAKE_VALUE, new ASMsomething[]{new ASMParameterReference(0, int.class)}, int.class).
                put(calculateBar);
        calculateBar.putDPop();
    }

    /**
     * creates the instance of a non-static function object
     */
    private void onFirstNonStaticFunction(FunctionCallState state, ASMFieldReference field, ActionKey key) {

        FunctionImpl function = state.function;
        ASMsomething value = createFieldValue(state, key, function);

        initObjects.assignField(field, value);

        for (FundamentalType type : function.getDepends()) {
            priceFunctionsHelper.dependOn(type.getName());
        }
    }

    private ASMsomething createFieldValue(FunctionCallState state, ActionKey key, FunctionImpl function) {
        assert function != null;
        // The GUI function class uses the existing GUI reference instead of a new instance.
        if (function.getClazz() == ThinkScriptGui.class) {
            return getGui();
        }
        else {
            // A missing constructor signature cannot produce a new statement, so it fails here
            // with the function's script name.
            if (function.getConstructorParam() == null) {
                throw new NullPointerException("null function.getConstructorParam() on " + function.getScriptMethodName()
                + " - maybe private constructor and non-static method?");
            }
            List<ASMsomething> args = createConstructorArgs(state, key, function);
            return new ASMNewStatement(function.getClazz(), function.getConstructorParam(), args.toArray(
                    EMPTY_ASM_SOMETHING_ARRAY));
        }
    }

    /**
     * help method that helps to collect all parameters for constructor of the function
     * will be used to initialize function
     */
    private List<ASMsomething> createConstructorArgs(FunctionCallState state, ActionKey key, FunctionImpl function) {
        ArgToConstructor[] argsToConstructor = function.getConstructorArgs();
        ArrayList<ASMsomething> result = new ArrayList<>();

        // two additional leading parameters: either gui and core,
        // or the call delegate and the current expression state
        if (function.getConstructorParam().length == FunctionClass.EXTRA_FUNCTION_CONSTRUCTOR_PARAMERERS2 + argsToConstructor.length) {
            if (function.getConstructorParam()[0] == FunctionClass.EXTERNAL_FIRST_PARAMETER) {
                result.add(getGui());
                result.add(getCore());
            }
            else {
                result.add(functionCallDelegate);
                result.add(esh.getCurrentExpressionState(state));
            }
        }

        // arguments for constructor of function class
        for (int i = 0; i < argsToConstructor.length; i++) {
            ArgToConstructor arg = argsToConstructor[i];

            int index = arg.getIndex() - function.getPrefixLength();
            ASMsomething value = state.getConstParameterValue(index);
            // Constancy is checked per argument position i, not per mapped parameter index.
            boolean isConstant = constantLogic.isConstant(key, i);
            if (value == null) {
                ASMMethod method = state.getConstParameterMethod(index);
                // A constant parameter computed by its own generated method is obtained by calling
                // that method on this with arguments (0, 0).
                if (method != null && isConstant) {
                    Class<?> paramType = function.getJavaParamType(index);
                    value = ASMInvokeVirtual.getInvokeVirtual(getASMClass().getFullClassName(),
                            ASMHelper.getMethodSignature(paramType, int.class, int.class),
                            paramType, new ASMTypedThis(getASMClass().getBaseClass()),
                            method.getName(),
                            new ASMsomething[] {
                                    ASMPrimitive.valueOf(0),
                                    ASMPrimitive.valueOf(0)
                            }, int.class, int.class);
                }
            }
            if (value == null || !isConstant) {
                // Non-constant or unresolved values fall back to the default, typed by the
                // constructor slot being filled; with two leading arguments, the first constructor
                // argument uses slot 2.
                value = new ASMPrimitive(arg.getDefaultValue(), function.getConstructorParam()[result.size()]);
            }
            result.add(value);
        }
        return result;
    }

    @Override
    public void onInputString(Token type, Token string, StringType stringType, ActionKey key) {
        super.onInputString(type, string, stringType, key);
        String value = IdentifierUtils.removeQuotes(string.image);
        if (stringType == StringType.ENUM) {
            return;
        }
        if (stringType == StringType.SYMBOL) {
            declareInput(type, value, InputType.SYMBOL);
        }
        else {
            declareInput(type, value, InputType.TEXT);
        }
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        if (scriptSubjectByFieldName.containsKey(variable.image)) {
            return;
        }
        String value = IdentifierUtils.removeQuotes(defaultCase.image);
        declareEnumInput(variable, value);
    }

    private void declareEnumInput(Token variable, String value) {
            // Creates the input field and an ordinal field resolved in resolveEnumOrdinals.
            EnumInputSubject subject = new EnumInputSubject(variable, value, scriptMethods);
            addSubject(subject);
            createOrdinalField(subject);
    }

    private ASMFieldReference createOrdinalField(InputWithOrdinalSubject subject) {
        // The ordinal field is assigned in resolveEnumOrdinals from the subject's own ordinal
        // call.
        ASMFieldReference ordinalField = fieldsMap.createField(subject.getOrdinalFieldName(),
                subject.getOrdinalClass());
        ASMsomething resolveOrdinalCall = subject.getOrdinalCall();
        resolveEnumOrdinals.assignField(ordinalField, resolveOrdinalCall);
        return ordinalField;
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        super.onInputBoolean(variable, value, key);
        addSubject(new BooleanInputSubject(variable, value.getKind() == 36, scriptMethods));
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        super.onPredefinedConstInput(variable, type, dot, name);
        String constant = type.image + "." + name.image;
        ConstantRecord record = languageStrategy.getConstantProvider().getConstant(ErrorHolder.VOID, constant, type);
        assert record != null;
        if (!ConstInputSubject.isValidConstantForInput(record))
            throw new IllegalStateException("predefined input " + name);
        ConstInputSubject subject = new ConstInputSubject(variable, record, scriptMethods, constInputData);
        addSubject(subject);
        ASMFieldReference ordinal = createOrdinalField(subject);
        if (record.getFamily().equals(FundamentalType.class.getSimpleName())) {
            priceFunctionsHelper.dependsOnOrdinal(ordinal);
        }
    }

    @Override
    public void onInputDeclaration(Token variable, double init_value, boolean is_int, Token sign, Token mantissa) {
        super.onInputDeclaration(variable, init_value, is_int, sign, mantissa);

        if (branching.isInsideIfBranching())
            throw new IllegalStateException();

        Object value;

        if (is_int) {
            value = (int) init_value;
        }
        else {
            value = init_value;
        }
        InputType type = is_int ? InputType.INTEGER : InputType.DOUBLE;
        declareInput(variable, value, type);
    }

    private PrimitiveInputSubject declareInput(Token variable, Object value, InputType type) {
        // The field's Java type comes from the script logic, not from the InputType passed in.
        Class<?> valueType = logic.getInputType(variable);
        PrimitiveInputSubject subject = new PrimitiveInputSubject(variable, valueType, scriptMethods,
                value, type);
        addSubject(subject);
        return subject;
    }

    /**
     * is called for any numeric value in script
     * @param token token
     * @param value numeric value
     */
    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        ActionKey parent = key.getParent();
        if (parent != null && unaryTokens.containsKey(parent)) {
            int parentKind = unaryTokens.get(parent).getKind();
            if (parentKind == 67) {
                value = -value;
                unaryTokens.remove(parent);
            } else if (parentKind == 37 ||
                    parentKind == 6) {
                value = InternalFunctions.not(value);
                unaryTokens.remove(parent);
            }
            else if (parentKind == 5) {
                unaryTokens.remove(parent);
            }
        }
        super.onNumber(token, value, key);
        new ASMPrimitive(value).put(methodsStack.peek());
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        asmClass.setReadableName(varName.image);

        esh.restoreVariableState(varName);

        ASMFieldReference shifterOwner = getTargetField(varName);
        priceFunctionsHelper.handleBeforeAssignment(shifterOwner, varName.image);
        if (logic.isRec(varName)) {
            // Rec assignments record where they start so past-offset logic can bound them.
            pastOffsetHelper.putAssignmentRecStartByIndex(currentIndex, varName.image);
        }

        if (branching.isEmpty()) {
            if (logic.isNumericVariable(varName)) {
                InnerClassRecord state = startFunctionForVariable(varName, MethodStackState.ASMMethodType.ASSIGNMENT);
                state.setTokens(varName);
            }
            else if (logic.isProfile(varName)) {
                methodsStack.push(initFunctionsSection, MethodStackState.ASMMethodType.INIT_FUNCTIONS);
                ASMFieldAssignment assignment = new ASMFieldAssignment(shifterOwner, initFunctionsSection);
                profileAssignments.put(key, assignment);
                assignment.begin();
            }
        }
        else {
            branching.beforeAssignment(varName, this);
        }
    }

    /**
     * Plots reuse the inner class made at declaration, and assigning an undeclared plot fails.
     * Other variables get a new inner class per assignment. The pushed method receives the
     * right-hand side.
     */
    protected InnerClassRecord startFunctionForVariable(Token varName, MethodStackState.ASMMethodType type) {
        InnerClassRecord state;
        if (logic.isPlot(varName)) {
            if (!plotDelegateFunction.containsKey(varName))
                throw new IllegalStateException("Internal constraint exception");
            state = plotDelegateFunction.get(varName);
        }
        else {
            ASMFieldReference field = fieldsMap.getField(varName);
            state = createInnerClass(field, declarationCase.get(varName));
        }
        methodsStack.push(state.getMethodVisitor(), type);
        return state;
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey afterAssignment) {
        super.afterAssignment(varToken, afterAssignment);

        if (varToken == null) {
            throw new NullPointerException("varToken");
        }
        ActionKey.Type.AFTER_ASSIGNMENT.assertType(afterAssignment);
        ActionKey key = afterAssignment.getParent();
        ActionKey.Type.BEFORE_ASSIGNMENT.assertType(key);
        ActionKey.Type declarationType = key.getParent() != null ? key.getParent().getType() : null;
        if (declarationType == ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION ||
                declarationType == ActionKey.Type.STRING_DECLARATION) {
            handleAfterStringAssignment(varToken);
        }
        else {
            handleNumericAfterAssignment(varToken, afterAssignment);
        }

        esh.reset();
    }

    private void handleNumericAfterAssignment(Token varToken, ActionKey afterAssignment) {
        // Records the assignment end and constant marking, then casts the value to double before
        // popping, so the method always leaves a double. The pop must match the type pushed in
        // beforeAssignment, or the stack check fails.
        priceFunctionsHelper.handleAfterAssignment();
        assert (!logic.isInputVariable(varToken));
        ASMFieldReference field = fieldsMap.getField(varToken);
        ScriptSubject subject = scriptSubjectByFieldName.get(varToken.image);
        assert subject != null : "no scriptSubject for " + varToken.image;

        pastOffsetHelper.putAssignmentEndByIndex(currentIndex, field.getName());

        ifNeededMarkAsConstant(varToken, field);
        methodsStack.cast2DoubleIfNeeded(methodsStack.peek().getOnStackType());
        if (!branching.isEmpty()) {
            branching.afterAssignment(methodsStack, varToken);
        }
        else if (logic.isNumericVariable(varToken)) {
            methodsStack.pop(MethodStackState.ASMMethodType.ASSIGNMENT);
        }
        else if (logic.isProfile(varToken)) {
            methodsStack.pop(MethodStackState.ASMMethodType.INIT_FUNCTIONS);
            ASMFieldAssignment assignment = profileAssignments.get(afterAssignment.getParent());
            assignment.finishAssignment();
        }
        else {
            throw new IllegalStateException();
        }
    }

    private void handleAfterStringAssignment(Token varToken) {
        // Closes the initStrings assignment. For predefined-constant declarations with a primitive
        // field type, a String value is first resolved to the constant's value, then cast when the
        // stack type still differs.
        if (logic.isInternalStringVariable(varToken)) {
            ScriptSubject subject = scriptSubjectByFieldName.get(varToken.image);
            ASMFieldReference field = fieldsMap.getField(varToken);
            ASMMethod method = methodsStack.pop(MethodStackState.ASMMethodType.INIT_STRINGS);
            if (subject instanceof DefConstInputSubject) {
                DefConstInputSubject defSubject = (DefConstInputSubject) subject;
                Class<?> ordinalClass = defSubject.getFieldClass();

                if (ordinalClass.isPrimitive() && ordinalClass != void.class) {
                    if (method.getOnStackType() == String.class) {
                        resolveEnumFromString(method, ordinalClass, defSubject);
                    }
                    if (method.getOnStackType() != ordinalClass) {
                        ASMHelper.castDouble2Number(method, ordinalClass);
                    }

                }
            }
            new ASMFieldAssignment(field, method).finishAssignment();
        }
        else {
            throw new IllegalStateException(varToken + " after assignmend condition");
        }
    }

    /**
     * The value string already on the stack is followed by the field name and the const-input
     * data, matching getValueByPredefinedInputName(String, String, ConstInputsData). Its boxed
     * result is then unboxed to the ordinal type.
     */
    private void resolveEnumFromString(ASMMethod method, Class<?> ordinalClass, DefConstInputSubject constant) {
        new ASMPrimitive(constant.getFieldName(), String.class).put(method);
        ConstInputSubject.getInputData(scriptMethods).put(method);
        ASMInvokeStatic resolveEnum = new ASMInvokeStatic(ConstInputsData.class, "getValueByPredefinedInputName",
                 ASMHelper.EMPTY_PARAMETERS, String.class, String.class, ConstInputsData.class);
        resolveEnum.put(method); //putting on stack

        unboxValueOnStack(method, ordinalClass);
    }

    /**
     * Only long and int ordinal types are handled; any other type throws.
     */
    private static void unboxValueOnStack(ASMMethod method, Class<?> ordinalClass) {
        if (ordinalClass == long.class) {
            ASMInvokeStatic unbox = new ASMInvokeStatic(ASMBoxingUtils.class, "unboxLongFromStack",
                    ASMHelper.EMPTY_PARAMETERS, Object.class);
            unbox.put(method);
        }
        else if (ordinalClass == int.class) {
            ASMInvokeStatic unbox = new ASMInvokeStatic(ASMBoxingUtils.class, "unboxIntFromStack",
                    ASMHelper.EMPTY_PARAMETERS, Object.class);
            unbox.put(method);
        }
        else {
            throw new UnsupportedOperationException("todo unboxing " + ordinalClass);
        }
    }

    /**
     * can be called only on top level (otherwise there may be many objects setting constant)
     */
    private void ifNeededMarkAsConstant(Token varToken, ASMFieldReference field) {
        // Emits field.setConstant(true) into markConstantPlots only for plots the constant logic
        // marks as constant.
        if (!branching.isEmpty())
            return;

        if (logic.isPlot(varToken) && constantLogic.isConstant(varToken.image)) {
            ScriptMethods.addDebug("setConstant " + varToken + " ...", markConstantPlots);
            ASMInvokeVirtual.getInvokeVirtual(field, MN_SET_CONSTANT, new ASMsomething[] {
                    new ASMPrimitive(true) }, boolean.class).put(markConstantPlots);
            ScriptMethods.addDebug("setConstant " + varToken + " OK", markConstantPlots);
        }
    }

    private List<byte[]> getByteCodes() {
        // The main class comes first, followed by the inner classes in map order.
        List<byte[]> codes = new ArrayList<>();
        codes.add(byteCode);
        codes.addAll(inners.values());
        return codes;
    }

    @NotNull
    private byte[] generateBytecode() {
        if (CompileUtils.logCompilationTimeStages) {
            log.debug("generate");
        }

        pastOffsetHelper.generate(currentIndex, pastOffsetLogc);
        DeclarePropertiesImpl.onGenerateBytecode(declares, scriptMethods);
        DeclarePropertiesImpl.addIntProperty(scriptMethods, ScriptProperty.REC_USED_COUNT, recCount);
        constructor.endMethod();
        if (CompileUtils.logCompilationTimeStages) {
            log.debug("visitEnd");
        }
        asmClass.visitEnd();

        if (CompileUtils.logCompilationTimeStages) {
            log.debug("toByteArray");
        }
        return asmClass.toByteArray();
    }

    /**
     * rec is specific Thinkscript concept
     */
    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum,
                                 ExpressionStateKey stateKey) {
        super.onRecDeclaration(rec, identifier, initValue, isEnum, stateKey);
        assert initValue != null;
        recCount++;
        if (branching.isInsideIfBranching())
            throw new IllegalStateException();

        esh.createExpressionState(identifier, stateKey);

        esh.reset();
        addSubject(new RecSubject(identifier, initValue));
        declarationCase.put(identifier, identifier);
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        super.onProfileDeclaration(identifier, keyword, stateKey);
        if (branching.isInsideIfBranching())
            throw new IllegalStateException();
        esh.createExpressionState(identifier, stateKey);
        esh.reset();
        addSubject(new ProfileSubject(identifier, languageStrategy));
    }

    @Override
    public void onDeclare(Token declare, Token script, boolean func) {
        super.onDeclare(declare, script, func);
        if (!branching.isInsideIfBranching())
            declares.onDeclare(ErrorHolder.VOID, script);
    }

    @Override
    public void onDefDeclaration(Token variable, Token keyword, ActionKey assignment, Double initValue,
                                 boolean isEnum, ExpressionStateKey stateKey) {
        super.onDefDeclaration(variable, keyword, assignment, initValue, isEnum, stateKey);

        if (branching.isInsideIfBranching())
            throw new IllegalStateException();

        esh.createExpressionState(variable, stateKey);
        esh.reset();
        addSubject(new DefSubject(variable, this));
        declarationCase.put(variable, variable);
    }

    @Override
    public void onStringDeclaration(Token stringToken, ActionKey assignment, Boolean isEnum, String initValue,
                                    ExpressionStateKey stateKey) {
        assert stringToken != null : "variable token is null";
        assert stringToken.image != null : "variable image is null";
        super.onStringDeclaration(stringToken, assignment, isEnum, initValue, stateKey);
        esh.createExpressionState(stringToken, stateKey);
        esh.reset();
        if (isEnum) {
            EnumDefSubject subject = new EnumDefSubject(stringToken, scriptMethods, initValue);
            addSubject(subject);
            createOrdinalField(subject);

        }
        else {
            StringInputSubject subject = new StringInputSubject(stringToken, scriptMethods, initValue);
            addSubject(subject);
        }

        methodsStack.push(initStrings, MethodStackState.ASMMethodType.INIT_STRINGS);
        methodsStack.peek().preAssignField();
    }

    @Override
    public void onPredefinedConstDeclaration(Token stringToken, ConstantRecord record, ActionKey assignment,
                                             Token initValue, ExpressionStateKey stateKey) {
        assert stringToken != null : "variable token is null";
        assert stringToken.image != null : "variable image is null";

        super.onPredefinedConstDeclaration(stringToken, record, assignment, initValue, stateKey);
        if (!ConstInputSubject.isValidConstantForInput(record))
            throw new IllegalStateException("predefined declr " + stringToken);
        esh.createExpressionState(stringToken, stateKey);
        declararingVariable.put(assignment, stringToken);
        esh.reset();
        if (initValue != null) {
            DefConstInputSubject inputSubject = new DefConstInputSubject(stringToken, record, scriptMethods,
                    constInputData);
            addSubject(inputSubject);
            ConstantRecord constantRecord =
                    languageStrategy.getConstantProvider().getConstant(ErrorHolder.VOID, record.getFamily() + "." +
                            IdentifierUtils.removeQuotes(initValue.image), null);
            assert constantRecord != null;
            priceFunctionsHelper.handleConstantReference(constantRecord, assignment);
            constructor.assignField(inputSubject.field, ConstantRecordCompilation.getAccessor(constantRecord));
        }
        else {
            DefConstInputSubject inputSubject = new DefConstInputSubject(stringToken, record, scriptMethods,
                    constInputData);
            addSubject(inputSubject);

            methodsStack.push(initStrings, MethodStackState.ASMMethodType.INIT_STRINGS);
            methodsStack.peek().preAssignField();

        }
    }

    /**
     * Registers the subject under its field name, replacing any earlier subject with that name,
     * creates the field and hands it back to the subject.
     */
    public ASMFieldReference addSubject(ScriptSubject scriptSubject) {
        String varName = scriptSubject.getFieldName();
        scriptSubjectByFieldName.put(varName, scriptSubject);
        ASMFieldReference field = fieldsMap.createField(varName,
                scriptSubject.getFieldClass(), scriptSubject.isFinal());
        scriptSubject.onCreate(field);
        return field;
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        super.beforeFunctionStatement(key, stateKey);
        esh.createOrGetExpressionState(stateKey, "function statement");
    }

    /**
     * Keeps each script method name once in hasCall.
     */
    private void hasCall(FunctionImpl function) {
        String name = function.getScriptMethodName();
        if (!hasCall.contains(name)) {
            hasCall.add(name);
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword,
                                   Token leftBracket, @NotNull ActionKey key, boolean functionStatement) {
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key,
                functionStatement);

        key2functionOnObject.put(key, onObject);

        FunctionImpl function = getFunctionProvider().getFunctionRecord(ErrorHolder.VOID, functionNameToken);

        functionByActionKey.put(key, function);

        String functionName = functionNameToken.image;
        FunctionCallState callState = new FunctionCallState(function, getCore(), key);
        functionSubGenerator.functionState.push(callState);

        if (function.isInitFunction()) {
            pastOffsetHelper.registerNewStatement(currentIndex, false);
            methodsStack.push(initFunctionsSection, MethodStackState.ASMMethodType.INIT_FUNCTIONS);
            ScriptMethods.addDebug("initFunctionsSection: before " + functionName, initFunctionsSection);
        } else if (function.isCalculateOnlyVisible()) {
            pastOffsetHelper.registerNewStatement(currentIndex, false);
            methodsStack.push(calculateGUI, MethodStackState.ASMMethodType.CALCULATE_GUI);
            ScriptMethods.addDebug("initFunctionsSection: before " + functionName, calculateGUI);
        } else if (function.isChangesGlobalParameters()) {
            pastOffsetHelper.registerNewStatement(currentIndex, false);
        }

        handleHasCall(function);

        if (function.isOnThis()) {
            methodsStack.peek().pushInvocationTarget(functionCallDelegate);
        }
        else if (!(function.isStatic() || function.isOnObject())) {
            // registers necessity to create an object field
            String instanceName = FunctionImplStrange.createNextInstanceName(function);
            ASMFieldReference field = fieldsMap.createField(instanceName, function.getClazz(), true);
            functionInstanceByActionKey.put(key, field);
        }

        if (!(function.isStatic() || function.isOnThis())) {
            ASMFieldReference instance;
            if (function.isOnObject()) {
                if (onObject == null)
                    throw new NullPointerException("onObject");
                instance = fieldsMap.getField(onObject);
                handleAnotherHasCall(function, instance);
            }
            else {
                instance = functionInstanceByActionKey.get(key);
            }
            methodsStack.peek().pushInvocationTarget(instance);
        }

        // system price_functions handling

        priceFunctionsHelper.handleBeforePriceFunction(function);

        //static constants
        for (Enum<?> constant: function.getConstantParameters()) {
            new ASMStaticReferenceImpl(constant).put(methodsStack.peek());
        }

        boolean withIndexer = logic.isFunctionAcceessWithIndexer(key);

        if (function.isNeedsCurrentBarFirstParameter()) {
            methodsStack.putCurrentBarParams();
            // The index field is read here and subtracted from the bar parameter; its value is
            // assigned later in initIndexers.
            if (withIndexer) {
                ASMFieldReference field = createIndexField();
                field.put(methodsStack.peek());
                ASMHelper.putOperationIntSub(methodsStack.peek());
            }
        }

        if (function.isNeedsDataAccessParameter()) {
            getDataAccess().put(methodsStack.peek());
        }

        if (function.isNeedsCoreApiParameter()) {
            getCore().put(methodsStack.peek());
        }

        // return back to indexer initialization
        if (function.isNeedsCurrentBarFirstParameter() && withIndexer) {
            redirectFlowToInitIndexers();
        }
    }

    private void handleAnotherHasCall(FunctionImpl function, ASMFieldReference instance) {
        // Emitted into initHasCall only when the instance's type is the function's class or a
        // subclass of it.
        if (function.isHasCall() && function.getClazz().isAssignableFrom(instance.getType())) {
            // need to call object as well
            ASMInvokeVirtual.getInvokeVirtual(instance, MN_HAS_CALL,
                    ASMPrimitive.singleton(function.getScriptMethodName()), String.class).put(initHasCall);
        }
    }

    private void handleHasCall(FunctionImpl function) {
        if (function.isHasCall()) {
            hasCall(function);
        }
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma,
                                        Token parameterName, Token secondElement, Token assign, ActionKey key,
                                        boolean hasDefaultValue) {
        super.beforeFunctionParameter(functionName, index, comma, parameterName, secondElement, assign, key,
                hasDefaultValue);
        functionSubGenerator.handleBeforeParameter(index, parameterName, key);
    }

    private void createIndex() {
        createIndexField();
        redirectFlowToInitIndexers();
    }

    @NotNull
    private ASMFieldReference createIndexField() {
        ASMFieldReference field = fieldsMap.createField(nextIndexVariable(), int.class);
        reinitDataProcessedIndex.push(field);
        return field;
    }

    private void redirectFlowToInitIndexers() {
        methodsStack.push(initIndexers, MethodStackState.ASMMethodType.INIT_INDEXERS);
        methodsStack.peek().preAssignField();
    }

    @Override
    public void afterFunctionParameter(Token functionName, int parameterIndex, Token parameterName, ActionKey key) {
        super.afterFunctionParameter(functionName, parameterIndex, parameterName, key);
        functionSubGenerator.handleAfterParameter(functionName, parameterIndex, parameterName, key);
    }

    private void doFinishInner(InnerClassRecord inner) {
        // Stores the finished inner class bytecode under its class name.
        byte[] innerByteCode = inner.finish(helper, tokenPositionMap);
        inners.put(inner.getInnerClass(), innerByteCode);
    }

    @NotNull
    private ASMFieldReference assignIndex() {
        if (reinitDataProcessedIndex.isEmpty())
            throw new IllegalStateException("empty while withIndexer");
        ASMFieldReference field = reinitDataProcessedIndex.pop();
        assert field != null;
        new ASMFieldAssignment(field, methodsStack.peek()).finishAssignment();
        methodsStack.pop(MethodStackState.ASMMethodType.INIT_INDEXERS);
        pastOffsetHelper.registerIndexerAccess(currentIndex, field);

        return field;
    }

    @Override
    public void afterFunctionStatement(ActionKey key) {
        super.afterFunctionStatement(key);
        esh.reset();
    }

    @Override
    public void afterFunctionCall(Token functionToken, int paramsCount, Token rightBracket, Token dot, Token plotToken,
                                  ActionKey afterFunctionKey, boolean isFunctionStatement) {
        super.afterFunctionCall(functionToken, paramsCount, rightBracket, dot, plotToken, afterFunctionKey,
                isFunctionStatement);
        FunctionCallState state = functionSubGenerator.functionState.pop();
        assert state != null;
        ActionKey key = afterFunctionKey.getParent();
        Token onObject = (key2functionOnObject.get(key));
        FunctionImpl function = state.function;
        String functionName = function.getScriptMethodName();
        try {
            ASMFieldReference field = functionInstanceByActionKey.get(key);
            if (field != null) {
                if ((!function.isStatic()) && !function.isOnObject()) {
                    onFirstNonStaticFunction(state, field, key);
                }
            }
            Class<?>[] parameterTypes = state.getParameterTypes();
            if (function.isStatic()) {
                ASMMethod method = methodsStack.peek();
                Class<?> lastParamType = method.getOnStackType();
                new ASMInvokeStatic(function.getClazz(), function.getJavaMethodName(),
                        ASMHelper.EMPTY_PARAMETERS,
                    parameterTypes).put(methodsStack.peek());
                // ifObject returns Object, so the result is cast back to the type that was on the
                // stack before the call.
                if (function.getJavaMethodName().equals(IF_METHOD_OBJECT)) {
                    method.visitTypeInsn(Opcodes.CHECKCAST, ASMHelper.className(lastParamType));
                    method.takeFromStack(Object.class);
                    method.setOnStackType(lastParamType, "ifObject result");
                }
            }
            else {
                ASMFieldReference instance;
                if (function.isOnThis()) {
                    instance = functionCallDelegate;
                }
                else if (function.isOnObject()) {
                    assert onObject != null;
                    instance = fieldsMap.getField(onObject);
                }
                else {
                    instance = functionInstanceByActionKey.get(key);
                }
                ASMInvokeVirtual.getInvokeVirtual(instance, function.getJavaMethodName(),
                        ASMHelper.EMPTY_PARAMETERS,
                    parameterTypes).putInvoke(methodsStack.peek());
            }

            methodsStack.cast2DoubleIfNeeded(function.getReturnType());
        }
        finally {
            if (function.isInitFunction()) {
                ScriptMethods.addDebug("initFunctionsSection: after " + functionName, initFunctionsSection);
                methodsStack.pop(MethodStackState.ASMMethodType.INIT_FUNCTIONS);
            }
            else if (function.isCalculateOnlyVisible()) {
                ScriptMethods.addDebug("initFunctionsSection: after " + functionName, calculateGUI);
                methodsStack.pop(MethodStackState.ASMMethodType.CALCULATE_GUI);
            }
            if (onObject != null && isFunctionStatement) {
                pastOffsetHelper.putFunctionStatemetnEndByIndex(currentIndex, onObject.image);
            }
        }
    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        super.onInputPlot(variable, pricebase);
        Class<?> valueType = languageStrategy.getPriceInputType();

        pastOffsetHelper.putAssignmentEndByIndex(currentIndex, variable.image);

        FundamentalType fType = FundamentalType.getFundamentalTypeByName(pricebase.image);
        ASMsomething fundamentalType = PriceFunctionsHelper.getFundamental(fType);

        ASMFieldReference plot = addSubject(
                new PlotInputSubject(variable, valueType, scriptMethods, fType));
        ASMsomething[] params = {plot, fundamentalType};

        doInitStudy.assignField(plot, ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate,
                "preparePrice", params, valueType, FundamentalType.class));
        priceFunctionsHelper.dependsOnPlot(plot);
    }

    @Override
    public void afterIfExpressionThen(Token token, ActionKey key) {
        throw new UnsupportedOperationException("should not be here");
    }

    @Override
    public void afterIfExpressionElse(Token token, ActionKey key) {
        throw new UnsupportedOperationException("should not be here");
    }

    @Override
    public void beforeIfExpression(Token token, ActionKey key) {
        throw new UnsupportedOperationException("should not be here");
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        throw new UnsupportedOperationException("should not be here");
    }

    @Override
    public void afterAction(ActionRecord record) {
        super.afterAction(record);
        if (record.getAction() == IContext.Action.BEFORE_FUNCTION_PARAMETER)
            return;
        if (methodsStack.isEmpty())
            return;
        InnerClassRecord currentInner = method2innerRecord.get(methodsStack.peek());

        if (currentInner == null) {
            return;
        }

        if (methodsStack.getStackDepthForMethod(calculateGUI) == 1) {
            String fieldName = currentInner.field.getName();
            scriptSubjectByFieldName.put(fieldName, new CachingDataHolderSubject(fieldName, FunctionDataSource.class));
        }
        currentInner.addTokens(record.getTokens());
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        super.onConstReference(clzz, dot, aConst, key);

        String constRef = clzz.image + "." + aConst.image;
        ConstantRecord constantRecord = languageStrategy.getConstantProvider().getConstant(ErrorHolder.VOID, constRef, clzz);
        if (constantRecord == null) {
            return;
        }
        priceFunctionsHelper.handleConstantReference(constantRecord, key);
        ConstantRecordCompilation.getAccessor(constantRecord).put(methodsStack.peek());
        methodsStack.cast2DoubleIfNeeded(methodsStack.peek().getOnStackType());
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        super.onNewStatement(fromReferenced, actionKey);
        pastOffsetHelper.registerNewStatement(currentIndex, fromReferenced);
    }

    @Override
    public void afterProcessing(Token token) {
        super.afterProcessing(token);
        for (InnerClassRecord inner : method2innerRecord.values()) {
            doFinishInner(inner);
        }

        ScriptMethods.addDebug("constructor end", constructor);
        if (UnitTestState.testMode) {
            if (!methodsStack.isEmpty()) {
                methodsStack.pop(MethodStackState.ASMMethodType.CALCULATE_BAR);
            }
            verifyStacks(reinitDataProcessedIndex);
            branching.verifyAfterProcessing();
            functionSubGenerator.verifyAfterProcessing();
            methodsStack.afterProcessing();
        }
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        super.afterFolding(key, index, accumulator);
        folding.afterFolding(key);
    }

    @Override
    public void onFoldVariable(Token token, ScriptLogic.VariableType variableType) {
        super.onFoldVariable(token, variableType);
        folding.onFoldVariable(token, variableType);
    }

    @Override
    public void beforeFoldingFrom(Token fold, Token index, Token assign, ActionKey key) {
        super.beforeFoldingFrom(fold, index, assign, key);
        folding.beforeFoldingFrom(fold, index, key);
    }

    @Override
    public void beforeFoldingTo(Token to, ActionKey key) {
        super.beforeFoldingTo(to, key);
        folding.beforeFoldingTo(key);
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        super.beforeFoldingExpression(key, doToken, index, accumulator, withWhile);
        folding.beforeFoldingExpression(key);
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        super.beforeFoldingAccumulatorInitialValue(accumulator, withToken, equals, key);
        folding.beforeFoldingAccumulatorInitialValue(accumulator, key);
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        super.beforeFoldingWhile(key, whileToken, index, accumulator);
        folding.beforeFoldingWhile(key);
    }

    public void setDefaultIndexShifter(ASMFieldReferenceImpl field) {
    }

    /**
     * Throws on the first stack that still holds elements.
     */
    public static void verifyStacks(final NamedStack<?>... stacksForValidation) {
        for (NamedStack<?> stack : stacksForValidation) {
            if (!stack.isEmpty()) {
                throw new RuntimeException("internal error: is not empty " + stack);
            }
        }
    }

    public Map<String, String> getInnerClassesSource() {
        // Maps each inner class's full name to its readable source.
        Map<String, String> sources = new HashMap<>();
        for (InnerClassRecord inner : method2innerRecord.values()) {
            sources.put(inner.getASMClass().getFullClassName(), inner.getSourceCode(helper, tokenPositionMap));
        }
        return sources;
    }

    public ListActionRecord getOptimizedCode() {
        return optimizedCode;
    }

    public CodeDependency getCodeDependency() {
        return codeDependency;
    }

    public static GeneratorAndPlainList process(ScriptDefinition sd, LanguageStrategy languageStrategy,
                                                IParsingResult plainContext,
                                                ListActionRecord plainRecords,
                                                ListActionRecord list) {
        ListScriptingException errors = new ListScriptingException();

        list = EnumValueInlining.transform(errors, list);
        ListActionRecord optimizedCode = optimizeCode(list, errors, languageStrategy);
        ListActionRecord resultCode = StringToSymbolInputTransformer.transform(errors,
                optimizedCode, languageStrategy);
        ScriptComplexityTransformer.updateComplexity(sd, resultCode, languageStrategy);

        if (!errors.isEmpty()) {
            return new GeneratorAndPlainList(new GenerationResultImpl(sd, errors));
        }

        ASMClassGenerator context = new ASMClassGenerator(sd, languageStrategy,
                plainContext.getTokensFromRecords(), resultCode, errors);
        try {
            context.doProcess();
        }
        catch (MethodTooLargeException | ClassTooLargeException e) {
            errors.addError(new ScriptIsTooLongException());
        }
        catch (Throwable e) {
            throw new IllegalStateException("Unexpected error while compiling [" + sd.getBody() + "]", e);
        }

        if (!errors.isEmpty()) {
            return new GeneratorAndPlainList(new GenerationResultImpl(sd, errors));
        }

        CodeDependency dependency = context.getCodeDependency();
        // A missing dependency analysis yields null instead of a list.
        List<String> allNotCachedDefsForTest = dependency == null ? null : dependency.getAllNotCachedDefsForTest();

        return new GeneratorAndPlainList(plainRecords, list, allNotCachedDefsForTest, context.getInnerClassesSource(),
                context.getGenerationResult());
    }
}
