/*
 * Checks a password typed into the unlock dialog against the server and reports the outcome to a
 * Listener. When the server answers with a PollingException, two-factor approval is needed: a poll
 * runs on a shared single-thread executor, and its result goes back through the same
 * onUnlockResult handler. A volatile cancellation flag is shared with the polling controller
 * through wasLoginCancelled. unlock clears the flag before each attempt, and setLoginCancelled
 * sets it to stop a poll that is running.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.auth.oauth.model.OAuthTokenResponse;
import com.fenvetro.tos.auth.twofactor.LoginCancelledException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.net.auth.LoginResultsListener;
import com.fenvetro.tos.ui.net.auth.TwoFactorPollingController;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.LoginErrorHandler;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.SystemErrorDialog;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;

import javax.naming.CommunicationException;

import org.jetbrains.annotations.NotNull;

class UnlockCredentialsVerifier {
    /**
     * One executor is shared by all instances, so polls started from different dialogs run one
     * after another on a single named thread.
     */
    private static final ExecutorService EXECUTOR = NamedThreadFactory.createSingleThreadExecutor(UnlockCredentialsVerifier.class.getSimpleName());

    private final String login;
    private final ContextDescriptor cd;
    @NotNull private final Listener listener;
    /**
     * Starts empty and is replaced by the REFRESH_TOKEN session attribute when session attributes
     * exist; it is then handed to every polling run.
     */
    private String refreshToken = "";

    /**
     * Volatile because setLoginCancelled is called on the caller's thread while the polling thread
     * reads the flag through wasLoginCancelled.
     */
    private volatile boolean twoFactorApprovingCanceled;

    UnlockCredentialsVerifier(ContextDescriptor cd, Listener listener) {
        this.cd = cd;
        this.listener = Objects.requireNonNull(listener, "listener");
        // The login name is resolved once here and reused for every TwoFactorPollingController
        // this instance creates.
        login = UserPassportProperty.lookup(cd).getLoginName();
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        if (sessionAttributes != null) {
            refreshToken = sessionAttributes.get("REFRESH_TOKEN");
        }
    }

    // ask server to check password
    void unlock(String password) {
        // Reset first, so a cancellation left over from an earlier attempt does not stop the
        // polling that this attempt may start.
        clearCancellation();
        // The password travels wrapped in MaskedString, and both success and failure of the
        // request are routed to onUnlockResult.
        Request.<Boolean>send(cd, UserManagementDescriptor.UNLOCK_USER_GUI, new Object[] {new MaskedString(password)})
            .whenComplete(this::onUnlockResult);
    }

    // run polling in other thread
    private CompletionStage<Boolean> runPolling(PollingException error, String refreshToken) {
        // The future is completed from the executor task through Threads.invokeLater, so
        // onUnlockResult runs on the thread that runs those posted tasks rather than on the
        // executor thread.
        CompletableFuture<Boolean> completableFuture = new CompletableFuture<>();
        EXECUTOR.submit(() -> {
            TwoFactorPollingController oAuthHelper =
                new TwoFactorPollingController(login, this::wasLoginCancelled, LoginResultsListener.DEFAULT, cd);
            try {
                // Wraps the server's original PollingException together with the refresh token as
                // the input for polling.
                PollingException pollingData = new PollingException(error, refreshToken);
                OAuthTokenResponse oAuthTokenResponse = oAuthHelper.doPolling(pollingData);
                // An error in the token response becomes an InvalidCredentialsException handled by
                // LoginDialogUtils, while success completes with true, which leads to onUnlock.
                if (oAuthTokenResponse.hasError()) {
                    Threads.invokeLater(() -> completableFuture
                        .completeExceptionally(new InvalidCredentialsException(oAuthTokenResponse.getError())));
                } else {
                    Threads.invokeLater(() -> completableFuture.complete(true));
                }
            } catch (Exception exception) {
                // Any exception, including a LoginCancelledException or another PollingException,
                // goes back into onUnlockResult; a PollingException there starts one more poll.
                Threads.invokeLater(() -> completableFuture.completeExceptionally(exception));
            }
        });
        return completableFuture;
    }

    /**
     * Example: the server request fails with a PollingException, so onStartPolling is called and a
     * poll starts. The poll completes with true, this method runs again, and onUnlock is called.
     */
    private void onUnlockResult(Boolean unlock, Throwable error) {
        if (error != null) {
            if (error instanceof PollingException) {
                listener.onStartPolling();
                runPolling((PollingException) error, refreshToken).whenComplete(this::onUnlockResult);
            } else if (error instanceof LoginCancelledException) {
                listener.onLoginCanceled();
            } else {
                // Example: if an error's cause has an IOException as its own cause, the error is
                // replaced by a bare CommunicationException, so the handler treats it as a
                // connection failure. The original error is dropped.
                if (isTwoFactorIoException(error)) {
                    error = new CommunicationException();
                }
                // LoginDialogUtils picks which Listener callback (as LoginErrorHandler) receives
                // the error.
                LoginDialogUtils.handleError((Exception) error, new SystemErrorDialog(), listener, true,
                    AbstractStartOptionsManager.KEY.getValue(cd));
            }
        } else {
            if (unlock)
                listener.onUnlock();
            else
                listener.onWrongPassword();
        }
    }

    public void setLoginCancelled() {
        twoFactorApprovingCanceled = true;
    }

    public boolean wasLoginCancelled() {
        return this.twoFactorApprovingCanceled;
    }

    public void clearCancellation() {
        twoFactorApprovingCanceled = false;
    }

    /**
     * Looks exactly two levels down the cause chain. An error with no cause, or whose direct cause
     * is the IOException, gives false.
     */
    private static boolean isTwoFactorIoException(Throwable error) {
        Throwable cause = error.getCause();
        return cause != null && cause.getCause() instanceof IOException;
    }

    public interface Listener extends LoginErrorHandler {
        void onWrongPassword();
        void onUnlock();
        void onStartPolling();
        void onLoginCanceled();
    }
}
