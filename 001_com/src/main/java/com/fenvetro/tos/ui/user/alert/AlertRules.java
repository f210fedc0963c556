/*
 * Edits an alert's rules in a dialog: sound, recreating the alert on reverse crossover, silencing
 * the opposite alert, and trigger and expiration times. Every control writes into a private copy
 * of the caller's order node, and popup copies those fields back only when OK set saveChanges.
 * popup builds the instance, with the constructor copying the node, creating the sound panel,
 * finding the parent frame and building the dialog; it then places and shows the dialog and calls
 * applyChanges after showDialog returns. Which sections appear depends on whether the alert is new
 * (id at most 0), whether repeat is set and whether a trigger time exists.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.controls.panel.VerticalLinePanel;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TitledPanel;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertExpirationConsumer;
import com.fenvetro.tos.ui.user.centrals.interaction.NotificationSoundUtil;
import com.fenvetro.tos.ui.user.frame.topbar.SetupButton;
import com.fenvetro.tos.ui.user.ieditor.ExpirationTimePanel;
import com.fenvetro.tos.ui.user.ieditor.TimePanel;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.SetupMenuBuilder;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

public class AlertRules implements ActionListener {
    private static final String REPEAT_MSG = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.RepeatMsg", "Recreate alert for reverse crossover"
    );
    private static final String SILENT_CHECKBOX = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.SilentCheckbox", "Silent opposite alert"
    );
    private static final String ALERT_RULES_DIALOG_TITLE = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.AlertRulesDialogTitle", "Alert Rules"
    );
    private static final String SOUNDS_DISABLED_LABEL = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.SoundsDisabledLabel", "Alert sounds are disabled. To enable them go to"
    );
    private static final String ALERTS_ARE_SILENT = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.AlertsAreSilent", "Opposite alerts are silent"
    );
    private static final String REPETITION_PANEL_TITLE = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.RepetitionPanelTitle", "Repetition"
    );
    private static final String CONDITION_PANEL_TITLE = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.ConditionPanelTitle", "Condition"
    );
    private static final String TIME_PANEL_LABEL = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.TimePanelLabel", "Submit Alert At:"
    );
    private static final String EXPIRE_PANEL_LABEL = LocalizerHook.getString_u(
        "userbase.alert.AlertRules.ExpirePanelLabel", "Expire Alert At:"
    );

    /**
     * Set only by the OK button; applyChanges reads it to decide whether the copy is written back.
     */
    private boolean saveChanges;
    /**
     * Working copy that every control in the dialog edits; the caller's node stays untouched until
     * applyChanges runs.
     */
    private final OrderDataNode node;
    private final ContextDescriptor cd;
    private final Frame parent;
    private JDialog dialog;
    private final SoundPanel soundPanel;
    /**
     * Created when the field is initialized, so it already exists when createPanel sets its state
     * and when createRepeatCheckbox attaches its listener.
     */
    private final JCheckBox silent = UIName.set(new JCheckBox(SILENT_CHECKBOX), "AlertRules.1");
    private JButton okButton;
    private JButton cancelButton;

    /**
     * The copy must exist before SoundPanel and createDialog run so that both bind to the copy,
     * not to the caller's node.
     */
    private AlertRules(ContextDescriptor cd, OrderDataNode node) {
        this.cd = cd;
        this.node = new OrderDataNode(node);
        this.soundPanel = UIName.set(new SoundPanel(cd, this.node), "AlertRules.10");
        this.parent = DetachedFrame.lookup(cd);
        createDialog();
    }

    public static void popup(ContextDescriptor cd, Component parent, OrderDataNode node) {
        AlertRules rules = new AlertRules(cd, node);
        PopupHelperUtil.setLocation(parent, rules.dialog);
        Dialogs.showDialog(rules.dialog);
        // Passes the caller's original node as the destination, so edits reach it only when
        // saveChanges is true.
        rules.applyChanges(node);
    }

    private void createDialog() {
        dialog = (JDialog) UIName.set(new PreconfiguredDialog(parent, ALERT_RULES_DIALOG_TITLE, true), "AlertRules.5");

        JPanel mainArea = createPanel();
        DefaultDialogContentPane content = UIName.set(new DefaultDialogContentPane(mainArea), "AlertRules.8");
        // Both buttons report to this object's actionPerformed, which tells them apart by event
        // source.
        this.okButton = content.getOkButton();
        this.okButton.addActionListener(this);
        this.cancelButton = content.getCancelButton();
        this.cancelButton.addActionListener(this);

        dialog.setResizable(false);
        Dialogs.addTopmostWindow(dialog);
        dialog.setContentPane(content);
        // Pressing Enter in the dialog activates OK.
        dialog.getRootPane().setDefaultButton(content.getOkButton());
        dialog.pack();
    }

    /**
     * Runs inside createDialog before okButton is assigned, which is why the expiration consumers
     * check for null.
     */
    public JPanel createPanel() {
        boolean isNewAlert = isNewAlert(node);
        // The silent checkbox is enabled only while repeat is on; its selection is kept even when
        // it is disabled.
        enableSilentCheckbox();
        silent.setSelected(node.isAlertSilent());

        JPanel result = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1.0f)), "AlertRules.6");
        result.setBorder(FormConst.createContainerGapBorder());
        // When alert sounds are off, adds a hint whose link text gives the menu path to the
        // notification preferences.
        if (!NotificationSoundUtil.isAlertSoundEnabled(cd)) {
            // Joins the three menu titles with " - ", giving for example "A - B - C" for titles A,
            // B and C.
            String path = StringUtils.join(
                new String[]{SetupButton.TEXT, SetupMenuBuilder.APPLICATION_SETTINGS_TITLE, PreferencesPanel.NOTIFICATIONS_TEXT},
                " - "
            );
            URLLinkLabel linkLabel = (URLLinkLabel) UIName.set(new URLLinkLabel(path) {
                @Override
                protected void openURL() {
                    // Clicking the link constructs a PreferencesDialog on the notifications
                    // section instead of opening a web address.
                    new PreferencesDialog(cd, (Window) DetachedFrame.KEY.getValue(cd), PreferencesPanel.NOTIFICATIONS_NAME);
                }
            }, "AlertRules.11");
            linkLabel.setHorizontalAlignment(SwingConstants.LEFT);
            result.add(UIName.set(
                new VerticalLinePanel(new Component[]{
                    UIName.set(new JLabel(SOUNDS_DISABLED_LABEL), "AlertRules.13"),
                    linkLabel
                }),
                "AlertRules.3"
            ));
        }
        result.add(soundPanel);
        // New alerts get editable repeat and silent checkboxes, and existing alerts with repeat on
        // get read-only labels; existing alerts without repeat get no repetition section.
        if (isNewAlert || node.isAlertRepeat()) {
            JPanel repetitionPanel = UIName.set(new JPanel(new VerticalLineLayout()), "AlertRules.12");
            if (isNewAlert) {
                repetitionPanel.add(createRepeatCheckbox());
                repetitionPanel.add(silent);
            } else {
                repetitionPanel.add(UIName.set(new JLabel(REPEAT_MSG), "AlertRules.2"));
                if (node.isAlertSilent())
                    repetitionPanel.add(UIName.set(new JLabel(ALERTS_ARE_SILENT), "AlertRules.7"));
            }
            result.add(UIName.set(new TitledPanel(REPETITION_PANEL_TITLE, repetitionPanel), "AlertRules.4"));
        }
        // The condition section appears for new alerts or when a trigger time is set; isNewAlert
        // is also passed to each time panel.
        if (isNewAlert || node.getTriggerTime() != 0) {
            JPanel conditionPanel = UIName.set(new JPanel(new VerticalLineLayout()), "AlertRules.17");
            TimePanel timePanel = createTriggerTimePanel(cd, node);
            JPanel expirationPanel = createExpirationTimePanel(cd, node, this);

            conditionPanel.add(timePanel);
            conditionPanel.add(expirationPanel);

            result.add(UIName.set(new TitledPanel(CONDITION_PANEL_TITLE, conditionPanel), "AlertRules.14"));
        }
        return result;
    }

    private static boolean isNewAlert(OrderDataNode node) {
        // An id of 0 or below counts as new.
        return node.convertAsAlert().getAlertId() <= 0;
    }

    private static TimePanel createTriggerTimePanel(ContextDescriptor cd, OrderDataNode node) {
        boolean isNewAlert = isNewAlert(node);
        return UIName.set(
            new TimePanel(cd, TIME_PANEL_LABEL, isNewAlert, node.getTriggerTime(), node::setTriggerTime),
            "AlertRules.15"
        );
    }

    private static JPanel createExpirationTimePanel(ContextDescriptor cd, OrderDataNode node, AlertRules rules) {
        boolean isNewAlert = isNewAlert(node);
        // Writes expiration and reminder times into the working copy as the panel reports them.
        ExpirationListener listener = new ExpirationListener() {
            @Override
            public void expirationTimeChanged(long time) {
                node.setExpirationTime(time);
            }

            @Override
            public void expirationReminderTimeChanged(long time) {
                node.setExpirationRemindTime(time);
            }
        };
        return (JPanel) UIName.set(new ExpirationTimePanel(
            cd,
            EXPIRE_PANEL_LABEL,
            isNewAlert,
            listener,
            node.getExpirationTime(),
            node.getExpirationRemindTime(),
            new AlertExpirationConsumer() {
                @Override
                public void acceptExpirationTime(long expirationTime) {
                    // The panel may call back while createPanel is still running, before okButton
                    // is assigned.
                    if (rules.okButton == null)
                        return;

                    // OK is enabled when the time is 0 or later than server time; with server time
                    // 1000, 900 disables OK and 0 or 1200 enables it. Both callbacks set the same
                    // button, so the most recent call decides.
                    rules.okButton.setEnabled(expirationTime == 0 || expirationTime > ServerTime.getServerTime(cd));
                }

                @Override
                public void acceptExpirationReminderTime(long expirationReminderTime) {
                    if (rules.okButton == null)
                        return;

                    rules.okButton.setEnabled(
                        expirationReminderTime == 0 || expirationReminderTime > ServerTime.getServerTime(cd)
                    );
                }
            }
        ), "AlertRules.16");
    }


    private JCheckBox createRepeatCheckbox() {
        // This listener is attached only on the new-alert path, which is also the only path that
        // adds the silent checkbox.
        silent.addActionListener(e -> {
            node.setAlertSilent(silent.isSelected());
        });
        JCheckBox repeat = UIName.set(new JCheckBox(REPEAT_MSG), "AlertRules.9");
        repeat.setSelected(node.isAlertRepeat());
        repeat.addActionListener(e -> {
            node.setAlertRepeat(repeat.isSelected());
            // Recomputes the silent checkbox's enabled state after each repeat toggle, so it
            // follows the new repeat value.
            enableSilentCheckbox();
        });
        return repeat;
    }

    private void enableSilentCheckbox() {
        silent.setEnabled(node.isAlertRepeat());
    }

    /**
     * The argument is the caller's node, the destination; this.node is the edited copy.
     */
    private void applyChanges(OrderDataNode node) {
        if (saveChanges)
            copyRulesFields(this.node, node);
    }

    /**
     * Copies only these six rule fields and leaves every other field of the destination as it was.
     */
    public static void copyRulesFields(OrderDataNode source, OrderDataNode destination) {
        destination.setTriggerTime(source.getTriggerTime());
        destination.setExpirationRemindTime(source.getExpirationRemindTime());
        destination.setExpirationTime(source.getExpirationTime());
        destination.setSoundTag(source.getSoundTag());
        destination.setAlertRepeat(source.isAlertRepeat());
        destination.setAlertSilent(source.isAlertSilent());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // OK marks the changes for saving before closing, while Cancel only closes, so the copy is
        // discarded.
        if (e.getSource() == okButton) {
            saveChanges = true;
            dialog.dispose();
        } else if (e.getSource() == cancelButton) {
            dialog.dispose();
        }
    }

    /**
     * Callbacks through which the expiration panel reports a new expiration time or a new reminder
     * time.
     */
    public interface ExpirationListener {
        void expirationTimeChanged(long time);

        void expirationReminderTimeChanged(long time);
    }
}
