package com.fenvetro.tos.standin;

import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.bookmap.BookMapFeaturePackage;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.beans.BookMapDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The order-book engine's start data for the user of the call: the demo package until the user
 * subscribes, the full one after, never signed by the stand-in.
 */
class BookMapAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aSubscriptionTurnsTheDemoPackageIntoTheFullOneButNothingIsSigned() throws Exception {
        Sessions.Session session = server.getSessions().open(server.getData().findUser("viewer"));
        TOSSessionToken token = new TOSSessionToken(session.id, null, null);

        BookMapInitResponse demo = (BookMapInitResponse) as(token, () -> StandInCalls.call(server, BookMapDescriptor.INITIALIZE));
        as(token, () -> StandInCalls.call(server, BookMapDescriptor.SUBSCRIBE));
        BookMapInitResponse full = (BookMapInitResponse) as(token, () -> StandInCalls.call(server, BookMapDescriptor.INITIALIZE));

        assertEquals(BookMapFeaturePackage.DEMO, demo.getFeaturePackage());
        assertEquals(BookMapFeaturePackage.FULL, full.getFeaturePackage());
        assertEquals("viewer", full.getUserId());
        assertEquals(0, full.getMessageAuthenticationCode().length);
    }

    private static Object as(Object subject, Callable<Object> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SecurityContext.getInstance().doAs(subject, () -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        return result[0];
    }
}
