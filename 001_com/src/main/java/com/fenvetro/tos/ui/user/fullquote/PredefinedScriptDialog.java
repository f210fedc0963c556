/*
 * Shows a custom-column script in an editor dialog with the OK button hidden and the column name
 * shown read-only. The constructor takes the formula from the request and may swap in or register
 * a public script's body. It then sets up the aggregation control, initializes the dialog and
 * loads the formula into a fresh editor panel through setFormula. The upper panel with the name
 * field and aggregation control is built last and is what getUpperPanel returns, just before
 * packAndShow.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.widgets.RangeMenuItems;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.alert.StudyBasedAlertConfigurationPanel;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PredefinedScriptDialog extends FormulaEditorDialog {
    private static final String PREDEFINED_SCRIPT = LocalizerHook.getString_u(
        "userbase.fullquote.PredefinedScriptDialog.TitlePredefinedScript", "Predefined Script");
    private static final String COLUMN_NAME = LocalizerHook.getString_u(
        "userbase.fullquote.PredefinedScriptDialog.ColumnName", "Column name: ");
    private static final int NAME_FIELD_TEXT_COLUMN_COUNT = 16;

    /**
     * Column name, used both as the ScriptEssence name in setFormula and as the name field text;
     * it is assigned before setFormula runs from the constructor.
     */
    private final String name;
    private final JPanel upperPanel;

    @Override
    protected JPanel getUpperPanel() {
        return upperPanel;
    }

    public PredefinedScriptDialog(ContextDescriptor cd, Frame parent, Component relativeTo, String name,
                                  ThinkScriptRequest request, boolean isPublicScript)
    {
        super(parent, cd, PREDEFINED_SCRIPT, ThinkScriptEditorConfigurationProvider.WindowType.CUSTOM_QUOTES);
        this.name = name;
        PublicScriptAgent.getCustomColumns(cd);
        String form = request.getFormula();

        // For a public script whose source may be shown, its body replaces the request formula.
        // Otherwise the body is saved into scripts under the column name, and the editor keeps the
        // request formula.
        if (isPublicScript) {
            PublicScript publicScript = getPublicScript(request, cd);
            if (publicScript != null) {
                if (publicScript.isShowSource()) {
                    form = publicScript.getBody();
                }
                else {
                    scripts.saveScript(new ScriptCode(name, new ScriptEssence(name, publicScript.getBody())), false);
                }
            }
        }

        // Must precede the aggregation panel, which reads the period back through
        // getAggregationPeriod.
        setAggregationPeriod(request.getAggregationPeriod());

        boolean withExtendedSession = request.withExtendedSession();
        JPanel aggregationPanel = StudyBasedAlertConfigurationPanel.createComponentWithCaption(
            RangeMenuItems.createDisabledAggregationAndRTH(getAggregationPeriod(),
                withExtendedSession, getLafOwner().getAggregationLookAndFeel()),
            StudyBasedAlertConfigurationPanel.AGGREGATION
        );

        init(null);
        // Runs after init, so the editor panel built here replaces whatever init set up, and it
        // uses the name field already assigned above.
        setFormula(form);
        state.okButton.setVisible(false);

        JTextField nameField = UIName.set(new JTextField(NAME_FIELD_TEXT_COLUMN_COUNT), "PredefinedScriptDialog.1");
        Dimension min = nameField.getMinimumSize();
        // Width is fixed at 120 pixels while the height follows the field's minimum height, so the
        // 16-column hint does not decide the width.
        nameField.setPreferredSize(new Dimension(120, min.height));
        nameField.setText(name);
        nameField.setEditable(false);

        // Assigned before packAndShow, so getUpperPanel returns this panel when the dialog is
        // packed and shown.
        upperPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0)), "PredefinedScriptDialog.4");
        upperPanel.add(UIName.set(new JLabel(COLUMN_NAME), "PredefinedScriptDialog.2"));
        upperPanel.add(nameField);
        upperPanel.add(aggregationPanel);
        packAndShow(relativeTo);
    }

    @Override
    protected void setFormula(String form) {
        // The formula is ported through ThinkScriptCompilingHelper.formulaPort with this dialog's
        // script collection and language strategy, then wrapped under the column name. A new
        // editor panel replaces the field each call, with this dialog registered as its listener.
        ScriptEssence essence = new ScriptEssence(
            name,
            ThinkScriptCompilingHelper.formulaPort(form, scriptCollection, getLanguageStrategy())
        );
        editorPanel = UIName.set(new EditScriptDialogPanel.Builder(this, essence, false).build(),
            "PredefinedScriptDialog.3");
        editorPanel.addScriptEditorListener(this);
    }

    @Override
    public StudiesGroups getPredefinedScripts() {
        return ThinkScriptCompilingHelper.CUSTOM_COLUMNS_STUDY_INSPECTOR;
    }

    /**
     * Returns null when the escaped formula does not parse; otherwise looks up the custom-column
     * public script named by the parsed expression's study.
     */
    private static PublicScript getPublicScript(ThinkScriptRequest request, ContextDescriptor cd) {
        String form = request.getFormula();
        AlertExpression exp = ExpressionParser.parse(ThinkScriptRequest.escape(form));
        if (exp == null) {
            return null;
        }
        return PublicScriptAgent.getPublicScript(cd, exp.study, PublicScript.ScriptType.CUSTOM_COLUMN);
    }
}
