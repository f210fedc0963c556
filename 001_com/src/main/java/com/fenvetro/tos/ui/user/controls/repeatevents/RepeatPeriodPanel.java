/*
 * Row reading "every <n> <period name>" that sets the repeat interval of a recurrence. The
 * spinner's upper bound follows the chosen RecurrenceOption. The panel copies the value into a
 * RecurrenceRule.Builder, or reads it from a RecurrenceRule, only while it is visible.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOption;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * Configuration panel which allows to setup additional settings like
 * interval of repeating event like every 2 days, every month and so on.
 */
public class RepeatPeriodPanel extends JPanel {
    private static final String EVERY = LocalizerHook.getString_u("userbase.alert.dialog.time.options.RepeatPeriodPanel.Every", "every");
    private static final int MIN_PERIOD_VALUE = 1;
    private static final int STEP = 1;

    /**
     * Starts with the daily option's maximum, and keeps it until updateVisibilityAndText receives
     * an option with its own maximum.
     */
    private final JSpinner intervalSpinner = UIName.set(new JSpinner(
        createModel(RecurrenceOption.DAILY.getMaxPeriod())
    ), "RepeatPeriodPanel.2");
    private final JLabel afterLabel;

    public RepeatPeriodPanel() {
        super(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 1f, 0));
        intervalSpinner.setValue(MIN_PERIOD_VALUE);
        afterLabel = UIName.set(new JLabel(), "RepeatPeriodPanel.3");
        add(UIName.set(new JLabel(EVERY), "RepeatPeriodPanel.1"));
        add(intervalSpinner);
        add(afterLabel);
    }

    public void addChangeListener(ChangeListener listener) {
        intervalSpinner.addChangeListener(listener);
    }

    /**
     * Handles appearance of the repeat panel based on recurrence option.
     * Also replaces label
     *
     * @param option option to help to handle label text
     * NULL should not be passed
     */
    public void updateVisibilityAndText(RecurrenceOption option) {
        String periodName = option.getPeriodName();
        if (periodName != null) {
            afterLabel.setText(periodName);
        }
        setVisible(option.isRepeatPanelVisible());
        Integer maxPeriod = option.getMaxPeriod();
        if (maxPeriod != null) {
            // A new model starts again at MIN_PERIOD_VALUE, so switching options resets the
            // interval to 1. A null maximum keeps the current model and value.
            intervalSpinner.setModel(createModel(maxPeriod));
        }
    }

    public void updateBuilder(RecurrenceRule.Builder builder) {
        // A hidden panel writes nothing, so the builder keeps whatever interval it already had.
        if (isVisible() && builder != null) {
            builder.setInterval((Integer) intervalSpinner.getValue());
        }
    }

    public void configureFromRule(RecurrenceRule rule) {
        // Applies only while the panel is visible, so updateVisibilityAndText must run first with
        // the rule's option.
        if (isVisible() && rule != null) {
            intervalSpinner.setValue(rule.getInterval());
        }
    }

    private static SpinnerNumberModel createModel(int maxPeriod) {
        // Example: a maximum of 30 gives the values 1 to 30, starting at 1, in steps of 1.
        return new SpinnerNumberModel(MIN_PERIOD_VALUE, MIN_PERIOD_VALUE, maxPeriod, STEP);
    }
}
