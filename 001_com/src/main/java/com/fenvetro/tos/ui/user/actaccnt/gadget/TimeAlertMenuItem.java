/*
 * Menu item for one time alert: it shows a short description, an icon that marks recurring alerts,
 * and a close icon that cancels the alert. Clicking the item body opens the edit dialog, but only
 * if alert creation was allowed when the item was built. getAlertTime returns the alert's next
 * start time, which the menu model uses for sorting.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.menuitem.MenuItemWithExtraIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.MainDetachedFrame;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class TimeAlertMenuItem extends MenuItemWithExtraIcon {

    private static final String CANT_REMOVE_ALERT = LocalizerHook.getString_u("userbase.actaccnt.gadget.TimeAlertMenuItem.CantRemoveAlert",
            "We could not remove this alarm. Please try again. If this problem persists, please contact our tech support.");

    private final AlertAgent agent;
    private final AlertData alert;
    private final ContextDescriptor cd;

    public TimeAlertMenuItem(ContextDescriptor cd, AlertData alert, AlertAgent agent) {
        this.agent = agent;
        this.alert = alert;
        this.cd = cd;
        setExtraIcon(SeahorseIconsCache.getIcon(IconFontCharacter.BIG_CLOSE));
        setIcon(resolveIcon());
        setText(TimeAlertHelper.getShortDescription(cd, alert));
        // The close icon has its own listener, separate from the action on the item body.
        addExtraIconActionListener(this::cancelAlert);

        // Permission is checked once, at construction. An item built while creation was disallowed
        // never gets an edit action.
        if (AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed()) {
            addItemActionListener(e -> TimeAlertHelper.showTimeAlertEditDialog(cd, alert, this));
        }
    }

    public long getAlertTime() {
        // Computed from the helper on every call and not cached.
        return TimeAlertHelper.getNextStartTime(cd, alert);
    }

    private void cancelAlert(ActionEvent event) {
        // If the agent refuses cancellation for this alert id, a warning dialog is shown over the
        // main frame and the alert stays.
        if (agent.isCanCancelAlert(alert.getAlertId())) {
            agent.cancelAlert(alert);
        } else {
            Dialogs.showWarning(MainDetachedFrame.lookup(cd), CANT_REMOVE_ALERT);
        }
    }

    private Icon resolveIcon() {
        // A non-null recurrence rule gets the reset icon. One-off alerts get the create-alert
        // icon.
        if (alert.getRecurrenceRule() != null) {
            return SeahorseIconsCache.getIcon(IconFontCharacter.RESET);
        }

        return SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT);
    }

}
