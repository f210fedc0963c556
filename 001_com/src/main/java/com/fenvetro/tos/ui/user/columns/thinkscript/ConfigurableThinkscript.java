package com.fenvetro.tos.ui.user.columns.thinkscript;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanelModel;

import org.jetbrains.annotations.NotNull;

/** Provides ability to set scripts parameters (formula and aggregation period). */
public interface ConfigurableThinkscript {

    /**
     * Never null; getSubscriptionString passes it unchanged into the predefined script
     * subscription.
     */
    @NotNull
    String getFormulaAndAggregationPeriod();

    void setFormulaAndAggregationPeriod(@NotNull final String formulaAndAggregationPeriod);

    boolean isPublicScript();

    String getScriptName();

    /** Returns model to configure parameters for this custom column. */
    StudyParametersWizardPanelModel getStudyParametersModel(final ThinkScriptRequest request);
}
