package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ExtRegistryPublic;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISubscriptionLogic;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.strategies.OrderParent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects all external interfaces together so that we do not have unnecessary methods from the internal facade.
 * At the same time, many external interfaces are part of {@link BothInternalAndPublic}.
 */
public interface ScriptPublicApi extends
    OrderParent,
    BothInternalAndPublic,
    ScriptErrorsApi,
    ResetListener,
    ScriptPublicRecalculationApi,
    ScriptStrategyApi,
    ScriptColorsSupport,
    ScriptPerformanceApi {

    /**
     * Strategy methods are also inherited directly through ScriptStrategyApi.
     */
    ScriptStrategyApi getStrategyApi();

    IProfilesState getProfilesState();

    List<? extends IBasePlot> providePlots();

    ValueLabelsConfiguration getValueLabels();

    /**
     * Never null, so callers need no check.
     */
    @NotNull
    AlertsConfiguration getAlertsConfiguration();

    ScriptProperties getScriptProperties();

    IPastOffsetLogic getIPastOffsetLogic();

    IInputsAndValues takeMetaInfo();

    ISubscriptionLogic getSubscriptionLogic();

    /**
     * Inputs are read and written by input name, with the value wrapped in ScriptParameterValue.
     */
    ScriptParameterValue<?> getInputValue(String name);

    void setInputValue(String name, ScriptParameterValue<?> value);

    GenerationResult takeGenerationResult();

    /**
     * Never null.
     */
    @NotNull
    ExtRegistryPublic getPublicExternals();

    /**
     * Typed as Object; callers must cast to the type they expect.
     */
    Object takeGui();

    /**
     * <b>Get properties values from script by property name</b>
     *
     * @param propertyName property name is case-sensitive
     * @return empty array if script not contains such property or string array of values
     */
    String[] getValuesByPropertyName(String propertyName);

    void setupScriptRegistry();
}
