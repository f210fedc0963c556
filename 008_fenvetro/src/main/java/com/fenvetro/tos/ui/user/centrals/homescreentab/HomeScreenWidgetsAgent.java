/*
 * Front end through which a component reads and edits home-screen events and exchange summaries
 * held by HomeScreenWidgetsCentral. Load, add, update, save and delete calls are passed to the
 * central when one is attached, and are dropped otherwise. The listener's request source picks
 * what is returned. The user GUI gets events filtered by the passport, and any other source gets
 * all events. fireEventsUpdated and fireExchangeListUpdated relay change notices to the listener.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.homescreentab.RequestSourceType;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class HomeScreenWidgetsAgent extends BaseAgent<HomeScreenWidgetsCentral> {
    private HomeScreenWidgetsListener listener;

    public HomeScreenWidgetsAgent(ContextDescriptor cd) {
        super(cd, HomeScreenWidgetsCentral.KEY);
    }

    public void setListener(HomeScreenWidgetsListener listener) {
        this.listener = listener;
    }

    @Nullable
    public List<EventSummary> getEvents() {
        // Reads the source from the listener, so a listener must be set before this call.
        RequestSourceType source = listener.getRequestSource();
        // Only SOURCE_USERGUI gets the filtered list; any other source gets every event.
        return source.equals(RequestSourceType.SOURCE_USERGUI) ? getFilteredEvents() : getAllEvents();
    }

    private List<EventSummary> getAllEvents() {
        return central != null ? central.getAllEvents() : Collections.emptyList();
    }

    @Nullable
    private List<EventSummary> getFilteredEvents() {
        // Returns an empty list when there is no central, when the passport is still undefined, or
        // when the home-screen tab is not allowed. Otherwise the central filters by the resolved
        // passport and its roles.
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (central == null
            || passport == UndefinedUserPassportHolder.UNDEFINED
            || !passport.isAllowed(FeaturePermission.SHOW_HOMESCREEN_TAB))
        {
            return Collections.emptyList();
        }
        return central.getFilteredEvents(UserPassport.resolve(passport), passport.getRoles());
    }

    public void reloadAllEvents() {
        if (central != null) {
            central.loadEventSummaries();
        }
    }

    public void addEvent(EventSummary addEvent) {
        if (central != null) {
            central.addEvent(addEvent);
        }
    }

    public void updateEvent(EventSummary updEvent) {
        if (central != null) {
            central.updateEvent(updEvent);
        }
    }

    public void deleteEvent(EventSummary delEvent) {
        if (central != null) {
            central.deleteEvent(delEvent);
        }
    }

    public void fireEventsUpdated() {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.processUpdateEvents();
        }
    }

    public List<ExchangeSummary> getAllExchanges() {
        // The listener's source goes to the central with the request, so a listener must be set
        // before this call.
        RequestSourceType source = listener.getRequestSource();
        return central != null ? central.getAllExchanges(source) : Collections.emptyList();
    }

    public void reloadExchanges() {
        if (central != null) {
            // Reloads always use the admin GUI source, whatever the listener reports.
            central.loadExchangeSummaries(RequestSourceType.SOURCE_ADMINGUI);
        }
    }

    public void saveExchange(ExchangeSummary summary) {
        if (central != null) {
            central.saveExchange(summary);
        }
    }

    public void deleteExchange(ExchangeSummary summary) {
        if (central != null) {
            central.deleteExchange(summary);
        }
    }

    public void fireExchangeListUpdated() {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.processUpdateExchanges();
        }
    }
}
