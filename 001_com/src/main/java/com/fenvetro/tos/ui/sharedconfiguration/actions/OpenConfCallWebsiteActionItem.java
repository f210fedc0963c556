/*
 * Opens a conference call's website in the browser when this action runs on a calendar activity
 * whose ID object carries conference call data.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.List;

public class OpenConfCallWebsiteActionItem extends AbstractActionItem {
    /**
     * Identifies this action; its group is ActionGroup.HIDDEN.
     */
    public static final ActionKey KEY = new ActionKey("OPEN_CONF_CALL_WEBSITE_ACTION_ITEM", ActionGroup.HIDDEN, 0);

    public OpenConfCallWebsiteActionItem() {
        // The base class gets an empty display name.
        super("");
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // Only the first activity in the context data is read, so an empty list throws
        // IndexOutOfBoundsException.
        List<CalendarActivity> data = (List<CalendarActivity>) actionContext.getData();
        Object event = data.get(0).getID();
        // The ID, not the activity itself, holds the call data; any other ID type makes the action
        // do nothing.
        if (event instanceof ConferenceCallData) {
            ConferenceCallData confCall = (ConferenceCallData)event;
            Browser.openURL(confCall.getConfCallWebsite());
        }
    }
}
