package com.fenvetro.tos.standin;

import com.fenvetro.tos.bookmap.BookMapFeaturePackage;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.invoker.beans.BookMapDescriptor;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.frame.topbar.marketdata.MarketDataButton;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The first user's passport gives real-time data of every quote source, as the
 * top bar tells it, and the order-book engine's full package.
 */
class FirstUserDataTest {
    @Test
    void theFirstUserSeesRealtimeDataAndGetsTheFullOrderBookPackage() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            UserPassport passport = c.call(UserAccountManagementDescriptor.GET_USER_PASSPORT, UserPassport.class,
                UserKey.createCurrent("trader"));
            ContextDescriptor cd = new ContextDescriptor();
            cd.bind(ConnectionStatus.KEY);
            ConnectionStatus.KEY.setValue(cd, ConnectionStatus.CONNECTED);
            cd.bind(UserPassportProperty.KEY);
            UserPassportProperty.KEY.setValue(cd, passport);

            assertEquals("Realtime data", new MarketDataButton(cd).getText());
            assertEquals(BookMapFeaturePackage.FULL,
                c.call(BookMapDescriptor.INITIALIZE, BookMapInitResponse.class).getFeaturePackage());
        }
    }
}
