/*
 * Provides the alert wizard step where the condition is a thinkScript expression typed into a
 * script editor, with trigger-operator and threshold controls below it. Swing content is built on
 * the first onShow call, not in the constructor: the stored request formula seeds an editor named
 * "AlertValue", and an extra validator checks each script against the wizard's current symbol and
 * aggregation period. Edits and compilation results come back through the inner listener, which
 * sets stateValid, refreshes the charted study and reports success to the wizard's OK button.
 * getFormula and resetEditorSettingsToDefault use the editor without a null check, so onShow must
 * have run before they are called.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorListener;
import com.fenvetro.tos.thinkscript.gui.ScriptValidator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ThinkscriptCompiler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ExpressionAlertConfigurationPanel extends StudyBasedAlertConfigurationPanel implements EditScriptOwner {
	private JPanel panel;
	private EditScriptDialogPanel editorPanel;
	/**
	 * True until onShow has built the panel and editor; after that, onShow only refreshes the
	 * wizard buttons.
	 */
	private boolean firstShow = true;
	/**
	 * False until a compilation succeeds, and set back to false on every script change;
	 * isInValidState reports it.
	 */
	private boolean stateValid;
	/**
	 * One listener instance, created before createPanel runs and registered with the editor on
	 * first show.
	 */
	private final ScriptEditorListener listener;
	public ExpressionAlertConfigurationPanel(AlertScriptWizard dialog) {
		super(dialog);
		this.listener = new MyScriptEditorListener();
		createPanel();
	}

	/**
	 * Reads the editor's live text, so the result reflects unsaved edits.
	 */
	@Override
	protected String getFormula() {
		return editorPanel.getScriptBody();
	}

	/**
	 * Builds no components: it marks the data node's alert field as THINKSCRIPT and sets
	 * firstShow, so the next onShow creates the editor and panel.
	 */
	@Override
	protected void createPanel() {
		getDataNode().setAlertField(AlertField.THINKSCRIPT);
		firstShow = true;
	}

	/**
	 * Returns null until onShow has run once.
	 */
	public JPanel getPanel() {
		return panel;
	}

	public void onShow() {
		if (firstShow) {
			// Initial editor text comes from the wizard's stored request formula, passed through
			// formulaPort with the alert language strategy and the inherited scriptCollection.
			final String initBody = ThinkScriptCompilingHelper.formulaPort(getWizard().getConfig().getRequest().getFormula(),
				scriptCollection, getLanguageStrategy());
			final ScriptEssence initScriptBody = new ScriptEssence("AlertValue", initBody);
			final BorderLayout borderLayout = new BorderLayout();
			panel = UIName.set(new JPanel(borderLayout), "ExpressionAlertConfigurationPanel.3");
			// Trigger controls sit in SOUTH and the editor in CENTER, so any extra dialog space
			// goes to the editor.
			panel.add(createTriggerPanel(), BorderLayout.SOUTH);
			editorPanel = (EditScriptDialogPanel) UIName.set(new EditScriptDialogPanel.Builder(this, initScriptBody, true).build(), "ExpressionAlertConfigurationPanel.2");
			editorPanel.updateUI();
			editorPanel.addScriptEditorListener(listener);
			// Runs in addition to the editor's own checks: an empty list means the body is valid
			// for the wizard's symbol and period, otherwise the single error is wrapped in a
			// one-element list.
			editorPanel.addExtraValidator(new ScriptValidator() {
				public ListScriptingException validate(ScriptDefinition scriptDefinition) {
					final ChartAggregationPeriod aggregationPeriod = getWizard().getAggregationPeriod();
					String symbol = getWizard().getSymbol();
					TSException error = ThinkScriptValidationUtils.validateWithSymbol(scriptDefinition.getBody(),
						aggregationPeriod, getLanguageStrategy(), scriptCollection, symbol);
					if (error == null) {
						return ListScriptingException.emptyList();
					}
					return ListScriptingException.singletonList(error);
				}
			});
			// Preferred editor size comes from the stored editor settings;
			// resetEditorSettingsToDefault later overwrites those settings.
			final EditorSettings settings = getScriptEditorConfigurationProvider().takeEditorSettings();
			editorPanel.setPreferredSize(new Dimension(settings.getEditorWidth(), settings.getEditorHeight()));
			panel.add(editorPanel, BorderLayout.CENTER);
			firstShow = false;
		} else {
			// The panel already exists here, so only the wizard's button state is refreshed from
			// the current stateValid.
			getWizard().updateButtonsState();
		}
		// The superclass onShow runs on every show, after this panel's own setup.
		super.onShow();
	}

	/**
	 * Before the first show there is no editor, so the given settings are returned unchanged.
	 */
	public EditorSettings saveSettings(final EditorSettings editorSettings) {
		if (editorPanel == null) {
			return editorSettings;
		}
		return editorPanel.saveSettings(editorSettings);
	}

	public boolean isInValidState() {
		return stateValid;
	}

	/**
	 * Every wizard operator is accepted for expression alerts.
	 */
	public boolean isValidWizardOperator(final WizardOperator operator) {
		return true;
	}

	private JPanel createTriggerPanel() {
		final JPanel leftTriggerPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0)),
				"ExpressionAlertConfigurationPanel.4");
		leftTriggerPanel.add(UIName.set(new JLabel(TRIGGER_IF), "ExpressionAlertConfigurationPanel.1"));
		final JComponent triggerIf = getTriggerIf();
		// The operator selector is made as wide as the localized LESS_OR_EQUAL text plus 10 px,
		// keeping its preferred height.
		triggerIf.setPreferredSize(new Dimension(
				TosLookAndFeelSize.getStringWidth(ConditionOperator.LESS_OR_EQUAL.getLocalizedMessage()) + 10,
				triggerIf.getPreferredSize().height));
		leftTriggerPanel.add(triggerIf);
		final Box rightTriggerPanel = Box.createHorizontalBox();
		JComponent threshold = getThreshold();
		// Capping the maximum size at the preferred size stops the horizontal Box from stretching
		// the threshold field across the CENTER region.
		threshold.setMaximumSize(getThreshold().getPreferredSize());
		rightTriggerPanel.add(threshold);
		rightTriggerPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		final JPanel triggerPanel = UIName.set(new JPanel(new BorderLayout(5, 0)), "ExpressionAlertConfigurationPanel.5");
		triggerPanel.add(leftTriggerPanel, BorderLayout.WEST);
		triggerPanel.add(rightTriggerPanel, BorderLayout.CENTER);
		triggerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		return triggerPanel;
	}

	/**
	 * Stores the defaults in the provider, applies them to the live editor, then packs the dialog
	 * to its new preferred size; requires the editor to exist.
	 */
	public void resetEditorSettingsToDefault() {
		ScriptEditorConfigurationProvider provider = getScriptEditorConfigurationProvider();
		EditorSettings defaultSettings = EditorSettings.DEFAULT_EDITOR_SETTINGS;
		provider.assignEditorSettings(defaultSettings);
		editorPanel.applySettings(defaultSettings);
		getWindow().pack();
	}

	public Window getWindow() {
		return getWizard().dialog;
	}

	private ChartContext takeContext() {
		return getWizard().charting.getChartPanel().getContext();
	}

	public String getThinkscriptReferenceUrl() {
		return takeConfigurationProvider().takeScriptEditorConfigurationProvider().takeScriptEditorConfiguration().getThinkscriptReferenceUrl();
	}

	private ConfigurationProvider takeConfigurationProvider() {
		return getWizard().charting.getChartPanel().getCharting().getConfigurationProvider();
	}

	public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
		return getWizard().getScriptEditorConfigurationProvider();
	}

	public ThinkScriptLafOwner getLafOwner() {
		return takeContext().getLookAndFeel();
	}

	/**
	 * Returns the same user studies source as getScriptSource.
	 */
	@NotNull public ScriptSource getUserScripts() {
		return getScriptSource();
	}

	@NotNull public ScriptSource getScriptSource() {
		return takeConfigurationProvider().getUserScriptsStorage().toUserStudiesScriptSource();
	}

	@Override
	public StudiesGroups getPredefinedScripts() {
		return ThinkScriptCompilingHelper.HAS_SOURCE_OR_PERMISSION_INSPECTOR;
	}

	/**
	 * Builds a new collection around the predefined groups on each call.
	 */
	public ScriptCollection getPredefinedScriptsCollection() {
		return new ScriptCollectionImpl(getPredefinedScripts());
	}

	@Override
	public TSLanguageStrategy getLanguageStrategy() {
		return ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY;
	}

	/**
	 * The language strategy comes from the essence itself, not from getLanguageStrategy; code is
	 * generated against the predefined script collection, compiled, and the result is cast to
	 * ThinkScriptBase.
	 */
	@Override
	public ThinkScriptBase compile(ScriptEssence essence) {
		final LanguageStrategy languageStrategy = ScriptHelper.getLanguageStrategy(essence);
		final GenerationResult generationResult = ScriptCache.generate(essence, languageStrategy,
			PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
		final ScriptPublicApi script = ThinkscriptCompiler.compile(generationResult);
		return (ThinkScriptBase) script;
	}

	protected void setStateValid(boolean stateValid) {
		this.stateValid = stateValid;
	}

	private class MyScriptEditorListener implements ScriptEditorListener {
		/**
		 * Counts finished compilations; the first one never changes the alert operator, only later
		 * ones can.
		 */
		private int compilationCounter;

		public void onError(Throwable t) {/*does nothing*/}

		/**
		 * Any edit invalidates the step and refreshes the buttons until the next compilation
		 * succeeds.
		 */
		public void onScriptChange() {
			setStateValid(false);
			getWizard().updateButtonsState();
		}

		/**
		 * On success after the first compilation, a boolean expression paired with a non-boolean
		 * operator switches the operator to TRUE. Both outcomes remove the charted study, success
		 * charts the new one, and the OK button is told the result either way.
		 */
		public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel model) {
			final boolean isSuccessful = errors.isEmpty();
			final AlertScriptPanel.EditScriptOkButton ok_button = getWizard().okButton;
			compilationCounter++;
			if (isSuccessful) {
				if (compilationCounter > 1) {
					final boolean isBooleanExpression = model != null && model.isBooleanExpression();
					if (isBooleanExpression && !getDataNode().getAlertOperator().isBoolean()) {
						getDataNode().setAlertOperator(ConditionOperator.TRUE);
						// The node is replaced with itself in the operator selector's entity list
						// so that the selector displays the new operator.
						getTriggerIf().getModel().getEntityList().replaceEntity(getDataNode(), getDataNode());
					}
				}
				setStateValid(true);
				// The old study is removed before updateChartingStudy charts the freshly compiled
				// one.
				getWizard().removeStudyFromCharting();
				updateChartingStudy();
			} else {
				getWizard().removeStudyFromCharting();
			}
			ok_button.onCompilationFinished(isSuccessful);
		}
	}
}
