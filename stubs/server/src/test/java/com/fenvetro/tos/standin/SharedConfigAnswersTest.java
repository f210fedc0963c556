package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.SharedItemNotFoundException;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.invoker.beans.SharedConfigDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An item shared by one user opens from its link for another, who keeps it among the items he
 * received; its owner lists it until he hides it, and once deleted its link opens nothing.
 */
class SharedConfigAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final UserCalls trader = new UserCalls(server, "trader");
    private final UserCalls partner = new UserCalls(server, "partner");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSharedWatchlistOpensFromItsLinkForAnotherUser() throws Exception {
        byte[] watchlist = SharedConfigData.compressConfiguration("<watchlist>ABC,XYZ</watchlist>");
        SharedConfigItem shared = (SharedConfigItem) trader.call(SharedConfigDescriptor.SAVE_SHARED_CONFIG,
            new SharedConfigData("Movers", "", SharedConfigType.WATCHLIST, watchlist, "Terry", null, null));

        SharedConfigItem opened = (SharedConfigItem) partner.call(SharedConfigDescriptor.GET_SHARED_CONFIG_ITEM,
            shared.getLink());
        assertEquals("Movers", opened.getShareName());
        SharedConfigData data = (SharedConfigData) partner.call(SharedConfigDescriptor.GET_SHARED_CONFIG_DATA,
            shared.getLink());
        assertEquals("<watchlist>ABC,XYZ</watchlist>", SharedConfigData.decompressConfiguration(data.getCompressedConfiguration()));
        partner.call(UserManagementDescriptor.ADD_USER_RECEIVED_ITEMS,
            new ReceivedConfigItem(4, 1, shared.getLink(), opened.getLineageId(), true));
        List<ReceivedConfigItem> received = (List<ReceivedConfigItem>) partner.call(
            UserManagementDescriptor.GET_USER_RECEIVED_ITEMS);
        assertEquals(shared.getLink(), received.get(0).getLink());

        assertEquals(List.of(shared), trader.call(SharedConfigDescriptor.GET_USER_SHARED_CONFIG_ITEMS));
        trader.call(SharedConfigDescriptor.HIDE_SHARED_CONFIG_ITEM, shared.getId());
        assertTrue(((List<?>) trader.call(SharedConfigDescriptor.GET_USER_SHARED_CONFIG_ITEMS)).isEmpty());
        trader.call(SharedConfigDescriptor.DELETE_SHARED_CONFIG_ITEM, shared.getId());
        assertThrows(SharedItemNotFoundException.class,
            () -> partner.call(SharedConfigDescriptor.GET_SHARED_CONFIG_ITEM, shared.getLink()));
    }
}
