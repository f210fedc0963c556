package com.fenvetro.tos.ui.user.alert.alertbook.popup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.alert.alertbook.popup.state.PopupEditorState;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.WarningAlertModelException;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Popup that edits the trigger of an alert in place, from the alert book. It shows the conditions
 * panel and indicator panel of the alert type's {@link PopupEditorState}; Apply sends the edited
 * alert and is enabled only while the state's validator accepts the conditions, Edit opens the
 * full alert editor with the same action context.
 */
public class AlertTriggerEditorPopup extends FormPopupMenu {

    private final PopupEditorState<?, ?> state;
    private final JButton applyButton;
    private boolean disposed;

    /**
     * @param cd            the popup's own context descriptor
     * @param actionContext the alert dialog action context, whose data is the {@link AlertActionContext}
     */
    public AlertTriggerEditorPopup(ContextDescriptor cd, ActionContext actionContext) {
        state = PopupEditorState.createState(cd, (AlertActionContext) actionContext.getData());

        JButton editButton = UIName.set(new JButton(Buttons.EDIT), "AlertTriggerEditorPopup.1");
        JButton cancelButton = UIName.set(new JButton(Buttons.CANCEL), "AlertTriggerEditorPopup.2");
        applyButton = UIName.set(new JButton(Buttons.APPLY), "AlertTriggerEditorPopup.3");
        editButton.addActionListener(e -> {
            setVisible(false);
            ActionRegistry.executeAction(actionContext);
        });
        cancelButton.addActionListener(e -> setVisible(false));
        applyButton.addActionListener(e -> applyChanges());

        // The facade is registered in cd after the state is built, so the state's models and
        // panels find the typed validator through it from now on; it reports the current verdict
        // at once.
        AlertEditorValidator validator = new AlertEditorValidator(cd, applyButton::setEnabled);
        validator.setTypedValidator(state.getValidator());

        JPanel buttonsPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.RIGHT)), "AlertTriggerEditorPopup.4");
        buttonsPanel.add(editButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(applyButton);

        JPanel content = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1f)), "AlertTriggerEditorPopup.5");
        content.add(state.getConditionsPanel());
        content.add(state.getIndicatorsPanel());
        content.add(buttonsPanel);
        setContent(content);

        // The state is released once, the first time the popup closes.
        setCloseListener(() -> {
            if (!disposed) {
                disposed = true;
                state.dispose();
            }
        });
    }

    /**
     * Sends the edited alert and closes the popup. A declined confirmation or a failed send leaves
     * the popup open.
     */
    private void applyChanges() {
        String message = state.getAlertModel().getUserConfirmationText();
        if (message != null &&
            Dialogs.showConfirm(this, message, Dialogs.CONFIRM_TITLE, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
        {
            return;
        }
        try {
            state.getAlertModel().sendAlert();
        } catch (InvalidStructureException ise) {
            Dialogs.showErrorLater(this, String.format(AlertEditorDialog.CANT_SEND_ALERT, ise.getMessage()));
            return;
        } catch (WarningAlertModelException ex) {
            Dialogs.showWarningLater(this, ex.getMessage());
            return;
        }
        setVisible(false);
    }
}
