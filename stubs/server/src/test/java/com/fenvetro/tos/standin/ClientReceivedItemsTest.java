package com.fenvetro.tos.standin;

import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsCentral;

import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;

/**
 * A grid the user imported from a shared item's link, saved as the client saves it, is one
 * of the user's received items, also after the user's next login.
 */
class ClientReceivedItemsTest {
    @Test
    void importedGridIsReceivedAfterTheNextLogin() throws Exception {
        TradingServerStandIn server = ClientAccountsTest.start();
        try {
            UserConfigItem grid = new UserConfigItem(UserConfigurationType.GRID_SET, "Movers", "qrME2wFr");
            ContextDescriptor first = logIn(server);
            onEdt(() -> {
                new UserConfigurationsAgent(first, UserConfigurationType.GRID_SET)
                    .saveOrUpdateConfiguration("Movers", "qrME2wFr", "<GRID_LAYOUT/>");
                return null;
            });
            await(() -> UserConfigurationsCentral.KEY.getValue(first).getAllReceivedItems().contains(grid));

            ContextDescriptor next = logIn(server);
            await(() -> UserConfigurationsCentral.KEY.getValue(next).getAllReceivedItems().contains(grid));
        } finally {
            server.close();
        }
    }

    /** A login of the partner, with the client's central of the user's configurations. */
    private static ContextDescriptor logIn(TradingServerStandIn server) throws Exception {
        return ClientAccountsTest.logIn(server, "partner", "partner1", UserConfigurationsCentral::new);
    }
}
