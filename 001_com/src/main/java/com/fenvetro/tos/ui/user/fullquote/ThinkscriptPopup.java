/*
 * Edits a configurable thinkScript column's aggregation, plot and input values from a popup,
 * storing everything in the column's combined formula-and-aggregation string. The constructor
 * parses that string into a ThinkScriptRequest and builds a parameters model from it. It always
 * adds the aggregation row, adds a plot selector only when the script offers more than one plot,
 * and adds an inputs panel only when the script has inputs. Aggregation and session changes are
 * written back at once by their listeners. Input and plot edits are only validated while editing,
 * and are written back on hide only if the assembled formula passes validation.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanelModel;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.widgets.RangeMenuItems;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelDrop;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelEdit;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.alert.AlertConfigurationPanel;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartAggregationLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ThinkscriptPopup extends FormPopupMenu {

    /**
     * Shared by every popup and built once, at class load, from the look and feel current at that
     * time.
     */
    private static final AggregationLookAndFeel LAF = new TosChartAggregationLookAndFeel(LAFUtil.getCurrent());

    private static final String PLOT = LocalizerHook.getString_u("userbase.fullquote.ThinkscriptPopup.Plot",
        "Plot:");

    private static final String INPUTS = LocalizerHook.getString_u("userbase.fullquote.ThinkscriptPopup.Inputs",
        "Inputs:");


    // contextDescriptor
    private final ContextDescriptor cd;

    /**
     * The column being edited; its formula-and-aggregation string is re-parsed in each listener
     * and on hide instead of being cached, so every change reads the latest value.
     */
    private final ConfigurableThinkscript thinkscript;
    /**
     * May be null; then no plot or input rows are added and setVisible writes nothing back on
     * hide.
     */
    private final StudyParametersWizardPanelModel parametersModel;
    /**
     * Exists even when no selector is shown; on hide its appendPlot adds the chosen plot to the
     * formula.
     */
    private final PlotSelector plots;
    /**
     * Used for every validation; for a public script it also contains that script's own body.
     */
    private final ScriptCollection scriptCollection;

    /**
     * Wraps a new named JPanel so the private constructor can hand the same panel to the
     * superclass and then lay it out.
     */
    public ThinkscriptPopup(ContextDescriptor cd, ConfigurableThinkscript thinkscript) {
        this(cd, UIName.set(new JPanel(), "ThinkscriptPopup.5"), thinkscript);
    }

    private ThinkscriptPopup(ContextDescriptor cd, JPanel panel, ConfigurableThinkscript thinkscript) {
        super(panel);
        panel.setLayout(new MigLayout());

        this.cd = cd;
        this.thinkscript = thinkscript;

        // Parsed once here for the initial values only; the listeners parse again later because
        // the string changes while the popup is open.
        ThinkScriptRequest request = ThinkScriptRequest.parse(thinkscript.getFormulaAndAggregationPeriod());
        parametersModel = thinkscript.getStudyParametersModel(request);

        // Cast to ThinkScriptBase so its plots and input metadata can be queried; stays null
        // without a model, which disables both optional rows.
        ThinkScriptBase script = parametersModel == null ? null : (ThinkScriptBase)parametersModel.getInstance();

        plots = new PlotSelector();

        // Must come after the thinkscript field is assigned, since takeScriptCollection reads it.
        scriptCollection = takeScriptCollection();

        JComponent aggregationPanel = createAggregationPanel(request);
        panel.add(UIName.set(new JLabel(AlertConfigurationPanel.AGGREGATION), "ThinkscriptPopup.4"));
        panel.add(aggregationPanel, "left, wrap");

        // A choice is offered only for two or more plots; a single-plot script gets no plot row.
        if (script != null && script.providePlots().size() > 1) {
            plots.loadPossiblePlots(script);
            // Preselects the plot already present in the existing expression; otherwise the
            // selector keeps its default.
            if (parametersModel.getInitialExpression().plot != null)
                plots.setSelectedPlot(parametersModel.getInitialExpression().plot);
            panel.add(UIName.set(new JLabel(PLOT), "ThinkscriptPopup.3"));
            panel.add(plots.getControl(), "left, wrap");
        }

        if (script != null && script.takeMetaInfo().getOrderedInputNames().length > 0) {
            // Hidden until a validation fails, then shows the deepest cause message of the error.
            JLabel errorWarning = UIName.set(new JLabel(TosIconFactory.createColorWarningIcon()), "ThinkscriptPopup.2");
            errorWarning.setVisible(false);
            // Runs on each input edit: it rebuilds the formula from the model and takes the
            // aggregation period from the column's current string, so an aggregation change made
            // in the same popup is included. It only updates the warning and never writes the
            // formula back.
            FormatPanelListener listener = (FormatActionEvent actionEvent) -> validateParams(
                    getFormula(parametersModel, !thinkscript.isPublicScript()),
                    ThinkScriptRequest.parse(thinkscript.getFormulaAndAggregationPeriod()).getAggregationPeriod(),
                    errorWarning, scriptCollection, thinkscript.getScriptName()
            );
            StudyInputPanelDrop<?> studyInputPanelDrop = createInputsPanel(listener, (ThinkScriptBase)parametersModel.getInstance());
            panel.add(UIName.set(new JLabel(INPUTS), "ThinkscriptPopup.1"), "left");
            panel.add(errorWarning, "left, wrap");
            panel.add(studyInputPanelDrop, "left, span, grow");

            // Sizes the warning label to the aggregation panel's preferred width and its own
            // preferred height, so its size does not follow the length of the error text.
            Util.fixSize(errorWarning, new Dimension(aggregationPanel.getPreferredSize().width,
                errorWarning.getPreferredSize().height));
        }
    }

    /**
     * For a public script, fetches its body as a custom-column script and layers it as a single
     * extra script over the predefined collection, so validation can resolve the column's own
     * script name. Otherwise the predefined collection is used alone.
     */
    private ScriptCollection takeScriptCollection() {
        ScriptCollection scriptCollection;
        if (thinkscript.isPublicScript()) {
            ScriptEssence essence =
                new ScriptEssence(thinkscript.getScriptName(), PublicScriptAgent.getPublicScriptBody(cd, thinkscript.getScriptName(), PublicScript.ScriptType.CUSTOM_COLUMN));
            ScriptCode singleScriptCode = new ScriptCode(thinkscript.getScriptName(), essence);

            scriptCollection = new ScriptCollectionWithUserScripts(PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION, new SingletonScriptSource(singleScriptCode));
        } else {
            scriptCollection = PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION;
        }
        return scriptCollection;
    }

    /**
     * Returns true when validation yields no error. errorWarning may be null, as on the hide path,
     * where only the boolean result is used.
     */
    private static boolean validateParams(String formula, ChartAggregationPeriod period, JLabel errorWarning,
                                          ScriptCollection scriptCollection, String columnName) {
        TSException error = ThinkScriptValidationUtils.validateAndUpdateComplexity(formula, period,
                ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, scriptCollection, columnName);
        if (error == null) {
            if (errorWarning != null)
                errorWarning.setVisible(false);
            return true;
        }
        if (errorWarning != null) {
            errorWarning.setText(error.getDeepestCauseMessage());
            errorWarning.setVisible(true);
        }
        return false;
    }

    /**
     * Hiding commits the edits: it builds the formula from the inputs, appends the selected plot,
     * and replaces only the formula in the current request, which keeps its aggregation and
     * attributes. The result is stored only if it validates; an invalid edit is dropped without a
     * message. Showing adds nothing, and super is called last in both cases.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible && parametersModel != null) {
            ThinkScriptRequest curRequest = ThinkScriptRequest.parse(thinkscript.getFormulaAndAggregationPeriod());
            String formula = getFormula(parametersModel, !thinkscript.isPublicScript());
            formula = plots.appendPlot(formula);
            curRequest = curRequest.setFormula(formula);
            if (ThinkscriptPopup.validateParams(formula, curRequest.getAggregationPeriod(), null,
                    scriptCollection, thinkscript.getScriptName())) {
                thinkscript.setFormulaAndAggregationPeriod(curRequest.toString());
            }
        }
        super.setVisible(visible);
    }

    /**
     * Produces name(parameters), where the parameter text comes from InputsHelper comparing the
     * edited instance with a fresh default instance. Predefined, that is non-public, studies also
     * get the reference keyword added.
     */
    private static String getFormula(StudyParametersWizardPanelModel paramModel, boolean isPredefinedStudy) {
        ScriptPublicApi script = paramModel.getInstance();
        String parameters = InputsHelper.copyProperties(script, paramModel.createDefaultInstance());
        String formula = script.takeScriptName() + "(" + parameters + ")";
        if (isPredefinedStudy) {
            formula = FullQuoteBetaAgent.addReferenceKeyword(formula);
        }
        return formula;
    }

    private JComponent createAggregationPanel(ThinkScriptRequest request) {
        // The THO flag is set to the inverse of the extended-session choice; re-parsing the
        // current string keeps any formula or period changes made earlier.
        RangeMenuItems.ExtendedSessionListener listenerRTH = withExtendedSession -> {
            ThinkScriptRequest curRequest = ThinkScriptRequest.parse(thinkscript.getFormulaAndAggregationPeriod());
            curRequest = curRequest.setTHO(!withExtendedSession);
            thinkscript.setFormulaAndAggregationPeriod(curRequest.toString());
        };

        // Replaces only the aggregation period, keeping the current request attributes and
        // formula.
        RangeMenuItems.RangeSelectionListener rangeSelectionListener = aggregationPeriod -> {
            ThinkScriptRequest curRequest = ThinkScriptRequest.parse(thinkscript.getFormulaAndAggregationPeriod());
            thinkscript.setFormulaAndAggregationPeriod(ThinkScriptRequest.toString(
                    curRequest.getRequestAttributes(), curRequest.getFormula(), aggregationPeriod));
        };

        // Initial period and session state come from the request parsed at construction.
        return RangeMenuItems.createAggregationAndRTH(rangeSelectionListener, request.getAggregationPeriod() , listenerRTH,
            request.withExtendedSession(), true, LAF);
    }


    /**
     * The panel edits the script instance held by the parameters model and fires the listener on
     * changes, which is why getFormula later sees the edited values.
     */
    private StudyInputPanelDrop<?> createInputsPanel(FormatPanelListener listener, ThinkScriptBase script) {
        StudyInputPanelDrop<?> result = StudyInputPanelEdit.getPropertiesPanel(listener, script,
                "", new TosChartLookAndFeel(cd, LAFUtil.getCurrent(this)));

        result.setBorder(UIManager.getBorder("List.border"));
        return result;
    }
}
