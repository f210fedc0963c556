package com.fenvetro.tos.ui.user.alert.dialog.time.options.tradingdays;

import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

/**
 * The view for the trading days recurrence option.
 * Do not provide any particular fire triggers.
 */
public class TradingDaysOptionView extends RecurrenceOptionView {

    /**
     * Adds no weekdays or other fire triggers to the builder.
     */
    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
        // do nothing
    }

    /**
     * Has no controls, so nothing in the rule is read.
     */
    @Override
    public void configureFromRule(RecurrenceRule rule) {
        // do nothing
    }
}
