package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.util.Timing;

import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;

/**
 * Utilities to provide option series expiration.
 */
public final class OptionSeriesExpirationProvider {
    /**
     * One shared Calendar in the CST zone; every call resets its time from the instrument before
     * adding.
     */
    private static final Calendar CALENDAR = Calendar.getInstance(Timing.CST.getTimeZone());
    private static final int MAX_ROLL = 7;

    private OptionSeriesExpirationProvider() {}

    /**
     * Returns new expiration date.
     * @param instrument instrument whose expiration is shifted
     * @param expirationStep following expiration number
     * @return new expiration date or -1 if {@code instrument} is null or expirationStep is not in [0, 7].
     */
    public static long getOptionSeriesExpiration(Instrument instrument, int expirationStep, boolean isWeekly) {
        if (instrument == null || expirationStep < 0 || expirationStep > MAX_ROLL) {
            return -1;
        }
        CALENDAR.setTimeInMillis(instrument.getRealExpiration());
        if (isWeekly) {
            // Weekly adds 7 days per step, e.g. step 2 adds 14 days. Monthly adds calendar months,
            // which Calendar clamps to the month end (Jan 31 plus 1 month gives the last day of
            // February).
            CALENDAR.add(Calendar.DAY_OF_MONTH, expirationStep * 7);
        } else {
            CALENDAR.add(Calendar.MONTH, expirationStep);
        }
        return CALENDAR.getTimeInMillis();
    }

    /**
     * Creates and configures combo box model for expiration step.
     * @param addWeek whether add "+ 1 WEEK" item in the beginning.
     * @return new combo box model.
     */
    public static DefaultComboBoxModel<Integer> createComboBoxModel(boolean addWeek, boolean weeklyOnly) {
        DefaultComboBoxModel<Integer> model = new DefaultComboBoxModel<>();
        // -1 is the "+1 WEEK" item drawn by ExpirationStepRenderer. A weeklyOnly model holds only
        // that item; otherwise months 1 to 7 follow.
        if (addWeek || weeklyOnly) {
            model.addElement(-1);
        }
        if (!weeklyOnly) {
            for (int i = 1; i <= MAX_ROLL; i++) {
                model.addElement(i);
            }
        }
        return model;
    }
}
