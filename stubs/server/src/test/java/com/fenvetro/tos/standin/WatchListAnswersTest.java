package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.beans.WatchListDescriptor;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListUtil;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WatchListAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aListIsSavedWithTheKnownSymbolsRenamedAndDeletedAndTheUserIsToldOfEachChange() {
        WatchList created = (WatchList) trader.call(WatchListDescriptor.UPDATE_WATCH_LIST, new WatchList(-1,
            trader.user().id, 0, 0, "Trio", WatchListModel.createSimpleModel(List.of("ABC", "NONE", "MSFT")).toFormula()));
        assertTrue(WatchListUtil.isCustomCategory(created.getWatchListId()));
        assertEquals(List.of("ABC", "MSFT"), WatchListModel.getSymbols(created));
        WatchList renamed = (WatchList) trader.call(WatchListDescriptor.UPDATE_WATCH_LIST,
            new WatchListBuilder(created).setName("Duo").build());
        assertEquals(created.getVersion() + 1, renamed.getVersion());
        assertEquals(List.of("Stand-in 500", "Forex", "Duo"), names(listsOf(trader.user())));

        trader.call(WatchListDescriptor.DELETE_WATCH_LIST, created.getWatchListId());
        assertEquals(List.of("Stand-in 500", "Forex"), names(listsOf(trader.user())));
        assertEquals(List.of("Stand-in 500", "Forex"), names(listsOf(server.getData().findUser("viewer"))));
        assertEquals(List.of(Operation.CREATE, Operation.MODIFY, Operation.REMOVE), trader.messages().stream()
            .map(m -> ((WatchListMessage) m).getOperation()).collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private Collection<WatchList> listsOf(StandInData.User user) {
        return (Collection<WatchList>) trader.call(WatchListDescriptor.GET_WATCH_LISTS, UserKey.create(user.id, user.login));
    }

    private static List<String> names(Collection<WatchList> lists) {
        return lists.stream().map(WatchList::getName).collect(Collectors.toList());
    }
}
