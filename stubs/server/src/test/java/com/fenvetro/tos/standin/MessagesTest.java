package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.beans.NotificationDescriptor;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.qdext.records.MessageRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A message the stand-in sends a user (as on a fill) reaches the client subscribed to the user's
 * topic as a message record, and is among the user's messages of the day, which no other user gets.
 */
class MessagesTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aMessageSentToAUserReachesHisTopicAndHisDayMessages() throws Exception {
        StandInData.User trader = server.getData().findUser("trader");
        QDAgent agent = server.getStream().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        MessageRecord.getInstance().subscribe(subscription, UserMessageBase.getUserTopic(trader.id));
        agent.setSubscription(subscription);

        server.getMessages().send(trader, "Bought 100 ABC at 50.00");

        RecordBuffer received = new RecordBuffer();
        agent.retrieve(received);
        assertEquals("Bought 100 ABC at 50.00",
            ((TextMessage) MessageRecord.getInstance().getMessage(received.next())).getText());
        Collection<TextMessage> day = (Collection<TextMessage>) new UserCalls(server, "trader").call(
            NotificationDescriptor.GET_USER_DAY_MESSAGES_LAN, UserLanguage.DEFAULT_LANGUAGE);
        assertEquals("Bought 100 ABC at 50.00", day.iterator().next().getOriginalText());
        assertTrue(((Collection<?>) new UserCalls(server, "partner").call(
            NotificationDescriptor.GET_USER_DAY_MESSAGES_LAN, UserLanguage.DEFAULT_LANGUAGE)).isEmpty());
    }
}
