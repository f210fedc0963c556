/*
 * Daily recurrence adds nothing to the rule builder and reads nothing back from a rule, since both
 * overrides are empty.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.daily;

import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

public class DailyOptionView extends RecurrenceOptionView {

    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
    }

    @Override
    public void configureFromRule(RecurrenceRule recurrenceRule) {
    }
}
