/*
 * Fixes the rule's days to the working weekdays. The view has no controls, so there is nothing to
 * read back from a rule.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.weekdays;

import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

/**
 * The view for the weekdays recurrence option.
 * Is always empty.
 */
public class WeekdaysOptionView extends RecurrenceOptionView {
    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
        // Adds the whole WEEKDAYS group in one call.
        builder.addWeekdays(DayOfWeek.WEEKDAYS);
    }

    @Override
    public void configureFromRule(RecurrenceRule rule) {
    }
}
