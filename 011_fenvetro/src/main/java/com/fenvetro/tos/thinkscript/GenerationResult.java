package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.IEnumState;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Outcome of compiling a script: either a generated class with its metadata, or errors.
 */
public interface GenerationResult {

    /**
     * @return values of the given property taken from the enum state or the const inputs data
     */
    String[] getValuesByPropertyName(String property_name);

    /**
     * Returns the class generated from this script. <br>
     *
     * @return generated class of this script or <code>null</code> if this result contains errors
     */
    @Nullable
    Class<?> getResult();

    /**
     * Present even for a result that holds only errors.
     */
    @NotNull
    ScriptDefinition getScriptDefinition();

    /**
     * Empty exactly when hasErrors() is false; getFirstError() reads its first element, so call it
     * only when hasErrors() is true.
     */
    @NotNull
    IListScriptingException getErrors();

    /**
     * GenerationResultImpl reports zero for a result built from errors alone.
     */
    int getExpressionCount();

    @NotNull
    InputsMetaInfoModel getMetaInfo();

    @NotNull
    ConstInputsData getConstInputsData();

    /**
     * @return <code>true</code> if some error occurs during code generation
     */
    boolean hasErrors();

    /**
     * @return first occurred error
     */
    ScriptingException getFirstError();

    /**
     * Returns the names of the plots as they would be displayed in legend.
     *
     * @return names of output plots
     *         or empty list if no plots produced
     */
    @NotNull
    List<String> getPlotNames();

    /**
     * Return non-constant plots names, i.e. which data can be updated
     * during scripts evaluation.
     * @return names of output plots that are dynamic,
     *         or empty list if no plots produced
     */
    @NotNull
    List<String> getNonConstantPlotNames();

    /**
     * @return names of the used by script HasCall functions.
     */
    @NotNull
    Set<String> getHasCall();

    @NotNull
    IEnumState getEnumState();

    /**
     * GenerationResultImpl reports zero for a result built from errors alone.
     */
    int getIndexerCount();

    /**
     * GenerationResultImpl returns null for a result built from errors alone.
     */
    ThinkScriptInstanceFactory getFactory();

    /**
     * Returns the byte code of the class that describes the script, can be null.
     * <p> This method returns != null only if byte code debugging is enabled.
     */
    @Deprecated
    @Nullable
    byte[] getByteCode();

    /**
     * Returns byte codes of inner classes which are used within script body.
     * <p> This method returns != null only if byte code debugging is enabled.
     */
    @Deprecated
    @Nullable
    Map<String, byte[]> getInnersByteCodes();

    /**
     * @return <code>true</code> if the script's data may be aggregated to a secondary period
     */
    boolean isSecondaryAggregationAllowed();

}
