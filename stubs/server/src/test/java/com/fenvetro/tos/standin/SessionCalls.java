package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.qdext.records.MessageRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls of the tests as a user's client makes them: a bean call through the server's invoker in a
 * session of the user, and the messages on the user's topic as the client's message central
 * subscribes to them.
 */
class SessionCalls {
    private final TradingServerStandIn server;
    private final StandInData.User user;
    private final QDAgent messages;

    SessionCalls(TradingServerStandIn server, String login) {
        this.server = server;
        this.user = server.getData().findUser(login);
        messages = server.getStream().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        MessageRecord.getInstance().subscribe(subscription, UserMessageBase.getUserTopic(user.id));
        messages.setSubscription(subscription);
    }

    StandInData.User user() {
        return user;
    }

    Object call(BeanMethod method, Object... parameters) {
        TOSSessionToken token = new TOSSessionToken(server.getSessions().open(user).id, null, null);
        AtomicReference<Object> result = new AtomicReference<>();
        SecurityContext.getInstance().doAs(token, () -> result.set(
            server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0]));
        return result.get();
    }

    /** The messages that came on the user's topic since the last look. */
    List<MessageBase> messages() {
        List<MessageBase> result = new ArrayList<>();
        RecordBuffer data = new RecordBuffer();
        messages.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            result.add((MessageBase) MessageRecord.getInstance().getMessage(c));
        return result;
    }
}
