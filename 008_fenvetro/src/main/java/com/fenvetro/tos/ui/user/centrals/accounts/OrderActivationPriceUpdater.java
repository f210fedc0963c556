/*
 * Keeps the latest activation prices pushed for working trail stop orders of NG OMS accounts.
 * resubscribe records which account owns each order and subscribes the message agent to one topic
 * per order. onMessageReceived keeps the newest message per order, grouped by account. A repeating
 * timer reports every account that has pending messages to the listener. updateAccountAndClear
 * then applies those prices to a rebuilt Account and empties that account's pending messages,
 * which stops the timer from reporting it. retainAllAccounts prunes accounts that are no longer
 * wanted.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.OrderActivationPriceMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Manages and keeps up-to-date the latest activation prices of TrailStop and TrailStopLimit orders.
 *
 */
public class OrderActivationPriceUpdater {

    /**
     * Period handed to Threads.createTimer for the repeating report.
     */
    private static final int MESSAGE_AGGREGATION_TIME_MS = 100;

    private final ContextDescriptor cd;
    private final MessageAgent messageAgent;

    /**
     * Account id to (order id to latest message). A newer message for the same order overwrites
     * the older one.
     */
    private final Map<Long, Map<Long, OrderActivationPriceMessage>> messages = new HashMap<>();
    /**
     * Order id to owning account id. It is filled by resubscribe, read when routing incoming
     * messages and pruned only by retainAllAccounts.
     */
    private final Map<Long, Long> orderIdstoAccountIds = new HashMap<>();

    private final OrderActivationPriceListener listener;

    public OrderActivationPriceUpdater(ContextDescriptor cd, OrderActivationPriceListener listener) {
        this.cd = cd;
        this.listener = listener;
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this::onMessageReceived);

        createPollingTimer();
    }

    private void createPollingTimer() {
        // On each tick, every account id whose pending map is non-empty is passed as the
        // listener's single long argument. Nothing is cleared here, so an account is reported on
        // every tick until updateAccountAndClear empties its map.
        Timer pollingTimer = Threads.createTimer(MESSAGE_AGGREGATION_TIME_MS, x -> {
            messages.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .map(Map.Entry::getKey)
                .forEach(listener::orderActivationPriceChanged);
        });

        pollingTimer.setRepeats(true);
        pollingTimer.start();
    }

    /**
     * Order ids of accounts that are not NG OMS get no mapping and no topic. setSubscription
     * receives the complete topic list, and mappings from earlier calls are not removed here.
     */
    public void resubscribe(Collection<Account> accounts) {
        List<String> subscriptionTopics = new ArrayList<>();

        for (Account account : accounts) {
            long accountId = account.getAccountId();
            if (account.isNgOmsAccount()) {
                for (OrderData order : account.getOrderBook().getWorkingTrailStopOrders()) {
                    orderIdstoAccountIds.put(order.getOrderId(), accountId);
                    subscriptionTopics.add(OrderActivationPriceMessage.getTopic(order.getOrderId()));
                }
            }
        }

        messageAgent.setSubscription(subscriptionTopics);
    }

    /**
     * Drops pending messages and order-to-account mappings for every account id not in the set.
     */
    public void retainAllAccounts(Set<Long> accountsToRetain) {
        messages.keySet().removeIf(key -> !accountsToRetain.contains(key));
        orderIdstoAccountIds.values().removeIf(value -> !accountsToRetain.contains(value));
    }

    /**
     * Returns null when the account has no pending map, either because no message was received for
     * it or because it was pruned. Example: the account has working orders 1 and 2, and only order
     * 2 has a message. The result holds a book updated with order 2 at the new stop price, and the
     * pending map is emptied. Once a map exists, a new Account is built even if no order matched.
     */
    public Account updateAccountAndClear(@NotNull Account account) {
        Account updatedAccount = null;

        long accountId = account.getAccountId();
        Map<Long, OrderActivationPriceMessage> messagesForAccount = messages.get(accountId);
        if (messagesForAccount != null) {
            OrderBook orderBook = account.getOrderBook();
            // getUpdatedOrder sets the stop price on the existing OrderData objects in place
            // before they go into the updated book.
            List<OrderData> updatedOrders = orderBook.getWorkingTrailStopOrders().stream()
                .map(order -> getUpdatedOrder(order, messagesForAccount))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

            messagesForAccount.clear();

            OrderBook updatedOrderBook = orderBook.getUpdatedOrderBook(updatedOrders,
                GlobalTimingConfigurationProperty.getTimingContext(cd));
            updatedAccount = new Account(account.getSummary(), account.getPositions(), updatedOrderBook);
        }

        return updatedAccount;
    }

    private void onMessageReceived(MessageBase message) {
        if (message instanceof OrderActivationPriceMessage) {
            OrderActivationPriceMessage priceMessage = (OrderActivationPriceMessage) message;
            long orderId = priceMessage.getOrderId();

            // Messages for orders with no recorded owner are dropped. Zero serves as the "no
            // owner" marker.
            long accountId = orderIdstoAccountIds.getOrDefault(orderId, 0L);
            if (accountId == 0L) return;

            Map<Long, OrderActivationPriceMessage> messagesForAccount =
                messages.computeIfAbsent(accountId, x -> new HashMap<>());

            messagesForAccount.put(orderId, priceMessage);
        }
    }

    /**
     * Returns null for orders without a message so that the caller's nonNull filter leaves them
     * out of the update.
     */
    private static OrderData getUpdatedOrder(OrderData order, Map<Long, OrderActivationPriceMessage> messageMap) {
        OrderActivationPriceMessage message = messageMap.get(order.getOrderId());
        if (message == null) {
            return null;
        }

        order.setStopPrice(message.getActivationPrice());
        return order;
    }

    interface OrderActivationPriceListener {
        void orderActivationPriceChanged(long orderId);
    }

}
