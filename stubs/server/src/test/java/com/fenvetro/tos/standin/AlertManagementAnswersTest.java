package com.fenvetro.tos.standin;

import com.fenvetro.tos.alerts.CancelAlertRequest;
import com.fenvetro.tos.alerts.CreateAlertsRequest;
import com.fenvetro.tos.alerts.GetInterestingAlertsRequest;
import com.fenvetro.tos.api.AlertStateException;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.beans.AlertManagementDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class AlertManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aPendingAlertIsCancelledOnceAndAnAlertWithoutAPriceIsRefused() {
        AlertData alert = create(priceAlert(market.getPrice("ABC") * 2));
        CancelAlertRequest cancel = new CancelAlertRequest();
        cancel.setAlertId(alert.getAlertId());

        trader.call(AlertManagementDescriptor.CANCEL_ALERT, cancel);
        assertEquals(AlertStatus.CANCELED, status(alert.getAlertId()));
        Object again = trader.call(AlertManagementDescriptor.CANCEL_ALERT, cancel);
        assertInstanceOf(AlertStateException.class, ((BeanInvoker.ErrorResult) again).getCause());
        AlertData replacing = priceAlert(market.getPrice("ABC") * 2);
        replacing.setRefAlertId(alert.getAlertId());
        assertEquals(AlertStatus.REF_ALERT_ALREADY_FINISHED, create(replacing).getStatus());
        CreateAlertsRequest request = new CreateAlertsRequest();
        request.setAlerts(List.of(priceAlert(Double.NaN)));
        assertInstanceOf(BeanInvoker.ErrorResult.class, trader.call(AlertManagementDescriptor.CREATE_ALERTS, request));
    }

    private AlertData priceAlert(double threshold) {
        AlertData alert = new AlertData();
        alert.setLegs(List.of(new AlertLeg(market.getInstrument("ABC"), 1)));
        alert.setQuantity(1);
        alert.setField(AlertField.LAST);
        alert.setOperator(ConditionOperator.GREATER_OR_EQUAL);
        alert.setPrice(threshold);
        return alert;
    }

    @SuppressWarnings("unchecked")
    private AlertData create(AlertData alert) {
        CreateAlertsRequest request = new CreateAlertsRequest();
        request.setAlerts(List.of(alert));
        return ((List<AlertData>) trader.call(AlertManagementDescriptor.CREATE_ALERTS, request)).get(0);
    }

    @SuppressWarnings("unchecked")
    private AlertStatus status(long alertId) {
        StandInData.User user = trader.user();
        List<AlertData> alerts = (List<AlertData>) trader.call(AlertManagementDescriptor.GET_STATUS,
            new GetInterestingAlertsRequest(UserKey.create(user.id, user.login), 0, false));
        return alerts.stream().filter(a -> a.getAlertId() == alertId).findFirst().orElseThrow().getStatus();
    }
}
