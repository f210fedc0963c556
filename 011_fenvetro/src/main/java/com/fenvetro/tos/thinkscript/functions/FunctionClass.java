/*
 * Turns one registered script function into a description of the public Java method that
 * implements it, and answers the parser's and code generator's questions about that method's
 * parameters. The constructor rebuilds the full Java signature: it takes the user parameter types
 * and inserts hidden leading parameters (two ints, a ScriptDataAccessApi, a ScriptCoreApi) at the
 * skip offset. It then checks that order, finds the method by reflection and caches its
 * annotations, the per-parameter flags and names. Most queries take a user-parameter index and add
 * prefixLength to reach the Java parameter; the default-value queries index the Java parameters
 * directly. All state is fixed once the constructor returns.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.constants.ConstantHolder;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScriptFunctions;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultLongValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterIsNotConstant;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterOptionalIDataHolder;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.util.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every field is final and filled in the constructor, so each instance describes one function
 * signature and is only read afterwards.
 */
public class FunctionClass implements FunctionImpl {

    /**
     * Constructor prefix tried second by getConstructorParams; its length is published as
     * EXTRA_FUNCTION_CONSTRUCTOR_PARAMERERS2, which is 2.
     */
    private static final Class<?>[] ARRAY_CREATOR_PAIR = new Class<?>[] { ArrayCreator.class, ExpressionState.class };
    public static final int EXTRA_FUNCTION_CONSTRUCTOR_PARAMERERS2 = ARRAY_CREATOR_PAIR.length;

    public static final Class<ThinkScriptGui> EXTERNAL_FIRST_PARAMETER = ThinkScriptGui.class;
    /**
     * Constructor prefix tried first by getConstructorParams; its length, 2, is published as
     * EXTRA_FUNCTION_CONSTRUCTOR_PARAMERERS1.
     */
    private static final Class<?>[] SCRIPT_BASE_ARGS = new Class<?>[] { EXTERNAL_FIRST_PARAMETER, ScriptCoreApi.class };
    public static final int EXTRA_FUNCTION_CONSTRUCTOR_PARAMERERS1 = SCRIPT_BASE_ARGS.length;
    public static final String VAR_PREFIX = "_func_instance_";
    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    private final boolean inputOption;
    /**
     * Equals parameterAnnotations.length minus prefixLength, and is the valid range for the
     * per-user-parameter arrays below.
     */
    private final int userParamCount; // without javaParams prefix
    private final boolean priceValue;
    private final boolean needsCoreApiParameter;
    private final boolean needsDataAccessParameter;
    private final boolean needsCurrentBarFirstParameter;
    /**
     * Full Java signature in declared order: skipped leading params, then the optional int pair,
     * ScriptDataAccessApi and ScriptCoreApi, then the remaining user params.
     * FunctionParameterWrapper slots keep the marker class here, not the wrapped type.
     */
    private final Class<?>[] javaParams;
    /**
     * Offset added to a user-parameter index to reach the matching Java parameter index.
     */
    private final int prefixLength;
    private final ArgToConstructor[] constructorArgs;
    private final Class[] constructorParam;
    private final Class<?> clazz;
    private final String javaMethodName;
    private final Annotation[][] parameterAnnotations;
    /**
     * Indexed by Java parameter; holds the first custom-control annotation on each parameter, or
     * null.
     */
    private final Annotation[] parameterCustomControlAnnotation;
    /**
     * Indexed by user parameter; computed from the wrapped raw type when one is recorded, so a
     * wrapped IDataHolder counts here.
     */
    private final boolean[] isIDataHolderParam;
    private final boolean[] isMultiPeriodParam;
    private final boolean explicitlyDynamic;
    private final String orginalMethodName;
    private final String scriptMethodName;
    private final Set<Declare> neededDeclares = EnumSet.noneOf(Declare.class);
    /**
     * Pairs of (position in the list built by getParamList, wrapped class) for every
     * FunctionParameterWrapper marker in the user parameter list.
     */
    private final List<Pair<Integer, Class<?>>> wrappedParametersTypes = new ArrayList<>(0);
    private final boolean isOnObject;
    private final boolean isOnThis;
    private final boolean isStatic;
    private final boolean hasIDataParam;
    private final boolean hasCoreApiParam;
    private final String[] parameterNames;
    private final boolean changesGlobalParameters;
    private final boolean hiddenSystem;
    private final List<FundamentalType> depends = new ArrayList<>();
    private final int constantParamsSkipCount;
    private final boolean slowFunction;
    private final boolean doNotCastAny;
    private final Declare needDeclare;
    private final OffsetFunctionHelper past;
    private final OffsetFunctionHelper prefetch;
    private final OffsetFunctionHelper future;
    private final String group;
    private final boolean rangeIndependent;
    private final List<Enum<?>> constantParameters;
    private final boolean isIndexerEnabled;
    private final boolean referenceUseless;
    private final boolean calculateOnlyVisible;
    private final boolean hasCall;
    private final boolean isInitFunction;
    private final boolean shouldForcePrimaryContext;

    /**
     * Copies every FunctionRecord property into the constructor, so the same validation applies: a
     * bad signature or a missing method surfaces here as IllegalArgumentException or
     * IllegalStateException.
     */
    public static FunctionImpl createFunctionImpl(FunctionRecord f) {
        return new FunctionClass(
            f.isOnObject(),
            f.getClazz(),
            f.getOrginalMethodName(),
            f.isNeedsCurrentBarFirstParameter(),
            f.getJavaMethodName(),
            f.isNeedsCoreApiParameter(),
            f.getConstantParamsSkipCount(),
            f.isDoNotCastAny(),
            f.getNeedDeclare(),
            f.getDepends(),
            f.getPast(),
            f.getPrefetch(),
            f.getFuture(),
            f.isInitFunction(),
            f.isReferenceUseless(),
            f.isCalculateOnlyVisible(),
            f.getGroup(),
            f.isHasCall(),
            f.isChangesGlobalParameters(),
            f.isHiddenSystem(),
            f.isRangeIndependent(),
            f.getConstantParameters(),
            f.isPriceValue(),
            f.isInputOption(),
            f.isDynamic(),
            f.isIndexerEnabled(),
            f.getConstructorArgs(),
            f.isForcePrimaryContext(),
            f.isNeedsDataAccess(),
            f.isSlowFunction(),
            f.getUserParameters());
    }

    /**
     * Stores the flags and then builds and checks the Java signature. Each prefix type is inserted
     * at constantParamsSkipCount, so the later insertions land in front. Example: user params
     * {double, FunctionParameterWrapper, IDataHolder, int} with skip 0, CoreApi and current-bar
     * set. getParamList gives [double, Wrapper, int] and records (1, IDataHolder). The CoreApi
     * insert gives [CoreApi, double, Wrapper, int], and the two ints give [int, int, CoreApi,
     * double, Wrapper, int]. The method is then looked up with exactly that array, and its
     * annotations drive the flags, names and constructor signature.
     */
    public FunctionClass(boolean isOnObject, Class clazz, String scriptName,
        boolean needsCurrentBarFirstParameter, String javaMethodName,
        boolean needsCoreApiParameter, int constantParamsSkipCount, boolean doNotCastAny, Declare needDeclare,
        List<FundamentalType> depends, OffsetFunctionHelper past, OffsetFunctionHelper prefetch,
        OffsetFunctionHelper future, boolean isInitFunction, boolean referenceUseless,
        boolean calculateOnlyVisible, String group,
        boolean hasCall, boolean changesGlobalParameters, boolean hiddenSystem, boolean rangeIndependent,
        List<Enum<?>> constantParameters, boolean priceValue, boolean inputOption,
        boolean dynamic, boolean indexerEnabled, ArgToConstructor[] constructorArgs,
        boolean shouldForcePrimaryContext, boolean needsDataAccessParameter, boolean isSlowFunction,
        Class... userParameters)
    {
        this.constantParamsSkipCount = constantParamsSkipCount;
        this.doNotCastAny = doNotCastAny;
        this.needDeclare = needDeclare;
        this.isInitFunction = isInitFunction;
        this.isIndexerEnabled = indexerEnabled;
        this.past = past;
        this.prefetch = prefetch;
        this.future = future;
        this.referenceUseless = referenceUseless;
        this.calculateOnlyVisible = calculateOnlyVisible;
        this.group = group;
        this.hasCall = hasCall;
        this.changesGlobalParameters = changesGlobalParameters;
        this.hiddenSystem = hiddenSystem;
        this.rangeIndependent = rangeIndependent;
        this.constantParameters = Collections.unmodifiableList(constantParameters);
        this.priceValue = priceValue;
        this.inputOption = inputOption;
        this.constructorArgs = constructorArgs;
        this.clazz = clazz;
        this.javaMethodName = javaMethodName;
        this.isOnObject = isOnObject;
        this.needsCoreApiParameter = needsCoreApiParameter;
        this.needsDataAccessParameter = needsDataAccessParameter;
        this.needsCurrentBarFirstParameter = needsCurrentBarFirstParameter;
        this.explicitlyDynamic = dynamic;
        this.shouldForcePrimaryContext = shouldForcePrimaryContext;
        this.slowFunction = isSlowFunction;
        // AbstractThinkScript itself is accepted, but any of its subclasses is rejected.
        if (!clazz.equals(AbstractThinkScript.class) && AbstractThinkScript.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("Function " + scriptName + " can not be defined on " + clazz);
        }
        // Object functions must be named with an upper-case first character; this reads charAt(0),
        // so an empty name throws here when isOnObject is set.
        if (isOnObject && !Character.isUpperCase(scriptName.charAt(0))) {
            throw new IllegalArgumentException("Should start with upper case: " + scriptName);
        }
        this.orginalMethodName = scriptName;
        // Lookups by script name compare against this lower-cased copy (default locale), while
        // orginalMethodName keeps the spelling for display.
        this.scriptMethodName = scriptName.toLowerCase();
        this.depends.addAll(depends);
        // Must run before the prefix inserts: it fills wrappedParametersTypes and drops the class
        // that follows each wrapper marker.
        List<Class> paramsList = getParamList(userParameters); // userParameters
        if (needsCoreApiParameter) {
            paramsList.add(constantParamsSkipCount, ScriptCoreApi.class);
        }
        if (needsDataAccessParameter) {
            paramsList.add(constantParamsSkipCount, ScriptDataAccessApi.class);
        }
        // Inserted last so the two ints end up first in the prefix, ahead of DataAccess and
        // CoreApi; validatePrefixParameters expects exactly that order.
        if (needsCurrentBarFirstParameter) {
            paramsList.add(constantParamsSkipCount, int.class);
            paramsList.add(constantParamsSkipCount, int.class);
        }
        javaParams = paramsList.toArray(EMPTY_CLASS_ARRAY);
        this.prefixLength = FunctionRecord.calcPrefixLength(needsCurrentBarFirstParameter, needsCoreApiParameter,
            needsDataAccessParameter, constantParamsSkipCount);
        // Re-checks the assembled array at the expected offsets and throws IllegalStateException
        // if a prefix type is not where it should be.
        validatePrefixParameters(needsCurrentBarFirstParameter, clazz, javaMethodName, needsCoreApiParameter,
            needsDataAccessParameter, constantParamsSkipCount, javaParams);
        // getMethod finds only public methods (inherited ones included) whose parameter types
        // match exactly; otherwise it throws IllegalArgumentException.
        Method method = findMethod(clazz, javaParams);
        this.parameterAnnotations = method.getParameterAnnotations();

        // Static methods get no instance: getConstructorParams returns an empty array for them,
        // and they may be neither on-object nor on-this.
        this.isStatic = (method.getModifiers() & Modifier.STATIC) != 0;
        this.isOnThis = !isStatic && isOnThis(clazz);
        validateFunctionTypeConstraint(isOnObject);
        parameterCustomControlAnnotation = new Annotation[javaParams.length];

        // search custom annotations
        for (int i = 0; i < parameterCustomControlAnnotation.length; i++) {
            // Only the first matching annotation is kept per parameter; later custom-control
            // annotations on the same parameter are ignored.
            for (Annotation annotation : parameterAnnotations[i]) {
                if (isCustomControlAnnotation(annotation)) {
                    parameterCustomControlAnnotation[i] = annotation;
                    break;
                }
            }
        }
        if (needDeclare != null) {
            this.neededDeclares.add(needDeclare);
        }
        // The two loops below take user indices; isType and isParameterWithAnnotation add
        // prefixLength themselves.
        userParamCount = parameterAnnotations.length - prefixLength;
        this.isIDataHolderParam = new boolean[userParamCount];
        this.isMultiPeriodParam = new boolean[userParamCount];
        for (int i = 0; i < userParamCount; i++) {
            isIDataHolderParam[i] = isType(i, IDataHolder.class);
            isMultiPeriodParam[i] = isParameterWithAnnotation(i, MultiPeriodParameterMarker.class);
        }
        // Names are cached for every Java parameter, prefix ones included; unnamed prefix params
        // get names with negative numbers from createParameterName.
        parameterNames = new String[parameterAnnotations.length];
        for (int index = 0; index < parameterAnnotations.length; index++) {
            parameterNames[index] = findParameterName(index);
        }
        // Scans javaParams, so a FunctionParameterWrapper slot is judged by the marker class
        // rather than by the recorded wrapped type.
        this.hasIDataParam = hasTypedParam(IDataHolder.class);
        this.hasCoreApiParam = hasTypedParam(ScriptCoreApi.class);

        // constructor
        Class<?>[] args = new Class[constructorArgs.length];
        for (int i = 0; i < args.length; i++) {
            // Constructor argument indices are Java parameter indices; an index past the signature
            // end throws before any constructor lookup.
            int index = constructorArgs[i].getIndex();
            if (index >= javaParams.length) {
                throw new IllegalStateException("wrong constructor index " + index);
            }
            args[i] = javaParams[index];
        }
        // Uses isStatic and isOnThis computed above, so it must stay after them.
        constructorParam = getConstructorParams(isOnObject, isOnThis, clazz, isStatic(), args);
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public boolean isChangesGlobalParameters() {
        return changesGlobalParameters;
    }

    @Override
    public List<Enum<?>> getConstantParameters() {
        return constantParameters;
    }

    @Override
    public boolean isHasCall() {
        return hasCall;
    }

    @Override
    public boolean isRangeIndependent() {
        return rangeIndependent;
    }

    @Override
    public String getJavaMethodName() {
        return javaMethodName;
    }

    /**
     * Allowed kinds: static, on-this (instance of a functions/API class) or on-object. Mixing
     * static with either instance kind, or on-object with on-this, throws.
     */
    private void validateFunctionTypeConstraint(boolean isOnObject) {
        if (isStatic && (isOnObject || isOnThis)) {
            throw new IllegalStateException("invalid combination1");
        }
        if (isOnObject && isOnThis) {
            throw new IllegalStateException("invalid combination2");
        }
    }

    @Override
    public boolean isReferenceUseless() {
        return referenceUseless;
    }

    @Override
    public int getConstantParamsSkipCount() {
        return constantParamsSkipCount;
    }

    @Override
    public boolean isIndexerEnabled() {
        return isIndexerEnabled;
    }

    @Override
    public boolean isCalculateOnlyVisible() {
        return calculateOnlyVisible;
    }

    /**
     * Null-tolerant: a missing function is simply not a price function.
     */
    public static boolean isPriceFunction(final FunctionImpl func) {
        return func != null && func.isPriceValue();
    }

    /**
     * Takes a user index; an index outside the Java parameters returns false rather than throwing.
     */
    private boolean isParameterWithAnnotation(int index, Class<? extends Annotation> needle) {
        index += prefixLength;
        if (index < 0 || index >= parameterAnnotations.length) {
            return false;
        }
        for (Annotation annotation : parameterAnnotations[index]) {
            if (annotation.annotationType() == needle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a Java parameter index and returns the string form of the first
     * DefaultThinkScriptConstantValue's ConstantHolder, or null if the parameter has none.
     */
    private static String getEnumValueFromDefaults(final Annotation[][] parameterAnnotations, final int parameterIndex) {
        for (Annotation annotation : parameterAnnotations[parameterIndex]) {
            if (annotation instanceof DefaultThinkScriptConstantValue) {
                DefaultThinkScriptConstantValue value = (DefaultThinkScriptConstantValue) annotation;
                return getDefaultConstant(value).toString();
            }
        }
        return null;
    }

    @Override
    public Declare getNeedDeclare() {
        return needDeclare;
    }

    /**
     * Takes a user index and returns the wrapped class recorded for that position if there is one,
     * otherwise the declared Java type. It returns null past the end of the signature; a negative
     * index is not guarded.
     */
    @Override
    @Nullable
    public Class getJavaParamType(int index) {
        index += prefixLength;
        if (index >= javaParams.length) {
            return null;
        }
        Class<?> rawType = getRawType(index - prefixLength);
        return rawType != null ? rawType : javaParams[index];
    }

    /**
     * False for an out-of-range index; otherwise true when the parameter type (wrapped type if
     * any) is clazz or a subtype.
     */
    private boolean isType(int index, Class clazz) {
        Class paramType = getJavaParamType(index);
        if (paramType == null) {
            return false;
        }
        return clazz.isAssignableFrom(paramType);
    }

    /**
     * Instance methods on these classes run against the current script object itself, so they need
     * no separate instance or constructor.
     */
    static boolean isOnThis(final Class clazz) {
        return AbstractThinkScriptFunctions.class.isAssignableFrom(clazz)
            || ThinkScriptInternalScriptAPI.class.isAssignableFrom(clazz);
    }

    /**
     * These five annotation types make a parameter render with a custom control; see
     * getFunctionParameterType for how they are told apart.
     */
    static boolean isCustomControlAnnotation(final Annotation annotation) {
        Class<? extends Annotation> clazz = annotation.annotationType();
        return clazz == MultiPeriodParameterMarker.class
            || clazz == DefaultThinkScriptConstantValue.class
            || clazz == ThinkScriptConstantRenderer.class
            || clazz == TypeForRenderer.class
            || clazz == PriceTypeMarker.class;
    }

    /**
     * Scans the declared Java types, prefix included; the first assignable type ends the search.
     */
    private boolean hasTypedParam(final Class type) {
        for (Class clazz: getParameterTypes()) {
            if (type.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSlowFunction() {
        return slowFunction;
    }

    @Override
    public Class[] getParameterTypes() {
        return javaParams;
    }

    /**
     * Takes a user index with no bounds check, so the caller must pass 0 to
     * getExpectedParamCount() - 1.
     */
    @Override
    public Annotation getCustomControlAnnotation(int i) {
        i += prefixLength;
        return parameterCustomControlAnnotation[i];
    }

    @Override
    public boolean isOnThis() {
        return isOnThis;
    }

    @Override
    public boolean isInputOption() {
        return inputOption;
    }

    /**
     * Matching is by exact parameter types, so the prefix must already be in javaParams when this
     * runs.
     */
    private Method findMethod(final Class clazz, final Class... javaParams) {
        try {
            Class[] actualTypes = javaParams;
            Method method = clazz.getMethod(javaMethodName, actualTypes);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Method not found: " + javaMethodName + " " + Arrays.toString(javaParams) + " on " + clazz);
        }
    }

    /**
     * Uses getConstructor, so only public constructors with exactly these types count.
     */
    static boolean hasConstructor(final Class clazz, final Class... params) {
        boolean hasConstructor = false;
        try {
            clazz.getConstructor(params);
            hasConstructor = true;
        } catch (NoSuchMethodException e) {
            // nothing to do
        }
        return hasConstructor;
    }

    /**
     * Chooses the constructor signature for instance functions on ordinary classes. It tries
     * (ThinkScriptGui, ScriptCoreApi, args...), then (ArrayCreator, ExpressionState, args...),
     * then args alone. If none exists, args are returned anyway. Static, on-this and on-object
     * functions get an empty array.
     */
    @NotNull
    static Class<?>[] getConstructorParams(final boolean isOnObject, final boolean isOnThis, final Class<?> clazz,
        final boolean isStatic, final Class<?>[] args)
    {
        if (isStatic || isOnThis || isOnObject) {
            return new Class[0]; // no constructor parameters
        }
        // Example: args [int] becomes [ThinkScriptGui, ScriptCoreApi, int].
        Class<?>[] parametersScriptBase = createWithArrayCreatorSignature(args, SCRIPT_BASE_ARGS);
        if (hasConstructor(clazz, parametersScriptBase)) {
            return parametersScriptBase;
        }
        Class<?>[] parametersArrayCreator = createWithArrayCreatorSignature(args, ARRAY_CREATOR_PAIR);
        if (hasConstructor(clazz, parametersArrayCreator)) {
            return parametersArrayCreator;
        }
        if (hasConstructor(clazz, args)) {
            return args;
        }
        return args;
    }

    /**
     * Returns a new array with prefixArgs first and args after them; neither input array is
     * changed.
     */
    private static Class[] createWithArrayCreatorSignature(final Class[] args, final Class... prefixArgs) {
        int length = args.length;
        Class[] result = new Class[length + prefixArgs.length];
        System.arraycopy(args, 0, result, prefixArgs.length, length);
        for (int i = 0; i < prefixArgs.length; i++) {
            result[i] = prefixArgs[i];
        }
        return result;
    }

    /**
     * Linear search of the recorded wrappers by list position; null when nothing was wrapped at
     * that position.
     */
    private Class<?> getRawType(final int index) {
        if (wrappedParametersTypes.isEmpty()) {
            return null;
        }
        for (Pair<Integer, Class<?>> wrapped: wrappedParametersTypes) {
            if (wrapped.getFirst() == index) {
                return wrapped.getSecond();
            }
        }
        return null;
    }

    /**
     * Walks the declared types and keeps a FunctionParameterWrapper marker in place, but consumes
     * the next class as that marker's wrapped type. Example: {Wrapper, double, int} gives
     * [Wrapper, int] with (0, double) recorded. A marker in the last slot reads past the array end
     * and throws.
     */
    List<Class> getParamList(final Class[] _params) {
        List<Class> paramsList = new ArrayList<>();
        for (int i = 0; i < _params.length; i++) {
            Class<?> currentParam = _params[i];
            paramsList.add(currentParam);
            // The position recorded is the marker's own index in the list being built, that is,
            // its index before any prefix types are inserted.
            if (currentParam == FunctionParameterWrapper.class) {
                i++;
                wrappedParametersTypes.add(new Pair<>(paramsList.size() - 1, _params[i]));
            }
        }
        return paramsList;
    }

    /**
     * Walks the expected prefix in order: constantParamsSkipCount free slots, then two ints if
     * requested, then ScriptDataAccessApi, then ScriptCoreApi. The offset grows by each part that
     * is present. Example: skip 1 with all three flags expects int at 1 and 2, DataAccess at 3 and
     * CoreApi at 4.
     */
    private static void validatePrefixParameters(final boolean needsCurrentBarFirstParameter, final Class clazz, final String javaName,
        final boolean needsContextParameter, final boolean needsDataAccessParameter, final int constantParamsSkipCount,
        final Class... params)
    {
        int prefixLength = constantParamsSkipCount;
        if (needsCurrentBarFirstParameter) {
            // The length check comes first so the index reads below cannot fall outside params.
            if (params.length < 2 + prefixLength
                || !params[0 + prefixLength].equals(int.class)
                || !params[1 + prefixLength].equals(int.class))
            {
                throw new IllegalStateException("int parameters expected at offset " + prefixLength + " and " + (1 + prefixLength) + " in " + clazz + "@" + javaName + ": " + Arrays.toString(params));
            }
            prefixLength += 2;
        }
        if (needsDataAccessParameter) {
            if (params.length < prefixLength + 1 || !params[prefixLength].equals(ScriptDataAccessApi.class)) {
                throw new IllegalStateException("Illegal signature " + clazz + "@" + javaName + ": ScriptDataAccessApi exprected at " + prefixLength + " but " + Arrays.toString(params));
            }
            prefixLength++;
        }
        if (needsContextParameter) {
            if (params.length < prefixLength + 1 || !params[prefixLength].equals(ScriptCoreApi.class)) {
                throw new IllegalStateException("Illegal signature " + clazz + "@" + javaName + ": CoreApi exprected at " + prefixLength + " but " + Arrays.toString(params));
            }
            prefixLength++;
        }
    }

    @Override
    public boolean isDataHolderParam(int index) {
        // index - it's index of user param
        if (index >= 0 && index < userParamCount) {
            return isIDataHolderParam[index];
        }
        return false;
    }

    @Override
    public boolean isMultiPeriodParam(int index) {
        // index - it's index of user param
        if (index >= 0 && index < userParamCount) {
            return isMultiPeriodParam[index];
        }
        return false;
    }

    @Override
    public ArgToConstructor[] getConstructorArgs() {
        return constructorArgs;
    }

    /**
     * Takes a user index and compares it with each constructor arg's Java index shifted back by
     * prefixLength.
     */
    @Override
    public boolean isConstructorArg(int index) {
        // index - it's index of user param
        for (ArgToConstructor arg: constructorArgs) {
            if (index == arg.getIndex() - prefixLength) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    @Override
    public Class[] getConstructorParam() {
        return constructorParam;
    }

    @Override
    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Takes a user index. TypeForRenderer picks the type from its class value, any other
     * custom-control annotation means a predefined constant, and a parameter without one is typed
     * by its Java class (the wrapped class if any).
     */
    @Override
    public FunctionParameterType getFunctionParameterType(int i) {
        Annotation annotation = parameterCustomControlAnnotation[i + prefixLength];
        if (annotation != null) {
            if (annotation.annotationType() == TypeForRenderer.class) {
                TypeForRenderer typeForRenderer = (TypeForRenderer)annotation;
                return FunctionParameterType.findByClass(typeForRenderer.value());
            } else {
                return FunctionParameterType.PREDEFINED_CONSTANT;
            }
        }
        return FunctionParameterType.findByClass(getJavaParamType(i));
    }

    @Override
    public int getPrefixLength() {
        return prefixLength;
    }

    /**
     * Takes a Java index; indexes outside the signature still get a generated name instead of an
     * exception.
     */
    @Override
    public String getParameterName(int javaParameterIndex) {
        if (0 <= javaParameterIndex && javaParameterIndex < parameterAnnotations.length) {
            return parameterNames[javaParameterIndex];
        } else {
            return createParameterName(javaParameterIndex);
        }
    }

    private String findParameterName(int javaParameterIndex) {
        if (javaParameterIndex < parameterAnnotations.length) {
            for (Annotation annotation: parameterAnnotations[javaParameterIndex]) {
                if (annotation instanceof FunctionParameterName) {
                    FunctionParameterName parameterName = (FunctionParameterName) annotation;
                    return parameterName.value();
                }
            }
        }
        return createParameterName(javaParameterIndex);
    }

    /**
     * Numbers user parameters from zero: with prefixLength 3, Java index 4 gives "parameter1" and
     * Java index 0 gives "parameter-3".
     */
    private String createParameterName(int javaParameterIndex) {
        return "parameter" + (javaParameterIndex - getPrefixLength());
    }

    private String getDefaultParameterValueComment(final int i) {
        for (Annotation annotation: parameterAnnotations[i]) {
            if (annotation instanceof FunctionParameterComment) {
                return ((FunctionParameterComment) annotation).value();
            }
        }
        return null;
    }

    @Override
    public String getDefaultValueString(final int i) {
        String comment = getDefaultParameterValueComment(i);
        if (comment != null) {
            return comment;
        }
        // An optional IDataHolder has no printable default, so it must carry a comment; reaching
        // it here throws.
        for (Annotation annotation: parameterAnnotations[i]) {
            if (annotation instanceof FunctionParameterOptionalIDataHolder) {
                throw new IllegalStateException("@FunctionParameterOptionalIDataHolder should have @FunctionParameterComment");
            } else if (annotation instanceof DefaultIntValue) {
                DefaultIntValue value = (DefaultIntValue) annotation;
                return String.valueOf(value.value());
            } else if (annotation instanceof DefaultLongValue) {
                DefaultLongValue value = (DefaultLongValue) annotation;
                return String.valueOf(value.value());
            } else if (annotation instanceof DefaultBooleanValue) {
                DefaultBooleanValue value = (DefaultBooleanValue) annotation;
                return ThinkScriptUtils.bool2string(value.value());
            } else if (annotation instanceof DefaultDoubleValue) {
                DefaultDoubleValue value = (DefaultDoubleValue) annotation;
                return String.valueOf(value.value());
            } else if (annotation instanceof DefaultStringValue) {
                DefaultStringValue value = (DefaultStringValue) annotation;
                // The quotes are kept and the whole literal is lower-cased, e.g. "\"ABC\"" becomes
                // "\"abc\"".
                return assertQuoted(value.value()).toLowerCase();
            } else if (annotation instanceof DefaultThinkScriptConstantValue) {
                DefaultThinkScriptConstantValue value = (DefaultThinkScriptConstantValue) annotation;
                return getDefaultConstant(value).toString();
            }
        }
        return "";
    }

    /**
     * Throws IllegalArgumentException for an empty value or one IdentifierUtils does not treat as
     * quoted.
     */
    private static String assertQuoted(final String value) {
        if (value.length() == 0 || !IdentifierUtils.isQuoted(value)) {
            throw new IllegalArgumentException("quited value expected");
        }
        return value;
    }

    /**
     * Takes a Java index and returns the default as a typed object in the same precedence as
     * getDefaultValueString. It gives the MAGIC_OPTIONAL_IDATAHOLDER marker for optional
     * IDataHolder parameters and null when the parameter has no default.
     */
    @Override
    public Object getDefaultValue(int parameterIndex) {
        for (Annotation annotation: parameterAnnotations[parameterIndex]) {
            if (annotation instanceof FunctionParameterOptionalIDataHolder) {
                return AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER;
            } else if (annotation instanceof DefaultIntValue) {
                DefaultIntValue value = (DefaultIntValue) annotation;
                return value.value();
            } else if (annotation instanceof DefaultLongValue) {
                DefaultLongValue value = (DefaultLongValue) annotation;
                return value.value();
            } else if (annotation instanceof DefaultBooleanValue) {
                DefaultBooleanValue value = (DefaultBooleanValue) annotation;
                return value.value();
            } else if (annotation instanceof DefaultDoubleValue) {
                DefaultDoubleValue value = (DefaultDoubleValue) annotation;
                return value.value();
            } else if (annotation instanceof DefaultStringValue) {
                DefaultStringValue value = (DefaultStringValue) annotation;
                return assertQuoted(value.value()).toLowerCase();
            } else if (annotation instanceof DefaultThinkScriptConstantValue) {
                DefaultThinkScriptConstantValue value = (DefaultThinkScriptConstantValue) annotation;
                return getDefaultConstant(value);
            }
        }
        return null;
    }

    private static ConstantHolder getDefaultConstant(DefaultThinkScriptConstantValue annotation) {
        return new ConstantHolder(annotation.family(), annotation.name());
    }

    /**
     * Quotes are stripped and names compared case-insensitively against every Java parameter name,
     * and the match is returned as a user index. A prefix parameter's name therefore yields a
     * negative index; no match returns -1.
     */
    @Override
    public int getNamedParameterIndex(String name) {
        name = IdentifierUtils.removeQuotes(name);
        for (int i = 0; i < parameterAnnotations.length; i++) {
            String fname = getParameterName(i);
            if (name.equalsIgnoreCase(fname)) {
                return i - getPrefixLength();
            }
        }
        return -1;
    }

    @Override
    public boolean isConstantParam(int parameterIndex) {
        Class<?> paramType = getJavaParamType(parameterIndex);
        if (paramType == null) {
            return false;
        }
        if (isParamDefindedNotContstant(parameterIndex)) {
            return false;
        }
        // Only the primitive types match, so a boxed Integer or Double parameter is never treated
        // as constant.
        return isDynamic() && (paramType.equals(boolean.class) || paramType.equals(int.class) || paramType.equals(double.class) || paramType.equals(CustomColor.class));
    }

    /**
     * Takes a user index; out-of-range indices return false.
     */
    private boolean isParamDefindedNotContstant(final int parameterIndex) {
        int index = parameterIndex + getPrefixLength();
        if (index < 0 || index >= parameterAnnotations.length) {
            return false;
        }
        for (Annotation annotation: parameterAnnotations[index]) {
            if (annotation instanceof FunctionParameterIsNotConstant) {
                return true;
            }
        }
        return false;
    }

    /**
     * An IDataHolder-typed Java parameter makes the function dynamic even without the explicit
     * flag.
     */
    @Override
    public boolean isDynamic() {
        return explicitlyDynamic || hasIDataParam;
    }

    @Override
    public boolean isPriceValue() {
        return priceValue;
    }

    @Override
    public boolean isNeedsCoreApiParameter() {
        return needsCoreApiParameter;
    }

    @Override
    public boolean isNeedsDataAccessParameter() {
        return needsDataAccessParameter;
    }

    @Override
    public boolean isDoNotCastAny() {
        return doNotCastAny;
    }

    /**
     * Takes the position used as the key in wrappedParametersTypes, the same value
     * getJavaParamType passes to getRawType.
     */
    @Override
    public boolean isWrappedParameter(int index) {
        return getRawType(index) != null;
    }

    @Override
    public boolean isNeedsCurrentBarFirstParameter() {
        return needsCurrentBarFirstParameter;
    }

    @Override
    public boolean isOnObject() {
        return isOnObject;
    }

    @Override
    public String getScriptMethodName() {
        return scriptMethodName;
    }

    @Override
    public String getOrginalMethodName() {
        return orginalMethodName;
    }

    @Override
    public boolean isHasCoreApiParam() {
        return hasCoreApiParam;
    }

    @Override
    public boolean shouldForcePrimaryContext() {
        return shouldForcePrimaryContext;
    }

    @Override
    public Class getClazz() {
        return clazz;
    }

    /**
     * Indexing needs all three: a dynamic function, the leading int pair, and the explicit indexer
     * flag.
     */
    @Override
    public boolean isIndexerAllowed() {
        return isDynamic() && isNeedsCurrentBarFirstParameter() && isIndexerEnabled();
    }

    /**
     * Resolved on each call from the class, method name and full Java signature, prefix included.
     */
    @Override
    public Class<?> getReturnType() {
        return ASMInvokeStatic.getReturnType(clazz, javaMethodName, javaParams);
    }

    @Override
    public boolean isInitFunction() {
        return isInitFunction;
    }

    @Override
    public boolean isHiddenSystem() {
        return hiddenSystem;
    }

    /**
     * Holds at most the one needDeclare passed in, or is empty when that was null.
     */
    @NotNull
    @Override
    public Set<Declare> getNeededDeclares() {
        return neededDeclares;
    }

    @Override
    public List<FundamentalType> getDepends() {
        return depends;
    }

    /**
     * Counts the user-visible parameters only, i.e. all Java parameters minus prefixLength.
     */
    @Override
    public int getExpectedParamCount() {
        return userParamCount;
    }

    @Override
    public String toString() {
        return "FunctionClass{" +
            "scriptMethodName='" + scriptMethodName + '\'' +
            '}';
    }

    @Override
    public OffsetFunctionHelper getPast() {
        return past;
    }

    @Override
    public OffsetFunctionHelper getPrefetch() {
        return prefetch;
    }

    @Override
    public OffsetFunctionHelper getFuture() {
        return future;
    }
}
