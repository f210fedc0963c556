/*
 * Shows a modal, undecorated dialog that lets the user log back in after a session closes, inside
 * the frame returned by Dialogs.getSharedOwnerFrame(). A ContentPanel keeps a top bar fixed and
 * swaps one view in its centre: the relogin form or an error view, resizing the dialog after each
 * swap. The Login button hands credentials to a single-thread executor, whose ReloginAction stores
 * them, checks them, reconnects, authenticates and disposes the dialog on success. The
 * LoginErrorHandler callbacks and the connection-status listener defer their view changes through
 * Threads.invokeLater. Most callbacks act only while the relogin view is the one shown.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.LoginController;
import com.fenvetro.tos.ui.net.auth.impl.CafeAuthStrategy;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabMigrationException;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.LoginErrorHandler;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.controls.LoginTopBoxControl;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.ErrorView;
import com.fenvetro.tos.ui.user.login.views.ReloginView;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.SystemErrorDialog;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog window that represents the relogin process UI
 */
@Deprecated
public class ReloginDialog extends PreconfiguredDialog implements LoginErrorHandler {

    private static final long serialVersionUID = 1704274640461501668L;

    /**
     * Width and height in font-size units; updateSize converts them to pixels with the
     * look-and-feel's FontSizeResolver, so the dialog scales with the font size.
     */
    private static final float DIALOG_WIDTH_FS = 25f;
    private static final float DIALOG_HEIGHT_FS = 31f;

    private static final LocalizableString TITLE = new LocalizableString("userbase.ReloginDialog.Title", "Session closed");

    /**
     * Connection context: the status listener is registered on it, and ReloginAction reads the
     * start options and the LoginController from it.
     */
    private final ContextDescriptor cd;
    private final Component owner;

    private final String message;
    private final DomainType platform;
    private final AbstractStartOptionsManager cfg;

    private final ReloginView reloginView;
    private final ErrorView errorView;

    private final ContentPanel contentPanel;

    /**
     * One worker thread, so login attempts run one at a time off the calling thread, in the order
     * they are clicked; the thread is named after this class.
     */
    @NonNls
    private final Executor executor = Executors.newSingleThreadExecutor(
        new NamedThreadFactory(ReloginDialog.class.getSimpleName()));

    /**
     * Constructs the dialog.
     */
    public ReloginDialog(ContextDescriptor cd, Component owner, @NotNull String message, DomainType platform,
                         AbstractStartOptionsManager cfg)
    {
        // The shared owner frame becomes the window parent; the owner argument is used only for
        // positioning and as the parent of error messages.
        super(Dialogs.getSharedOwnerFrame(), TITLE.getLocalized(), true);
        this.cd = cd;
        this.owner = owner;
        this.message = message;
        this.platform = platform;
        this.cfg = cfg;

        setUndecorated(true);

        // The top box and both views are built first, because ContentPanel takes the top box in
        // its constructor and the view handlers refer to the view fields.
        LoginTopBoxControl loginTop = UIName.set(createLoginTopBoxControl(), "ReloginDialog.1");

        reloginView = UIName.set(createReloginView(), "ReloginDialog.2");
        errorView = UIName.set(createErrorView(), "ReloginDialog.3");

        contentPanel = UIName.set(new ContentPanel(loginTop, this), "ReloginDialog.4");

        Dialogs.addTopmostWindow(this);
        setFocusable(true);

        // Disables the special border of the root pane
        getRootPane().putClientProperty("TosRootPaneUI.noSpecialBorder", true);
        getRootPane().setContentPane(contentPanel);

        // No view is set yet, so this call sets the full font-scaled width and height at once.
        updateSize();

        Dialogs.setLocationRelativeTo(this, owner);

        // Fires on every ConnectionStatus change but reads the current value and reacts only to
        // APPROVING, switching the form to its approval state; other statuses are ignored.
        cd.addListener(ConnectionStatus.KEY, key -> {
            ConnectionStatus status = ConnectionStatus.KEY.getValue(cd);

            if (status == ConnectionStatus.APPROVING) {
                reloginView.changeToApproval();
            }
        });

        // Setting the view resizes again; now that a view exists, the height comes from the
        // panel's preferred height.
        contentPanel.setView(reloginView);
        loginTop.requestFocus();
    }

    /**
     * Called on a connection error event
     */
    public void onConnectionError() {
        // Plain overload, not the LoginErrorHandler one: replaces whatever is shown with the error
        // view, from which Try again returns to a reset form.
        Threads.invokeLater(() -> contentPanel.setView(errorView));
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on login error event
     */
    @Override
    public void onAuthenticationError() {
        Threads.invokeLater(() -> {
            // Skipped when the error view has replaced the form; otherwise it marks the failure
            // and re-enables the form for another attempt.
            if (contentPanel.getView() == reloginView) {
                reloginView.loginFailed();
                reloginView.setEnabled(true);
            }
        });
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on two factor error event
     */
    @Override
    public void onTwoFactorError() {
        Threads.invokeLater(() -> {
            if (contentPanel.getView() == reloginView) {
                reloginView.twoFactorFailed();
                reloginView.setEnabled(true);
            }
        });
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on two factor mandatory error event
     */
    @Override
    public void onTwoFactorMandatoryError() {
        Threads.invokeLater(() -> {
            if (contentPanel.getView() == reloginView) {
                reloginView.twoFactorMandatoryFailed();
                reloginView.setEnabled(true);
            }
        });
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on login error event
     */
    @Override
    public void onLoginError(String msg) {
        // The error is shown against the owner component, not against this dialog.
        StartupUtils.showError(owner, msg);
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on connection error event
     */
    @Override
    public void onConnectionError(String msg) {
        StartupUtils.showError(owner, msg);
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     * Called on user segment error event
     */
    @Override
    public void onUserSegmentError(String domainCode) {
        // Not used
    }

    /**
     * Implementation of {@link LoginErrorHandler} interface
     */
    @Override
    public void onTwoFactorDownError() {
        Threads.invokeLater(() -> {
            if (contentPanel.getView() == reloginView) {
                reloginView.twoFactorDown();
                reloginView.setEnabled(true);
            }
        });
    }

    /**
     * Closes the dialog and releases its resources
     */
    @Override
    public void dispose() {
        reloginView.dispose();
        super.dispose();
    }

    /**
     * Updates size of the dialog.
     */
    public void updateSize() {
        updateSize(LAFUtil.getCurrent(this));
    }

    private void updateSize(@NotNull SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        updateSize(
            fontSizeResolver.convertFontSizeToPixels(DIALOG_WIDTH_FS),
            fontSizeResolver.convertFontSizeToPixels(DIALOG_HEIGHT_FS)
        );
    }

    /**
     * With no view, e.g. 400x500 pixels, the size is set at once; with a view the width stays 400
     * but the height becomes the panel's preferred height, read in a deferred task.
     */
    private void updateSize(int width, int height) {
        if (contentPanel.getView() == null) {
            setSize(width, height);

            return;
        }

        Threads.invokeLater(() -> setSize(width, contentPanel.getPreferredSize().height));
    }

    // This method has side effects: configures logo, registers button actions
    @NotNull
    private LoginTopBoxControl createLoginTopBoxControl() {
        LoginTopBoxControl loginTopBoxControl = new LoginTopBoxControl();

        // The dialog is undecorated and has no native title bar, so the top box must support
        // dragging.
        LoginDialogUtils.setupWindowDragHandler(this, loginTopBoxControl);

        loginTopBoxControl.removeMinimizeButton();

        loginTopBoxControl.setSvgLogo(LoginDialogUtils.getLogo(platform, LAFUtil.getCurrent(contentPanel)));

        // Closing gives up the relogin: the dialog is disposed, the context detached from its
        // parent and the application restarted.
        loginTopBoxControl.setOnCloseButton(e -> {
            dispose();
            cd.detachFromParent();
            Platform.getInstance().restartApplication();
        });

        return loginTopBoxControl;
    }

    // This method has side effects: configures actions for buttons
    @NotNull
    private ReloginView createReloginView() {
        ReloginView view = new ReloginView(cd, cfg, this, message);

        // The click only queues the work; ReloginAction does the reconnect and authentication on
        // the executor thread.
        view.setOnLoginButton(credentials -> executor.execute(new ReloginAction(credentials)));

        // Continue just closes the dialog without reconnecting.
        view.setOnContinueButton(e -> dispose());

        return view;
    }

    // This method has side effects: configures actions for buttons
    @NotNull
    private ErrorView createErrorView() {
        ErrorView view = new ErrorView(cfg);

        // The form is reset before it is shown again, so a retry starts from a fresh state.
        view.setOnTryAgain(e -> {
            reloginView.reset();
            contentPanel.setView(reloginView);
        });

        return view;
    }

    /**
     * BorderLayout panel with the top box fixed in NORTH and at most one swappable view in CENTER;
     * it holds the dialog so it can resize it after each swap.
     */
    private static class ContentPanel extends CustomPanel {

        private final ReloginDialog dialog;

        private JComponent view;

        ContentPanel(@NotNull LoginTopBoxControl loginTop, @NotNull ReloginDialog dialog) {
            super(new BorderLayout());

            this.dialog = dialog;

            setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

            add(loginTop, BorderLayout.NORTH);
        }

        @Nullable
        JComponent getView() {
            return view;
        }

        /**
         * Removes the previous view and adds the new one; null clears the centre, and each call
         * triggers dialog.updateSize().
         */
        void setView(@Nullable JComponent view) {
            if (this.view != null) {
                remove(this.view);
            }
            if (view != null) {
                add(view, BorderLayout.CENTER);
            }

            this.view = view;

            dialog.updateSize();
        }
    }

    // Non static class
    private class ReloginAction implements Runnable {

        private final Object credentials;

        private ReloginAction(@NotNull Object credentials) {
            this.credentials = credentials;
        }

        @Override
        public void run() {
            // Blocks until the credentials are stored in the start-options manager held by the
            // context, so the validity check below runs after the store.
            StartupUtils.invokeAndWait(() -> AbstractStartOptionsManager.KEY.getValue(cd).setCredentials(credentials));
            // Invalid credentials go through the normal authentication-error path and no reconnect
            // is tried.
            if (!ReloginDialog.this.cfg.isValidCredentials()) {
                onAuthenticationError();

                return;
            }

            // Reconnect, then authenticate; the dialog is disposed only after both return without
            // an exception.
            try {
                ConnectionStrategy.reconnect(cd, credentials);

                authenticate();
                Threads.invokeLater(ReloginDialog.this::dispose);
            } catch (CafeAuthStrategy.InvalidUserException ignore) {
                // An invalid user shows the invalid-token state, only if the form is still shown;
                // the form is not re-enabled on this path.
                Threads.invokeLater(() -> {
                    if (ReloginDialog.this.contentPanel.getView() == reloginView) {
                        ReloginDialog.this.reloginView.onInvalidToken();
                    }
                });
            } catch (Exception e) {
                // Any other failure goes to the shared login error handling with a new
                // SystemErrorDialog, then the form is re-enabled so the user can try again.
                LoginDialogUtils.handleError(e, new SystemErrorDialog(), ReloginDialog.this, true,
                    ReloginDialog.this.cfg);

                Threads.invokeLater(() -> ReloginDialog.this.reloginView.setEnabled(true));
            }
        }

        /**
         * Fails fast with a NullPointerException if the context holds no LoginController; the
         * credentials are set before authenticate() runs, and its exceptions reach run's catch
         * blocks.
         */
        private void authenticate() throws ConnectionException, SchwabMigrationException {
            LoginController loginController = LoginController.KEY.getValue(cd);
            Objects.requireNonNull(loginController, "LoginController is not set");

            loginController.setCredentials(credentials);

            loginController.authenticate();
        }
    }
}
