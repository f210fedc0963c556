/*
 * Runs a console demo that prints the order book on each account change and places one market
 * order. run() builds a connection context from the configured settings, sets up the system,
 * conversion-rate, account-calculation and account centrals for it, then registers the account
 * listener and the monitoring before any remote call. Placing the order is a chain of asynchronous
 * callbacks: the symbol lookup's processor calls placeOrder, and its processor prints the orders
 * the server returns. main runs all of this through the Threads dispatcher and keeps the JVM alive
 * while callbacks arrive.
 */
package com.fenvetro.tos.ui.user.emulation;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actaccnt.AccountCentralLiveUserImpl;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.LiveAccountCalculatorThread;
import com.fenvetro.tos.ui.user.emulation.config.ConfigSetting;
import com.fenvetro.tos.ui.user.emulation.config.ConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.config.ConsoleConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.init.EmulationInitializationManager;
import com.fenvetro.tos.ui.user.emulation.net.RemoteCallHelper;
import com.fenvetro.tos.ui.user.emulation.net.SuccessfulRemoteCallResultProcessor;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import org.jetbrains.annotations.NonNls;

/**
 * @noinspection ALL
 */
@NonNls
public class OrderProcessingEmulation {
    /**
     * Symbol looked up on the server; the order is placed on whatever instrument that lookup
     * returns.
     */
    private static final String SYMBOL = "MSFT";

    private static final String ACCOUNT_STATE_CHANGE_NOTIFICATION = "Account state change notification received. Current order book:";
    private static final String CANCELED_ORDERS = "\tCanceled Orders:";
    private static final String WORKING_ORDERS = "\tWorking Orders:";
    private static final String EXECUTIONS = "\tExecutions:";
    /**
     * One line per order-book entity; %d takes the entity's order id, so that id must be an
     * integral value, and time is the entity time after formatting.
     */
    private static final String ENTITY_FORMAT = "\t\tentity [id=%d, status=%s, time=%s]%n";
    private static final String GOT_TARGET_INSTRUMENT_MESSAGE = "Got target instrument for symbol '%s'%n";
    private static final String PLACED_ORDERS_MESSAGE = "Following ordes are placed:";
    /**
     * Per placed order: its id, then its toString form.
     */
    private static final String PLACED_ORDER_PATTERN = "\t%d - %s%n";


    /**
     * Console prompting is the default; main swaps in StaticConfigurationProvider before run, so
     * the prompts appear only when run is called without another provider set.
     */
    private ConfigurationProvider configurationProvider = new ConsoleConfigurationProvider();

    public static void main(String[] args) throws InterruptedException {
        // run is dispatched through Threads.invokeLater, so initialization and the remote calls
        // start on that thread and main only waits. A failure is printed and rethrown as unchecked
        // on that thread, and main never sees it.
        Threads.invokeLater(new Runnable() {
            public void run() {
                OrderProcessingEmulation example = new OrderProcessingEmulation();
                example.setConfigurationProvider(new StaticConfigurationProvider());
                try {
                    example.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        });

        // A thread joining itself does not return, so main blocks and the process stays up to
        // receive notifications.
        Thread.currentThread().join();
    }

    public void run() throws NamingException, InterruptedException {
        EmulationInitializationManager initializationManager = new EmulationInitializationManager();
        // Every later step is bound to this context; the provider supplies whatever settings init
        // reads.
        ContextDescriptor cd = initializationManager.init(configurationProvider);
        // As the desktop's live context: the connection's context is the system's connected root,
        // without which the account central drops its agents, and the accounts are valued and
        // margined with the context's currency converter.
        SystemContext.initAll(cd);
        new ConversionRateCentral(cd);

        // The calculator thread is handed to the account central below, which is why the ordering
        // rule holds.
        LiveAccountCalculatorThread calculatorThread = LiveAccountCalculatorThread.start(cd);
        // must be created after the AccountCalculatorThread!!!
        new AccountCentralLiveUserImpl(cd, calculatorThread);

        // The printing listener is registered before the order is placed, so order-book changes
        // that the order causes can reach it.
        subscribeForAccountChanges(cd);

        ensureTargetAccountsMonitoring(cd);

        // Starts the asynchronous chain. run returns as soon as the lookup is issued, and the
        // order is placed later from the lookup's callback.
        retrieveInstrument(new RemoteCallHelper(), cd, SYMBOL);
    }


    public void setConfigurationProvider(ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    /**
     * Listens to the account-summary map. Whenever it fires with a current summary present, it
     * asks AccountAgent for the current account and ignores the returned value. A null summary,
     * such as one that has not arrived yet, makes the callback do nothing.
     */
    private void ensureTargetAccountsMonitoring(final ContextDescriptor cd) {
        cd.addAndFireListener(AccountSummaryMapProperty.KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                AccountSummary summary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
                if (summary == null) {
                    return;
                }

                AccountAgent.getCurrentAccount(cd);    // need to monitor particular accounts state
            }
        });
    }

    private void subscribeForAccountChanges(ContextDescriptor cd) {
        // Each account change prints three sections: cancelled orders, then working orders, then
        // filled executions, one entity line each. hardReset and affectedSymbols are not used.
        // Working orders are iterated over a copied list, not the book's own list.
        AccountAgent agent = new AccountAgent(cd);
        agent.setListener(new AccountListener() {
            public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
                System.out.println("");
                System.out.println(ACCOUNT_STATE_CHANGE_NOTIFICATION);
                OrderBook orderBook = account.getOrderBook();
                List<OrderData> cancelledOrders = orderBook.getCancelledOrders();
                ArrayList<OrderData> workingOrders = new ArrayList<OrderData>(orderBook.getWorkingOrders());
                List<ExecutionData> executions = orderBook.getFilledExecutions();

                // A new formatter for each notification, with short date and time in the default
                // locale, so no DateFormat instance is shared between calls.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

                System.out.println(CANCELED_ORDERS);
                for (OrderData order : cancelledOrders) {
                    printEntity(df, order);
                }

                System.out.println(WORKING_ORDERS);
                for (OrderData order : workingOrders) {
                    printEntity(df, order);
                }

                System.out.println(EXECUTIONS);
                for (ExecutionData execution : executions) {
                    printEntity(df, execution);
                }
            }

            // The Date constructor takes getTime as epoch milliseconds; for example, 0 prints the
            // start of the epoch in the local time zone.
            private void printEntity(DateFormat df, OrderBookEntity entity) {
                System.out.printf(ENTITY_FORMAT,
                        entity.getOrderId(), entity.getGUIStatus(), df.format(new Date(entity.getTime())));
            }
        });
    }

    private void retrieveInstrument(RemoteCallHelper remoteCallHelper, final ContextDescriptor cd,
                                    final String symbol) {
        System.out.printf("Retrieving instrument for symbol '%s' from server...%n", symbol);

        // Captured by the anonymous processor so that the same helper also places the order.
        final RemoteCallHelper finalHelper = remoteCallHelper;
        SuccessfulRemoteCallResultProcessor<Instrument> processor = new SuccessfulRemoteCallResultProcessor<Instrument>() {
            public void process(Instrument instrument) {
                System.out.printf(GOT_TARGET_INSTRUMENT_MESSAGE, symbol);
                // The account code is read only now, when the instrument arrives. A console
                // provider prompts here unless that setting is already cached. The static provider
                // returns either its entry or an emulation.account system property.
                placeOrder(finalHelper, cd, instrument, configurationProvider.getStringValue(ConfigSetting.ACCOUNT));
            }
        };
        // Issues GET_INSTRUMENT_BY_SYMBOL with the symbol as its argument; the processor above
        // handles the returned instrument.
        remoteCallHelper.call(cd, InstrumentManagementDescriptor.GET_INSTRUMENT_BY_SYMBOL, processor, symbol);
    }

    private void placeOrder(RemoteCallHelper remoteCallHelper, final ContextDescriptor cd,
                            Instrument instrument, String accountCode) {
        OrderLeg orderLeg = new OrderLeg(instrument, 100.0);
        // A stock market order with exactly one leg; the leg list is an immutable singleton list.
        OrderData order = new OrderData(Spread.STOCK, OrderType.MARKET, Collections.singletonList(orderLeg));
        // The order is tied to the account by its code, not by an Account object that is already
        // loaded.
        order.setAccountKey(AccountKey.createByCode(accountCode));
        // Prints every order in the server's result, each with the id that the result carries.
        SuccessfulRemoteCallResultProcessor<List<OrderData>> processor = new SuccessfulRemoteCallResultProcessor<List<OrderData>>() {
            public void process(List<OrderData> result) {
                System.out.println(PLACED_ORDERS_MESSAGE);
                for (OrderData order : result) {
                    System.out.printf(PLACED_ORDER_PATTERN, order.getOrderId(), order);
                }
            }
        };

        System.out.printf("Placing following order: %s%n", order);
        // The request wraps this single order; the list the processor prints is whatever the
        // server returns.
        remoteCallHelper.call(cd, TradingDescriptor.PLACE_ORDERS, processor, PlaceOrdersRequest.forOrder(order));
    }
}
