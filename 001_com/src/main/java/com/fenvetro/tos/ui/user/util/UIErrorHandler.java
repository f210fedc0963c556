/*
 * Sends client error reports to dialogs. Throwables go to one SystemErrorDialog that each handler
 * creates for itself. Warnings and error messages go to Dialogs without an owner window. Only
 * showWarningInCurrentFrame picks an owner: the desktop frame stored for the context, or the
 * shared owner frame when none is stored.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;

import java.awt.Frame;

public class UIErrorHandler extends ClientErrorHandler {

    private final SystemErrorDialog systemErrorDialog = new SystemErrorDialog();

    @Override
    public void handle(Throwable t) {
        systemErrorDialog.handle(t);
    }

    @Override
    public void showWarning(String message) {
        Dialogs.showWarning(null, message);
    }

    @Override
    public void showWarningInCurrentFrame(ContextDescriptor cd, String message) {
        Frame f = DesktopUtils.DESKTOP_FRAME.getValue(cd);
        if (f == null) {
            f = Dialogs.getSharedOwnerFrame();
        }
        Dialogs.showWarning(f, message);
    }

    @Override
    public void showErrorLater(String message) {
        Dialogs.showErrorLater(null, message);
    }

    @Override
    public void showErrorDialog(String message) {
        Dialogs.showError(null, message);
    }
}
