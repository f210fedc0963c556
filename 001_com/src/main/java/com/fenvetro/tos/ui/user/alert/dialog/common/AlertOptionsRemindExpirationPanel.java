/*
 * Lets the user ask for a reminder a chosen number of days before an alert expires, using a
 * checkbox and an editable combo box of day counts. User edits and expiration-time changes from
 * ExpireAtOptionPanelModel both run updateModels. updateModels computes the reminder time as the
 * expiration time minus the chosen days, and pushes it to the expiration consumer and to an
 * AlertOptionsRemindExpirationModel registered with the shared AlertOptionsModel. Loading an alert
 * flows the other way, through updateFromModel. Server time updates re-check that the reminder
 * time is still in the future and show an error balloon when it is not.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxArrowButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxEditorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlertOptionsRemindExpirationPanel extends JPanel implements PropertyListener,
    ExpireAtOptionPanelModel.ExpirationTimeListener {

    /**
     * Also read by AlertOptionsRemindExpirationModel to build its description.
     */
    public static final String DAY = LocalizerHook.getString_u("userbase.alert.dialog.event.options." +
        "AlertOptionsRemindExpirationPanel.Day", "day");
    public static final String DAYS = LocalizerHook.getString_u("userbase.alert.dialog.event.options." +
        "AlertOptionsRemindExpirationPanel.Days", "days");
    private static final String REMIND_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsRemindExpirationPanel.RemindMe", "Remind me");
    private static final String DAYS_AHEAD_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsRemindExpirationPanel.DaysAhead", "%s ahead of time of this alert's expiration");
    private static final String TIME_ERROR = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsRemindExpirationPanel.TimeError", "Time must be greater than now");
    private static final String PARSE_ERROR = LocalizerHook.getString_u("userbase.alert.dialog.common." +
        "AlertOptionsRemindExpirationPanel.ParseError", "Days field may contain only numerical symbols");

    private final JCheckBox checkBox = new JCheckBox(REMIND_LABEL);
    /**
     * Preset day counts; the box is made editable below, so free text can be typed and is parsed
     * in updateExpirationReminder.
     */
    private final CustomComboBox<String> limitComboBox = new CustomComboBox<>(new DefaultComboBoxModel<>(
        new String[] {"1", "2", "3", "5", "7"}));
    private final JLabel label = new JLabel(String.format(DAYS_AHEAD_LABEL, DAY));
    private final AlertOptionsModel alertOptionsModel;
    private final ExpireAtOptionPanelModel model;
    private final AlertExpirationConsumer expirationConsumer;
    /**
     * When false, showBalloon and hideBalloon do nothing, though the combo box error state is
     * still set.
     */
    private final boolean showErrorToolTip;
    private final AlertOptionsRemindExpirationModel remindExpirationModel;
    private final ContextDescriptor cd;
    private BalloonTipController controller;
    /**
     * Text of the balloon currently owned by controller, used to avoid re-creating an identical
     * balloon.
     */
    private String errorText;

    public AlertOptionsRemindExpirationPanel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel,
            ExpireAtOptionPanelModel model, AlertExpirationConsumer expirationConsumer, boolean showErrorToolTip) {
        super(new BorderLayout());
        this.cd = cd;
        this.alertOptionsModel = alertOptionsModel;
        this.model = model;
        this.expirationConsumer = expirationConsumer;
        this.showErrorToolTip = showErrorToolTip;
        // Loading an alert into this model runs updateFromModel, which copies the reminder flag
        // and day count into the controls.
        remindExpirationModel = new AlertOptionsRemindExpirationModel(this::updateFromModel);
        alertOptionsModel.addPanelModel(remindExpirationModel);
        checkBox.addActionListener(e -> updateModels());
        setBorder(new SeahorseEmptyBorder(0.75f));
        JPanel remindPanel = new JPanel(new SeahorseHorizontalLineLayout(0.5f));
        remindPanel.add(UIName.set(checkBox, "AlertOptionsRemindExpirationPanel.4"));
        limitComboBox.setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        remindPanel.add(UIName.set(limitComboBox, "AlertOptionsRemindExpirationPanel.5"));
        limitComboBox.addActionListener(e -> updateModels());
        limitComboBox.setEditable(true);
        remindPanel.add(UIName.set(label, "AlertOptionsRemindExpirationPanel.3"));
        add(UIName.set(remindPanel, "AlertOptionsRemindExpirationPanel.1"), BorderLayout.CENTER);
        // Expiration time changes re-run updateModels, so clearing the expiration disables and
        // unchecks the reminder.
        model.addAndFireExpirationTimeListener(this::updateModels);
        // Each setExpirationReminder call, including those made by updateExpirationReminder,
        // resyncs the controls from the model.
        remindExpirationModel.addExpirationTimeListener(this::updateFromModel);
        cd.addListener(ServerTime.KEY, this);
    }

    /**
     * A reminder can be chosen only when an expiration time is set (nonzero). The days box and
     * label are usable only while the checkbox is both enabled and checked. The required flag is
     * set before the reminder time is recomputed, and dataUpdated runs last, after both models
     * hold the new values.
     */
    private void updateModels() {
        checkBox.setEnabled(model.getExpireTime() != 0);
        if (!checkBox.isEnabled()) {
            checkBox.setSelected(false);
        }
        limitComboBox.setEnabled(checkBox.isEnabled() && checkBox.isSelected());
        label.setEnabled(checkBox.isEnabled() && checkBox.isSelected());
        remindExpirationModel.setReminderRequired(checkBox.isSelected());
        updateExpirationReminder();
        alertOptionsModel.dataUpdated();
    }

    private void updateFromModel() {
        checkBox.setSelected(remindExpirationModel.isReminderRequired());
        limitComboBox.setSelectedItem(remindExpirationModel.getDays());
    }

    public AlertOptionsRemindExpirationModel getModel() {
        return remindExpirationModel;
    }

    /**
     * Integer.parseInt rejects empty, null or non-numeric text with NumberFormatException, which
     * the catch below handles. Example: an expiration time T with "2" days gives T minus
     * 172,800,000 ms.
     */
    private void updateExpirationReminder() {
        try {
            int days = Integer.parseInt((String) limitComboBox.getSelectedItem());
            // The plural is used only above 1, so 0 or negative counts read as "day".
            label.setText(String.format(DAYS_AHEAD_LABEL, days > 1 ? DAYS : DAY));
            if (checkBox.isSelected()) {
                // setDays must come before setExpirationReminder, because the latter triggers
                // updateFromModel, which writes getDays back into the combo box. In the other
                // order the old count would be restored.
                remindExpirationModel.setDays(days);
                long expirationReminderTime = model.getExpireTime() - TimeUnit.DAYS.toMillis(days);
                expirationConsumer.acceptExpirationReminderTime(expirationReminderTime);
                remindExpirationModel.setExpirationReminder(expirationReminderTime);
            } else {
                expirationConsumer.acceptExpirationReminderTime(0);
                remindExpirationModel.setExpirationReminder(0);
            }
            limitComboBox.setErrorState(false);
            hideBalloon();
        } catch (NumberFormatException ignore) {
            // For bad text while checked, the consumer gets 1, the model keeps its previous
            // reminder time and the parse error balloon is shown. While unchecked, the bad text is
            // ignored and the reminder is cleared.
            if (checkBox.isSelected()) {
                expirationConsumer.acceptExpirationReminderTime(1);
                limitComboBox.setErrorState(true);
                showBalloon(PARSE_ERROR);
            } else {
                expirationConsumer.acceptExpirationReminderTime(0);
                remindExpirationModel.setExpirationReminder(0);
            }
        }
    }

    /**
     * Returns early if a balloon with the same text is still live; otherwise it replaces any
     * existing balloon. A new balloon is hidden straight away when the combo box lacks focus.
     */
    private void showBalloon(String text) {
        if (!showErrorToolTip) {
            return;
        }
        if (controller != null && !controller.isDisposed()) {
            if (Objects.equals(errorText, text)) {
                return;
            }
            controller.dispose();
        }
        BalloonTip tip = UIName.set(new ErrorBalloonTip(text), "AlertOptionsRemindExpirationPanel.6");
        errorText = text;
        controller = new BalloonTipController(tip, limitComboBox, limitComboBox, true);
        controller.show(4, false);
        if (!limitComboBox.hasFocus()) {
            tip.setVisible(false);
        }
    }

    /**
     * Disposes the current balloon, if any, and forgets it, so the next showBalloon builds a fresh
     * one.
     */
    private void hideBalloon() {
        if (!showErrorToolTip) {
            return;
        }
        if (controller != null) {
            controller.dispose();
        }
        controller = null;
    }

    /**
     * Runs on each server time update. The check is skipped when no reminder is active, and also
     * while the combo box is in an error state, so a parse error balloon is not replaced. Once
     * this sets the error state, later updates skip the check until updateExpirationReminder
     * clears it. Example: a reminder time earlier than the current server time marks the box and
     * shows the time error.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (remindExpirationModel.getExpirationReminder() > 0 && !limitComboBox.isErrorState()) {
            boolean errorOccurred = ServerTime.getServerTime(cd) > remindExpirationModel.getExpirationReminder();
            limitComboBox.setErrorState(errorOccurred);
            if (errorOccurred) {
                showBalloon(TIME_ERROR);
            } else {
                hideBalloon();
            }
        }
    }

    /**
     * Same reaction as the listener registered in the constructor.
     */
    @Override
    public void expirationTimeChanged() {
        updateModels();
    }

    /**
     * Fixed sizes for the days combo box editor and its arrow button, in the size schemes' units.
     */
    private static final ResourceGetter<ComboBoxSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
        new ComboBoxSizeSchemeImpl() {
            @Override
            public TextInputSizeScheme getEditorSizeScheme() {
                return new ComboBoxEditorSizeSchemeImpl() {

                    @Override
                    public float getHeight() {
                        return 2.5f;
                    }

                    @Override
                    public Float getWidth() {
                        return 5f;
                    }
                };
            }

            @Override
            public ButtonSizeScheme getArrowButtonSizeScheme() {
                return new ComboBoxArrowButtonSizeSchemeImpl() {
                    @Override
                    public Float getButtonHeight() {
                        return 2f;
                    }

                    @Override
                    public Float getButtonWidth() {
                        return 1.5f;
                    }
                };
            }
        }
    );
}
