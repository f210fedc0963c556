/*
 * Offers roles in a combo, labelled by each role's code. When configured, the base class selects
 * the item whose getUserId value equals the receiver's user role id. updateRequest writes that
 * same value of the selected item to the request as its user role id, so both directions match on
 * one id.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.data.RoleInfo;

import javax.swing.JComboBox;

/**
 * Sets role id from selected item in combo box.
 *
 */
public class RoleView extends AbstractComboView<RoleInfo> {


    /** {@inheritDoc} */
    @Override
    public void updateRequest(CreateAlertReceiversRequest request) {
        RoleInfo info = getSelectedItem();
        request.setUserRoleId(getIdFromItem(info));
    }

    /** {@inheritDoc} */
    @Override
    protected JComboBox<RoleInfo> createContent() {
        // Overrides the base combo only to give it a component name of its own.
        return UIName.set(new JComboBox<>(), RoleView.class.getSimpleName() + ".1");
    }

    @Override
    protected String getUserNames() {
        return null;
    }

    @Override
    protected Integer getIdFromReceiver(AlertReceiver receiver) {
        return receiver.getUserRoleId();
    }

    @Override
    protected Integer getIdFromItem(RoleInfo item) {
        return item.getUserId();
    }

    @Override
    protected String getGuiName(RoleInfo item) {
        return item.getCode();
    }
}
