/*
 * The constructor lays out a two-column grid: an optional title across both columns, then one row
 * per input in the order the meta info gives, with the readable label on the left and the editor
 * on the right. Each editor is built by createEditor, which asks StudyInputPanelEdit for the
 * choices. Both kinds of editor hand their text to apply, which parses it with
 * StudyInputPanelEdit.parseValue, sets it through InputsHelper and then notifies the listener.
 * Font and error color are read from the look once, when the panel is made.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The inputs of one study, each with the name the user reads and an editor: a list for inputs
 * with fixed choices, a text field otherwise. A value is set on the study as soon as it is picked
 * or typed in full; text that is no value of the input's type is shown in the error color and
 * left unset.
 *
 * @param <T> the kind of study edited
 */
public class StudyInputPanelDrop<T extends ScriptPublicApi> extends JPanel {
    private final T script;
    private final FormatPanelListener listener;
    private final Font font;
    private final Color errorColor;

    StudyInputPanelDrop(T script, FormatPanelListener listener, String title, ThinkScriptLafOwner lafOwner) {
        super(new GridBagLayout());
        this.script = script;
        this.listener = listener;
        ThinkScriptLaf laf = lafOwner == null ? null : lafOwner.getThinkScriptLaf();
        this.font = laf == null ? null : laf.getControlsFont();
        Color color = laf == null ? null : laf.getThinkScriptColor("errorForeground");
        // Red is the fallback when there is no look or the look has no error color.
        this.errorColor = color != null ? color : Color.RED;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        // With a null or empty title no title row is added and the first input goes on row 0.
        if (title != null && !title.isEmpty()) {
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            add(withFont(new JLabel(title)), gbc);
            // Reset so that later cells span one column only.
            gbc.gridwidth = 1;
            gbc.gridy++;
        }
        for (String inputName : script.takeMetaInfo().getOrderedInputNames()) {
            gbc.gridx = 0;
            // Labels keep their width; the editor column, with weight 1, takes all extra space
            // when the panel widens.
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            add(withFont(new JLabel(IdentifierUtils.convertInputNameToReadableName(inputName))), gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(withFont(createEditor(inputName)), gbc);
            gbc.gridy++;
        }
    }

    private JComponent createEditor(String inputName) {
        String current = script.getInputValue(inputName).getStringRepresentation();
        String[] choices = StudyInputPanelEdit.getChoices(script, inputName);
        if (choices != null) {
            JComboBox<String> combo = new JComboBox<>(choices);
            for (String choice : choices) {
                // Matched ignoring case, so a stored value such as "yes" selects the item "Yes";
                // if nothing matches, the combo keeps its first item.
                if (choice.equalsIgnoreCase(current)) {
                    combo.setSelectedItem(choice);
                }
            }
            // Added after the starting selection is made, so setting it up sets no value and tells
            // no listener.
            combo.addActionListener(e -> apply(inputName, (String) combo.getSelectedItem()));
            return combo;
        }
        JTextField field = new JTextField(current, 8);
        // The field's own color, saved before any error coloring so that a valid value can restore
        // it.
        Color normal = field.getForeground();
        field.addActionListener(e -> field.setForeground(apply(inputName, field.getText()) ? normal : errorColor));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field applies the text too, so a value typed without pressing Enter
                // is not lost.
                field.setForeground(apply(inputName, field.getText()) ? normal : errorColor);
            }
        });
        return field;
    }

    /**
     * Sets the value when the text is one; returns whether it was.
     */
    private boolean apply(String inputName, String text) {
        // A combo with nothing selected passes null.
        if (text == null) {
            return false;
        }
        ScriptParameterValue<?> value;
        try {
            value = StudyInputPanelEdit.parseValue(script, inputName, text);
        } catch (InspectorParameter.InvalidFormulaException e) {
            // Bad text leaves the input's old value and tells the listener nothing.
            return false;
        }
        InputsHelper.setValue(script, inputName, value);
        if (listener != null) {
            listener.formatChanged(new FormatActionEvent(this));
        }
        return true;
    }

    private JComponent withFont(JComponent component) {
        // Without a look font the component keeps its Swing default.
        if (font != null) {
            component.setFont(font);
        }
        return component;
    }
}
