package com.fenvetro.tos.ui.user.alert.dialog.time.options.notrepeat;

import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

/**
 * The view for the non-repeating recurrence option.
 */
public class NotRepeatOptionView extends RecurrenceOptionView {

    /**
     * Contributes nothing to the builder, so the rule keeps whatever defaults the builder already
     * holds.
     */
    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
        // do nothing
    }

    /**
     * Has no controls to restore, so any rule is accepted as is.
     */
    @Override
    public void configureFromRule(RecurrenceRule rule) {
        // do nothing
    }
}
