/*
 * Menu action that opens a modal dialog with notification settings, enabled for an active alert
 * whose editing is allowed. The dialog is built on the shared model context rather than on the
 * action's own context. It is positioned relative to the frame of the component that produced the
 * mouse event.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.alert.alertbook.AlertNotifyWithSettingsDialog;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

public class AlertNotifyWithActionItem extends AlertActionItem {

    public static final String ALERT_NOTIFICATIONS = LocalizerHook.getString_u(
        "userbase.util.AlertNotifyWithActionItem.AlertNotifications", "Alert notifications"
    );
    /**
     * The appended character is the Unicode horizontal ellipsis, marking a menu entry that opens a
     * dialog.
     */
    private static final String ACTION_NAME = ALERT_NOTIFICATIONS + '\u2026';

    public AlertNotifyWithActionItem() {
        super(ACTION_NAME, null, null);
    }

    @Override
    protected boolean isEnabledFor(ActionContext actionContext, Composite<?> proxy) {
        return isAlertActive(actionContext, proxy) && isAlertEditingAllowed(actionContext, proxy);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        AlertData alert = getAlert(actionContext).convertAsAlert();
        ContextDescriptor rootCd = DesktopUtils.SHARED_MODEL_CONTEXT.getValue(actionContext.getContextDescriptor());
        JDialog dialog = UIName.set(new AlertNotifyWithSettingsDialog(rootCd, alert), "AlertNotifyWithActionItem.1");
        dialog.setModal(true);
        dialog.pack();
        MouseEvent event = actionContext.getMouseEvent();
        // Without a mouse event the source is null, and the dialog is placed relative to whatever
        // frame Dialogs resolves for null.
        Component source = event == null ? null : event.getComponent();
        Dialogs.setLocationRelativeTo(dialog, Dialogs.frameForComponent(source));
        Dialogs.showDialog(dialog);
    }
}
