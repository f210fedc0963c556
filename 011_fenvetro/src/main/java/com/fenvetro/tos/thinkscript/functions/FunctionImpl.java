/*
 * Describes a registered script function to the parts of the engine that resolve and call it. It
 * answers how each parameter is classified by its index, which names and default values parameters
 * have, which Java class, method and parameter types back the function, and which constructor
 * arguments, declares and offset helpers it needs. Further flags cover behaviour such as static or
 * dynamic evaluation and indexer support. FunctionProviderImpl builds instances of it from
 * FunctionRecord values and returns them when a script name is looked up.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.FundamentalType;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FunctionImpl extends IFunctionRecord {

    public static final int NO_PARAMETER = -1;

    boolean isDataHolderParam(int curIndex);

    boolean isMultiPeriodParam(int curIndex);

    boolean isConstructorArg(int curIndex);

    boolean isStatic();

    int getPrefixLength();

    String getParameterName(int index);

    boolean isPriceValue();

    boolean isNeedsDataAccessParameter();

    boolean isNeedsCoreApiParameter();

    boolean isDoNotCastAny();

    boolean isWrappedParameter(int index);

    boolean isNeedsCurrentBarFirstParameter();

    boolean isConstantParam(int i);

    boolean isDynamic();

    boolean isSlowFunction();

    ArgToConstructor[] getConstructorArgs();

    int getExpectedParamCount();

    int getNamedParameterIndex(String namedArgumentName);

    Object getDefaultValue(int i);

    String getScriptMethodName();

    boolean isRangeIndependent();

    @NotNull
    Set<Declare> getNeededDeclares();

    String getOrginalMethodName();

    String getDefaultValueString(int index);

    FunctionParameterType getFunctionParameterType(int indexParam);

    Annotation getCustomControlAnnotation(int indexParam);

    boolean isChangesGlobalParameters();

    boolean isOnObject();

    Class<?> getReturnType();

    String getJavaMethodName();

    Class[] getParameterTypes();

    Class getClazz();

    @Nullable
    Class getJavaParamType(int indexParam);

    boolean isHasCall();

    boolean isReferenceUseless();

    boolean isIndexerEnabled();

    boolean isIndexerAllowed();

    boolean isInputOption();

    int getConstantParamsSkipCount();

    boolean isCalculateOnlyVisible();

    Declare getNeedDeclare();

    boolean isOnThis();

    @NotNull Class[] getConstructorParam();

    boolean isInitFunction();

    List<FundamentalType> getDepends();

    OffsetFunctionHelper getPast();

    OffsetFunctionHelper getPrefetch();

    OffsetFunctionHelper getFuture();

    boolean isHasCoreApiParam();

    boolean shouldForcePrimaryContext();
}
