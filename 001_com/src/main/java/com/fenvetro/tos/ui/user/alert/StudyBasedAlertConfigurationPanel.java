/*
 * Base panel for alert conditions written as a thinkScript formula and previewed on the wizard's
 * chart, with each subclass supplying the formula. updateChartingStudy wraps that formula in a
 * script body named AlertValue, compiles it against the chart context and swaps it into the
 * wizard's chart. getRequest inlines the user studies the formula references and builds the
 * ThinkScriptRequest behind the subscription string, refreshing the referenced-script set as it
 * goes. Changes to period and session are stored in the wizard first and are re-evaluated only
 * while the panel reports a valid state.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.script.UserDefinedStudiesFinder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartAggregationLookAndFeel;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public abstract class StudyBasedAlertConfigurationPanel extends AlertConfigurationPanel {

    @NonNls private static final Logging log = Logging.getLogging(StudyBasedAlertConfigurationPanel.class);

    /**
     * Shared by all panels and built from the look-and-feel that is current when this class is
     * loaded.
     */
    public static final AggregationLookAndFeel LAF = new TosChartAggregationLookAndFeel(LAFUtil.getCurrent());

    @NonNls protected static final String STUDY_NAME = "AlertValue";
    /**
     * Set only by getRequest, so it stays null until a request has been built and then reflects
     * the last one.
     */
    private Set<String> referencedScripts;

    protected StudyBasedAlertConfigurationPanel(AlertScriptWizard wizard) {
        super(wizard);
    }

    @Override
    protected void onAggregationPeriodChange(ChartRange range, ChartAggregationPeriod aggregationPeriod) {
        getWizard().setChartingAggregationPeriod(range, aggregationPeriod);
        onUpdateParameters();
    }

    @Override
    protected void onRTHChange(boolean withExtendedSession) {
        getWizard().setWithExtendedSession(withExtendedSession);
        onUpdateParameters();
    }

    private void onUpdateParameters() {
        // Stops without notifying the wizard while the panel's input is not in a valid state.
        if (!isInValidState()) {
            return;
        }

        getWizard().onExpressionChange();
    }

    /**
     * Order of steps: notify the wizard, build the script body with the alert function provider,
     * compile it, delete the wizard's current study, and add the new one only if it compiled as a
     * valid script. An invalid formula therefore leaves the chart with no study. If resolveStudy
     * throws, the error is only logged and the old study stays, because deleteStudy is never
     * reached. The chart is redrawn in every case that passes the validity check.
     */
    protected void updateChartingStudy() {
        if (!isInValidState()) {
            return;
        }

        getWizard().onExpressionChange();

        String formula = ScriptBodyUtils.createScriptBodyByExpression(getFormula(), getUserStudies(getWizard().charting),
            ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY.getFunctionProvider());

        ScriptEssence essence = new ScriptEssence(STUDY_NAME, formula);

        try {
            CompiledStudy study = CompiledStudy.resolveStudy(essence, getWizard().getCharting().getChartPanel().getContext());
            getWizard().deleteStudy();
            // an invalid script still yields a study, flagged as invalid
            if (!study.isInvalidScript()) {
                getWizard().updateChartingStudy(study);
            }
        } catch (ThinkScriptArgumentException error) {
            log.error("error", error);
        }

        getWizard().redrawCharting();
    }

    @Override
    public void updateStudy() {
        updateChartingStudy();
    }

    protected abstract String getFormula();

    protected Set<String> getReferencedScripts() {
        return referencedScripts;
    }

    @Override
    public String getSubscriptionString() {
        // Only the base symbol of the parsed composite candle symbol is put into the request
        // string.
        String baseSymbol = CompositeCandleSymbol.parseComposite(getWizard().getSymbol()).getBaseSymbol();
        return getRequest().setSymbol(baseSymbol).toString();
    }



    /**
     * Lays out a caption label, a five-pixel gap and the component in one left-aligned row with no
     * extra gaps.
     */
    public static JPanel createComponentWithCaption(JComponent button, String text) {
        JPanel result = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "StudyBasedAlertConfigurationPanel.1");
        result.add(UIName.set(new JLabel(text), "StudyBasedAlertConfigurationPanel.3"));
        result.add(Box.createRigidArea(new Dimension(5, 0)));
        result.add(placeUsingPreferredSizePanel(button));
        return result;
    }

    /**
     * A FlowLayout panel gives its child its preferred size, so the component is not stretched by
     * the enclosing layout.
     */
    public static JPanel placeUsingPreferredSizePanel(JComponent component) {
        JPanel panel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "StudyBasedAlertConfigurationPanel.2");
        panel.add(component);
        return panel;
    }

    @Override
    public void onShow() {
        // Rebuilds the chart study, then replays the wizard's current range and period, which
        // triggers another expression change when the state is valid.
        updateChartingStudy();
        onAggregationPeriodChange(getWizard().getChartRange(), getWizard().getAggregationPeriod());
    }

    private String getRequestAttribute() {
        // Example: with the extended session off and an intraday period the flag is true; with the
        // extended session on, or with a non-intraday period, it is false.
        boolean isTho = !getWizard().isWithExtendedSession() && CandlePeriodUtil.isIntraday(getWizard().getAggregationPeriod().getPeriod());
        return ThinkScriptRequest.buildRequestAttributesString(getWizard().getPriceType(), isTho);
    }

    @Override
    public ThinkScriptRequest getRequest() {
        // A referenced custom study goes into referencedScripts unless an alert function of the
        // same name exists and the study is used without a reference. The whole finder map, not
        // this filtered set, is passed on for inlining. The request is first written as a string
        // from the attributes, the body and the period looked up by short name, then parsed back.
        UserDefinedStudiesFinder finder = ScriptBodyUtils.findScriptsForInlining(getFormula(), getUserStudies(getWizard().charting));
        Map<String, Boolean> rScripts = finder.getReferencedCustomStudies();
        referencedScripts = new HashSet<>();
        for (Map.Entry<String, Boolean> e : rScripts.entrySet()) {
            String studyName = e.getKey();
            Boolean usedWithReference = e.getValue();
            boolean haveFunction = ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY.getFunctionProvider().contains(studyName);
            if (haveFunction && !usedWithReference) {
                continue;
            }
            referencedScripts.add(studyName);
        }
        String scriptBody =
            ScriptBodyUtils.inlineReferencedScripts(getFormula(), getUserStudies(getWizard().charting),
                finder.getReferencedCustomStudies(),
                ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY.getFunctionProvider());
        return ThinkScriptRequest.parse(ThinkScriptRequest.toString(getRequestAttribute(),
            scriptBody,
            ChartAggregationPeriod.getPeriodByShortName(getWizard().getAggregationPeriod().getShortName())));
    }

    /**
     * Walks from the chart panel through its configuration providers to the script source that
     * holds the user-defined studies.
     */
    public static ScriptSource getUserStudies(WizardCharting charting) {
        ConfigurationProvider provider = charting.getChartPanel().getCharting().getConfigurationProvider();

        ScriptEditorConfigurationProvider editorConfigurationProvider = provider.takeScriptEditorConfigurationProvider();
        return editorConfigurationProvider.takeScriptEditorConfiguration().getScriptSource();
    }
}
