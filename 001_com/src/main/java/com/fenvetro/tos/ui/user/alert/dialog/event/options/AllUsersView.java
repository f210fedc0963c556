package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;

import java.util.List;

import javax.swing.JPanel;

/**
 * View which simply updates request with predefined value which signalizes that everyone should be notified about
 * alert creating/updating. Method {@link #configure} does nothing.
 *
 */
public class AllUsersView extends UserOptionView<JPanel> {

    /** {@inheritDoc} */
    @Override
    public void updateRequest(CreateAlertReceiversRequest request) {
        // Only the everyone flag is set; no domain, role, dictionary or login is put into the
        // request.
        request.setEveryone(true);
    }

    /** No-op since there is nothing to configure for all users */
    @Override
    public void configure(List<AlertReceiver> request) { }

    /** {@inheritDoc} */
    @Override
    protected boolean span() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected JPanel createContent() {
        // An empty panel, since this option needs no input of its own.
        return UIName.set(new JPanel(), AllUsersView.class.getSimpleName() + ".1");
    }

    @Override
    protected String getUserNames() {
        // This option has no user names, so callers must accept null.
        return null;
    }
}
