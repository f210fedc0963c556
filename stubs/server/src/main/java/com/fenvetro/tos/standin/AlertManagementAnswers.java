/*
 * Part of the trading server stand-in (stubs/server): AlertManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.alerts.GetInterestingAlertsRequest;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AlertData;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers what the client asks of alerts at its start: a user of the data file has set none yet.
 */
public class AlertManagementAnswers {
    private final TradingServerStandIn server;

    public AlertManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<AlertData> getInterestingAlertList(GetInterestingAlertsRequest request) throws UserNotFoundException {
        server.findUser(request.getUserKey());
        return new ArrayList<>();
    }
}
