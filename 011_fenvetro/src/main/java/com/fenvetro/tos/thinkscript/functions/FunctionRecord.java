package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.FundamentalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes how one ThinkScript function maps onto a Java method. The Java call starts with an
 * injected prefix: constant parameters to skip, then current bar and offset, core API and data
 * access. The user parameters follow.
 */
public class FunctionRecord implements IFunctionRecord {
    private static final Logging log = Logging.getLogging(FunctionRecord.class);

    public final OffsetFunctionHelper past;
    public final OffsetFunctionHelper prefetch;
    public final OffsetFunctionHelper future;

    private boolean isInitFunction;
    private boolean referenceUseless;
    private boolean calculateOnlyVisible;
    private String group;
    private boolean hasCall;

    private boolean changesGlobalParameters;
    private boolean isHiddenSystem;
    private boolean isRangeIndependent;

    /**
     * Indexer use is on unless disableIndexer is called.
     */
    private boolean isIndexerEnabled = true;


    private final List<Enum<?>> constantParameters = new ArrayList<>();
    private boolean explicitlyDynamic;

    @Override
    public List<Enum<?>> getConstantParameters() {
        // Returns the list itself, not a copy, so values added by addConstantParameter show up in
        // it.
        return constantParameters;
    }

    private final int constantParamsSkipCount;

    public int getConstantParamsSkipCount() {
        return constantParamsSkipCount;
    }

    /*
    * This fields describes function
    * */
    private final boolean onObject;

    private final boolean needsCurrentBarFirstParameter;

    private final Class clazz;

    private final String scriptName;

    private final String javaMethodName;

    private final boolean needsCoreApi;
    private final boolean needsDataAccess;

    private final boolean doNotCastAny;

    private final Declare needDeclare;
    /**
     * May hold the immutable Collections.emptyList() when built through the shorter constructors.
     */
    private final List<FundamentalType> depends;

    public Declare getNeedDeclare() {
        return needDeclare;
    }

    public boolean isDoNotCastAny() {
        return doNotCastAny;
    }

    private final Class[] userParameters;

    private final int prefixLength;
    private final int javaParametersCount;

    /**
     * Defaults to an empty array, so callers can iterate without a null check.
     */
    private ArgToConstructor[] constructorArgs = new ArgToConstructor[0];

    private boolean priceValue;

    private boolean inputOption;
    private boolean forcePrimaryContext;
    private boolean slowFunction;

    /**
     * Basic method for fast creation of FunctionRecord.
     *
     * @param isOnObject                  - whether the function is called on an object
     * @param needsCurrentBarFirstParameter - if current bar number and offset should be supplied as the first
     *                                    java parameters
     * @param clazz                       - class of function
     * @param scriptName                  - function name in ThinkScript
     * @param javaName                    - method name in Java
     * @param needsCoreApi                - if the method needs a core API parameter
     * @param needsDataAccess             - if the method needs a data access parameter
     * @param parameters                  - method parameters
     */
    public FunctionRecord(boolean isOnObject, boolean needsCurrentBarFirstParameter, Class clazz, String scriptName, String javaName,
        boolean needsCoreApi, boolean needsDataAccess,
                          Class... parameters) {
        this(0, isOnObject, needsCurrentBarFirstParameter, clazz, scriptName, javaName, needsCoreApi, needsDataAccess, parameters);
    }

    /**
     * Same purpose as previous. Also allows to skip leading constant parameters of methods.
     *
     * @param constantParamsSkipCount - number of leading parameters that are global constants
     * @param isOnObject                  - whether the function is called on an object
     * @param needsCurrentBarFirstParameter - if current bar number and offset should be supplied as the first
     *                                    java parameters
     * @param clazz                       - function method class
     * @param scriptName                  - function name in script
     * @param javaMethodName              - method name inside class
     * @param needsCoreApi                - if the method needs a core API parameter
     * @param needsDataAccess             - if the method needs a data access parameter
     * @param _params                     - method parameters
     */
    public FunctionRecord(int constantParamsSkipCount, boolean isOnObject, boolean needsCurrentBarFirstParameter,
                          Class clazz, String scriptName, String javaMethodName, boolean needsCoreApi,
                          boolean needsDataAccess, Class... _params) {
        // The overloads take needsCoreApi and needsDataAccess in different positions. Each
        // delegation passes them in the order of the constructor it calls.
        this(constantParamsSkipCount, isOnObject, needsCurrentBarFirstParameter, clazz, scriptName, javaMethodName, needsDataAccess,
            needsCoreApi, false, null, Collections.emptyList(), _params);
    }

    /**
     * Same purpose as previous.
     *
     * @param constantParamsSkipCount - number of leading parameters that are global constants
     * @param isOnObject                  - whether the function is called on an object
     * @param needsCurrentBarFirstParameter - if current bar number and offset should be supplied as the first
     *                                    java parameters
     * @param clazz                       - function method class
     * @param scriptName                  - function name in script
     * @param javaMethodName              - method name inside class
     * @param needsDataAccess             - if the method needs a data access parameter
     * @param needsCoreApi                - if the method needs a core API parameter
     * @param doNotCastAny                - user parameters are not casted
     * @param needDeclare                 - required declaration
     * @param depends                     - fundamental types the function depends on
     * @param userParameters              - method parameters that we will use
     */
    public FunctionRecord(int constantParamsSkipCount, boolean isOnObject, boolean needsCurrentBarFirstParameter,
                          Class clazz, String scriptName, String javaMethodName,
                          boolean needsDataAccess, boolean needsCoreApi, boolean doNotCastAny, Declare needDeclare, List<FundamentalType> depends,
                          Class... userParameters) {
        // A record built here is never an init function; setInitFunction can mark it later.
        this(constantParamsSkipCount, isOnObject, needsCurrentBarFirstParameter, clazz, scriptName, javaMethodName,
            needsCoreApi, doNotCastAny, needDeclare, depends, false, needsDataAccess, userParameters);
    }

    /**
     * Same purpose as previous.
     *
     * @param constantParamsSkipCount - number of leading parameters that are global constants
     * @param isOnObject                  - whether the function is called on an object
     * @param needsCurrentBarFirstParameter - if current bar number and offset should be supplied as the first
     *                                    java parameters
     * @param clazz                       - function method class
     * @param scriptName                  - function name in script
     * @param javaMethodName              - method name inside class
     * @param needsCoreApi                - if the method needs a core API parameter
     * @param doNotCastAny                - user parameters are not casted
     * @param needDeclare                 - required declaration
     * @param depends                     - fundamental types the function depends on
     * @param isInitFunction              - if the function is an init function
     * @param needsDataAccess             - if the method needs a data access parameter
     * @param userParameters              - method parameters that we will use
     */
    public FunctionRecord(int constantParamsSkipCount, boolean isOnObject, boolean needsCurrentBarFirstParameter,
                          Class clazz, String scriptName, String javaMethodName, boolean needsCoreApi, boolean doNotCastAny, Declare needDeclare, List<FundamentalType> depends,
                          boolean isInitFunction,  boolean needsDataAccess, Class... userParameters) {
        this.constantParamsSkipCount = constantParamsSkipCount;
        onObject = isOnObject;
        this.needsCurrentBarFirstParameter = needsCurrentBarFirstParameter;
        this.clazz = clazz;
        this.scriptName = scriptName;
        this.javaMethodName = javaMethodName;
        this.needsCoreApi = needsCoreApi;
        this.needsDataAccess = needsDataAccess;
        this.doNotCastAny = doNotCastAny;
        this.needDeclare = needDeclare;
        this.depends = depends;

        this.isInitFunction = isInitFunction;

        this.userParameters = userParameters;
        // Example: skip count 1, with current bar and core API, gives 1 + 2 + 1 = 4. With 3 user
        // parameters, javaParametersCount is 7.
        this.prefixLength = calcPrefixLength(needsCurrentBarFirstParameter, needsCoreApi , needsDataAccess, constantParamsSkipCount);
        this.javaParametersCount = prefixLength + userParameters.length;

        // The helpers are sized by the user parameter count, not by the full Java parameter count.
        this.past = new OffsetFunctionHelper(userParameters.length);
        this.prefetch = new OffsetFunctionHelper(userParameters.length);
        this.future = new OffsetFunctionHelper(userParameters.length);
    }

    @Override
    public String toString() {
        return getScriptMethodName();
    }


    public String getJavaMethodName() {
        return javaMethodName;
    }

    public String getScriptMethodName() {
        // Lower-cased, and toString uses this form; getOrginalMethodName keeps the declared case.
        return scriptName.toLowerCase();
    }

    public String getOrginalMethodName() {
        return scriptName;
    }

    public Class getClazz() {
        return clazz;
    }

    public boolean isNeedsCurrentBarFirstParameter() {
        return needsCurrentBarFirstParameter;
    }

    public boolean isNeedsCoreApiParameter() {
        return needsCoreApi;
    }

    public boolean isNeedsDataAccess(){
        return needsDataAccess;
    }

    /**
     * Returns this so calls can be chained while registering.
     */
    public FunctionRecord disableIndexer(){
        isIndexerEnabled = false;
        return this;
    }

    public FunctionRecord enableIndexer(){
        isIndexerEnabled = true;
        return this;
    }

    public boolean isIndexerEnabled(){
        return isIndexerEnabled;
    }

    public boolean isRangeIndependent() {
        return isRangeIndependent;
    }

    /**
     * One-way: nothing clears the flag again.
     */
    public void setRangeIndependent() {
        this.isRangeIndependent = true;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Explicitly marks the function as dynamic or not.
     *
     * @param isDynamic - true if the function is dynamic
     * @return current FunctionRecord for next calls
     */
    public FunctionRecord setDynamic(boolean isDynamic) {
        this.explicitlyDynamic = isDynamic;
        return this;
    }

    /**
     * Marks the function as slow or not. By default functions are not slow.
     *
     * @param isSlowFunction - set true if function is slow
     */
    public void setSlowFunction(boolean isSlowFunction) {
        this.slowFunction = isSlowFunction;
    }

    public boolean isSlowFunction() {
        return slowFunction;
    }

    public boolean isDynamic() {
        return explicitlyDynamic;
    }

    public void addConstantParameter(Enum<?> constantParameterValue) {
        constantParameters.add(constantParameterValue);
    }

    public List<FundamentalType> getDepends() {
        return depends;
    }

    public boolean isReferenceUseless() {
        return referenceUseless;
    }

    public void setReferenceUseless(boolean referenceUseless) {
        this.referenceUseless = referenceUseless;
    }

    public boolean isOnObject() {
        return onObject;
    }


    /**
     * Applies to past and future only; prefetch is left unchanged.
     */
    public void addSimpleOffset(int param){
        past.addSimpleOffset(param);
        future.addSimpleOffset(param);
    }

    public void addConstOffset(int constantOffset){
        past.addConstOffset(constantOffset);
        future.addConstOffset(constantOffset);
    }

    public void addDecOffset(int parameterIndex){
        // Since javaParametersCount is prefixLength plus the user count, this rejects indexes at
        // or above the number of user parameters.
        if(parameterIndex + prefixLength >= javaParametersCount)
            throw new IllegalArgumentException("Invalid parameter index specified: " + parameterIndex);
        // Installs the "dec" handler of PastOffsetMethods, reading that one user parameter as an
        // int.
        setOffsetHandler(PastOffsetMethods.class, "dec", new OffsetMethodParameter[]{OffsetMethodParameter.getParam(parameterIndex)}, int.class);
    }

    /**
     * Like the offset adders, this skips the prefetch helper.
     */
    private void setOffsetHandler(Class aClass, String s, OffsetMethodParameter[] ints, Class... params) {
        past.setOffsetHandler(aClass, s, ints, params);
        future.setOffsetHandler(aClass, s, ints, params);
    }

    public OffsetFunctionHelper getPast() {
        return past;
    }

    public OffsetFunctionHelper getPrefetch() {
        return prefetch;
    }

    public OffsetFunctionHelper getFuture() {
        return future;
    }

    public boolean isChangesGlobalParameters() {
        return changesGlobalParameters;
    }

    public void setChangesGlobalParameters(boolean changesGlobalParameters) {
        this.changesGlobalParameters = changesGlobalParameters;
    }

    public boolean isCalculateOnlyVisible() {
        return calculateOnlyVisible;
    }

    public void setCalculateOnlyVisible(boolean calculateOnlyVisible) {
        // Reads isInitFunction at the time of this call, so the init flag must already be set for
        // the check to apply.
        if(isInitFunction)
            throw new IllegalStateException("Init function cannot be calculated in neither visible nor pastoffset bar");
        this.calculateOnlyVisible = calculateOnlyVisible;
    }

    public void needHasCall() {
        hasCall = true;
    }

    public boolean isHasCall() {
        return hasCall;
    }

    /**
     * Also sets priceValue to the same value; a later setPriceValue call overrides it.
     */
    public FunctionRecord setInputOption(boolean inputOption) {
        this.inputOption = inputOption;
        setPriceValue(inputOption);
        return this;
    }

    public FunctionRecord setPriceValue(boolean priceValue) {
        this.priceValue = priceValue;
        return this;
    }

    public void setConstructorArgs(ArgToConstructor... argsToConstructor) {
        this.constructorArgs = argsToConstructor;
    }

    public ArgToConstructor[] getConstructorArgs() {
        return constructorArgs;
    }

    public boolean isPriceValue() {
        return priceValue;
    }

    public boolean isInputOption() {
        return inputOption;
    }

    public Class[] getUserParameters() {
        return userParameters;
    }

    public boolean isInitFunction() {
        return isInitFunction;
    }

    @Override
    public boolean isHiddenSystem() {
        return isHiddenSystem;
    }

    public FunctionRecord setHiddenSystem(boolean hiddenSystem) {
        isHiddenSystem = hiddenSystem;
        return this;
    }

    public FunctionRecord setInitFunction(boolean initFunction) {
        isInitFunction = initFunction;
        return this;
    }

    public void setForcePrimaryContext(boolean forcePrimaryContext) {
       this.forcePrimaryContext = forcePrimaryContext;
    }

    public boolean isForcePrimaryContext() {
        return forcePrimaryContext;
    }

    /**
     * Current bar and offset take two slots; core API and data access take one each. The constant
     * parameters count toward the prefix too.
     */
    static int calcPrefixLength(boolean needsCurrentBarFirstParameter, boolean needsCoreApiParameter,
                                boolean needsDataAccess, int constantParamsSkipCount) {
        int prefixLength = constantParamsSkipCount;
        if(needsCurrentBarFirstParameter){
                prefixLength += 2;
        }
        if(needsCoreApiParameter)
            prefixLength += 1;
        if(needsDataAccess)
            prefixLength += 1;
        return prefixLength;
    }

}
