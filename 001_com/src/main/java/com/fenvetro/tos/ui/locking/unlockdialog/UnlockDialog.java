/*
 * A modal, undecorated dialog that unlocks a locked UI by showing one of three panels in
 * mainContainer: password entry, two-factor approving, or error. Unlock requests go to
 * UnlockCredentialsVerifier, and the verifier's callbacks, together with the LoginErrorHandler
 * ones, switch panels through changeState. The dialog registers itself as an exclusion with the
 * UILocker for its context and removes that registration when the window closes. Every way of
 * closing the dialog goes through the overridden dispose, which cancels any two-factor poll that
 * is running.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.security.auth.RestrictedBySegmentException;
import com.fenvetro.suit.ui.DragListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.login.ErrorType;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class UnlockDialog extends JDialog implements UnlockController, UnlockCredentialsVerifier.Listener {

    private static final String UNEXPECTED_ERROR = LocalizerHook
        .getString_u("userbase.locking.UnlockDialog.UnexpectedError", "Unexpected error: %s");
    private static final String UNLOCK =
        LocalizerHook.getString_u("userbase.locking.UnlockDialog.Unlock", "Unlock");

    private static final SimpleBackgroundPanelResourceGetter ROOT_PANEL_COLOR_SCHEME =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);

    private static final SimpleColorGetter ROOT_PANEL_BORDER_COLOR_SCHEME =
        new SimpleColorGetter(ColorKey.D_108, ColorKey.B_205);

    private static final long serialVersionUID = 8282649108152442828L;

    private final ContextDescriptor cd;
    private final CustomPanel mainContainer = new CustomPanel(new BorderLayout());

    private final UnlockCredentialsVerifier credentialsVerifier;
    private final ApprovingPanel approvingPanel;
    private final PasswordCheckingPanel passwordCheckingPanel;
    private final ErrorPanelView errorPanelView;
    private final ErrorPanelModel errorPanelModel = new ErrorPanelModel();

    /**
     * Read once in the constructor, after the option property files are loaded.
     */
    private final String supportPhone;

    public UnlockDialog(ContextDescriptor cd) {

        this.cd = cd;

        setTitle(UNLOCK);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setUndecorated(true);
        setModal(true);

        AbstractStartOptionsManager optionsManager = new UserStartOptionsManager();

        optionsManager.loadPropertyFiles();

        supportPhone = optionsManager.getTechSupportPhone();

        // The verifier is given this dialog as its Listener, so its results arrive through the
        // callback methods below.
        credentialsVerifier = new UnlockCredentialsVerifier(cd, this);

        final CustomPanel rootPanel = new CustomPanel();
        setContentPane(rootPanel);
        rootPanel.setLayout(new BorderLayout());
        rootPanel.setBorder(new SeahorseLineBorder(0.1f, ROOT_PANEL_BORDER_COLOR_SCHEME));
        rootPanel.setColorSchemeGetter(ROOT_PANEL_COLOR_SCHEME);

        CustomPanel headerPanel = new CustomPanel();
        headerPanel.setLayout(new SeahorseHorizontalLineLayout(0, HorizontalAlign.RIGHT));
        headerPanel.setBorder(new SeahorseEmptyBorder(0,0, 0, 0.3f));
        IconButton closeButton = new IconButton(IconFontCharacter.CLOSE);
        // Goes through the overridden dispose, so a running poll is cancelled as well.
        closeButton.addActionListener(e -> dispose());
        headerPanel.add(closeButton);
        rootPanel.add(headerPanel, BorderLayout.NORTH);

        rootPanel.add(mainContainer, BorderLayout.CENTER);

        // All three panels must exist before changeState, which adds one of them to mainContainer.
        passwordCheckingPanel = new PasswordCheckingPanel(cd, this);
        approvingPanel = new ApprovingPanel(this);
        errorPanelView = new ErrorPanelView(errorPanelModel, this);
        changeState(UnlockState.PASSWORD_CHECKING);

        // The exclusion is registered for this dialog's lifetime; the windowClosed handler removes
        // it once the dialog is disposed.
        UILocker.lookup(cd).addExclusion(this);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                UILocker.lookup(cd).removeExclusion(UnlockDialog.this);
            }
        });

        // The window is undecorated, so the header panel acts as the drag handle for moving it.
        DragListener dragListener = new DragListener(this);
        headerPanel.addMouseListener(dragListener);
        headerPanel.addMouseMotionListener(dragListener);
    }

    @Override
    public void quit() {
        dispose();
        // Disposing first cancels any poll and releases the password panel before the application
        // is closed.
        DesktopUtils.closeApplication(cd);
    }

    @Override
    public void unlock(String password) {
        // An empty password is rejected locally as a wrong password, and no request reaches the
        // server.
        if(password.isEmpty()) {
            onWrongPassword();
            return;
        }
        credentialsVerifier.unlock(password);
    }

    @Override
    public String getSupportPhone() {
        return supportPhone;
    }

    @Override
    public void cancelApproving() {
        // Only sets the verifier's flag; the panel changes later, when the verifier reports the
        // outcome through a callback.
        credentialsVerifier.setLoginCancelled();
    }

    @Override
    public void backToPasswordChecking() {
        changeState(UnlockState.PASSWORD_CHECKING);
        // Restores the password panel's unlock button text and re-enables the approving panel's
        // button, so a later two-factor attempt can be cancelled again.
        passwordCheckingPanel.changeButtonText(false);
        approvingPanel.enableButton();
    }

    @Override
    public void onWrongPassword() {
        changeState(UnlockState.PASSWORD_CHECKING);
        passwordCheckingPanel.onWrongPassword();
    }

    @Override
    public void onUnlock() {
        // The UI is unlocked before the dialog goes away, so the exclusion is removed after
        // unlocking.
        UILocker.lookup(cd).unlock();
        dispose();
    }

    @Override
    public void onStartPolling() {
        changeState(UnlockState.APPROVING);
    }

    @Override
    public void onLoginCanceled() {
        backToPasswordChecking();
    }

    /**
     * This form takes no message and shows the CONNECTION error type, while
     * onConnectionError(String) shows the given text.
     */
    public void onConnectionError() {
        setErrorType(ErrorType.CONNECTION);
    }

    @Override
    public void onAuthenticationError() {
        onWrongPassword();
    }

    @Override
    public void onTwoFactorError() {
        setErrorType(ErrorType.TWO_FACTOR);
    }

    @Override
    public void onTwoFactorMandatoryError() {
        setErrorType(ErrorType.TWO_FACTOR_MANDATORY);
    }

    @Override
    public void onLoginError(String msg) {
        changeState(UnlockState.ERROR);
        errorPanelModel.setError(msg);
    }

    @Override
    public void onConnectionError(String msg) {
        changeState(UnlockState.ERROR);
        errorPanelModel.setError(msg);
    }

    @Override
    public void onUserSegmentError(String domainCode) {
        // The domain code is not used. The user sees the unexpected-error text filled with the
        // exception class name, for example "Unexpected error: RestrictedBySegmentException".
        onLoginError(String.format(UNEXPECTED_ERROR, RestrictedBySegmentException.class.getSimpleName()));
    }

    @Override
    public void onTwoFactorTimeout() {
        setErrorType(ErrorType.TIMEOUT);
    }

    @Override
    public void onTwoFactorDownError() {
        setErrorType(ErrorType.TWO_FACTOR_DOWN);
    }

    private void setErrorType(ErrorType errorType) {
        changeState(UnlockState.ERROR);
        errorPanelModel.setErrorType(errorType);
    }

    @Override
    public void dispose() {
        // Cancelling here covers the close button, quit and onUnlock alike, because all of them
        // end in dispose.
        cancelApproving();
        passwordCheckingPanel.dispose();
        super.dispose();
    }

    private void changeState(UnlockState state) {
        // Exactly one panel is shown at a time; pack then resizes the dialog to that panel's
        // preferred size.
        mainContainer.removeAll();
        switch (state) {
            case PASSWORD_CHECKING:
                mainContainer.add(passwordCheckingPanel);
                // Controls are re-enabled and Enter is bound to the unlock button only when
                // returning to password entry.
                passwordCheckingPanel.setControlsEnable(true);
                getRootPane().setDefaultButton(passwordCheckingPanel.getUnlockButton());
                break;
            case APPROVING:
                mainContainer.add(approvingPanel);
                break;
            case ERROR:
                mainContainer.add(errorPanelView);
                break;
        }
        repaint();
        pack();
    }

    private enum UnlockState {
        PASSWORD_CHECKING,
        APPROVING,
        ERROR
    }
}
