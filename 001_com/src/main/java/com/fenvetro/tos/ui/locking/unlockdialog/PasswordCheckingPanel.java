/*
 * First page of the unlock dialog: it asks for the password, with Quit and Unlock buttons ordered
 * per platform and a help button that opens a balloon with the support phone. Clicking Unlock
 * switches the button to its busy label, disables the field and the Unlock button, and hands the
 * typed password to the UnlockController. The owner reports the outcome back: onWrongPassword
 * shows an error balloon and marks the field, while setControlsEnable and changeButtonText restore
 * the controls. Both balloons are registered with the UILocker for cd during construction and
 * removed only by dispose.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;

class PasswordCheckingPanel extends ContentPanel {

    private static final String AUTHENTICATION_REQUIRED = LocalizerHook.getString_u(
        "userbase.locking.InitialContentPanel.AuthenticationRequired", "Authentication required");
    private static final String ENTER_YOUR_PASSWORD = LocalizerHook.getString_u(
        "userbase.locking.InitialContentPanel.EnterYourPassword", "Enter your password to unlock thinkorswim.");
    private static final String PASSWORD = LocalizerHook.getString_u("userbase.locking.InitialContentPanel.Password",
        "Password");
    private static final String QUIT = LocalizerHook.getString_u("userbase.locking.InitialContentPanel.Quit", "Quit");
    private static final String WRONG_PASSWORD = LocalizerHook.getString_u(
        "userbase.locking.InitialContentPanel.WrongPassword", "Incorrect password");
    /**
     * The constructor substitutes the controller's support phone for %s with String.format.
     */
    private static final String TECHNICAL_SUPPORT = LocalizerHook.getString_u(
        "userbase.locking.InitialContentPanel.TechnicalSupport",
        "<html>For technical support call:<br />%s</html");

    private static final String UNLOCKING = LocalizerHook.getString_u(
        "userbase.locking.InitialContentPanel.Unlocking", "Unlocking…");
    private static final String UNLOCK = LocalizerHook.getString_u("userbase.locking.InitialContentPanel.Unlock",
        "Unlock");

    /**
     * ApprovingPanel and ErrorPanelView also apply this scheme to their content wrappers, keeping
     * those pages at the password field's width.
     */
    static final SimpleLayoutSizeSchemeGetter FIXED_WIDTH_SIZE_SCHEME = new SimpleLayoutSizeSchemeGetter(23f, null);

    /**
     * Reused by ErrorPanelView for the support phone label.
     */
    static final SimpleForegroundLabelResourceGetter LABELS_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    /**
     * Overrides only the button width of ButtonSizeSchemeImpl, setting it to 5.5 in the scheme's
     * units. The laf argument is ignored, so the width is the same for every look and feel.
     */
    private static final ResourceGetter<ButtonSizeScheme> QUIT_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> new ButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return 5.5f;
            }
        });

    private final ContextDescriptor cd;
    private final GreenButton unlockButton;
    private final CustomPasswordField passwordField;
    private final BalloonTipController errorBalloonController;
    private final BalloonTipController supportBalloonController;
    /**
     * Controls toggled together by setControlsEnable; Quit and help stay enabled while an unlock
     * is in progress.
     */
    private final JComponent[] enableComponents;
    private final ErrorBalloonTip errorBalloonTip;
    private final BalloonTip supportBalloonTip;

    PasswordCheckingPanel(ContextDescriptor cd, UnlockController controller) {
        this.cd = cd;

        mainPanel.setLayout(new SeahorseVerticalLineLayout(0));
        CustomLabel headerLabel = new CustomLabel(AUTHENTICATION_REQUIRED);
        headerLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        headerLabel.setColorSchemeGetter(LABELS_COLOR_SCHEME_GETTER);
        headerLabel.setBorder(new SeahorseEmptyBorder(0.5f, 0, 0.6f, 0));
        // Bottom padding on mainPanel separates the form from the button bar below it.
        mainPanel.setBorder(new SeahorseEmptyBorder(0, 0, 2.5f, 0));
        mainPanel.add(headerLabel);

        CustomLabel secondLabel = new CustomLabel(ENTER_YOUR_PASSWORD);
        secondLabel.setColorSchemeGetter(LABELS_COLOR_SCHEME_GETTER);
        secondLabel.setBorder(new SeahorseEmptyBorder(0, 0, 1.5f, 0));
        mainPanel.add(secondLabel);

        passwordField = new CustomPasswordField();
        passwordField.setPlaceholderText(PASSWORD);
        CustomPanel passwordFieldPanel = new CustomPanel(new BorderLayout());
        passwordFieldPanel.setLayoutSizeSchemeGetter(FIXED_WIDTH_SIZE_SCHEME);
        passwordFieldPanel.add(passwordField);
        mainPanel.add(passwordFieldPanel);

        IconButton helpButton = new IconButton(IconFontCharacter.HELP_TAG);
        addLeftButtons(helpButton);

        CustomButton quitButton = new CustomButton(QUIT);
        quitButton.setSizeSchemeGetter(QUIT_SIZE_SCHEME);
        quitButton.addActionListener(e -> controller.quit());
        unlockButton = new GreenButton();
        // Order matters: the busy text and the disabling happen before unlock is called. If the
        // controller answers synchronously through onWrongPassword or setControlsEnable, its
        // changes are therefore not overwritten here.
        unlockButton.addActionListener(e -> {
            changeButtonText(true);
            setControlsEnable(false);
            // The char array is copied into a String; an empty field sends an empty string, since
            // nothing blocks the click.
            controller.unlock(new String(passwordField.getPassword()));
        });
        // Quit is passed as primary and Unlock as secondary, so macOS shows Unlock, Quit and other
        // systems show Quit, Unlock.
        addOrderedRightButtons(quitButton, unlockButton);

        // initialize balloons
        errorBalloonTip = new ErrorBalloonTip();
        errorBalloonTip.add(new BalloonMultilineLabel(WRONG_PASSWORD));
        // Any edit of the password text hides the error balloon and clears the field's error
        // state, so the error shows only until the user starts retyping.
        errorBalloonController = new BalloonTipController(errorBalloonTip, passwordField, passwordField, false);
        passwordField.getDocument().addDocumentListener((DocumentListenerAdapter)e -> {
            errorBalloonController.hide();
            passwordField.setErrorState(false);
        });
        // Both balloons are added as exclusions to the locker for cd; dispose removes them, and
        // nothing else here does.
        UILocker.lookup(cd).addExclusion(errorBalloonTip);

        supportBalloonTip = new HelpBalloonTip();
        String support = String.format(TECHNICAL_SUPPORT, controller.getSupportPhone());
        supportBalloonTip.add(new JLabel(support));
        supportBalloonController = new BalloonTipController(supportBalloonTip, helpButton, helpButton, false);

        helpButton.addActionListener(e -> supportBalloonController.show(1 << 1));
        UILocker.lookup(cd).addExclusion(supportBalloonTip);

        // initialize array of components to disable
        enableComponents = new JComponent[]{ passwordField, unlockButton };

        // set state of unlock button before use disable/enable
        changeButtonText(false);
    }

    /**
     * Switches only the label between Unlocking… and Unlock; the enabled state is handled
     * separately by setControlsEnable.
     */
    public void changeButtonText(boolean isUnlocking) {
        unlockButton.setText(isUnlocking ? UNLOCKING : UNLOCK);
    }

    public void setControlsEnable(boolean enable) {
        Stream.of(enableComponents).forEach(c -> c.setEnabled(enable));
    }

    public GreenButton getUnlockButton() {
        return unlockButton;
    }

    /**
     * Resets the label and flags the field, but leaves the field and the Unlock button disabled
     * from the click. The caller must also call setControlsEnable(true), or the user cannot
     * retype.
     */
    public void onWrongPassword() {
        changeButtonText(false);
        errorBalloonController.show(1 << 2);
        passwordField.setErrorState(true);
        passwordField.requestFocus();
    }

    /**
     * Call when the panel is discarded; it uses the same cd the constructor saw, so both
     * exclusions are removed from the same locker lookup.
     */
    public void dispose() {
        UILocker.lookup(cd).removeExclusion(errorBalloonTip);
        UILocker.lookup(cd).removeExclusion(supportBalloonTip);
    }
} // End of PasswordCheckingPanel class
