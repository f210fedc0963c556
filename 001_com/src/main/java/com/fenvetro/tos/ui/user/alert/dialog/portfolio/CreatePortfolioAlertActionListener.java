/*
 * Opens the alert editor for a new portfolio alert when the button or menu item using this
 * listener fires. Each action asks AlertEditorDialog for the editor tied to the context
 * descriptor, then hands it an ActionContext carrying a fresh PortfolioAlertActionContext and a
 * mouse event whose source is the originating component.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * @see CreatePortfolioAlertButton
 * @see CreatePortfolioAlertMenuItem
 */
public class CreatePortfolioAlertActionListener implements ActionListener {

    private final ContextDescriptor cd;
    private final Component actionSource;

    public CreatePortfolioAlertActionListener(ContextDescriptor cd, Component actionSource) {
        this.cd = cd;
        this.actionSource = actionSource;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        // When getOrCreate returns null the action ends here and nothing is shown.
        if (editor == null)
            return;
        PortfolioAlertActionContext alertActionContext = new PortfolioAlertActionContext();
        // The mouse event has zero for every coordinate and flag; its only content is actionSource
        // as the event component.
        ActionContext actionContext = new ActionContext(cd, ActionGroup.ALERT,
            SymbolActionItem.ALERT_DIALOG, alertActionContext, null,
            new MouseEvent(actionSource, 0, 0, 0, 0, 0, 0, false));
        editor.showDialog(actionContext);
    }

}
