/*
 * Lets the user choose whether an alert expires: either not specified, or at a date and time
 * picked in a TimePanel, with a reminder panel below. The choice is held in an
 * ExpireAtOptionPanelModel registered with the shared AlertOptionsModel. User actions flow through
 * updateData, which pushes the time to that model and to the validator and then rebuilds the
 * shared description. Changes coming from the model, such as loading an existing alert, arrive in
 * updateFromModel, which sets the controls and pushes the same values back.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.ieditor.TimePanel;
import com.fenvetro.tos.ui.user.ieditor.TimePanelListener;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AlertOptionsExpirePanel extends JPanel {
    private static final String NOT_SPECIFIED_LABEL = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertOptionsExpirePanel.NotSpecified", "Not specified");
    private static final String EXPIRE_LABEL = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertOptionsExpirePanel.ExpireLabel", "Expire:");
    public static final String AT_SPECIFIED_TIME = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertOptionsExpirePanel.AtSpecifiedTime", "at a specified time:");
    public static final String ON_LABEL = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertOptionsExpirePanel.On", " on ");

    private final JRadioButton notSpecifiedButton = UIName.set(new JRadioButton(NOT_SPECIFIED_LABEL), "AlertOptionsExpirePanel.3");
    private final TimePanel laterPanel;
    private final AlertOptionsModel alertOptionsModel;
    /**
     * Expiration chosen in the time panel, in milliseconds; 0 means none and is forced whenever
     * not specified is selected.
     */
    private long selectedTime;
    private final ExpireAtOptionPanelModel model;

    public AlertOptionsExpirePanel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(new BorderLayout());
        // updateFromModel is the model's callback for changes made from outside this panel.
        model = new ExpireAtOptionPanelModel(cd, this::updateFromModel, alertOptionsModel.getValidator());
        this.alertOptionsModel = alertOptionsModel;
        this.alertOptionsModel.addPanelModel(model);
        notSpecifiedButton.addActionListener(e -> updateData());
        TimePanelListener laterPanelListener = new TimePanelListener() {
            @Override
            public void onTimeValue(long time) {
                // laterPanel is assigned only after the TimePanel is built, so a call arriving
                // before then uses the passed time instead.
                if (laterPanel != null) {
                    laterPanel.getEnableControl().setSelected(true);
                    selectedTime = laterPanel.getTime();
                } else {
                    selectedTime = time;
                }
                // Picking a time selects the time option and clears not specified.
                notSpecifiedButton.setSelected(false);
                updateData();
            }
        };
        setBorder(new SeahorseEmptyBorder(0.1f));
        JPanel submitPopup = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.5f)), "AlertOptionsExpirePanel.1");
        submitPopup.setBorder(new SeahorseEmptyBorder(1.0f));

        submitPopup.add(UIName.set(new JLabel(EXPIRE_LABEL), "AlertOptionsExpirePanel.2"));
        submitPopup.add(notSpecifiedButton);

        // default expiration: 90 days ahead, at the default expiration time of day
        long time = ServerTime.getServerTime(cd);
        TimeZone timeZone = ServerTimeManager.KEY.getTimeZone(cd);
        Timing timing = TimeDef.getTiming(timeZone);
        // Adds 90 to today's day id, takes that day's start, then adds the default time of day
        // converted from seconds; e.g. a default of 16:00 is 57,600 s, or 57,600,000 ms after day
        // start.
        time = timing.getById(timing.getByTime(time).day_id + 90).day_start +
                TimeUnit.SECONDS.toMillis(AlertData.DEFAULT_EXPIRATION_TIME.toSecondOfDay());
        TimePanel panel = new TimePanel(cd, AT_SPECIFIED_TIME, ON_LABEL, true,
                time, true, laterPanelListener, false, true, true);
        laterPanel = UIName.set(panel, "AlertOptionsExpirePanel.4");
        submitPopup.add(laterPanel);
        // The group makes not specified and the time panel's enable control exclusive; not
        // specified starts selected, so a new alert has no expiration.
        ButtonGroup bg = new ButtonGroup();
        bg.add(notSpecifiedButton);
        bg.add(laterPanel.getEnableControl());
        notSpecifiedButton.setSelected(true);
        notSpecifiedButton.addActionListener(e -> updateData());

        add(submitPopup, BorderLayout.NORTH);
        AlertOptionsRemindExpirationPanel remindPanel =
                UIName.set(new AlertOptionsRemindExpirationPanel(cd, alertOptionsModel, model, alertOptionsModel.getValidator(), true),
                        "AlertOptionsExpirePanel.5");
        add(remindPanel, BorderLayout.SOUTH);
        // Pushes the initial state so the model, validator and description start in step.
        updateData();
    }

    private void updateFromModel() {
        long expireTime = model.getExpireTime();
        // An expire time of 0 is read as no expiration; any other value is shown in the time
        // panel.
        boolean never = expireTime == 0;
        notSpecifiedButton.setSelected(never);
        if (!never) {
            laterPanel.setTime(expireTime);
        }
        updateExpirationTimes();
    }

    private void updateExpirationTimes() {
        if (notSpecifiedButton.isSelected()) {
            selectedTime = 0;
        }
        model.updateExpirationOptions(selectedTime, notSpecifiedButton.isSelected());
        // getValidator may return null, e.g. when the options model was built without a validator.
        AlertExpirationConsumer consumer = alertOptionsModel.getValidator();
        if (consumer != null) {
            consumer.acceptExpirationTime(selectedTime);
        }
    }

    private void updateData() {
        updateExpirationTimes();
        // dataUpdated runs after the expiration is stored so the description reflects it.
        alertOptionsModel.dataUpdated();
    }

}
