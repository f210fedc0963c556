/*
 * Defines the recurrence choices offered for a time alert and ties each one to its settings panel,
 * its rule frequency and the labels shown for it. Building a rule goes through getBuilder, which
 * asks the constant for a fresh builder preset to its frequency and then lets the constant's panel
 * write the user's inputs into it. In the other direction, getByRule maps a stored rule back to a
 * constant, and configureViewFromRule loads that rule into the panel. Each constant creates its
 * panel once, when the enum is initialized, so all callers share that panel instance and its
 * state.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.daily.DailyOptionView;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly.MonthlyOptionView;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.notrepeat.NotRepeatOptionView;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.tradingdays.TradingDaysOptionView;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.weekdays.WeekdaysOptionView;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.weekly.WeeklyOptionView;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum RecurrenceOption {

    /**
     * NOT_REPEAT has no frequency, no period unit and no maximum, and its createBuilder returns
     * null, so a one-time alert carries no builder.
     */
    NOT_REPEAT(Constants.NO_REPEAT_NAME, null, false, UIName.set(new NotRepeatOptionView(),"RecurrenceOption.6"), null, false, null, "") {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            return null;
        }
    },
    /**
     * The repeat panel is shown only for DAILY, WEEKLY and MONTHLY. These are also the only
     * options with a period unit and a maximum period: 31 days, 5 weeks and 12 months.
     */
    DAILY(Constants.DAILY_NAME, EventFrequency.DAY, false, UIName.set(new DailyOptionView(),"RecurrenceOption.4"), Constants.DAYS, true, 31, Constants.DAILY_DESC) {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            return RecurrenceRule.createBuilder(EventFrequency.DAY);
        }
    },
    /**
     * TRADING_DAYS shares the day frequency with DAILY, and only the trading-days flag tells them
     * apart, both here and in getByRule.
     */
    TRADING_DAYS(Constants.TRADING_DAYS_NAME, EventFrequency.DAY, true, UIName.set(new TradingDaysOptionView(),"RecurrenceOption.5"), null, false, null, Constants.TRADING_DAYS_DESC) {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            return RecurrenceRule.createBuilder(EventFrequency.DAY).setTradingDays(true);
        }
    },
    WEEKDAYS(Constants.WEEKDAYS_NAME, EventFrequency.WEEK, false, UIName.set(new WeekdaysOptionView(),"RecurrenceOption.3"), null, false, null, Constants.WEEKDAYS_DESC) {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            // Presets the builder with the days in DayOfWeek.WEEKDAYS, whereas WEEKLY's builder
            // gets no preset days.
            return RecurrenceRule.createBuilder(EventFrequency.WEEK).addWeekdays(DayOfWeek.WEEKDAYS);
        }
    },
    WEEKLY(Constants.WEEKLY_NAME, EventFrequency.WEEK, false, UIName.set(new WeeklyOptionView(),"RecurrenceOption.1"), Constants.WEEKS, true, 5, Constants.WEEKLY_DESC) {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            return RecurrenceRule.createBuilder(EventFrequency.WEEK);
        }
    },
    MONTHLY(Constants.MONTHLY_NAME, EventFrequency.MONTH, false, UIName.set(new MonthlyOptionView(),"RecurrenceOption.2"), Constants.MONTHS, true, 12, Constants.MONTHLY_DESC) {
        @Override
        protected RecurrenceRule.Builder createBuilder() {
            return RecurrenceRule.createBuilder(EventFrequency.MONTH);
        }
    };


    private final String guiName;
    private final RecurrenceOptionView view;
    private final EventFrequency frequency;
    private final boolean tradingDays;
    /**
     * periodName and maxPeriod are null exactly for the options whose repeat panel is hidden.
     */
    private final String periodName;
    private final boolean isRepeatPanelVisible;
    private final Integer maxPeriod;
    private final String description;

    /**
     * The localized labels are kept in a nested class because the constant declarations above
     * cannot read the enum's own static fields.
     */
    private static class Constants {
        private static final String NO_REPEAT_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.NoRepeatName", "Do not repeat (one-time)");
        private static final String DAILY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.DailyName", "Daily");
        private static final String DAYS = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.Days", "days");
        private static final String DAILY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.DailyDesc", "(Daily)");
        private static final String TRADING_DAYS_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.TradingDaysName", "On trading days");
        private static final String TRADING_DAYS_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.TradingDaysDesc", "(Trading days)");
        private static final String WEEKDAYS_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WeekdaysName", "On weekdays");
        private static final String WEEKDAYS_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WeekdaysDesc", "(Weekdays)");
        private static final String WEEKLY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WeeklyName", "Weekly");
        private static final String WEEKS = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.Weeks", "weeks");
        private static final String WEEKLY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WeeklyDesc", "(Weekly)");
        private static final String MONTHLY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.MonthlyName", "Monthly");
        private static final String MONTHS = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.Months", "months");
        private static final String MONTHLY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.MonthlyDesc", "(Monthly)");
    }

    RecurrenceOption(String guiName, EventFrequency frequency, boolean tradingDays,
                     RecurrenceOptionView view, String periodName, boolean isRepeatPanelVisible,
                     Integer maxPeriod, String description) {

        this.guiName = guiName;
        this.tradingDays = tradingDays;
        this.frequency = frequency;
        this.view = view;
        this.periodName = periodName;
        this.isRepeatPanelVisible = isRepeatPanelVisible;
        this.maxPeriod = maxPeriod;
        this.description = description;
    }

    public RecurrenceOptionView getView() {
        return view;
    }

    /**
     * Loads the rule into this constant's own panel only. Callers must pick the matching constant
     * first, for example with getByRule.
     */
    public void configureViewFromRule(RecurrenceRule rule) {
        view.configureFromRule(rule);
    }

    public String getPeriodName() {
        return periodName;
    }

    public Integer getMaxPeriod() {
        return maxPeriod;
    }

    public boolean isRepeatPanelVisible() {
        return isRepeatPanelVisible;
    }

    /**
     * The order of steps matters. The preset from createBuilder comes first, and then the panel's
     * updateBuilder adds its inputs to that same builder. For NOT_REPEAT the panel receives null.
     */
    public RecurrenceRule.Builder getBuilder() {
        RecurrenceRule.Builder builder = createBuilder();
        view.updateBuilder(builder);
        return builder;
    }

    protected abstract RecurrenceRule.Builder createBuilder();

    public String getGuiName() {
        return guiName;
    }

    /**
     * A null rule means the alert does not repeat. Otherwise the constants are checked in
     * declaration order for a matching trading-days flag and frequency. For example, a rule with
     * frequency DAY and trading days on fails DAILY on the flag and returns TRADING_DAYS, while a
     * weekly rule with trading days on matches nothing and throws RuntimeException.
     */
    public static RecurrenceOption getByRule(RecurrenceRule rule) {
        if (rule == null) {
            return NOT_REPEAT;
        }
        boolean tradingDays = rule.isTradingDays();
        EventFrequency frequency = rule.getFrequency();

        // WEEKDAYS shares the weekly frequency with WEEKLY, so weekly rules resolve to WEEKLY
        for (RecurrenceOption reccurenceOption : values()) {
            if (reccurenceOption != WEEKDAYS && reccurenceOption.tradingDays == tradingDays &&
                    frequency == reccurenceOption.frequency) {
                return reccurenceOption;
            }
        }

        throw new RuntimeException("There is no recurrence option by this rule");
    }

    /**
     * Returns a new array of the five options other than NOT_REPEAT, in declaration order and
     * starting with DAILY.
     */
    public static RecurrenceOption[] valuesForComboBox() {
        return Stream.of(RecurrenceOption.values())
                .filter(i -> i != RecurrenceOption.NOT_REPEAT)
                .collect(Collectors.toList())
                .toArray(new RecurrenceOption[0]);
    }

    /**
     * Returns the parenthesized short label, which is empty for NOT_REPEAT.
     */
    public String getDescription() {
        return description;
    }
}
