/*
 * Swing panel that lets the user choose when an alert is submitted: immediately through the Now
 * radio button, or at a time picked in a TimePanel whose enable control shares a ButtonGroup with
 * Now. User choices flow through updateData into a SubmitAtOptionPanelModel registered with the
 * shared AlertOptionsModel, which is then told the data changed. In the other direction, the model
 * calls updateFromModel when it is configured from an existing alert, so the controls mirror that
 * alert's trigger time.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.ieditor.TimePanel;
import com.fenvetro.tos.ui.user.ieditor.TimePanelListener;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AlertOptionsSubmitPanel extends JPanel {
    private static final String NOW_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common.AlertOptionsSubmitPanel.NowLabel",
        "Now");
    private static final String SUBMIT_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common.AlertOptionsSubmitPanel.SubmitLabel",
        "Submit:");

    public static final String AT_SPECIFIED_TIME = LocalizerHook.getString_u("userbase.alert.dialog.common.AlertOptionsSubmitPanel.AtSpecifiedTime",
        "at a specified time:");
    public static final String ON = LocalizerHook.getString_u("userbase.alert.dialog.common.AlertOptionsSubmitPanel.On",
        " on ");

    private final JRadioButton now = UIName.set(new JRadioButton(NOW_LABEL), "AlertOptionsSubmitPanel.3");
    private final TimePanel laterPanel;
    private final AlertOptionsModel alertOptionsModel;
    /**
     * Last time reported by the TimePanel, which stays 0 until the user picks a time; it is passed
     * to the model even while Now is selected, where the model ignores it.
     */
    private long selectedTime;
   
    private final SubmitAtOptionPanelModel model;

    public AlertOptionsSubmitPanel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(new BorderLayout());
        this.model = new SubmitAtOptionPanelModel(() -> ServerTimeManager.KEY.getTimeZone(cd), this::updateFromModel);
        this.alertOptionsModel = alertOptionsModel;
        this.alertOptionsModel.addPanelModel(model);
        
        this.now.addActionListener(e -> updateData());
        TimePanelListener laterPanelListener = new TimePanelListener() {
            @Override
            public void onTimeValue(long time) {
                AlertOptionsSubmitPanel.this.selectedTime = time;
                now.setSelected(false);
                // laterPanel is still null if TimePanel reports a value during its own
                // construction, because the field is assigned only after that constructor returns.
                if (laterPanel != null) {
                    laterPanel.getEnableControl().setSelected(true);
                }
                updateData();
            }
        };

        setBorder(new SeahorseEmptyBorder(0.1f));
        JPanel submitPopup = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.5f)), "AlertOptionsSubmitPanel.1");
        submitPopup.setBorder(new SeahorseEmptyBorder(1.0f));
        submitPopup.add(UIName.set(new JLabel(SUBMIT_LABEL), "AlertOptionsSubmitPanel.2"));
        submitPopup.add(this.now);
        // The later option starts at the current server time.
        long time = ServerTime.getServerTime(cd);
        this.laterPanel = UIName.set(new TimePanel(cd, AT_SPECIFIED_TIME, ON, true, time, true, laterPanelListener, false, false), "AlertOptionsSubmitPanel.4");
        submitPopup.add(this.laterPanel);
        ButtonGroup bg = new ButtonGroup();
        bg.add(now);
        bg.add(laterPanel.getEnableControl());
        // Now is the initial choice, and the final updateData call pushes it to the model so a
        // fresh alert submits immediately.
        now.setSelected(true);

        add(submitPopup, BorderLayout.CENTER);

        updateData();
    }

    private void updateFromModel() {
        long submitTime = model.getSubmitTime();
        // A trigger time of 0 encodes submit now, matching how SubmitAtOptionPanelModel writes and
        // reads the trigger time.
        boolean submitNow = submitTime == 0;
        now.setSelected(submitNow);
        if (!submitNow) {
            laterPanel.setTime(submitTime);
        }
    }
    
    private void updateData() {
        model.updateSubmitOptions(selectedTime, now.isSelected());
        alertOptionsModel.dataUpdated();
    }

   
}
