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
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.MessageBase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlertManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aPriceAlertJustAboveTheMarketTriggersWhenThePriceCrossesItAndTheUserIsNotified() {
        double threshold = market.getQuote("ABC").round(market.getPrice("ABC") + market.getQuote("ABC").tick);
        AlertData alert = create(priceAlert(threshold));
        assertEquals(AlertStatus.ACTIVE, alert.getStatus());

        long now = System.currentTimeMillis();
        for (int i = 1; market.getPrice("ABC") < threshold; i++)
            market.step(now + i * 1000L);

        List<MessageBase> told = trader.messages();
        AlertMessage triggered = (AlertMessage) told.get(told.size() - 1);
        assertEquals(AlertStatus.TRIGGERED, triggered.getAlert().getStatus());
        assertTrue(triggered.isNotificationNeeded());
        assertTrue(triggered.getText().startsWith(triggered.getAlert().toString()), triggered.getText());
        assertEquals(AlertStatus.TRIGGERED, status(alert.getAlertId()));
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
        CreateAlertsRequest request = new CreateAlertsRequest();
        request.setAlerts(List.of(priceAlert(Double.NaN)));
        assertInstanceOf(BeanInvoker.ErrorResult.class, trader.call(AlertManagementDescriptor.CREATE_ALERTS, request));
    }

    @Test
    void anAlarmTellsItsTextAtItsTime() {
        AlertData alarm = new AlertData();
        alarm.setField(AlertField.TIME);
        alarm.setScheduledTime(System.currentTimeMillis() + 60_000);
        alarm.setNotificationText("Lunch");
        alarm.setTimeZone(TimeZone.getDefault());
        alarm = create(alarm);

        server.getAlerts().tick(alarm.getScheduledTime() - 1000);
        assertEquals(AlertStatus.ACTIVE, status(alarm.getAlertId()));
        server.getAlerts().tick(alarm.getScheduledTime());
        List<MessageBase> told = trader.messages();
        assertEquals("Lunch", ((AlertMessage) told.get(told.size() - 1)).getText());
        assertEquals(AlertStatus.TRIGGERED, status(alarm.getAlertId()));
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
