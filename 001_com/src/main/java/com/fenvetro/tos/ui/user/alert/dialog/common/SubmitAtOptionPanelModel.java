/*
 * Holds when the alert is submitted, either now or at an absolute time, formats it for the summary
 * line in a supplied time zone and writes it to AlertData as the trigger time, with 0 meaning now.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

public class SubmitAtOptionPanelModel implements AlertOptionsPanelModel {
    private static final String NOW_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common.SubmitAtOptionPanelModel.NowLabel",
        "Now");
    private static final String SUBMIT_TEXT = LocalizerHook.getString_u("userbase.alert.dialog.common.SubmitAtOptionPanelModel.SubmitText",
        "Submit: ");
    /**
     * The formatter's time zone is set from the supplier on every getDescription call.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
    private long submitTime;
    private boolean submitNow;
    private final Supplier<TimeZone> timeZone;
    private final Runnable listener;

    public SubmitAtOptionPanelModel(Supplier<TimeZone> timeZone, Runnable listener) {
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public String getDescription() {
        dateFormat.setTimeZone(timeZone.get());
        // For example, submitNow set to true gives "Submit: Now" whatever submitTime holds.
        String submit = submitNow ? NOW_LABEL : dateFormat.format(new Date(submitTime));
        return SUBMIT_TEXT + submit;
    }

    @Override
    public void updateAlertData(AlertData alertData) {
        alertData.setTriggerTime(submitNow ? 0 : submitTime);
    }

    @Override
    public int getOrder() {
        return 0;
    }

    public void updateSubmitOptions(long submitTime, boolean submitNow) {
        this.submitTime = submitTime;
        // No callback runs here; the submit panel calls this and then notifies AlertOptionsModel
        // itself.
        this.submitNow = submitNow;
    }

    @Override
    public void configureFromAlert(AlertData alertData) {
        submitTime = alertData.getTriggerTime();
        // A trigger time of 0 is read back as now, and the listener then refreshes the panel
        // controls.
        submitNow = submitTime == 0; 
        if (listener != null) {
            listener.run();
        }
    }
    
    public long getSubmitTime() {
        return submitTime;
    }
}
