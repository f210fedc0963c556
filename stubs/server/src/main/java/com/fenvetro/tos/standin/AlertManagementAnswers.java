/*
 * Part of the trading server stand-in (stubs/server): AlertManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.alerts.CancelAlertRequest;
import com.fenvetro.tos.alerts.CreateAlertsRequest;
import com.fenvetro.tos.alerts.GetInterestingAlertsRequest;
import com.fenvetro.tos.alerts.UpdateAlertRequest;
import com.fenvetro.tos.api.AlertNotFoundException;
import com.fenvetro.tos.api.AlertStateException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the alerts: the calling user creates, cancels and updates alerts, which the server keeps
 * and watches while it runs ({@link Alerts}); a user's list holds the alerts going on and those
 * ended since the time asked. A watch list the alerts of a scan come with is created first.
 */
public class AlertManagementAnswers {
    private final TradingServerStandIn server;

    public AlertManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<AlertData> getInterestingAlertList(GetInterestingAlertsRequest request) throws UserNotFoundException {
        return server.getAlerts().interesting(server.findUser(request.getUserKey()).id, request.getTime());
    }

    public List<AlertData> createAlerts(CreateAlertsRequest request) throws WatchListUniquenessException {
        StandInData.User user = server.getSessions().current().user;
        if (request.getWatchListToCreate() != null) {
            // The list comes with id 0: it is always a new one.
            WatchList list = new WatchListBuilder(request.getWatchListToCreate()).setWatchListId(-1).build();
            int id = new WatchListAnswers(server).updateWatchList(list).getWatchListId();
            for (AlertData alert : request.getAlerts())
                alert.setWatchListId(id);
        }
        return server.getAlerts().create(user, request.getAlerts(), System.currentTimeMillis());
    }

    public AlertData createAlert(AlertData alert, String noteText) {
        List<AlertData> alerts = new ArrayList<>();
        alerts.add(alert);
        return server.getAlerts().create(server.getSessions().current().user, alerts, System.currentTimeMillis()).get(0);
    }

    public void cancelAlert(CancelAlertRequest request) throws AlertNotFoundException, AlertStateException {
        server.getAlerts().cancel(request.getAlertId(), System.currentTimeMillis());
    }

    public AlertData getAlert(long id) throws AlertNotFoundException {
        return server.getAlerts().get(id);
    }

    public void updateAlert(UpdateAlertRequest request) throws AlertNotFoundException {
        server.getAlerts().update(request);
    }
}
