/*
 * Supplies the confirmation dialog's behaviour for regular orders. It can clear the confirmed
 * orders from the editor that produced them, and it wires one shared listener to the save and
 * delete buttons.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class RegularOrderConfirmationDialogModel extends OrderConfirmationDialogModel {
    private final ContextDescriptor cd;
    private final OrderEditor source;
    private final OrderGroupEntity originalOrders;
    private final ActionListener actionListener;

    public RegularOrderConfirmationDialogModel(ContextDescriptor cd, OrderEditor source,
                                               OrderGroupEntity originalOrders, ActionListener actionListener) {
        this.cd = cd;
        this.source = source;
        this.originalOrders = originalOrders;
        this.actionListener = actionListener;
    }


    /**
     * Does nothing unless the user's CLEAR_ORDER_EDITOR property is set and a source editor
     * exists; originalOrders must be non-null in that case.
     */
    @Override
    public void removeOriginalOrders() {
        if (UserProperties.get(cd, UserProperty.CLEAR_ORDER_EDITOR) && source != null) {
            source.removeOrders(originalOrders.getOrders());
        }
    }

    /**
     * Save and delete receive the same listener, so it must tell the buttons apart from the event
     * if it cares which one was pressed.
     */
    @Override
    public void prepareSaveButton(JButton saveButton) {
        saveButton.addActionListener(actionListener);
    }

    @Override
    public void prepareDeleteButton(JButton deleteButton) {
        deleteButton.addActionListener(actionListener);
    }
}
