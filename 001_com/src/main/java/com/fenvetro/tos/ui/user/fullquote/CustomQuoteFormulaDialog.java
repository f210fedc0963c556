/*
 * Edits one custom quote column, identified by a CustomQuoteKey: its name, formula, aggregation
 * period, extended-hours flag and price type. The constructor loads the quote through a
 * CustomQuotesAgent bound to a child ContextDescriptor, which is detached when the window closes.
 * If no quote exists, it seeds one from the most recent expression. OK inlines referenced user
 * studies into one request string, warns about user-defined references, then saves through the
 * agent with the quote's current version. A successful save callback stores the new version. The
 * isChanged and compilationHasErrors flags, updated by edits and compilation results, drive the
 * Apply, OK and share buttons.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkButtonHandler;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.UserDefinedStudiesFinder;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.widgets.AggregationPeriodExtHrsPanel;
import com.fenvetro.tos.thinkscript.widgets.RangeMenuItems;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigButton;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.PriceTypeControl;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.alert.MostRecentExpressions;
import com.fenvetro.tos.ui.user.alert.StudyBasedAlertConfigurationPanel;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;
import com.fenvetro.toschart.widgets.validation.ValidateLength;
import com.fenvetro.toschart.widgets.validation.ValidateNull;
import com.fenvetro.toschart.widgets.validation.Validation;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomQuoteFormulaDialog extends FormulaEditorDialog implements SharedConfigStringBuilder {
    private static final String CUSTOM_QUOTE_FORMULA = LocalizerHook.getString_u("userbase.fullquote.CustomQuoteFormulaDialog.CustomQuoteFormula", "Custom Quote Formula");
    private static final String COLUMN_NAME = LocalizerHook.getString_u("userbase.fullquote.CustomQuoteFormulaDialog.ColumnName", "Column name: ");
    private static final String TEXT_CAN_NOT_BE_EMPTY = LocalizerHook.getString_u("userbase.fullquote.CustomQuoteFormulaDialog.TextCanNotBeEmpty", "The name can not be empty");
    private final JTextField nameField;
    private final JPanel upperPanel;

    /**
     * Replaced by an updated-version copy after each successful save, so the next save passes the
     * latest version number.
     */
    private CustomQuote quoteBeingEdited;
    /**
     * True corresponds to CandleSession.DEFAULT and false to REGULAR. The request attributes
     * receive the negation of this flag.
     */
    private boolean withExtendedSession;
    /**
     * Set by edits to the name, price type or script. Cleared by OK, by each finished compilation
     * and at the end of the constructor.
     */
    private boolean isChanged;
    /**
     * Holds the result of the latest compilation; while true, name edits keep Apply and OK
     * disabled.
     */
    private boolean compilationHasErrors;
    private ShareConfigButton shareConfigButton;

    protected final CustomQuoteKey key;
    private CandlePrice candlePrice;

    private final CustomQuotesAgent customQuotesAgent;
    private final ContextDescriptor dialogCd;

    public CustomQuoteFormulaDialog(ContextDescriptor cd, Frame parent, Component relativeTo, CustomQuoteKey quoteKey) {
        super(parent, cd, CUSTOM_QUOTE_FORMULA, ThinkScriptEditorConfigurationProvider.WindowType.CUSTOM_QUOTES);
        // A child context owns the agent's listeners for this dialog only; onWindowClosed detaches
        // it from its parent.
        this.dialogCd = new ContextDescriptor(cd);
        this.customQuotesAgent = new CustomQuotesAgent(dialogCd);
        this.customQuotesAgent.setSavingListener(this::onCustomQuoteSaved);
        this.customQuotesAgent.setVersionUpdateListener(this::onCustomQuoteVersionUpdated);
        this.quoteBeingEdited = customQuotesAgent.get(quoteKey.getIndex());
        key = quoteKey;
        if (quoteBeingEdited == null) {
            // Seeding takes the first most-recent expression, so the list must hold at least one
            // entry. The new quote has an empty name and version 0.
            ThinkScriptRequest recent = ThinkScriptRequest.parse(MostRecentExpressions.getEntries().get(0));
            quoteBeingEdited = new CustomQuote(quoteKey.getIndex(),
                "",
                recent.getFormula(),
                0,
                recent.getAggregationPeriod().getPeriod(),
                recent.getPriceType(),
                recent.withExtendedSession() ? CandleSession.DEFAULT : CandleSession.REGULAR);
        }
        // The stored code is a full script body; only its expression is put into the editor.
        String formula = ScriptBodyUtils.extractExpressionFromScriptBody(quoteBeingEdited.getCode());
        setAggregationPeriod(ChartAggregationPeriod.create(quoteBeingEdited.getAggregationPeriod()));
        candlePrice = quoteBeingEdited.getPriceType();
        withExtendedSession = quoteBeingEdited.getCandleSession() == CandleSession.DEFAULT;

        // Normalizes the chosen period through its short name, marks the script as changed and
        // restarts compilation so errors reflect the new period.
        RangeMenuItems.RangeSelectionListener rangeSelectionListener = aggregationPeriod -> {
            setAggregationPeriod(ChartAggregationPeriod.getPeriodByShortName(aggregationPeriod.getShortName()));
            onScriptChange();
            editorPanel.startCompilation();
        };
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        builder.setRangeSelectionListener(rangeSelectionListener);
        builder.setAggregationPeriod(aggregationPeriod);
        // Updates the flag and re-evaluates Apply but does not set isChanged.
        builder.setExtendedSessionListener(withExtendedSession -> {
            this.withExtendedSession = withExtendedSession;
            state.applyButton.setEnabled(state.isOkEnabled());
        });
        builder.setWithExtended(withExtendedSession);
        builder.setShowExtHrs(true);
        builder.setButtonFirst(true);
        builder.setLaf(StudyBasedAlertConfigurationPanel.LAF);
        AggregationPeriodExtHrsPanel panel = builder.build();

        OkButtonHandler okButtonHandler = new OkButtonHandler() {
            public void handleOkButton() {
                isOkPressed = true;
                isChanged = false;
                state.applyButton.setEnabled(false);

                // Finds the custom studies the script references, each mapped to whether it was
                // used with the reference keyword.
                UserDefinedStudiesFinder finder = ScriptBodyUtils.findScriptsForInlining(editorPanel.getScriptBody(), getUserStudies(cd));
                Map<String, Boolean> referencedScripts = finder.getReferencedCustomStudies();

                // Collect studies that are user-defined or referenced with the reference keyword
                Set<String> realReference = new HashSet<>();
                for (Map.Entry<String, Boolean> e : referencedScripts.entrySet()) {
                    String studyName = e.getKey();
                    Boolean usedWithReferenceKeyword = e.getValue();
                    // Example: a name the column function provider knows, used without the
                    // keyword, is skipped. The same name used with the keyword is kept. A name the
                    // provider does not know is kept either way.
                    boolean haveFunction = ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY.getFunctionProvider().contains(studyName);
                    if (haveFunction && !usedWithReferenceKeyword) {
                        continue; // not user defined
                    }
                    realReference.add(studyName);
                }

                WizardCharting.showUserDefinedWarningIfNeeded(cd, WizardCharting.CUSTOM_COLUMN, realReference, relativeTo);

                String formulaAndAPResult = buildFormulaAndAPResult();
                // getColumn creates and registers the column if it does not exist yet. Complexity
                // is updated only for columns in the CUSTOM category.
                FullQuoteColumn column = (FullQuoteColumn) getColumn(key);
                if (column.getColumnCategory() == ColumnCategory.CUSTOM) {
                    column.setColumnComplexity(CustomQuoteFormulaDialog.this.getComplexityType());
                }

                // The combined string is parsed back so that formula, period, price type and
                // session can be saved as separate fields.
                ThinkScriptRequest parsed = ThinkScriptRequest.parse(formulaAndAPResult);
                customQuotesAgent.save(quoteBeingEdited.getIndex(), nameField.getText(),
                    parsed.getFormula(), parsed.getAggregationPeriod().getPeriod(), parsed.getPriceType(),
                    parsed.withExtendedSession() ? CandleSession.DEFAULT : CandleSession.REGULAR, quoteBeingEdited.getVersion());
            }
        };

        init(okButtonHandler, true);
        setFormula(formula);

        FullQuoteColumn column = (FullQuoteColumn) getColumn(key);
        if (column.getColumnCategory() == ColumnCategory.CUSTOM) {
            column.setColumnComplexity(CustomQuoteFormulaDialog.this.getComplexityType());
        }

        JPanel upperLeft = UIName.set(new JPanel(new BorderLayout()), "CustomQuoteFormulaDialog.2");

        upperLeft.add(UIName.set(new JLabel(COLUMN_NAME), "CustomQuoteFormulaDialog.1"), BorderLayout.WEST);

        nameField = UIName.set(new JTextField(), "CustomQuoteFormulaDialog.5");
        Dimension min = nameField.getMinimumSize();
        // Fixed preferred width of 120 pixels at the field's minimum height.
        nameField.setPreferredSize(new Dimension(120, min.height));
        nameField.setText(getName(cd, key));
        
        // A name must be non-empty and pass a ValidateLength of 16; the same validator gates Apply
        // and OK in the listener below.
        Validator nameValidator = new Validator(new Validation[] { new ValidateNull(TEXT_CAN_NOT_BE_EMPTY),
            new ValidateLength(16) });
        PopupDocumentFilter.setDocumentFilter(nameField, new PopupDocumentFilter(upperLeft, nameField, nameValidator, getLafOwner()));

        nameField.getDocument().addDocumentListener(new DocumentListener() {
            // Any edit of the name marks the dialog changed. Apply and OK are enabled exactly when
            // the name passes the validator and the last compilation had no errors.
            public void insertUpdate(DocumentEvent e) {
                isChanged = true;
                boolean nameIsValid = nameValidator.isValid(nameField.getText()) && !compilationHasErrors;
                state.applyButton.setEnabled(nameIsValid);
                state.okButton.setEnabled(nameIsValid);
            }
            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });
        upperLeft.add(nameField, BorderLayout.EAST);
        JPanel upperRight = UIName.set(new JPanel(new BorderLayout()), "CustomQuoteFormulaDialog.3");
        PriceTypeControl control = new PriceTypeControl(priceType -> {
            isChanged = true;
            candlePrice = priceType;
            state.applyButton.setEnabled(state.isOkEnabled());
        });
        control.setPriceType(candlePrice);
        JPanel panel1 = StudyBasedAlertConfigurationPanel.createComponentWithCaption(control.getControl(), PriceTypeControl.PRICE_TYPE);
        upperRight.add(panel1, BorderLayout.WEST);
        // The share button exists only when sharing is permitted. Otherwise it stays null, which
        // onScriptChange and onCompilationFinished check.
        if(ShareConfigAction.isPermitted(cd)){
            shareConfigButton = UIName.set(new ShareConfigButton(cd,new SharedConfigBuilder(SharedConfigType.SCRIPT_QUOTE, this)), "CustomQuoteFormulaDialog.6");
            upperRight.add(shareConfigButton, BorderLayout.EAST);
        }

        upperPanel = UIName.set(new JPanel(new BorderLayout()), "CustomQuoteFormulaDialog.4");
        upperPanel.add(upperLeft, BorderLayout.WEST);
        upperPanel.add(panel, BorderLayout.CENTER);
        upperPanel.add(upperRight, BorderLayout.EAST);
        // Runs the range listener once with the current period, which triggers a script change and
        // the first compilation. isChanged is reset afterwards because that change did not come
        // from the user.
        ChartAggregationPeriod cap = ChartAggregationPeriod.getPeriodByShortName(getAggregationPeriod().getShortName());
        rangeSelectionListener.onRangeSelection(cap);
        isChanged = false;
    }

    @Override
    protected void onWindowClosed(){
        dialogCd.detachFromParent();
    }

    @Override
    protected JPanel getUpperPanel() { return upperPanel; }

    @Override
    public StudiesGroups getPredefinedScripts() {
        return ThinkScriptCompilingHelper.CUSTOM_COLUMNS_STUDY_INSPECTOR;
    }

    @Override
    public String buildConfigurationString() throws IOException {
        return buildFormulaAndAPResult();
    }

    /**
     * Only a successful save of this dialog's index advances the stored version.
     */
    private void onCustomQuoteSaved(int index, boolean success, int newVersion) {
        if(index == quoteBeingEdited.getIndex() && success){
            quoteBeingEdited = quoteBeingEdited.updateVersion(newVersion);
        }
    }

    private void onCustomQuoteVersionUpdated(int index, int version) {
        if(index == quoteBeingEdited.getIndex()){
        }
    }

    /**
     * The editor text has referenced user studies inlined into it. It is then combined with
     * attributes built from the price type and the regular-session flag, and with the current
     * aggregation period.
     */
    private String buildFormulaAndAPResult(){
        assert getAggregationPeriod() != null : "null aggregationPeriod";
        String userInput = editorPanel.getScriptBody();
        ScriptSource userDefinedStudies = getUserStudies(cd);
        UserDefinedStudiesFinder finder = ScriptBodyUtils.findScriptsForInlining(userInput, userDefinedStudies);
        String expressionWithStudies = ScriptBodyUtils.inlineReferencedScripts(userInput, userDefinedStudies, finder.getReferencedCustomStudies(), ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY.getFunctionProvider());
        String attributes = ThinkScriptRequest.buildRequestAttributesString(candlePrice, !withExtendedSession);
        return ThinkScriptRequest.toString(attributes, expressionWithStudies, getAggregationPeriod());
    }

    /**
     * Sharing is disabled on every edit and re-enabled only by a compilation that finishes without
     * errors.
     */
    public void onScriptChange() {
        super.onScriptChange();
        isChanged = true;
        if(shareConfigButton != null){
            shareConfigButton.setEnabled(false);
        }
    }

    /**
     * If Apply is enabled but nothing changed since the last compile, Apply is turned off.
     * isChanged is then cleared, so the next compile compares against this one. Example: after the
     * constructor's compile finishes with isChanged false, an enabled Apply is disabled.
     */
    public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel) {
        super.onCompilationFinished(errors, callStack,wizardModel);
        compilationHasErrors = !errors.isEmpty();

        if (state.applyButton.isEnabled() && !isChanged) {
            state.applyButton.setEnabled(false);
        }
        isChanged = false;
        if (shareConfigButton != null) {
            shareConfigButton.setEnabled(errors.isEmpty());
        }
    }

    public static void edit(ContextDescriptor cd, Component relativeTo, CustomQuoteKey key) {
        Frame parent = Dialogs.frameForComponent(relativeTo);
        new CustomQuoteFormulaDialog(cd, parent, relativeTo, key).packAndShow(relativeTo);
    }

    /**
     * Persists through CustomQuoteConfiguration, then renames the column; a null or empty name
     * leaves the column's name unchanged.
     */
    public static void save(ContextDescriptor cd, CustomQuoteKey key, String newFormulaAndAp, String newName, int curVer) {
        CustomQuoteConfiguration.save(cd, key, newFormulaAndAp, newName, curVer);
        TosAbstractEntityColumn<?> column = getColumn(key);
        setName(column, newName);
    }

    /**
     * Falls back to the key's GUI name when no quote exists or its name is null or blank.
     */
    protected String getName(ContextDescriptor cd, CustomQuoteKey key) {
        CustomQuote customQuote = customQuotesAgent.get(key.getIndex());
        String result = customQuote == null ? null : customQuote.getName();
        return result == null || result.trim().isEmpty() ? key.getGuiName() : result;
    }

    private static TosAbstractEntityColumn<?> getColumn(CustomQuoteKey key) {
        // Looks the column up by the key's internal name and registers a new custom quote column
        // if none is found, so callers never receive null.
        TosAbstractEntityColumn<?> column = (TosAbstractEntityColumn<?>) FullQuoteColumn.getColumns().get(key.getInternalName());
        if (column == null) {
            column = FullQuoteColumn.addCustomQuoteColumn(key);
        }
        return column;
    }
    /**
     * Sets both the GUI name and the table header to the same non-empty name.
     */
    private static void setName(TosAbstractEntityColumn<?> column, String name) {
        if (name == null || name.isEmpty())
            return;
        column.setGuiName(name);
        column.setHeaderValue(name);
    }
}
