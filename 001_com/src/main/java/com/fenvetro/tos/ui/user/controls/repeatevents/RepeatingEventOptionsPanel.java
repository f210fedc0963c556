package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOption;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.DateSpinnerControl;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel with controls for recurrence rules configuring.
 * This class encapsulates reactions to rule updates and building of the resulting {@link RecurrenceRule}.
 * Mostly depends on chosen recurrence option in combobox.
 *
 * @see RecurrenceOption
 * @see #setRecurrenceRule(RecurrenceRule)
 */
public class RepeatingEventOptionsPanel extends CustomPanel {

    private final RepeatPeriodPanel repeatPeriodPanel = UIName.set(new RepeatPeriodPanel(), "RepeatingEventOptionsPanel.4");
    /**
     * Field initializers run before the constructor body, so the combo and period panel already
     * exist when the constructor wires them.
     */
    private final OptionsCombo optionsCombo = UIName.set(new OptionsCombo(this::updateRecurrenceBuilder), "RepeatingEventOptionsPanel.5");
    private final JPanel optionViewContainer;
    private JPanel optionViewPanel;

    /**
     * Creates the panel. If a date control is given, it is shown as the start date picker.
     */
    public RepeatingEventOptionsPanel(DateSpinnerControl dateControl) {
        super(new SeahorseVerticalLineLayout(0.5f));
        // Choosing another option swaps the option view and rebuilds the rule.
        optionsCombo.addActionListener(e -> updateRecurrenceOption());
        JPanel top = UIName.set(new JPanel(new BorderLayout()), "RepeatingEventOptionsPanel.2");
        top.add(optionsCombo, BorderLayout.WEST);
        top.add(repeatPeriodPanel, BorderLayout.CENTER);
        add(top);
        optionViewContainer = UIName.set(new JPanel(new BorderLayout()), "RepeatingEventOptionsPanel.3");
        add(optionViewContainer);
        if (dateControl != null) {
            add(UIName.set(new RepeatingEventStartDatePanel(dateControl), "RepeatingEventOptionsPanel.1"));
        }

        setBorder(new SeahorseEmptyBorder(0, 1.5f, 0, 0));
        repeatPeriodPanel.addChangeListener(e -> updateRecurrenceBuilder());
        // This runs the overridable updateRecurrenceBuilder before any subclass constructor has
        // assigned its fields (see RepeatingAlertOptionsPanel).
        updateRecurrenceOption();
    }

    /**
     * Clears the recurrence rule builder by applying the `NOT_REPEAT` option
     */
    public void clearRecurrenceBuilder() {
        updateRecurrenceBuilder(RecurrenceOption.NOT_REPEAT);
    }

    public void updateRecurrenceBuilder() {
        updateRecurrenceBuilder(optionsCombo.getSelectedItem());
    }

    private void updateRecurrenceBuilder(RecurrenceOption recurrenceOption) {
        // Each option supplies its own builder. The period panel then adds the interval to it.
        updateRecurrenceBuilder(recurrenceOption.getBuilder());
    }

    protected void updateRecurrenceBuilder(RecurrenceRule.Builder builder) {
        repeatPeriodPanel.updateBuilder(builder);
    }

    /**
     * Shows the view of the selected option and rebuilds the recurrence rule.
     */
    private void updateRecurrenceOption() {
        if (optionViewPanel != null) {
            remove(optionViewPanel);
        }

        RecurrenceOption option = optionsCombo.getSelectedItem();
        optionViewPanel = option.getView();
        // The container only ever holds the current option's view.
        optionViewContainer.removeAll();
        optionViewContainer.add(optionViewPanel, BorderLayout.CENTER);
        // Visibility and the spinner range follow the option. A new range resets the interval to 1
        // before the rebuild.
        repeatPeriodPanel.updateVisibilityAndText(option);
        updateRecurrenceBuilder();
    }

    public void setRecurrenceRule(RecurrenceRule rule) {
        RecurrenceOption option = RecurrenceOption.getByRule(rule);
        // A not-repeating rule leaves the current option and builder untouched. Use
        // clearRecurrenceBuilder to clear them.
        if (option == RecurrenceOption.NOT_REPEAT) {
            return;
        }
        // Selecting fires the combo's action listener, which swaps the view and may reset the
        // spinner. The rule's settings are applied only after it.
        optionsCombo.setSelectedItem(option);
        option.configureViewFromRule(rule);
        repeatPeriodPanel.updateVisibilityAndText(option);
        repeatPeriodPanel.configureFromRule(rule);
        // The final rebuild picks up the values just taken from the rule.
        updateRecurrenceBuilder(option);
    }
}
