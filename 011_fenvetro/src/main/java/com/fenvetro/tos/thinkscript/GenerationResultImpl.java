/*
 * Immutable holder for the outcome of generating a script: the generated class and factory, or the
 * errors, plus plot names, input metadata, enum state and counters. Two public constructors cover
 * success and failure. Both feed one private constructor that null-checks the required parts and
 * wraps the collections read-only. Byte code is kept only while byte code debugging is enabled.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.IEnumState;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfo;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGeneratedCodeFunctions;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.util.ThinkScriptDebugging;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenerationResultImpl implements GenerationResult {

    private final Class<? extends ThinkScriptGeneratedCodeFunctions> result;

    private final ThinkScriptInstanceFactory factory;
    private final ListScriptingException errors;
    private final InputsMetaInfoModel metaInfo;
    private final ScriptDefinition sd;
    private final List<String> plotNames;
    private final int indexerCount;
    private final IEnumState enums;
    private final int expressionCount;
    private final List<String> nonConstantPlotNames;
    private final ConstInputsData constInputsData;
    private final Set<String> hasCall;
    @Nullable
    private final byte[] byteCode;
    private final Map<String, byte[]> innerClasses;
    private final boolean isSecondaryAggregationAllowed;

    /**
     * Every argument except factory, result, byteCode and innerClasses must be non-null; a null
     * one throws NullPointerException naming the parameter.
     */
    private GenerationResultImpl(ThinkScriptInstanceFactory factory, ScriptDefinition scriptDefinition,
        Class<? extends ThinkScriptGeneratedCodeFunctions> result, ListScriptingException errors,
        InputsMetaInfoModel metaInfo, List<String> plotNames, int indexerCount, IEnumState enums,
        int expressionCount, List<String> nonConstantPlotNames,
        ConstInputsData constInputsData, Set<String> hasCall,
        byte[] byteCode, Map<String, byte[]> innerClasses, boolean isSecondaryAggregationAllowed) {
        checkParameter(scriptDefinition, "scriptDefinition");
        checkParameter(metaInfo, "metaInfo");
        checkParameter(plotNames, "plotNames");
        checkParameter(enums, "enumState");
        checkParameter(nonConstantPlotNames, "nonConstantPlotNames");
        checkParameter(constInputsData, "constInputData");
        checkParameter(hasCall, "hasCall");
        checkParameter(errors, "errors");

        this.factory = factory;
        this.sd = scriptDefinition;
        // The unmodifiable wrappers are views, not copies: callers cannot change the lists and set
        // through this object, but later changes to the originals show through.
        this.plotNames = Collections.unmodifiableList(plotNames);
        this.indexerCount = indexerCount;
        this.enums = enums;
        this.expressionCount = expressionCount;
        this.nonConstantPlotNames = Collections.unmodifiableList(nonConstantPlotNames);
        this.constInputsData = constInputsData;
        this.hasCall = Collections.unmodifiableSet(hasCall);

        this.metaInfo = metaInfo;
        this.result = result;
        this.errors = errors;

        // With debugging off, the byte code passed in is dropped, so the getters return null.
        if (ThinkScriptDebugging.isByteCodeDebugEnabled()) {
            this.byteCode = byteCode;
            this.innerClasses = innerClasses;
        } else {
            this.byteCode = null;
            this.innerClasses = null;
        }

        this.isSecondaryAggregationAllowed = isSecondaryAggregationAllowed;
    }

    /**
     * Failure result: no factory or class, empty plots and metadata, zero counts, and secondary
     * aggregation disallowed.
     */
    public GenerationResultImpl(ScriptDefinition scriptDefinition, ListScriptingException errors) {
        this(null, scriptDefinition, null, errors, new InputsMetaInfo(), Collections.<String>emptyList(), 0, new EnumState(),
                0, Collections.<String>emptyList(), new ConstInputsData(), Collections.<String>emptySet(), null, null, false);
    }

    public GenerationResultImpl(ThinkScriptInstanceFactory factory, Class<? extends ThinkScriptGeneratedCodeFunctions> result,
        InputsMetaInfoModel metaInfo, List<String> plotNames, int indexerCount,
        ScriptDefinition scriptDefinition, IEnumState enums, int expressionCount,
        List<String> nonConstantPlotNames,
        ConstInputsData constInputsData, Set<String> hasCall,
        byte[] byteCode, Map<String, byte[]> innerClasses, boolean isSecondaryAggregationAllowed) {
        // Success result: the same fields with an empty error list, so hasErrors is false.
        this(factory, scriptDefinition, result, ListScriptingException.emptyList(), metaInfo, plotNames, indexerCount, enums,
            expressionCount, nonConstantPlotNames, constInputsData, hasCall, byteCode, innerClasses, isSecondaryAggregationAllowed);
    }

    /**
     * querying by study property name
     */
    @Override
    public String[] getValuesByPropertyName(String property_name) {
        // Enum state is asked first; constant inputs are consulted only when it returns null.
        String[] result = getEnumState().getValuesByPropertyName2(property_name);
        if (result != null) {
            return result;
        }
        return getConstInputsData().getValuesByPropertyName(property_name);
    }

    @NotNull
    public static GenerationResult create(ScriptDefinition scriptDefinition, ScriptingException e) {
        // Wraps a single exception as the error list of a failure result.
        return new GenerationResultImpl(scriptDefinition, ListScriptingException.singletonList(e));
    }

    @Override
    @Nullable
    public Class<? extends ThinkScriptGeneratedCodeFunctions> getResult() {
        return result;
    }

    @Override
    @NotNull
    public ScriptDefinition getScriptDefinition() {
        return sd;
    }

    @Override
    @NotNull
    public IListScriptingException getErrors() {
        return errors;
    }

    @Override
    public int getExpressionCount() {
        return expressionCount;
    }

    @Override
    @NotNull
    public InputsMetaInfoModel getMetaInfo() {
        return metaInfo;
    }

    @Override
    @NotNull
    public ConstInputsData getConstInputsData() {
        return constInputsData;
    }

    @Override
    public boolean hasErrors() {
        // Errors decide success; result can still be checked separately.
        return !errors.isEmpty();
    }

    @Override
    public ScriptingException getFirstError() {
        // Takes element 0 of the error list, so it is meaningful only when hasErrors() is true.
        return getErrors().get(0);
    }

    @Override
    @NotNull
    public List<String> getPlotNames() {
        return plotNames;
    }

    @Override
    @NotNull
    public List<String> getNonConstantPlotNames() {
        return nonConstantPlotNames;
    }

    @Override
    @NotNull
    public Set<String> getHasCall() {
        return hasCall;
    }

    @Override
    @NotNull
    public IEnumState getEnumState() {
        return enums;
    }

    @Override
    public int getIndexerCount() {
        return indexerCount;
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return factory;
    }

    @Override
    @Nullable
    public byte[] getByteCode() {
        return byteCode;
    }

    @Override
    @Nullable
    public Map<String, byte[]> getInnersByteCodes() {
        return innerClasses;
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        return isSecondaryAggregationAllowed;
    }

    @Override
    public String toString() {
        return "GenerationResultImpl{" +
            "hasErrors=" + hasErrors() +
            ", metaInfo=" + metaInfo +
            ", errors.size=" + errors.size() +
            '}';
    }

    /**
     * Throws with the parameter's name as message, so a failed construction shows which argument
     * was null.
     */
    private static void checkParameter(Object param, String reasonForException) {
        if (param == null) {
            throw new NullPointerException(reasonForException);
        }
    }
}
