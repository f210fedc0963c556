/*
 * Hosts a thinkScript formula editor in a modal dialog with an OK/Cancel row, and keeps OK enabled
 * only while the formula compiles. The constructor sets up a stub data API, a read-only store of
 * user scripts and a script collection built from both. A subclass must call init to create the
 * button state and setFormula to build the editor panel before packAndShow, since packAndShow and
 * the close handler use both. Compilation callbacks from the editor panel switch OK on or off and
 * can replay a pending OK click. Closing the window writes the editor size back to the editor
 * settings.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkButtonHandler;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.BaseCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorListener;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.utils.ChartEntitiesConverter;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class that consolidates functionality involved in launching and using Formula Editor
 */
public abstract class FormulaEditorDialog implements EditScriptOwner, ScriptEditorListener {
    @NonNls
    private static final Logging log = Logging.getLogging(FormulaEditorDialog.class);

    /**
     * Script name given to the formula in the base setFormula; the localizer falls back to the
     * literal if no translation exists.
     */
    private static final String STUDY_NAME = LocalizerHook
            .getString_u("userbase.fullquote.FormulaEditorDialog.StudyName", "FormulaDialog");
    /**
     * state stays null until init runs, and editorPanel stays null until setFormula runs.
     */
    protected final ContextDescriptor cd;
    protected OkCancelPanel.State state;
    protected EditScriptDialogPanel editorPanel;

    private final PreconfiguredDialog dialog;
    /**
     * Ten-pixel gaps; packAndShow puts the optional upper panel in the north, the editor in the
     * center and the buttons in the south.
     */
    protected final JPanel content = UIName.set(new JPanel(new BorderLayout(10, 10)), "FormulaEditorDialog.5");

    private final ScriptCoreApi core;
    /**
     * Read at call time by the extra validator and by StubCoreApi, so a later setAggregationPeriod
     * affects later validations and calculations.
     */
    protected ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.DAY;
    private final String thinkscriptReferenceUrl;
    private final ThinkScriptEditorConfigurationProvider configurationProvider;
    protected final UserScriptsStorage scripts;
    private final ScriptSource scriptSource;
    protected final ScriptCollection scriptCollection;
    /**
     * Never assigned in this class; isOkPressed() only reports it.
     */
    protected boolean isOkPressed;
    /**
     * Set by the OK button's focus listener and cleared by the next onCompilationFinished, so one
     * request covers one compilation.
     */
    private boolean needClickEmulation;

    /**
     * Field initializers run before the constructor body, so the button and its focus listener
     * exist before init hands them to OkCancelPanel.
     */
    private final JButton okButton = createOkButton();
    private final TosChartLookAndFeel chartLookAndFeel;

    /**
     * Both convenience constructors create a modal dialog (the true argument), owned by a frame
     * here and by a dialog below.
     */
    protected FormulaEditorDialog(Frame parent, ContextDescriptor cd,
            String title, ThinkScriptEditorConfigurationProvider.WindowType windowType) {
        this(cd,
                UIName.set(new PreconfiguredDialog(parent, title, true), "FormulaEditorDialog.3"),
                windowType);
    }

    protected FormulaEditorDialog(Dialog parent, ContextDescriptor cd,
            String title, ThinkScriptEditorConfigurationProvider.WindowType windowType) {
        this(cd,
                UIName.set(new PreconfiguredDialog(parent, title, true), "FormulaEditorDialog.4"),
                windowType);
    }

    /**
     * Order matters here. StubCoreApi reads aggregationPeriod, which its initializer has already
     * set to DAY, and scriptSource needs scripts. getPredefinedScriptsCollection is overridable
     * and runs before any subclass field initializers.
     */
    protected FormulaEditorDialog(ContextDescriptor cd, PreconfiguredDialog dialog,
            ThinkScriptEditorConfigurationProvider.WindowType windowType) {
        this.cd = cd;
        this.dialog = dialog;
        this.core = new StubCoreApi(this);
        this.scripts = getUserScriptsStorage(cd);
        this.scriptSource = scripts.toUserStudiesScriptSource();
        this.scriptCollection = new ScriptCollectionWithUserScripts(getPredefinedScriptsCollection(), getScriptSource());
        // Saving on close needs editorPanel, so the dialog must not close before setFormula has
        // run.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                savePreferredSize();
                FormulaEditorDialog.this.onWindowClosed();
            }
        });
        this.thinkscriptReferenceUrl = TosConfigurationProvider.getThinkscriptReferenceUrl(cd);
        this.configurationProvider = new ThinkScriptEditorConfigurationProvider(cd, windowType);
        this.chartLookAndFeel = new TosChartLookAndFeel(cd, LAFUtil.getCurrent());
    }

    protected void onWindowClosed() {
    }

    protected void init(OkButtonHandler okButtonHandler) {
        init(okButtonHandler, false);
    }

    /**
     * Builds the OK/Cancel state around this class's own okButton, so the focus-based click replay
     * works for it.
     */
    protected void init(OkButtonHandler okButtonHandler, boolean withApply) {
        this.state = OkCancelPanel.create(dialog, okButton, okButtonHandler, withApply);
    }

    /**
     * Stores the editor panel's current pixel size in the settings. For example, a 640x480 panel
     * is saved as width 640 and height 480, with the double values truncated to int. If
     * takeEditorSettings throws NullPointerException, nothing is saved.
     */
    protected void savePreferredSize() {
        Dimension size = editorPanel.getSize();
        ScriptEditorConfigurationProvider provider = getScriptEditorConfigurationProvider();
        EditorSettings editorSettings;
        try {
            editorSettings = provider.takeEditorSettings();
        } catch (NullPointerException e) {
            return;
        }
        provider.assignEditorSettings(EditorSettings.applyEditorSize(editorPanel.saveSettings(editorSettings),
                (int) size.getWidth(), (int) size.getHeight()));
    }

    /**
     * Upper panel, editor size taken from the stored settings, buttons and layout are all set
     * before pack, so pack sizes the dialog around the saved editor size. dropUI runs after
     * showDialog returns.
     */
    protected void packAndShow(Component relativeTo) {
        JPanel upperPanel = getUpperPanel();
        if (upperPanel != null) {
            content.add(upperPanel, BorderLayout.NORTH);
        }
        EditorSettings settings = getScriptEditorConfigurationProvider().takeEditorSettings();

        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        editorPanel.setPreferredSize(new Dimension(settings.getEditorWidth(), settings.getEditorHeight()));
        content.add(editorPanel, BorderLayout.CENTER);
        // Right-aligned with no gaps, so the OK/Cancel panel sits flush in the bottom-right
        // corner.
        JPanel buttonsPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0)), "FormulaEditorDialog.1");
        buttonsPanel.add(state.panel);
        content.add(buttonsPanel, BorderLayout.SOUTH);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.pack();
        PopupHelperUtil.setLocation(relativeTo, dialog);
        Dialogs.showDialog(dialog);
        WizardCharting.dropUI(editorPanel);
    }

    protected abstract JPanel getUpperPanel();

    /**
     * Builds the editor around the formula as converted by formulaPort. It registers this dialog
     * for script change and compilation events, and adds a validator that checks the body against
     * the current aggregation period.
     */
    protected void setFormula(String formula) {
        ScriptEssence essence = new ScriptEssence(STUDY_NAME,
                ThinkScriptCompilingHelper.formulaPort(formula, scriptCollection, getLanguageStrategy()));
        editorPanel = (EditScriptDialogPanel) UIName.set(new EditScriptDialogPanel.Builder(this, essence, true).build(),
                "FormulaEditorDialog.2");
        editorPanel.addScriptEditorListener(this);
        editorPanel.addExtraValidator(scriptDefinition -> {
            TSException error = ThinkScriptValidationUtils.validate(scriptDefinition.getBody(), aggregationPeriod,
                    getLanguageStrategy(), scriptCollection);
            // A null result from validate means no error, reported as an empty list; otherwise the
            // single error is wrapped in a one-item list.
            if (error == null) {
                return ListScriptingException.emptyList();
            } else {
                return ListScriptingException.singletonList(error);
            }
        });
    }

    protected Dialog getDialog() {
        return dialog;
    }

    /**
     * UNDEFINED when the editor has no compiled class; otherwise it is the complexity of the
     * compiled script definition.
     */
    public ComplexityType getComplexityType() {
        GenerationResult generationResult = editorPanel.getCompiledClass();
        return generationResult != null ? generationResult.getScriptDefinition().getComplexity()
                : ComplexityType.UNDEFINED;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    public boolean isOkPressed() {
        return isOkPressed;
    }

    /**
     * Writes the defaults to the stored settings first, then applies them to the live panel and
     * repacks, so the window resizes to the default editor size.
     */
    public void resetEditorSettingsToDefault() {
        ScriptEditorConfigurationProvider provider = getScriptEditorConfigurationProvider();
        EditorSettings defaultSettings = EditorSettings.DEFAULT_EDITOR_SETTINGS;
        provider.assignEditorSettings(defaultSettings);
        editorPanel.applySettings(defaultSettings);
        dialog.pack();
    }

    @Override
    public Window getWindow() {
        return getDialog();
    }

    @Override
    public String getThinkscriptReferenceUrl() {
        return thinkscriptReferenceUrl;
    }

    @Override
    public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
        return configurationProvider;
    }

    @Override
    public ThinkScriptLafOwner getLafOwner() {
        return chartLookAndFeel;
    }

    @NotNull
    @Override
    public ScriptSource getScriptSource() {
        return scriptSource;
    }

    /**
     * Builds a new collection on each call.
     */
    @Override
    public ScriptCollection getPredefinedScriptsCollection() {
        return new ScriptCollectionImpl(getPredefinedScripts());
    }

    @Override
    public TSLanguageStrategy getLanguageStrategy() {
        return ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY;
    }

    /**
     * Calculates against the stub core API, so values come from its empty-start repository and the
     * dialog's aggregation period.
     */
    @Override
    public ThinkScriptBase compile(ScriptEssence essence) {
        return compile(this, essence, new MixedThinkScriptCalculator(core));
    }

    /**
     * Compiles using the owner's predefined scripts plus its user scripts and its language
     * strategy. Returns null if generation reports errors, otherwise an instance bound to the
     * given calculator.
     */
    @Nullable
    static public ThinkScriptBase compile(EditScriptOwner formulaEditorDialog, ScriptEssence essence,
            ThinkScriptCalculator calculator) {
        ScriptCollection scriptCollection = formulaEditorDialog.getPredefinedScriptsCollection();
        ScriptCollection collection = new ScriptCollectionWithUserScripts(scriptCollection,
                formulaEditorDialog.getScriptSource());
        GenerationResult result = ThinkScriptCompilingHelper.getClass(essence.getName(), essence.getBody(),
                formulaEditorDialog.getLanguageStrategy(), collection);
        if (result.hasErrors()) {
            return null;
        }
        return (ThinkScriptBase) ThinkScriptCompilingHelper.createInstance(calculator, result);
    }

    @Override
    public void onError(Throwable e) {

    }

    /**
     * OK stays disabled from each edit until onCompilationFinished reports the result.
     */
    @Override
    public void onScriptChange() {
        state.setEnabled(false);
    }

    @Override
    public boolean isValidWizardOperator(WizardOperator operator) {
        return true;
    }

    /**
     * OK is enabled only if the error list is empty. The click request is read and cleared before
     * checking, so a failed compilation drops it instead of keeping it for a later success.
     */
    @Override
    public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel) {
        final boolean isSuccessful = errors.isEmpty();
        state.setEnabled(isSuccessful);
        //imitate click on the OK button if it was requested and the formula is valid
        boolean needed = needClickEmulation;
        needClickEmulation = false;
        // Also checks okButton.isEnabled, since state.setEnabled may not have enabled this button.
        if (needed && isSuccessful && okButton.isEnabled()) {
            okButton.doClick();
        }
    }

    // When the disabled OK button gets focus from a text field, it is clicked as soon as compilation succeeds
    private JButton createOkButton() {
        JButton okButton = UIName.set(new JButton(OkCancelPanel.OK), "FormulaEditorDialog.6");
        okButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // An enabled button needs no replay, and focus arriving from anywhere other than a
                // JTextField does not queue a click.
                if (okButton.isEnabled()) return;
                if (e.getOppositeComponent() instanceof JTextField) {
                    needClickEmulation = true;
                }
            }
        });
        return okButton;
    }

    /**
     * Builds a new read-only script store on each call and returns its user-studies view.
     */
    public static ScriptSource getUserStudies(ContextDescriptor cd) {
        UserScriptsStorage userScriptsStorage = getUserScriptsStorage(cd);
        return userScriptsStorage.toUserStudiesScriptSource();
    }

    /**
     * The provider reads scripts and candlestick pattern ids through one ChartEntitiesAgent. Saves
     * and removals are ignored, and no script has a revisions provider.
     */
    private static UserScriptsStorage getUserScriptsStorage(ContextDescriptor cd) {
        ScriptConfigurationProvider provider = new ScriptConfigurationProvider() {
            private final ChartEntitiesAgent chartEntitiesAgent = new ChartEntitiesAgent(cd);

            @Override
            public Collection<ScriptCode> getScriptRepository() {
                Collection<ChartScript> scripts = chartEntitiesAgent.getAllScripts();
                return ChartEntitiesConverter.convertChartScriptCollection(scripts);
            }

            @Override
            public Collection<String> getCandlestickRepository() {
                return chartEntitiesAgent.getAllCandlestickPatternIds();
            }

            @Override
            public void setScript(ScriptCode scriptCode) {

            }

            @Override
            public void removeScript(String id) {

            }

            @Override
            public void saveUserCandlestickPattern(ScriptCode scriptCode) {

            }

            @Override
            public @NotNull Optional<ScriptRevisionsProvider> getRevisionsProvider(@NotNull String scriptUuid) {
                return Optional.empty();
            }
        };
        return new UserScriptsStorage(provider);
    }


    /**
     * Minimal data API for formula calculation: a fixed symbol string, one repository that is
     * created empty, and the dialog's live aggregation period.
     */
    private static class StubCoreApi extends BaseCoreApi {
        private final FormulaEditorDialog dialog;
        private final TimeMachineRepository<?> repo = new TimeMachineRepository();

        StubCoreApi(FormulaEditorDialog dialog) {
            // The superclass gets the period at construction time, while getAggregationPeriod
            // below always reads the dialog's current value.
            super(dialog.getAggregationPeriod());
            this.dialog = dialog;
        }

        @Override
        public int getRightExpansion() {
            // Any calculation that asks for right expansion fails with
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("todo");
        }

        @NonNls
        @Override
        public String getSymbol() {
            return "StubCoreApi";
        }

        @Override
        public ChartAggregationPeriod getAggregationPeriod() {
            return dialog.getAggregationPeriod();
        }

        /**
         * The same raw repository is returned for every requested time-machine type, so the cast
         * is unchecked.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ITimeMachine> DataRepository<T> getDataRepository() {
            return (DataRepository<T>) repo;
        }
    }

}
