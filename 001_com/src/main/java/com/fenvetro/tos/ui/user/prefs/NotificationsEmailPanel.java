/*
 * Lets a user register, confirm and remove up to two notification e-mail addresses and one
 * text-message phone number. All three inner controls read the shared UserNotificationConfig to
 * decide what they show; onConfigUpdated swaps in a new config and then pushes it to both e-mail
 * controls and to the phone control. User actions (register, validate, reset) are not applied
 * locally but sent through the owning preferences tab's invokeMethod with the owner's user key, so
 * the view changes only when a new config arrives. rebuildEmailsPanel re-lays all three controls
 * in a fixed vertical order.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationConfigBuilder;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.sharedconfiguration.state.SmallMultiStatePanel;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

/**
 * Vertical stack of the first e-mail control, the second e-mail control and the phone control, all
 * inner classes bound to this panel's config and tab.
 */
public class NotificationsEmailPanel extends JPanel {

    /**
     * Label texts are resolved once, at class initialization, from the given localizer keys; the
     * public ones are also used outside this class.
     */
    public static final String ENTER_TEST_CODE_TO_CONFIRM =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.EnterTestCodeToConfirm",
                    "Enter test code to confirm");
    public static final String CONFIRMED = LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.Confirmed",
            "Confirmed");
    public static final String UNCONFIRMED =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.Unconfirmed", "Unconfirmed");
    public static final String ERROR_CODE =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.ErrorCode", "Incorrect code");
    private static final String SEND_EMAIL_TO =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.SendEmailTo", "Send e-mail to:");
    private static final String REGISTER_BUTTON_NAME =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.RegisterButtonName",
                    "Get confirmation code");
    private static final String ANOTHER_ADDRESS_BUTTON_NAME =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.AnotherAddressButtonName",
                    "Add another address");
    private static final String ADD_NUMBER_BUTTON_NAME =
            LocalizerHook.getString_u("userbase.prefs.NotificationsPhoneControl.AddNumberButtonName", "Add number");
    private static final String SEND_TEXT_TO =
            LocalizerHook.getString_u("userbase.prefs.NotificationsPhoneControl.SendTextTo", "    Send text to:");
    private static final String REMOVE_NUMBER_PROMPT =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.RemoveNumberPrompt",
                    "Are you sure you want to remove this phone number?");
    private static final String CONFIRMATION =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.Confirmation", "Confirmation");
    private static final String SENDING_CODE =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailControl.SendingCode", "Sending code...");
    private static final String CODE_SENT =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailControl.CodeSent", "Code sent!");
    private static final String REMOVE_EMAIL_PROMPT =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.RemoveEmailPrompt",
                    "Are you sure you want to remove this e-mail?");
    private static final String REMOVE_EMAIL_DISABLED_TOOL_TIP =
            LocalizerHook.getString_u("userbase.prefs.NotificationsEmailPanel.RemoveEmailDisabledToolTip",
                    "Removing email address is only permitted when another address is available.");
    /**
     * Delay passed to the one-shot timer in showProgressCircle; when it fires, the e-mail control
     * leaves its "sending code" progress state and rebuilds from the current config.
     */
    private static final int SENDING_CODE_DELAY = 5000;

    /**
     * Longest address shown as-is in the registered-address label; getCutEmailName shortens
     * anything longer to exactly this length.
     */
    private static final int MAX_EMAIL_NAME_LENGTH = 61;
    /**
     * Column width of the e-mail entry field, also reused by getCutEmailName as the point at which
     * a long local part is cut.
     */
    private static final int EMAIL_FIELD_SIZE = 30;
    /**
     * Second size argument for the e-mail entry field; code fields get a much smaller pair of
     * sizes.
     */
    private static final int EMAIL_FIELD_LIMIT_SIZE = 130;
    private static final int CODE_FIELD_ZISE = 8;

    private static final Pattern EMAIL_VALIDATION_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-]+"
                    + "(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+"
                    + "(\\.[A-Za-z0-9]+)*"
                    + "(\\.[A-Za-z]{2,})$");

    /**
     * Index 0 and index 1 controls, bound to the config's first and second address respectively.
     */
    public final NotificationsEmailControl firstEmailControl;
    public final NotificationsEmailControl secondEmailControl;
    public final NotificationsPhoneControl phoneControl;

    /**
     * Shared by the outer panel but placed only by the second e-mail control, when that slot is
     * empty and the button has not yet been pressed.
     */
    private final JButton anotherAddressButton =
            UIName.set(new JButton(ANOTHER_ADDRESS_BUTTON_NAME), "NotificationsEmailPanel.14");
    private final NotificationsPreferencesTab notificationsPrefTab;
    private final ContextDescriptor cd;

    /**
     * Once set by the button it is never cleared in this class, so the second slot keeps showing
     * its entry field on every later rebuild.
     */
    private boolean anotherAddrBtnPressed;
    /**
     * Read each time a control picks its layout or reset-button state; replaced only by the
     * constructor and onConfigUpdated.
     */
    private UserNotificationConfig config;

    NotificationsEmailPanel(NotificationsPreferencesTab notificationsPrefTab, UserNotificationConfig conf,
            ContextDescriptor cd)
    {
        setLayout(new VerticalFlowLayout());
        // The tab and config must be stored before the controls are built: their constructors call
        // the tab for hint labels and read config in updateResetButton and
        // rebuildPhoneNumberPanel.
        this.cd = cd;
        this.notificationsPrefTab = notificationsPrefTab;
        config = conf;

        firstEmailControl = new NotificationsEmailControl(0);
        secondEmailControl = new NotificationsEmailControl(1);
        phoneControl = new NotificationsPhoneControl();

        // Marks the press and rebuilds only the second control, so that slot switches from this
        // button to the address entry field.
        anotherAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                anotherAddrBtnPressed = true;
                secondEmailControl.addComponentsToPanel();
                Util.trueRepaint(secondEmailControl);
            }
        });
        // Freezes the button's preferred size at its currently computed value.
        anotherAddressButton.setPreferredSize(anotherAddressButton.getPreferredSize());
        rebuildEmailsPanel();
    }

    /**
     * Removes every child and re-adds them in a fixed order, after each control has rebuilt its
     * own content. The phone control is shown only when the owner has at least one of the two SMS
     * permissions.
     */
    public void rebuildEmailsPanel() {
        removeAll();
        firstEmailControl.addComponentsToPanel();
        add(firstEmailControl);
        secondEmailControl.addComponentsToPanel();
        add(secondEmailControl);
        phoneControl.rebuildPhoneNumberPanel();
        UserPassport preferencesOwner = notificationsPrefTab.preferencesOwner;
        phoneControl.setVisible(preferencesOwner.isAllowed(FeaturePermission.SMS_AMH)
                || preferencesOwner.isAllowed(FeaturePermission.SMS_DMH));
        add(phoneControl);
        Util.trueRepaint(this);
    }

    /**
     * Any index other than 0, such as 1 or -1, returns the second control.
     */
    public NotificationsEmailControl getEmailControl(int index) {
        return index == 0 ? firstEmailControl : secondEmailControl;
    }

    public NotificationsPhoneControl getPhoneControl() {
        return phoneControl;
    }

    /* package */ void onConfigUpdated(UserNotificationConfig newConfig) {
        // The field must be replaced first because every control reads config, not an argument.
        // The e-mail controls only refresh texts and buttons here, while the phone control
        // rebuilds its whole layout.
        config = newConfig;
        firstEmailControl.onConfigUpdated();
        secondEmailControl.onConfigUpdated();
        phoneControl.onConfigUpdated();
    }

    /**
     * One address slot, selected by emailIndex. addComponentsToPanel picks one of several layouts
     * (progress, entry, another-address button, unconfirmed with register, awaiting code,
     * confirmed) from the config and local flags.
     */
    public class NotificationsEmailControl extends JPanel {

        /**
         * 0 reads email1 and the first-address flags; any other value reads email2 and the
         * second-address flags. It is also sent with every register, validate and reset call.
         */
        private final int emailIndex;

        private final JButton registerEmailButton =
                UIName.set(new JButton(REGISTER_BUTTON_NAME), "NotificationsEmailPanel.4");
        private final JButton confirmEmailButton =
                UIName.set(new JButton(Buttons.CONFIRM), "NotificationsEmailPanel.5");
        private final JLabel sendEmailLabel;
        private final Component confirmationCodeHintIcon;
        private final JLabel enterCodeLabel =
                UIName.set(new JLabel(ENTER_TEST_CODE_TO_CONFIRM), "NotificationsEmailPanel.20");
        private final JLabel errorCodeLabel = UIName.set(new JLabel(), "NotificationsEmailPanel.16");
        private final JLabel confirmedCodeLabel =
                UIName.set(new JLabel(CONFIRMED), "NotificationsEmailPanel.11");
        private final JLabel unconfirmedCodeLabel =
                UIName.set(new JLabel(UNCONFIRMED), "NotificationsEmailPanel.26");
        private final JLabel emailNameLabel = UIName.set(new JLabel(), "NotificationsEmailPanel.17");
        private final JButton resetEmailButton;
        private final JButton resendCodeButton;
        /**
         * Created in createLayout rather than at declaration, so it is only usable once the
         * constructor has finished.
         */
        private NotificationsTextField emailTextField;
        private NotificationsTextField codeTextField;
        private SmallMultiStatePanel statePanel;
        /**
         * Set by setEmailConfirmationCodeError; cleared again when the user acts in the code field
         * or focuses it.
         */
        private boolean emailConfirmWrongCode;

        /**
         * Set by sendTestCode and consumed by the next addComponentsToPanel, which then shows the
         * progress state exactly once.
         */
        private boolean startTimer;
        /**
         * The pending one-shot timer that ends the progress state; stopped and replaced if
         * progress starts again.
         */
        private Timer timer;

        /**
         * Creates the reset button before updateResetButton reads it, and builds the fields last.
         * Nothing is placed here: placement happens when the outer panel calls
         * addComponentsToPanel.
         */
        NotificationsEmailControl(int emailIndex) {
            setLayout(new GridBagLayout());
            this.emailIndex = emailIndex;
            sendEmailLabel = UIName.set(new JLabel(SEND_EMAIL_TO), "NotificationsEmailPanel.7");
            confirmationCodeHintIcon = notificationsPrefTab.createLabelWithEmailHint();
            resetEmailButton = createResetEmailButton();
            // A disabled Swing button fires no action events, but mouse listeners still run.
            // Pressing it while disabled therefore shows a popup explaining why removal is
            // blocked.
            resetEmailButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (!resetEmailButton.isEnabled()) {
                        JLabel text = new JLabel(REMOVE_EMAIL_DISABLED_TOOL_TIP);
                        notificationsPrefTab.showPopup(e, text);
                    }
                }
            });
            updateResetButton();
            resendCodeButton = createResentCodeButton();
            createLayout();
        }

        /**
         * Attached to the e-mail field as both key and action listener. onUpdate re-runs
         * emailUpdated, which applies this panel's own regex, and onConfirm sends the test code.
         */
        private NotificationsSmartTextFieldListener createSendCodeListener() {
            return new NotificationsSmartTextFieldListener() {
                @Override
                protected void onUpdate(boolean validEmail) {
                    emailUpdated();
                }

                @Override
                protected void onConfirm(String email) {
                    sendTestCode();
                }
            };
        }

        /**
         * Shared by the code field as key and action listener: confirming validates the typed code
         * for this slot, and the base action handling runs before any shown wrong-code error is
         * cleared.
         */
        private NotificationsSmartTextFieldListener createConfirmEmailCodeListener() {
            return new NotificationsSmartTextFieldListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    super.actionPerformed(e);
                    if (emailConfirmWrongCode) {
                        setEmailConfirmationCodeError(false);
                    }
                }

                @Override
                protected void onUpdate(boolean validCode) {
                    // The confirm button follows the listener's validity flag for the typed code.
                    confirmEmailButton.setEnabled(validCode);
                }

                @Override
                protected void onConfirm(String code) {
                    confirmEmailCode(code, emailIndex);
                }
            };
        }

        /**
         * Builds the text fields and wires their listeners once. It adds nothing to the panel, so
         * it is safe to call before any layout exists.
         */
        private void createLayout() {
            emailTextField =
                    UIName.set(new NotificationsTextField(EMAIL_FIELD_SIZE, EMAIL_FIELD_LIMIT_SIZE),
                            "NotificationsEmailPanel.22");
            NotificationsSmartTextFieldListener enterEmailListener = createSendCodeListener();
            emailTextField.addKeyListener(enterEmailListener);
            emailTextField.addActionListener(enterEmailListener);
            statePanel =
                    UIName.set(new SmallMultiStatePanel(SENDING_CODE, CODE_SENT),
                            "NotificationsEmailPanel.9");
            // Sized like the register button it replaces while the code is being sent.
            statePanel.setSize(registerEmailButton.getPreferredSize());
            registerEmailButton.addActionListener(e -> sendTestCode());
            enterCodeLabel.setForeground(Color.GRAY);
            errorCodeLabel.setForeground(Color.RED);
            confirmedCodeLabel.setForeground(Color.GREEN);
            unconfirmedCodeLabel.setForeground(Color.RED);
            // The code field uses the same small value for both of its size arguments.
            codeTextField =
                    UIName.set(new NotificationsTextField(CODE_FIELD_ZISE, CODE_FIELD_ZISE),
                            "NotificationsEmailPanel.3");
            NotificationsSmartTextFieldListener confirmCodeListener = createConfirmEmailCodeListener();
            codeTextField.addKeyListener(confirmCodeListener);
            codeTextField.addActionListener(confirmCodeListener);
            // Re-entering the code field after a wrong code clears the red background and error
            // text.
            codeTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (emailConfirmWrongCode) {
                        setEmailConfirmationCodeError(false);
                    }
                }
            });
            // Reads the code field at click time, so the button always validates the current text.
            confirmEmailButton.addActionListener(e -> confirmEmailCode(codeTextField.getText(), emailIndex));
        }

        /**
         * Each call starts from an empty panel and fresh constraints, so it can be repeated
         * freely. The pending progress flag wins over everything; otherwise the choice goes
         * missing address, then the magic-confirmed flag, then not confirmed, then confirmed. Row
         * 0 is filled left to right; a status line goes in row 1.
         */
        void addComponentsToPanel() {
            GridBagConstraints gbc = createConstraints();
            removeAll();
            add(sendEmailLabel, gbc);
            // Pins the label's preferred size at its current value.
            sendEmailLabel.setPreferredSize(sendEmailLabel.getPreferredSize());
            if (startTimer) {
                // Cleared before showing progress so only this rebuild shows it. The timer's
                // callback later rebuilds again and falls through to the config-based branches.
                startTimer = false;
                add(emailTextField, gbc);
                add(statePanel, gbc);
                showProgressCircle(this);
                add(confirmationCodeHintIcon, gbc);
                addHorizontalGlue(this, gbc);
                NotificationsPreferencesTab.addEmptyRow(this, gbc);
            } else {
                if (isEmailMissing()) {
                    // The first slot always offers entry; the second offers it only after the
                    // "another address" button was pressed.
                    if (emailIndex == 0 || anotherAddrBtnPressed) {
                        sendEmailLabel.setText(SEND_EMAIL_TO);
                        add(emailTextField, gbc);
                        add(registerEmailButton, gbc);
                        add(confirmationCodeHintIcon, gbc);
                        addHorizontalGlue(this, gbc);
                        NotificationsPreferencesTab.addEmptyRow(this, gbc);
                    } else {
                        // Blanks the label so the row shows only the another-address button.
                        sendEmailLabel.setText("");
                        add(anotherAddressButton, gbc);
                        addHorizontalGlue(this, gbc);
                        NotificationsPreferencesTab.addEmptyRow(this, gbc);
                    }
                } else if (isEmailMagicConfirmed()) {
                    emailNameLabel.setText(getCutEmailName(getRegisteredEmail()));
                    add(emailNameLabel, gbc);
                    add(resetEmailButton, gbc);
                    add(registerEmailButton, gbc);
                    add(confirmationCodeHintIcon, gbc);
                    addHorizontalGlue(this, gbc);
                    // Column 0 holds the "Send e-mail to" label, so gridx 1 puts the status text
                    // under the address.
                    gbc.gridy = 1;
                    gbc.gridx = 1;
                    gbc.insets.left = 12;
                    add(unconfirmedCodeLabel, gbc);
                } else if (!isEmailConfirmed()) {
                    emailNameLabel.setText(getCutEmailName(getRegisteredEmail()));
                    add(emailNameLabel, gbc);
                    // A tighter gap puts the remove icon close to the address; the normal gap is
                    // restored for the following cells.
                    gbc.insets.left = NotificationsPreferencesTab.GAP - 7;
                    add(resetEmailButton, gbc);
                    gbc.insets.left = NotificationsPreferencesTab.GAP;
                    add(codeTextField, gbc);
                    // Starts disabled on every rebuild; the code listener enables it once the
                    // typed code is valid.
                    confirmEmailButton.setEnabled(false);
                    add(confirmEmailButton, gbc);
                    add(resendCodeButton, gbc);
                    add(confirmationCodeHintIcon, gbc);
                    addHorizontalGlue(this, gbc);
                    gbc.gridy = 1;
                    gbc.gridx = 1;
                    // Hint spans columns 1 to 2 and the error text columns 3 to 4, so both sit
                    // under the code field and buttons.
                    gbc.gridwidth = 2;
                    gbc.insets.left = 12;
                    add(enterCodeLabel, gbc);
                    gbc.gridx = 3;
                    gbc.gridwidth = 2;
                    add(errorCodeLabel, gbc);
                } else {
                    emailNameLabel.setText(getCutEmailName(getRegisteredEmail()));
                    add(emailNameLabel, gbc);
                    gbc.insets.left = NotificationsPreferencesTab.GAP - 7;
                    add(resetEmailButton, gbc);
                    addHorizontalGlue(this, gbc);
                    gbc.gridy = 1;
                    gbc.gridx = 1;
                    gbc.insets.left = 12;
                    add(confirmedCodeLabel, gbc);
                }
            }
            notificationsPrefTab.checkForWorkingStrategy(resetEmailButton);
            // enable/disable reset button depending on the confirmation state of the other email
            updateResetButton();
        }

        /**
         * Stops any earlier timer so two pending callbacks cannot both rebuild, and switches the
         * state panel to progress. After SENDING_CODE_DELAY the callback rebuilds this control,
         * now with startTimer false, and repaints the panel passed in.
         */
        private void showProgressCircle(final JPanel emailsPanel) {
            if (timer != null) {
                timer.stop();
            }
            statePanel.showProgress();
            timer = Threads.createTimer(SENDING_CODE_DELAY, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addComponentsToPanel();
                    Util.trueRepaint(emailsPanel);
                }
            });
            // One-shot: the rebuild happens once per progress state.
            timer.setRepeats(false);
            timer.start();
        }

        /**
         * gridx -1 is GridBagConstraints.RELATIVE, so each add lands right of the previous one in
         * the current row. Every cell gets a left inset of GAP and a top inset of 1.
         */
        private GridBagConstraints createConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = -1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(1, NotificationsPreferencesTab.GAP, 0, 0);
            return gbc;
        }

        /**
         * The glue ends the row (REMAINDER) and takes spare width, keeping controls left-aligned.
         * weightx and gridwidth are then reset on the shared constraints so later adds in the next
         * row are not stretched or ended.
         */
        private void addHorizontalGlue(JPanel emailsPanel, GridBagConstraints gbc) {
            gbc.weightx = 0.3;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            emailsPanel.add(Box.createHorizontalGlue(), gbc);
            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
        }

        /**
         * After a YES answer, for isHKUser owners it first builds a copy of the tab's config with
         * this slot reset and hands it to the warning check. Only then does it send RESET_EMAIL
         * with the owner key and slot index, and clear the entry field so the slot starts empty if
         * shown again.
         */
        private JButton createResetEmailButton() {
            IconButton button =
                    UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "NotificationsEmailPanel.1");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int confirmed = Dialogs.showConfirm(notificationsPrefTab, REMOVE_EMAIL_PROMPT, CONFIRMATION,
                            JOptionPane.YES_NO_OPTION);

                    if (confirmed == JOptionPane.YES_OPTION) {
                        if (notificationsPrefTab.preferencesOwner.isHKUser()) {
                            UserNotificationConfigBuilder builder =
                                    new UserNotificationConfigBuilder(notificationsPrefTab.getConfig());
                            builder.resetEmail(emailIndex);
                            notificationsPrefTab.showNotificationWarningIfApplicable(builder.build());
                        }

                        notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.RESET_EMAIL,
                                notificationsPrefTab.preferencesOwner.getUserKey(), emailIndex);
                        emailTextField.reset();
                    }
                }
            });

            return button;
        }

        /**
         * Resends by re-running sendTestCode on the e-mail field's current text; onConfigUpdated
         * fills that field with the registered address.
         */
        private JButton createResentCodeButton() {
            IconButton button =
                    UIName.set(new IconButton(TosIconFactory.getRefreshIcon()), "NotificationsEmailPanel.23");
            button.addActionListener(e -> sendTestCode());

            return button;
        }

        /**
         * The validate call is queued with Threads.invokeLater instead of running inside the key
         * or button handler. The slot index is passed explicitly, not read from the field.
         */
        public void confirmEmailCode(final String code, final int index) {
            Threads.invokeLater(
                    new Runnable() {
                        public void run() {
                            notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.VALIDATE_EMAIL,
                                    notificationsPrefTab.preferencesOwner.getUserKey(), code, index);
                        }
                    }
            );
        }

        /**
         * The red background appears only for non-blank, invalid text: "   " clears it but leaves
         * the register button disabled, and "a@b" turns red with the button disabled.
         */
        private void emailUpdated() {
            boolean emailOneValid = isMailValid(emailTextField.getText());

            if (emailTextField.getText() != null && !emailTextField.getText().trim().isEmpty()) {
                emailTextField.setErrorBackground(!emailOneValid);
            } else {
                emailTextField.setErrorBackground(false);
            }
            registerEmailButton.setEnabled(emailOneValid);
        }

        /**
         * Marks the next addComponentsToPanel to show progress, then sends REGISTER_EMAIL with the
         * owner key, address and slot index only if the address passes the regex. Nothing is
         * rebuilt here; the flag waits for the next layout call.
         */
        private void sendTestCode() {
            startTimer = true;
            String email = emailTextField.getText();
            if (isMailValid(email)) {
                notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.REGISTER_EMAIL,
                        notificationsPrefTab.preferencesOwner.getUserKey(), email, emailIndex);
            }
        }

        /**
         * Null is invalid; otherwise the whole string must match the pattern, not just a part of
         * it.
         */
        private boolean isMailValid(String mail) {
            if (mail == null) {
                return false;
            }
            Matcher patternMatcher = EMAIL_VALIDATION_PATTERN.matcher(mail);
            return patternMatcher.matches();
        }

        /**
         * Keeps the flag, the field background and the error text in step. The listeners clear it
         * when the flag is set.
         */
        void setEmailConfirmationCodeError(boolean isError) {
            emailConfirmWrongCode = isError;
            codeTextField.setErrorBackground(isError);
            errorCodeLabel.setText(isError ? ERROR_CODE : "");
        }

        /**
         * Clears the typed code and then re-syncs address text and buttons from config.
         */
        void reset() {
            codeTextField.reset();
            onConfigUpdated();
        }

        /**
         * Refreshes texts, validation state and the reset button, but not the layout. A change
         * between states needs addComponentsToPanel.
         */
        void onConfigUpdated() {
            setEmailAddress(getRegisteredEmail());
            emailUpdated();
            updateResetButton();
        }

        /**
         * Both the display label and the entry field take the registered value.
         */
        private void setEmailAddress(String newEmail) {
            emailNameLabel.setText(newEmail);
            emailTextField.setText(newEmail);
        }

        /**
         * Enabled for owners that are not isHKUser, or when both addresses are confirmed.
         * Otherwise a slot may be removed only if the other slot is confirmed. For example, with
         * only the first confirmed, slot 0 is disabled with a tooltip and slot 1 stays enabled.
         */
        private void updateResetButton() {
            if (!notificationsPrefTab.preferencesOwner.isHKUser()
                    || (config.isFirstEmailConfirmed() && config.isSecondEmailConfirmed()))
            {
                resetEmailButton.setEnabled(true);
                resetEmailButton.setToolTipText(null);
            } else {
                boolean isEnabled = (emailIndex == 0) ? config.isSecondEmailConfirmed() : config.isFirstEmailConfirmed();
                resetEmailButton.setEnabled(isEnabled);
                resetEmailButton.setToolTipText(isEnabled ? null : REMOVE_EMAIL_DISABLED_TOOL_TIP);
            }
        }

        /**
         * StringUtils.isEmpty treats null and "" as missing; a whitespace-only value counts as
         * present.
         */
        private boolean isEmailMissing() {
            return StringUtils.isEmpty(getRegisteredEmail());
        }

        private boolean isEmailConfirmed() {
            return emailIndex == 0 ? config.isFirstEmailConfirmed() : config.isSecondEmailConfirmed();
        }

        private boolean isEmailMagicConfirmed() {
            return emailIndex == 0 ? config.isFirstEmailMagicConfirmed() : config.isSecondEmailMagicConfirmed();
        }

        private String getRegisteredEmail() {
            return emailIndex == 0 ? config.getEmail1() : config.getEmail2();
        }

        /**
         * Only called once the address is known to be non-empty. With 30 as the cut point and 61
         * as the cap: a 40-char local part plus "@" plus a 30-char domain (71 chars) has chars 27
         * to 39 replaced by "...", leaving 27 chars, "...", "@" and the domain, exactly 61. A
         * 10-char local part plus "@" plus a 60-char domain skips the first cut and keeps the
         * first 58 chars plus "...".
         */
        private String getCutEmailName(String emailName) {
            StringBuilder sb = new StringBuilder(emailName);
            final int halfLength = EMAIL_FIELD_SIZE;
            int emailNameLength;

            if (sb.length() > MAX_EMAIL_NAME_LENGTH) {
                emailNameLength = halfLength;
                int atSign = emailName.indexOf('@');

                if (atSign > emailNameLength) {
                    sb.replace(emailNameLength - 3, atSign, "...");
                }
                if (sb.length() > MAX_EMAIL_NAME_LENGTH) {
                    sb.replace(MAX_EMAIL_NAME_LENGTH - 3, sb.length(), "...");
                }
            }
            return sb.toString();
        }

    }

    /**
     * The single phone slot, with missing, awaiting-code and confirmed states chosen from config
     * in rebuildPhoneNumberPanel.
     */
    public class NotificationsPhoneControl extends JPanel {

        /**
         * Registered numbers are cut to this many characters; it also sizes the code field.
         */
        private static final int MAX_PHONE_LENGTH = 12;

        private final JButton addNumberButton =
                UIName.set(new JButton(ADD_NUMBER_BUTTON_NAME), "NotificationsEmailPanel.13");
        private final JButton confirmPhoneButton =
                UIName.set(new JButton(Buttons.CONFIRM), "NotificationsEmailPanel.6");
        private final JLabel sendTextLabel;
        private final Component confirmationCodeHintIcon;
        private final JLabel enterCodeLabel =
                UIName.set(new JLabel(ENTER_TEST_CODE_TO_CONFIRM), "NotificationsEmailPanel.21");
        private final JLabel confirmedCodeLabel =
                UIName.set(new JLabel(CONFIRMED), "NotificationsEmailPanel.12");
        private final JLabel errorCodeLabel = UIName.set(new JLabel(), "NotificationsEmailPanel.18");
        private final JLabel phoneNumberLabel = UIName.set(new JLabel(), "NotificationsEmailPanel.19");
        private final JButton resetPhoneNumber;
        private final JButton resendCodeButton;
        private NotificationsTextField codeTextField;
        /**
         * Wrong-code flag for the phone code field, cleared on typing or focus like the e-mail
         * one.
         */
        private boolean emailConfirmWrongCode;

        /**
         * Unlike the e-mail controls, this one lays itself out at once, so config must already be
         * set.
         */
        NotificationsPhoneControl() {
            sendTextLabel = UIName.set(new JLabel(SEND_TEXT_TO), "NotificationsEmailPanel.25");
            confirmationCodeHintIcon = notificationsPrefTab.createLabelWithPhoneHint();
            resetPhoneNumber = createResetPhoneButton();
            resendCodeButton = createResentCodeButton();
            createLayout();
            rebuildPhoneNumberPanel();
        }

        /**
         * Like the e-mail code listener, but it validates the phone code and needs no slot index.
         */
        private NotificationsSmartTextFieldListener createConfirmPhoneCodeListener() {
            return new NotificationsSmartTextFieldListener() {
                @Override
                protected void onUpdate(boolean validCode) {
                    confirmPhoneButton.setEnabled(validCode);
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    super.actionPerformed(e);
                    if (emailConfirmWrongCode) {
                        setPhoneConfirmationCodeError(false);
                    }
                }

                @Override
                protected void onConfirm(String code) {
                    confirmPhoneCode(code);
                }
            };
        }

        /**
         * The add-number button reads the dialog's result right after Dialogs.showDialog returns
         * and registers the number only if the dialog was not cancelled.
         */
        private void createLayout() {
            setLayout(new GridBagLayout());
            addNumberButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ConfirmedNumberSetupDialog dialog = UIName.set(new ConfirmedNumberSetupDialog(
                            notificationsPrefTab.getAncestorDialog(), cd), "NotificationsEmailPanel.15");
                    Dialogs.showDialog(dialog);
                    if (!dialog.isCancelled()) {
                        registerPhoneNumber(dialog.getPhoneNumber());
                    }
                }

                private void registerPhoneNumber(String phoneNumber) {
                    // For example, "+1234567890123" (14 chars) is sent as "+12345678901".
                    if (phoneNumber.length() > MAX_PHONE_LENGTH) {
                        phoneNumber = phoneNumber.substring(0, MAX_PHONE_LENGTH);
                    }
                    notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.REGISTER_PHONE_NUMBER,
                            notificationsPrefTab.preferencesOwner.getUserKey(), phoneNumber);
                }
            });
            enterCodeLabel.setForeground(Color.GRAY);
            errorCodeLabel.setForeground(Color.RED);
            confirmedCodeLabel.setForeground(Color.GREEN);
            codeTextField =
                    UIName.set(new NotificationsTextField(CODE_FIELD_ZISE, MAX_PHONE_LENGTH),
                            "NotificationsEmailPanel.8");
            NotificationsSmartTextFieldListener confirmPhoneCodeListener = createConfirmPhoneCodeListener();
            codeTextField.addKeyListener(confirmPhoneCodeListener);
            codeTextField.addActionListener(confirmPhoneCodeListener);
            codeTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (emailConfirmWrongCode) {
                        setPhoneConfirmationCodeError(false);
                    }
                }
            });
            confirmPhoneButton.addActionListener(e -> confirmPhoneCode(codeTextField.getText()));
        }

        /**
         * Rebuilt from scratch on each call. In the awaiting-code state the number and its remove
         * icon share one grid cell through a FlowLayout subpanel with the tighter gap. Status
         * texts go in row 1 from column 1, the error text from column 2. Ends with a repaint
         * because this is also called on every config update.
         */
        private void rebuildPhoneNumberPanel() {
            GridBagConstraints gbc = createConstraints();
            removeAll();
            add(sendTextLabel, gbc);

            if (isPhoneMissing()) {
                add(addNumberButton, gbc);
                addHorizontalGlue(this, gbc);
                NotificationsPreferencesTab.addEmptyRow(this, gbc);
            } else if (!isPhoneConfirmed()) {
                phoneNumberLabel.setText(getRegisteredPhone());
                JPanel emailWithReset = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT,
                        NotificationsPreferencesTab.GAP - 7, 0)), "NotificationsEmailPanel.10");
                emailWithReset.add(phoneNumberLabel);
                emailWithReset.add(resetPhoneNumber);
                add(emailWithReset, gbc);
                gbc.insets.left = NotificationsPreferencesTab.GAP;
                gbc.weightx = 0.0;
                add(codeTextField, gbc);
                // Starts disabled on every rebuild; the code listener enables it for a valid code.
                confirmPhoneButton.setEnabled(false);
                add(confirmPhoneButton, gbc);
                add(resendCodeButton, gbc);
                add(confirmationCodeHintIcon, gbc);
                addHorizontalGlue(this, gbc);
                gbc.gridy = 1;
                gbc.gridx = 1;
                gbc.insets.left = 12;
                add(enterCodeLabel, gbc);
                gbc.gridx = 2;
                gbc.gridwidth = 2;
                add(errorCodeLabel, gbc);
            } else {
                phoneNumberLabel.setText(getRegisteredPhone());
                add(phoneNumberLabel, gbc);
                add(resetPhoneNumber, gbc);
                addHorizontalGlue(this, gbc);
                gbc.gridy = 1;
                gbc.gridx = 1;
                gbc.insets.left = 12;
                add(confirmedCodeLabel, gbc);
            }
            notificationsPrefTab.checkForWorkingStrategy(resetPhoneNumber);
            Util.trueRepaint(this);
        }

        /**
         * Same placement rules as the e-mail control: relative columns in row 0 with a left inset
         * of GAP.
         */
        private GridBagConstraints createConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = -1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(1, NotificationsPreferencesTab.GAP, 0, 0);
            return gbc;
        }

        /**
         * Same row-ending glue as the e-mail control, restoring the shared constraints afterwards.
         */
        private void addHorizontalGlue(JPanel phonePanel, GridBagConstraints gbc) {
            gbc.weightx = 0.3;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            phonePanel.add(Box.createHorizontalGlue(), gbc);
            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
        }

        /**
         * After a YES answer it sends RESET_PHONE_NUMBER with only the owner key; the view changes
         * when the updated config arrives.
         */
        private JButton createResetPhoneButton() {
            IconButton button =
                    UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "NotificationsEmailPanel.2");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int confirmed = Dialogs.showConfirm(notificationsPrefTab, REMOVE_NUMBER_PROMPT, CONFIRMATION,
                            JOptionPane.YES_NO_OPTION);

                    if (confirmed == JOptionPane.YES_OPTION) {
                        notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.RESET_PHONE_NUMBER,
                                notificationsPrefTab.preferencesOwner.getUserKey());
                    }
                }
            });

            return button;
        }

        /**
         * Resends by registering the number stored in config again, not any typed text.
         */
        private JButton createResentCodeButton() {
            IconButton button =
                    UIName.set(new IconButton(TosIconFactory.getRefreshIcon()), "NotificationsEmailPanel.24");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String phone = getRegisteredPhone();
                    notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.REGISTER_PHONE_NUMBER,
                            notificationsPrefTab.preferencesOwner.getUserKey(), phone);
                }
            });

            return button;
        }

        /**
         * Queued with Threads.invokeLater like the e-mail validation; sends the owner key and the
         * typed code.
         */
        private void confirmPhoneCode(final String code) {
            Threads.invokeLater(
                    new Runnable() {
                        public void run() {
                            notificationsPrefTab.invokeMethod(NotificationConfigDescriptor.VALIDATE_PHONE_NUMBER,
                                    notificationsPrefTab.preferencesOwner.getUserKey(), code);
                        }
                    }
            );
        }

        /**
         * Unlike the e-mail version, this also repaints the control itself.
         */
        public void setPhoneConfirmationCodeError(boolean isError) {
            emailConfirmWrongCode = isError;
            codeTextField.setErrorBackground(isError);
            errorCodeLabel.setText(isError ? ERROR_CODE : "");
            Util.trueRepaint(this);
        }

        /**
         * Clears only the typed code; the layout is left as it is.
         */
        public void reset() {
            codeTextField.reset();
        }

        /**
         * Any config change rebuilds the whole phone layout.
         */
        public void onConfigUpdated() {
            rebuildPhoneNumberPanel();
        }

        /**
         * Null and "" count as missing.
         */
        private boolean isPhoneMissing() {
            return StringUtils.isEmpty(config.getPhone());
        }

        public boolean isPhoneConfirmed() {
            return config.isPhoneConfirmed();
        }

        private String getRegisteredPhone() {
            return config.getPhone();
        }

    }

}
