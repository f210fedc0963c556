/*
 * Waits until user properties, the user passport, the desktop frame and the dialog's document
 * queue are all ready, then shows the acceptance dialog if it has documents and reports that
 * through dialogOpened. It listens on four context keys and re-checks every condition on each
 * event. After the first pass that gets past every check, it removes itself from all four keys
 * whether or not the dialog was shown, so it acts at most once.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

public abstract class DisclosuresAcceptancePropertyListener implements PropertyListener {

    private final ContextDescriptor cd;

    private final DisclosuresAcceptanceDialog acceptanceDialog;

    protected DisclosuresAcceptancePropertyListener(ContextDescriptor cd, DisclosuresAcceptanceDialog acceptanceDialog) {
        this.cd = cd;
        this.acceptanceDialog = acceptanceDialog;

        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(UserPassportProperty.KEY, this);
        cd.addAndFireListener(DesktopUtils.DESKTOP_FRAME, this);
        cd.addAndFireListener(acceptanceDialog.loadingProperty, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Returns while the dialog is visible or either load flag is unset; a later property event
        // retries.
        if (
            acceptanceDialog.isVisible()
                || !UserProperties.KEY.isLoaded(cd)
                || !acceptanceDialog.loadingProperty.isLoaded(cd)
        ) {
            return;
        }

        UserPassport passport = UserPassportProperty.lookup(cd);
        // An undefined passport means there is no user yet, so it waits for another event.
        if (passport == UndefinedUserPassportHolder.UNDEFINED) {
            return;
        }

        DetachedFrame frame = DesktopUtils.DESKTOP_FRAME.getValue(cd);
        if (frame == null) {
            return;
        }

        // An empty queue skips the dialog but still ends the listening below.
        if (acceptanceDialog.hasDocuments()) {
            Dialogs.showDialog(acceptanceDialog);
            dialogOpened();
        }

        // Detaches from all four keys so the dialog is offered only once.
        cd.removeListener(UserProperties.KEY, this);
        cd.removeListener(UserPassportProperty.KEY, this);
        cd.removeListener(DesktopUtils.DESKTOP_FRAME, this);
        cd.removeListener(acceptanceDialog.loadingProperty, this);
    }

    /**
     * Called right after Dialogs.showDialog shows the acceptance dialog.
     */
    protected abstract void dialogOpened();
}
