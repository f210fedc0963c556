/*
 * Menu action that opens the user note editor for an alert, in a detached context. It is available
 * when the symbol of its first leg's underlying instrument passes the note length check. The alert
 * must also have a note id, or have had no note created for it yet. It is enabled outside
 * on-demand mode for alerts with a positive id. Execution re-checks availability, then builds a
 * UserNote from the alert and the current user and hands it to the editor.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.tos.util.DataFormatters;

import javax.swing.JMenuItem;

/**
 * Action to open the 'User Note editor' dialog for the current alert.
 */
public class AlertNotesActionItem extends AlertActionItem {

    public AlertNotesActionItem() {
        super(ACTION_NAME, CursorInfo.TOS_NOTES.getCursor(), null, null);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        JMenuItem menu = super.createActionMenu(action_context);
        if (menu != null) {
            menu.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.NOTE));
        }
        return menu;
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.util.AlertNotesActionItem.ActionName", "View thinkLog notes on alert"
    );

    @Override
    protected boolean isAvailableFor(ActionContext action_context, Composite<?> proxy) {
        OrderDataNode order = getAlert(proxy);
        // A note id of 0 means no linked note; the action is then offered only if no note has been
        // created for this alert id and OMS flag.
        return order != null &&
               (order.getUserNoteId() != 0 || !UserNoteCentral.isUserNoteCreatedForAlert(
                   order.convertAsAlert().getAlertId(), order.convertAsAlert().isNgOms())) &&
               UserNote.checkSymbolLength(getSymbol(order));
    }

    /**
     * Returns null for an alert with no legs, leaving checkSymbolLength to rule on null; otherwise
     * it returns the underlying symbol of the first leg.
     */
    private static String getSymbol(OrderDataNode order) {
        AlertData alert = order.convertAsAlert();
        if (alert.getLegsCount() == 0) {
            return null;
        }

        return alert.getLeg(0).getInstrument().getUnderlyingInstrument().getSymbol();
    }

    @Override
    protected boolean isEnabledFor(ActionContext action_context, Composite<?> proxy) {
        if (OnDemandModeProperty.KEY.isOnDemand(action_context.getContextDescriptor())) {
            return false;
        }
        OrderDataNode order = getAlert(proxy);
        AlertData alert = order.convertAsAlert();
        return alert != null && alert.getAlertId() > 0;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        OrderDataNode order = getAlert(actionContext);
        if (order == null) {
            return;
        }
        // Availability is re-checked against the alert read from the action context before
        // anything is opened.
        if (!isAvailableFor(actionContext, order)) {
            return;
        }

        // The detached context is used both for the privacy check and for the user lookup below.
        ContextDescriptor cd = DetachedFrame.createDetachedContext(actionContext.getContextDescriptor());
        AlertData alert = order.convertAsAlert();
        if (alert.getAlertId() != 0) {

            // In privacy mode the title uses the alert's secure string form.
            String title = PrivacyModeProperty.KEY.isPrivacy(cd) ? alert.toSecureString() : alert.toString();
            String symbol = DataFormatters.DEFAULT.getSymbolOfComposite(alert);

            UserNote userNote = new UserNote.Builder().setUserNoteId(alert.getUserNoteId())
                .setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
                .setBaseSymbol(InstrumentAgent.getBaseSymbol(cd, symbol))
                .setSymbol(symbol)
                .setTitle(title)
                .setAlertId(alert.getAlertId()).build();
            UserNoteEditor.createAndOpenEditor(cd, actionContext.getMouseEvent(), userNote);
        }
    }
}
