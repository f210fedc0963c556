/*
 * Shows the details of one calendar activity in a popup and keeps them current when the activity
 * wraps an Econoday event essence. An EconodayAgent subscribes to the event id. Each event update
 * from the central rebuilds the panel through CalActivityListUtil, and closing the popup
 * unregisters the agent. Any other activity just gets the given panel packed.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayAgent;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayCentral;

import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CalendarEventDetails extends DetailsPopupMenu implements FormPopupMenu.CloseListener {

    private final EconodayAgent agent;
    private EconodayEvent event;

    public CalendarEventDetails(final ContextDescriptor cd, final JPanel panel, final CalendarActivity calActivity) {
        super(calActivity.getCategory().getGuiName(), panel);
        setCloseListener(this);

        Object entity = calActivity.getObject();
        // Non-event activities get no agent, so closed() has nothing to unregister.
        if(!(entity instanceof EconodayEvent.Essence)) {
            agent = null;
            pack();
            return;
        }

        final EconodayEvent.Essence essence = (EconodayEvent.Essence)entity;
        agent = new EconodayAgent(cd);

        EconodayCentral central = EconodayCentral.lookup(cd);
        // The event may still be null here, if no central is registered or it has no entry for the
        // id; a later update with a central fills it.
        event = central == null ? null : central.getEvent(essence.getId());

        agent.setListener(new EconodayAgent.Listener() {
            public void onListUpdate() {}

            public void onEventUpdate() {
                EconodayCentral central = EconodayCentral.lookup(cd);
                // Skips the rebuild when the central is gone or returns an event equal to the one
                // shown; a null current event always leads to a rebuild.
                if (central == null || event != null && event.equals(central.getEvent(essence.getId())))
                    return;
                event = central.getEvent(essence.getId());
                panel.removeAll();
                CalActivityListUtil.createPanelContent(cd, panel, calActivity, essence, event);
                pack();
                // Only a visible popup is moved: its location is recomputed relative to the
                // invoker and converted to screen coordinates, since the packed size may have
                // changed.
                if (isShowing()) {
                    Point desiredPopupLocation = SeahorsePopupUtil.getDesiredPopupLocation(CalendarEventDetails.this,
                            getInvoker(), SeahorsePopupUtil.DEFAULT_DROP_DOWN_SIDE);
                    SwingUtilities.convertPointToScreen(desiredPopupLocation, getInvoker());
                    setLocation(desiredPopupLocation);
                }
            }
        });

        agent.setSubscription(essence.getId());

        pack();
    }

    @Override
    public void closed() {
        if(agent != null) agent.unregister();
    }
}
