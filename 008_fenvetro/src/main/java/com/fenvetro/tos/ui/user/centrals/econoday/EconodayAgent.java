/*
 * Acts as one client's link to EconodayCentral: it holds at most one event id to subscribe to and
 * passes the central's list and event change notifications to a single listener.
 */
package com.fenvetro.tos.ui.user.centrals.econoday;

import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EconodayAgent extends BaseAgent<EconodayCentral> {
    private static final int NO_ID = -1;
    /**
     * NO_ID means no single event is wanted, and getSubscription then contributes nothing to the
     * central's subscription.
     */
    private int eventId = NO_ID;
    private Listener listener;

    public EconodayAgent(ContextDescriptor cd) {
        super(cd, EconodayCentral.KEY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSubscription(int eventId) {
        this.eventId = eventId;
        // Without a central there is nothing to resubscribe; the central reads the id through
        // getSubscription when it rebuilds.
        if (central != null) {
            central.resubscribeLater();
        }
    }

    public Collection<String> getSubscription() {
        if (eventId != NO_ID) {
            // An event key is the id followed by DELIMITER, so id 42 becomes "42;". The central's
            // header key puts the delimiter first instead.
            return Collections.singletonList(eventId + EconodayCentral.DELIMITER);
        }
        return Collections.emptyList();
    }

    /**
     * The listener is only told that the list changed; the events argument is not passed on.
     */
    public void processListChanges(List<EconodayEvent.Essence> events) {
        if (listener != null) {
            listener.onListUpdate();
        }
    }

    public void processEventChanges() {
        if (listener != null) {
            listener.onEventUpdate();
        }
    }

    @Override
    public void unregister() {
        // super.unregister runs only while a central is attached.
        if (central != null) {
            super.unregister();
        }
    }

    public interface Listener {
        void onListUpdate();

        void onEventUpdate();
    }

}
