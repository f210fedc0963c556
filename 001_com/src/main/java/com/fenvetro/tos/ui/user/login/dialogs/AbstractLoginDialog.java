/*
 * Base type for login windows: a JFrame that also takes on the look-and-feel-aware, startup-frame,
 * login-error-handler and credentials-creation-listener roles. Subclasses supply the model, the
 * close and cancel hooks, and the switching between loading, login and approval views.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.StartUpFrameIndicator;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.LoginErrorHandler;

import java.awt.event.ActionListener;

import javax.swing.JFrame;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractLoginDialog extends JFrame implements LAFAware, StartUpFrameIndicator, LoginErrorHandler,
        CredentialsCreationFrame.Listener {

    // ========== Abstract Methods ==========

    public abstract LoginDialogModel getModel();

    /**
     * Annotated to accept null.
     */
    public abstract void setCloseCallback(@Nullable Runnable closeCallback);

    public abstract void setOnCancelListener(@Nullable ActionListener onCancelListener);

    // == Dialog Views Management ==
    public abstract void showLoadingView();

    public abstract void showLoginViewAndWait();

    public abstract void waitForApproval();

}
