/*
 * Builds a read-only, syntax-styled view of a study alert's formula inside a scroll pane that
 * scrolls only vertically. The formula comes from the parsed request string. When the formula
 * contains the generated default-plot line, the text before that line is kept and the rest is
 * replaced by the bare expression shown as a _Data_ plot.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.editor.ScriptTextViewer;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

public class StudyConditionViewer extends JScrollPane {

    private StudyConditionViewer(JComponent view) {
        // Only the vertical scrollbar can appear; horizontal scrolling is turned off.
        super(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
    }

    public static JPanel createStudyConditionViewerPanel(String expressionAndAP, ThinkScriptLaf thinkScriptLaf) {
        ScriptTextPane scriptTextPane = new ScriptTextViewer(ThinkScriptCompilingHelper.SCRIPT_ALERTS_STRATEGY,
            ScriptType.STUDY, thinkScriptLaf);
        @NonNls String formula = ThinkScriptRequest.parse(expressionAndAP).getFormula();

        // Example: for a formula "A;\nplot defaultPlot = \n…", the prefix "A;\n" is kept and the
        // shown text becomes that prefix plus "plot _Data_ = " and the extracted expression and
        // ";". Without the marker the formula is shown unchanged.
        final int index = formula.indexOf("plot defaultPlot = \n");
        if (index != -1) {
            String referencedStudies = formula.substring(0, index);
            String expression = ScriptBodyUtils.extractExpressionFromScriptBody(formula);
            formula = referencedStudies + "plot _Data_ = " + expression + ";";
        }

        scriptTextPane.setText(formula);
        scriptTextPane.getTextPane().setEditable(false);
        JScrollPane scrollPane = UIName.set(new StudyConditionViewer(scriptTextPane.getTextPane()), "StudyConditionViewer.2");
        scrollPane.setPreferredSize(new Dimension(400, 250));

        @NonNls
        String monospaced = "Monospaced";
        // Styles are applied after the text is set. They use a monospaced font at the regular
        // look-and-feel size, cast to an int.
        scriptTextPane.updateStyles(
            new ScriptTextPane.Styles(thinkScriptLaf, monospaced, (int)LAFUtil.getFontSize(FontSize.REGULAR))
        );

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "StudyConditionViewer.1");
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }
}
