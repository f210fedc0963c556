/*
 * Serves as the base for a recurrence option's settings panel. Subclasses copy their inputs into a
 * rule builder, load them back from a rule, and call fireOptionChanged to notify the one
 * registered listener.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options;

import com.fenvetro.tos.reccurence.RecurrenceRule;

import javax.swing.JPanel;

public abstract class RecurrenceOptionView extends JPanel {

    public abstract void updateBuilder(RecurrenceRule.Builder builder);

    public abstract void configureFromRule(RecurrenceRule rule);

    private OptionChangeListener listener;

    public void setOptionChangeListener(OptionChangeListener listener) {
        this.listener = listener;
    }

    public interface OptionChangeListener {
        void optionChanged();
    }

    protected void fireOptionChanged() {
        if (listener != null) {
            listener.optionChanged();
        }
    }
}
