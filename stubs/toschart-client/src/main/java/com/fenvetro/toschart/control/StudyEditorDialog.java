// Stand-in for the chart engine (com.fenvetro.toschart): the editor in which a new study is written
// for a chart.
package com.fenvetro.toschart.control;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.DefaultScriptNameValidator;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameError;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A name and the code of a new study. OK compiles the code: errors are listed under it and the
 * dialog stays open; code that compiles is saved among the user's scripts and the study is added to
 * the chart.
 */
public class StudyEditorDialog extends JDialog {
    private static final int MAX_NAME_LENGTH = 100;

    private final Chart chart;
    private final UserScriptsStorage userScripts;
    private final JTextField nameField;
    private final ScriptTextPane codePane;
    private final JTextArea errorsArea = new JTextArea(4, 60);

    public StudyEditorDialog(Chart chart, UserScriptsStorage userScripts) {
        super(SwingUtilities.getWindowAncestor(chart.getChartView()), "New study", ModalityType.DOCUMENT_MODAL);
        this.chart = chart;
        this.userScripts = userScripts;
        ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
        codePane = new ScriptTextPane(ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY, laf.getThinkScriptLaf());
        codePane.setText(ScriptUtils.getDefaultStudyBody());
        nameField = new JTextField(newName(), 30);
        errorsArea.setEditable(false);
        errorsArea.setLineWrap(true);

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Study name:"));
        namePanel.add(nameField);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> save());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JScrollPane(errorsArea), BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        JScrollPane code = new JScrollPane(codePane.getTextPane());
        code.setPreferredSize(new Dimension(600, 300));
        getContentPane().setLayout(new BorderLayout(4, 4));
        getContentPane().add(namePanel, BorderLayout.NORTH);
        getContentPane().add(code, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * The code shown in the editor.
     */
    public ScriptTextPane getCodePane() {
        return codePane;
    }

    public JTextField getNameField() {
        return nameField;
    }

    /**
     * The errors shown, empty while there are none.
     */
    public String getErrors() {
        return errorsArea.getText();
    }

    private String newName() {
        int number = 1;
        while (userScripts.containsName("NewStudy" + number)) {
            number++;
        }
        return "NewStudy" + number;
    }

    /**
     * Checks the name and compiles the code; saves the study and adds it to the chart when both
     * pass, else shows why they do not.
     */
    void save() {
        String name = nameField.getText().trim();
        Collection<ScriptNameError> nameErrors = new DefaultScriptNameValidator(userScripts.getUserScriptsNames())
            .validate(name, MAX_NAME_LENGTH);
        if (!nameErrors.isEmpty()) {
            errorsArea.setText("Invalid study name " + name + ": " + nameErrors);
            return;
        }
        String body = codePane.getText();
        GenerationResult generated = ThinkScriptCompilingHelper.getClass(name, body,
            ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY,
            new ScriptCollectionWithUserScripts(PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION,
                userScripts.toUserStudiesScriptSource()));
        if (generated.hasErrors()) {
            StringBuilder text = new StringBuilder();
            for (ScriptingException error : generated.getErrors().values()) {
                Token[] tokens = error.getTokens();
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(error.getMessage());
                if (tokens != null && tokens.length > 0 && tokens[0] != null) {
                    text.append(" at ").append(tokens[0].getBeginLine()).append(':').append(tokens[0].getBeginColumn());
                }
            }
            errorsArea.setText(text.toString());
            return;
        }
        ScriptCode script = ScriptCode.generateNewId(name, body, ScriptType.STUDY);
        userScripts.saveScript(script, false);
        chart.addIndicator(new Study(script));
        dispose();
    }
}
