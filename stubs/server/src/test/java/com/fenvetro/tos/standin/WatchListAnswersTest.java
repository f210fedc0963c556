package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.WatchListDescriptor;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.qdext.records.MessageRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListUtil;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WatchListAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final StandInData.User trader = server.getData().findUser("trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aListIsSavedWithTheKnownSymbolsRenamedAndDeletedAndTheUserIsToldOfEachChange() {
        QDAgent messages = server.getStream().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        MessageRecord.getInstance().subscribe(subscription, UserMessageBase.getUserTopic(trader.id));
        messages.setSubscription(subscription);

        WatchList created = (WatchList) call(WatchListDescriptor.UPDATE_WATCH_LIST, new WatchList(-1, trader.id, 0, 0,
            "Trio", WatchListModel.createSimpleModel(List.of("ABC", "NONE", "MSFT")).toFormula()));
        assertTrue(WatchListUtil.isCustomCategory(created.getWatchListId()));
        assertEquals(List.of("ABC", "MSFT"), WatchListModel.getSymbols(created));
        WatchList renamed = (WatchList) call(WatchListDescriptor.UPDATE_WATCH_LIST,
            new WatchListBuilder(created).setName("Duo").build());
        assertEquals(created.getVersion() + 1, renamed.getVersion());
        assertEquals(List.of("Stand-in 500", "Forex", "Duo"), names(listsOf(trader)));

        call(WatchListDescriptor.DELETE_WATCH_LIST, created.getWatchListId());
        assertEquals(List.of("Stand-in 500", "Forex"), names(listsOf(trader)));
        assertEquals(List.of("Stand-in 500", "Forex"), names(listsOf(server.getData().findUser("viewer"))));
        List<Operation> told = new ArrayList<>();
        RecordBuffer data = new RecordBuffer();
        messages.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            told.add(((WatchListMessage) MessageRecord.getInstance().getMessage(c)).getOperation());
        assertEquals(List.of(Operation.CREATE, Operation.MODIFY, Operation.REMOVE), told);
    }

    @SuppressWarnings("unchecked")
    private Collection<WatchList> listsOf(StandInData.User user) {
        return (Collection<WatchList>) call(WatchListDescriptor.GET_WATCH_LISTS, UserKey.create(user.id, user.login));
    }

    private static List<String> names(Collection<WatchList> lists) {
        return lists.stream().map(WatchList::getName).collect(Collectors.toList());
    }

    /**
     * Calls the method through the server's bean invoker in a session of the first user.
     */
    private Object call(BeanMethod method, Object... parameters) {
        TOSSessionToken token = new TOSSessionToken(server.getSessions().open(trader).id, null, null);
        AtomicReference<Object> result = new AtomicReference<>();
        SecurityContext.getInstance().doAs(token, () -> result.set(
            server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0]));
        return result.get();
    }
}
