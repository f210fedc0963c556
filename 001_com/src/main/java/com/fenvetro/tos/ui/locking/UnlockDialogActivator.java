/*
 * Shows the dialog that lets the user unlock, centred on the usable area of the screen holding the
 * component that asked for it. It uses SchwabUnlockDialog when LoginDialogUtils.isLmsAuth accepts
 * the OAuth parameters and OAuth tokens are stored for the context, and UnlockDialog otherwise.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.locking.schwab.SchwabUnlockDialog;
import com.fenvetro.tos.ui.locking.unlockdialog.UnlockDialog;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.centrals.util.ClientInitialParametersHolder;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;

class UnlockDialogActivator {

    private final ContextDescriptor cd;

    public UnlockDialogActivator(ContextDescriptor cd) {
        this.cd = cd;
    }

    public void activate(Component from) {
        OAuthParameters oAuthParams = ClientInitialParametersHolder.getInstance().get().getOAuthParameters();
        OAuthTokens oAuthTokens = OAuthTokens.KEY.getValue(cd);
        JDialog dialog = LoginDialogUtils.isLmsAuth(oAuthParams) && oAuthTokens != null
            ? new SchwabUnlockDialog(cd, oAuthParams)
            : new UnlockDialog(cd);
        Point screenCenter = getScreenCenter(from);
        // Example: a 1920x1080 screen at 0,0 with a 40-pixel bottom inset gives centre 960,520; a
        // 400x300 dialog is then placed at 760,370.
        dialog.setLocation(screenCenter.x - dialog.getWidth() / 2, screenCenter.y - dialog.getHeight() / 2);
        Dialogs.showDialog(dialog);
    }

    private static Point getScreenCenter(Component c) {
        // The bounds are copied into a new Rectangle, so the inset adjustments below never alter
        // the object getBounds returned.
        Rectangle screenBounds = new Rectangle(c.getGraphicsConfiguration().getBounds());
        Insets screenInsets = c.getToolkit().getScreenInsets(c.getGraphicsConfiguration());
        // Subtracting screen insets (such as a taskbar) keeps the dialog centred in the space
        // windows can use.
        screenBounds.x += screenInsets.left;
        screenBounds.y += screenInsets.top;
        screenBounds.width -= screenInsets.left + screenInsets.right;
        screenBounds.height -= screenInsets.top + screenInsets.bottom;
        return new Point(screenBounds.x + screenBounds.width / 2,
            screenBounds.y + screenBounds.height / 2);
    }

}
