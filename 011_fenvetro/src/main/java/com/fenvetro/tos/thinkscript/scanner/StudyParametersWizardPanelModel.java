package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

import java.util.HashMap;

/**
 * A study and the parameters a formula calls it with: the study compiled, and an instance of it
 * whose inputs hold the parameters. The model has an error when the call does not parse, the
 * study does not compile or a parameter does not fit its input.
 */
public class StudyParametersWizardPanelModel {
    private final ScriptDefinition definition;
    private final AlertExpression initialExpression;
    private final GenerationResult generationResult;
    private final ScriptPublicApi instance;

    /**
     * parametersString is the text between the brackets of the study call; plot is the plot the
     * call reads, or null.
     */
    public StudyParametersWizardPanelModel(ScriptDefinition definition, String parametersString, String plot) {
        this.definition = definition;
        String parameters = parametersString == null ? "" : parametersString;
        this.initialExpression = ExpressionParser.parse(definition.getName() + "(" + parameters + ")"
            + PlotSelector.createPlotSuffix(plot));
        this.generationResult = ThinkScriptCompilingHelper.getClass(definition.getName(), definition.getBody(),
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        this.instance = createInstance();
    }

    private ScriptPublicApi createInstance() {
        if (initialExpression == null || generationResult.hasErrors()) {
            return null;
        }
        ScriptPublicApi study = createDefaultInstance();
        try {
            InputsHelper.applySavedParametersToStudy(study, initialExpression.unnamedParameters,
                new HashMap<>(initialExpression.parameters));
        } catch (InspectorParameter.InvalidFormulaException | NumberFormatException e) {
            return null;
        }
        return study;
    }

    public boolean hasError() {
        return instance == null;
    }

    /**
     * The study with the call's parameters set; null when the model has an error.
     */
    public ScriptPublicApi getInstance() {
        return instance;
    }

    /**
     * A new instance of the study with every input at its default.
     */
    public ScriptPublicApi createDefaultInstance() {
        return ThinkScriptCompilingHelper.createInstance(
            new MixedThinkScriptCalculator(new CoreApiImpl(new StrategyConfiguration(1, 1, 1))), generationResult);
    }

    /**
     * The study call as it was parsed: its parameters and plot. Null when the call does not parse.
     */
    public AlertExpression getInitialExpression() {
        return initialExpression;
    }

    public ScriptDefinition getScriptDefinition() {
        return definition;
    }

    public String getBody() {
        return definition.getBody();
    }
}
