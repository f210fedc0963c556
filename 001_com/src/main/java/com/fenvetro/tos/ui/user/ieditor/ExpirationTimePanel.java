package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.AlertRules;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertExpirationConsumer;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsRemindExpirationPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.ExpireAtOptionPanelModel;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

/**
 * Combines the expiration time picker with the reminder panel and reports every change of either
 * to the listener.
 */
public class ExpirationTimePanel extends JPanel {
    /**
     * Represents the expiration time panel ui.
     */
    private final TimePanel laterPanel;
    /**
     * Listener notified of expiration and reminder time changes.
     */
    private final AlertRules.ExpirationListener listener;
    /**
     * Panel represents the remind time selection component.
     */
    private final AlertOptionsRemindExpirationPanel remindPanel;
    /**
     * Model of the expiration options.
     */
    private final ExpireAtOptionPanelModel model;
    /**
     * Selected expiration time
     */
    private long selectedTime;

    /**
     * Create Expiration time panel.
     *
     * @param cd                    context.
     * @param laterExpirationLabel  label of the time panel.
     * @param laterExpirationOption whether the time panel is editable.
     * @param expirationListener    listener notified of expiration and reminder time changes.
     * @param orderTime             expiration time, or 0 to use a default one
     * @param reminderOffset        reminder time
     * @param expirationConsumer    expiration consumer
     */
    public ExpirationTimePanel(ContextDescriptor cd, String laterExpirationLabel,
                               boolean laterExpirationOption,
                               AlertRules.ExpirationListener expirationListener,
                               long orderTime,
                               long reminderOffset,
                               AlertExpirationConsumer expirationConsumer)
    {
        super(new BorderLayout());
        this.listener = expirationListener;
        this.model = new ExpireAtOptionPanelModel(cd, null, expirationConsumer);
        this.remindPanel = UIName.set(new AlertOptionsRemindExpirationPanel(cd, new AlertOptionsModel(), model, expirationConsumer, false),
                "ExpirationTimePanel.2");

        // The new time is stored and pushed into the model before the listener is notified.
        // Otherwise updateData would report the old expiration.
        TimePanelListener expirationTimeListener = newTime -> {
            selectedTime = newTime;
            expirationConsumer.acceptExpirationTime(selectedTime);
            updateData(true);
        };

        // Reminder edits don't change the expiration options, so the model update is skipped.
        remindPanel.getModel().addExpirationTimeListener(() -> updateData(false));

        long expirationTime = orderTime;
        long expirationRemindTime = reminderOffset;

        if (expirationTime == 0) {
            // default expiration time: 90 days ahead at the default time of day
            expirationTime = ServerTime.getServerTime(cd);
            TimeZone tz = ServerTimeManager.KEY.getTimeZone(cd);
            Timing timing = TimeDef.getTiming(tz);
            // Days are counted in the server time zone. The result is the start of the day 90 days
            // ahead plus the default time of day.
            expirationTime = timing.getById(timing.getByTime(expirationTime).day_id + 90).day_start
                    + TimeUnit.SECONDS.toMillis(AlertData.DEFAULT_EXPIRATION_TIME.toSecondOfDay());
        }

        // Gets the raw orderTime, so a 0 stays "no time" here. The computed default is applied
        // below.
        laterPanel = UIName.set(new TimePanel(cd, laterExpirationLabel, laterExpirationOption, orderTime, true, expirationTimeListener, true),
                "ExpirationTimePanel.1");

        add(laterPanel, BorderLayout.NORTH);
        add(remindPanel, BorderLayout.SOUTH);


        if (orderTime == 0) {
            // The default is only shown. The enable control stays off and selectedTime stays 0, so
            // the model receives 0.
            laterPanel.setTime(expirationTime);
            laterPanel.getEnableControl().setSelected(false);
            selectedTime = 0;
        } else {
            // The difference is truncated to whole days, e.g. 36 hours gives 1.
            int diff = (int) TimeUnit.DAYS.convert(expirationTime - expirationRemindTime, TimeUnit.MILLISECONDS);

            // A reminder is required only for a positive reminder value.
            remindPanel.getModel().setReminderRequired(expirationRemindTime > 0);
            remindPanel.getModel().setDays(diff);
            remindPanel.getModel().setExpirationReminder(expirationRemindTime);
        }

        // Sends the initial values to the listener once construction is done.
        updateData(true);
    }

    private void updateData(boolean updateModel) {
        if (updateModel) {
            // laterPanel is still null if the reminder listener fires during construction. In that
            // case the time is treated as enabled.
            model.updateExpirationOptions(selectedTime, laterPanel == null || laterPanel.getEnableControl().isSelected());
        }
        listener.expirationTimeChanged(model.getExpireTime());
        listener.expirationReminderTimeChanged(remindPanel.getModel().getExpirationReminder());
    }
}
