/*
 * Builds the repeat section of the time alert dialog: a checkbox that shows or hides the
 * repeating-options panel and keeps it in step with the alert model's recurrence rule.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertModel;
import com.fenvetro.tos.ui.user.controls.repeatevents.RepeatingAlertOptionsPanel;
import com.fenvetro.tos.ui.user.controls.repeatevents.RepeatingEventOptionsPanel;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TimeAlertOptionsPanel extends JPanel {
    private static final String REPEAT_TEXT = LocalizerHook.getString_u("userbase.alert.dialog.time.options.TimeAlertOptionsPanel.RepeatText", "Repeat alarm: ");

    public TimeAlertOptionsPanel(ContextDescriptor cd, TimeAlertModel alertModel) {
        super(new SeahorseVerticalLineLayout(0.0F));

        JCheckBox repeatCheckBox = UIName.set(new JCheckBox(REPEAT_TEXT), "TimeAlertOptionsPanel.2");

        // Ticks the box whenever the model's rule maps to a repeating option. Note that getByRule
        // can throw for a rule that no option matches.
        alertModel.addModelListener(alertData -> {
            RecurrenceRule rule = alertData.getRecurrenceRule();
            repeatCheckBox.setSelected(RecurrenceOption.getByRule(rule) != RecurrenceOption.NOT_REPEAT);
        });

        RepeatingEventOptionsPanel contentPanel = UIName.set(new RepeatingAlertOptionsPanel(cd, alertModel), "TimeAlertOptionsPanel.1");

        add(repeatCheckBox);
        add(contentPanel);

        // Sets the starting visibility, since the item listener below reacts only to later state
        // changes.
        contentPanel.setVisible(repeatCheckBox.isSelected());

        // Swing also fires this listener when the model-driven setSelected changes the state, so
        // those changes refresh or clear the builder too.
        repeatCheckBox.addItemListener(e -> {
            boolean selected = repeatCheckBox.isSelected();
            contentPanel.setVisible(selected);

            if (selected) {
                contentPanel.updateRecurrenceBuilder();
            } else {
                contentPanel.clearRecurrenceBuilder();
            }
        });
    }
}
