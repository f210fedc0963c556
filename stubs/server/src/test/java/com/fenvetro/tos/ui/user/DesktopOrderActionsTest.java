package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.standin.ClientAccountsTest;
import com.fenvetro.tos.standin.TradingServerStandIn;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Through the desktop's own registration: on a context logged in to a stand-in started here
 * as the emulations log in, with the actions the desktop registers on its anchor, a click on an
 * option's ask puts a buy order of it into Order Entry, and one on its bid a sell order.
 */
class DesktopOrderActionsTest {
    private static TradingServerStandIn server;
    private static ContextDescriptor cd;
    /** What reaches Order Entry. */
    private static final List<OrderGroupEntity> entered = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "trader", "trader1");
        onEdt(() -> {
            cd.bind(OrderEditor.ORDER_EDITOR);
            OrderEditor.ORDER_EDITOR.setValue(cd, new OrderEditorAdapter() {
                @Override
                public void addOrders(OrderGroupEntity orders) {
                    entered.add(orders);
                }
            });
            DesktopActions.registerActions(cd);
            return null;
        });
    }

    @AfterAll
    static void close() {
        server.close();
    }

    @Test
    void askBuysAndBidSellsTheOption() throws Exception {
        InstrumentAgent instruments = onEdt(() -> new InstrumentAgent(cd));
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            instruments.setSubscription(Set.of(InstrumentAgent.getClassSymbol("ABC")));
            return null;
        });
        await(() -> instruments.getInstrumentClass("ABC") != null &&
            !instruments.getInstrumentClass("ABC").getOptions().isEmpty());
        Instrument call = onEdt(() -> instruments.getInstrumentClass("ABC").getOptions().stream()
            .filter(o -> o.getOptionType() == OptionType.CALL && o.getStrike() == 50).findFirst().get());
        onEdt(() -> {
            quotes.setSubscription(List.of(call.getSymbol()));
            return null;
        });
        await(() -> quotes.getFullQuote(call.getSymbol()).getAsk() > 0);

        click(SymbolActionItem.ASK, quotes, call);
        click(SymbolActionItem.BID, quotes, call);

        assertEquals(2, entered.size());
        assertOrder(entered.get(0), OrderSide.BUY, call);
        assertOrder(entered.get(1), OrderSide.SELL, call);
    }

    private static void click(ActionKey key, FullQuoteAgent quotes, Instrument option) throws Exception {
        onEdt(() -> {
            ActionRegistry.executeAction(cd, key, new FullQuoteEntity(quotes.getFullQuote(option.getSymbol())));
            return null;
        });
    }

    private static void assertOrder(OrderGroupEntity group, OrderSide side, Instrument option) {
        assertEquals(1, group.getOrders().size());
        OrderData order = group.getOrders().get(0);
        assertEquals(side, order.getOrderSide());
        assertEquals(option.getSymbol(), order.getLeg(0).getInstrument().getSymbol());
    }
}
