/*
 * Offers domains in a combo, shown by name. When configured, the base class selects the domain
 * whose domain id matches the receiver's. updateRequest hands the selected DomainInfo itself to
 * the request rather than its id.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.data.DomainInfo;

/**
 * Sets domain name from selected in combo box element.
 *
 */
public class DomainView extends AbstractComboView<DomainInfo> {

    /** {@inheritDoc} */
    @Override
    public void updateRequest(CreateAlertReceiversRequest request) {
        DomainInfo info = getSelectedItem();
        request.setDomain(info);
    }

    @Override
    protected String getUserNames() {
        return null;
    }

    @Override
    protected Integer getIdFromItem(DomainInfo item) {
        return item.getDomainId();
    }

    @Override
    protected Integer getIdFromReceiver(AlertReceiver receiver) {
        return receiver.getDomainId();
    }

    @Override
    protected String getGuiName(DomainInfo item) {
        return item.getName();
    }
}
