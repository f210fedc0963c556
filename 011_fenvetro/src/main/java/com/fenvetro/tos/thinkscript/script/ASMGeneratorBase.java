/*
 * Base code generator that builds, through ASM, a class in ThinkScriptGeneratedCodeFunctions'
 * package, created with Object and ThinkScriptGeneratedCodeFunctions. The constructor declares two
 * fields, the functions-call delegate and the constant input data, and creates the generated
 * class's constructor. Each function data source becomes a field on the outer class and an inner
 * class whose calculation method is pushed onto the shared method stack. The generated constructor
 * assigns that field a new instance of the inner class. Unique ids for inner classes and field
 * names come from scriptMethods, which a subclass must assign before any of these are created.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.LoggingDataSource;
import com.fenvetro.tos.thinkscript.NonCachingDataSource;
import com.fenvetro.tos.thinkscript.NonCachingFunctionDataSource;
import com.fenvetro.tos.thinkscript.RecDataSource;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMClassImpl;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMTypedThis;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfo;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGeneratedCodeFunctions;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.DeclareProperties;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.subjects.RecSubject;
import com.fenvetro.tos.thinkscript.script.subjects.ScriptSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ASMGeneratorBase extends EchoContext {
    private static final Logging log = Logging.getLogging(ASMGeneratorBase.class);

    public static final String PREFIX_INDEX = "___index_var__";
    public static final String PREFIX_CACHING = "_caching_";
    public static final String PREFIX_NON_CACHING = "_non_caching";

    private static final String DELEGATE_FOR_BASIC_FUNCTIONS_CALL = "__functions_call_delegate";
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property
     * thinkscript.cache_everything equals "true", ignoring case.
     */
    private static final boolean CACHE_EVERYTHING_MODE;
    static {
        CACHE_EVERYTHING_MODE = Boolean.getBoolean("thinkscript.cache_everything");
        if (CACHE_EVERYTHING_MODE) {
            log.info("CACHE_EVERYTHING_MODE = " + CACHE_EVERYTHING_MODE);
        }
    }

    // ASM fields
    protected final IScriptLogic logic;
    protected final IConstantLogic constantLogic;
    protected final LinesHelper helper;
    protected final ASMClass asmClass;

    protected final ASMMethod constructor;

    protected final ASMFieldReferenceImpl functionCallDelegate;
    protected final ASMFieldReferenceImpl constInputDataField;
    protected ASMMethod registerProperties;
    protected ASMMethod markConstantPlots;
    protected ASMMethod initHasCall;
    /**
     * Case-insensitive, so names that differ only in letter case count as the same entry.
     */
    protected final Set<String> hasCall = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    protected final MethodStackState methodsStack = new MethodStackState();
    /**
     * Also case-insensitive. createInnerClass looks up a field name here to find a recursive
     * variable's initial value.
     */
    protected final Map<String, ScriptSubject> scriptSubjectByFieldName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Filled by createInnerClass, keyed by the inner class's method visitor, so a method taken
     * from the stack can be traced back to its record.
     */
    protected final Map<ASMMethod, InnerClassRecord> method2innerRecord  = new HashMap<>();

    /**
     * Not set in this class. nextId dereferences it, so it must be assigned before
     * createInnerClass, nextFuncName or createFunctionDataSource runs.
     */
    protected ScriptMethods scriptMethods;

    protected final FieldsMap fieldsMap;

    //folding
    protected final FoldingSubGenerator folding;

    //Declaration
    protected final DeclareProperties declares;

    protected boolean needLoggingDataSource;

    protected final InnerScriptSourceCodeHelper tokenPositionMap;

    /**
     * This initializer and esh receive this before the constructor body has assigned sd, asmClass
     * and the other final fields.
     */
    public final ASMPastOffsetHelper pastOffsetHelper = new ASMPastOffsetHelper(this);
    public ASMMethod initConstants;
    public ASMMethod initCoreApiConstants;
    protected final InputsMetaInfo metaInfo = new InputsMetaInfo();
    protected final ConstInputsData constInputData = new ConstInputsData();
    protected final ScriptDefinition sd;
    protected final ListScriptingException errors;
    protected int indexVariableCount;

    protected final ExpressionStateHelper esh = new ExpressionStateHelper(this);

    protected ASMGeneratorBase(
        ScriptDefinition sd,
        LanguageStrategy languageStrategy,
        Set<Token> allTokens,
        ListScriptingException errors
    ) {
        this.sd = sd;
        this.errors = errors;
        this.tokenPositionMap = new InnerScriptSourceCodeHelper(allTokens);
        this.helper = new LinesHelper(sd.getBody());
        this.constantLogic = new ConstantLogic(languageStrategy, errors);
        this.logic = constantLogic.getLogic();

        String classShortName = sd.createClassName();
        // The full name is the package of ThinkScriptGeneratedCodeFunctions, a dot and the short
        // name from the script definition, passed through fixClassName.
        String fullClassName = ASMHelper.fixClassName(ASMHelper.getPackageName(ThinkScriptGeneratedCodeFunctions.class) + "." + classShortName);

        asmClass = ASMClassImpl.create(
            fullClassName,
            Object.class,
            classShortName,
            null,
            ThinkScriptGeneratedCodeFunctions.class
        );

        fieldsMap = new FieldsMap(asmClass);

        // Under JVM access flags, 16 is final; the constant-input field below uses 18, which is
        // private plus final.
        asmClass.visitField(
            16,
            ASMGeneratorBase.DELEGATE_FOR_BASIC_FUNCTIONS_CALL,
            ASMHelper.class2string(ThinkScriptInternalScriptAPI.class),
            null,
            null
        ).visitEnd();

        // Must use the same name as the visitField call above, so emitted loads resolve to that
        // declared field.
        functionCallDelegate = new ASMFieldReferenceImpl(
            asmClass,
            ASMGeneratorBase.DELEGATE_FOR_BASIC_FUNCTIONS_CALL,
            ThinkScriptInternalScriptAPI.class,
            false
        );

        String constInputDataFieldName = "__constInputData";
        asmClass.visitField(
            18,
            constInputDataFieldName,
            ASMHelper.class2string(ConstInputsData.class),
            null,
            null
        ).visitEnd();

        this.constInputDataField = new ASMFieldReferenceImpl(
            asmClass,
            constInputDataFieldName,
            ConstInputsData.class,
            false
        );

        constructor = ASMHelper.createRollingConstructor(getASMClass(), 10);

        // Created after fieldsMap and constructor exist, since it is handed this.
        folding = new FoldingSubGenerator(this);

        declares = languageStrategy.getDeclareProperties();
    }

    public ASMClass getASMClass() {
        return asmClass;
    }

    protected ASMTypedThis getThis() {
        return new ASMTypedThis(asmClass.getBaseClass());
    }

    public ASMMethod getConstructor() {
        return constructor;
    }

    /**
     * Start function invocation described by field, or if Token is not null then by Token
     *
     * @see InnerClassRecord
     */
    protected InnerClassRecord createInnerClass(ASMFieldReference field, Token token) {
        if (isLoggingEnabled()) {
            expr_trace("start_function: " + field);
        }

        // Follows the JVM Outer$N naming for nested classes; for example, id 7 gives the full
        // class name followed by $7.
        String innerClass = getASMClass().getFullClassName() + "$" + nextId();

        if (isLoggingEnabled()) {
            expr_trace("inner " + innerClass);
        }
        getASMClass().visitInnerClass(innerClass, null, null, 0);

        final String calcMethodName;
        // An exact class comparison, so only fields typed as FunctionDataSource itself get
        // calcValue. Logging, non-caching and any other types get doCalc.
        if (field.getType() == FunctionDataSource.class) {
            calcMethodName = "calcValue";
        } else {
            calcMethodName = "doCalc";
        }

        String defName;
        // startFunction always passes a null token, so there the field name is also used as the
        // definition name.
        if (token == null) {
            defName = field.getName();
        } else {
            defName = token.toString();
        }

        final Class<?>[] innerParameters;
        final ASMsomething[] parameters;

        // The recursive path needs a non-null token that logic marks as rec. It adds a sixth
        // constructor argument carrying the initial value.
        if (token != null && logic.isRec(token)) {
            innerParameters = RecDataSource.INNER_PARAMETERS;

            ScriptSubject subject = scriptSubjectByFieldName.get(field.getName());
            // Stays 0.0 both when no subject is registered for the field and when the subject is
            // not a RecSubject.
            double initValue = 0.0;
            if (subject == null) {
                initValue = 0.0;
            } else if (subject instanceof RecSubject) {
                initValue = ((RecSubject) subject).getInitValue();
            }

            // The order must match RecDataSource.INNER_PARAMETERS, because the constructor
            // signature below is built from that array.
            parameters = new ASMsomething[]{
                getThis(),
                functionCallDelegate,
                esh.getCurrentExpressionState(field),
                ASMPrimitive.valueOf(defName),
                ASMPrimitive.valueOf(field.getName()),
                new ASMPrimitive(initValue, double.class)
            };
        } else {
            innerParameters =  FunctionDataSource.INNER_PARAMETERS;

            parameters = new ASMsomething[]{
                getThis(),
                functionCallDelegate,
                esh.getCurrentExpressionState(field),
                ASMPrimitive.valueOf(defName),
                ASMPrimitive.valueOf(field.getName())
            };
        }

        InnerClassRecord inner = InnerClassRecord.createInner(
            getASMClass().getFullClassName(),
            innerClass,
            field,
            calcMethodName,
            innerParameters
        );

        // Built from the same innerParameters array as the record, so the emitted constructor call
        // and the inner class's constructor agree.
        String signature = ASMHelper.getConstructorSignature(getASMClass().getFullClassName(), innerParameters);

        // Emits field = new innerClass(parameters) into the generated constructor, so each data
        // source is created when the generated object is constructed.
        constructor.assignField(
            field,
            new ASMNewStatement(
                innerClass,
                field.getType(),
                signature,
                parameters
            )
        );

        method2innerRecord.put(inner.getMethodVisitor(), inner);
        return inner;
    }

    private int nextId() {
        return scriptMethods.nextId();
    }

    /**
     * Creates the inner class for the field and pushes its method onto the method stack.
     */
    protected InnerClassRecord startFunction(ASMFieldReference field, MethodStackState.ASMMethodType asmMethodType) {
        // With a null token this always takes the non-recursive FunctionDataSource parameter path.
        InnerClassRecord inner = createInnerClass(field, null);

        // From now on, emitted expression code goes into the inner method until
        // popMethodToEndFunction pops it with the same method type.
        methodsStack.push(inner.getMethodVisitor(), asmMethodType);

        return inner;
    }

    public void popMethodToEndFunction(MethodStackState.ASMMethodType asmMethodType) {
        methodsStack.pop(asmMethodType);
    }

    /**
     * Create dataSource as a field in this
     *
     * @param name suffix of the field name
     * @return field for new Data Source
     */
    protected ASMFieldReference createFunctionDataSource(String name) {
        // The folding sub-generator decides whether this data source is cached.
        boolean needCaching = folding.getDataSourceClass();
        return createFunctionDataSource(name, needCaching);
    }

    protected ASMFieldReference createFunctionDataSource(String name, boolean needCaching) {
        Class<?> dataSourceClass = getDataSourceClass(needCaching);
        // For example, name "avg" with id 12 gives "_caching_avg12" when cached. The non-caching
        // prefix has no trailing underscore, so it gives "_non_cachingavg12".
        String dataFuncName = nextFuncName((needCaching ? PREFIX_CACHING : PREFIX_NON_CACHING) + name);
        return fieldsMap.createField(dataFuncName, dataSourceClass, true, true);
    }

    public String nextFuncName(String s) {
        return s + nextId();
    }

    /**
     * Precedence: logging wins, then the cache-everything property, then low-memory mode picks the
     * non-caching function source. Otherwise FunctionDataSource is used.
     */
    public Class<?> getCachingDataSourceClass() {
        if (needLoggingDataSource) {
            return LoggingDataSource.class;
        } else if (CACHE_EVERYTHING_MODE) {
            return FunctionDataSource.class;
        }
        return declares.isLowMemoryMode()
                ? NonCachingFunctionDataSource.CLASS
                : FunctionDataSource.class;
    }

    public Class<?> getNonCachingDataSourceClass() {
        if (needLoggingDataSource) {
            return LoggingDataSource.class;
        }
        return NonCachingFunctionDataSource.CLASS;
    }

    public MethodStackState getMethodStackState() {
        return methodsStack;
    }

    protected String nextIndexVariable() {
        // Post-increment: the first name ends in 0, the next in 1, and so on.
        return PREFIX_INDEX + indexVariableCount++;
    }

    /**
     * Each of these three methods builds a virtual call on the delegate field, so the generated
     * code fetches the API from the delegate on every use.
     */
    ASMInvokeVirtual getCore() {
        return ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate, "getScriptCoreApi");
    }

    ASMInvokeVirtual getDataAccess() {
        return ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate, "getScriptDataAccessApi");
    }

    ASMInvokeVirtual getGui() {
        return ASMInvokeVirtual.getInvokeVirtual(functionCallDelegate, "takeGui");
    }

    protected Class<?> getDataSourceClass(boolean isCached) {
        // The non-cached branch returns NonCachingDataSource.CLASS directly, without the logging
        // check that getNonCachingDataSourceClass makes.
        return isCached ? getCachingDataSourceClass() : NonCachingDataSource.CLASS;
    }
}
