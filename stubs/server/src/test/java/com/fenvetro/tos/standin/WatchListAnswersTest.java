package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.beans.WatchListDescriptor;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.util.WatchListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class WatchListAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSecondListOfTheSameNameIsRefusedAndAnotherUserSeesNeitherList() {
        trader.call(WatchListDescriptor.UPDATE_WATCH_LIST, list(-1, "Trio"));
        Object again = trader.call(WatchListDescriptor.UPDATE_WATCH_LIST, list(-2, "trio"));

        assertInstanceOf(WatchListUniquenessException.class, ((BeanInvoker.ErrorResult) again).getCause());
        StandInData.User viewer = server.getData().findUser("viewer");
        Collection<WatchList> viewers = (Collection<WatchList>) trader.call(WatchListDescriptor.GET_WATCH_LISTS,
            UserKey.create(viewer.id, viewer.login));
        assertEquals(List.of("Stand-in 500", "Forex"), viewers.stream().map(WatchList::getName).toList());
    }

    /** Composite symbols: one whose parts the market knows is kept, one with an unknown part is not. */
    @Test
    void aCompositeOfKnownSymbolsIsKeptAndOneWithAnUnknownPartIsDropped() {
        WatchList saved = (WatchList) trader.call(WatchListDescriptor.UPDATE_WATCH_LIST, new WatchList(-1,
            trader.user().id, 0, 0, "Spreads", WatchListModel.createSimpleModel(List.of("ABC", "IBM-AAPL", "2*ABC-XYZ")).toFormula()));

        assertEquals(List.of("ABC", "2*ABC-XYZ"), WatchListModel.getSymbols(saved));
    }

    private WatchList list(int id, String name) {
        return new WatchList(id, trader.user().id, 0, 0, name, WatchListModel.createSimpleModel(List.of("ABC")).toFormula());
    }
}
