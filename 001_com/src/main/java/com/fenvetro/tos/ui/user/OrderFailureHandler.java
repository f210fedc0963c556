/*
 * Turns order-delivery failure callbacks into dialogs shown later on the UI queue. The constructor
 * registers the handler as the failure listener of an OrderAgent for its context. Each callback
 * tags the failed list with a DialogType and hands it to showResendDialogLater, which casts the
 * list back and routes it. Failed plain orders get an error dialog that only describes them.
 * Failed strategy placements or cancellations get a Retry/Abandon choice, where Retry rebuilds the
 * strategies and submits them again through OrderAgent for the same context.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderFailureListener;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;

/**
 * Dispatches the order failure events to a proper handler that
 * shows error information to the user and performs other corresponding actions.
 */
public class OrderFailureHandler implements OrderFailureListener {

    /**
     * Character cap for the built descriptions: longer text is cut at this index and "..." is
     * appended, so a 130-character description becomes its first 100 characters plus "...", 103 in
     * total.
     */
    private static final int MAX_ORDER_DESCRIPTION_LENGTH = 100;

    // dialog options
    private static final String RETRY_OPTION = LocalizerHook.getString_u("userbase.OrderFailureHandler.RetryOption",
            "RETRY");
    private static final String ABANDON_OPTION = LocalizerHook.getString_u("userbase.OrderFailureHandler.AbandonOption",
            "ABANDON");

    // dialogs titles
    private static final String FAILED_TO_DELIVER_ORDER = LocalizerHook.getString_u(
            "userbase.OrderFailureHandler.FailedToDeliverOrder",
            "Failed to deliver order");
    private static final String FAILED_TO_CANCEL_ORDER_STRATEGY = LocalizerHook.getString_u(
            "userbase.OrderFailureHandler.FailedToCancelOrderStrategy",
            "Failed to cancel order strategy");
    private static final String FAILED_TO_DELIVER_ORDER_STRATEGY = LocalizerHook.getString_u(
            "userbase.OrderFailureHandler.FailedToDeliverOrderStrategy",
            "Failed to deliver order strategy");

    // dialogs messages
    private static final String FAILED = LocalizerHook.getString_u("userbase.OrderFailureHandler.Failed",
            "<html>We have failed to deliver your order(s):\n" +
            "<br/>%s\n" +
            "<br/>to the thinkorswim system electronically because of some Internet or server problem.\n" +
            "<br/><font color=\"red\">Please contact the trade desk to confirm the status of this order.</font></html>");
    /**
     * Plain-text templates with one %s slot for getStrategyDescription; isCancel picks between
     * this one and the next.
     */
    private static final String STRATEGY_FAILED = LocalizerHook.getString_u(
            "userbase.OrderFailureHandler.StrategyFailed",
            "We have failed to deliver your strategy(ies):\n%s\n" +
            "to the thinkorswim system electronically because of some Internet or server problem.\n" +
            "You may retry the delivery of the strategy or abandon it.\n" +
            "You may call our trade desk and place the strategy by phone.");
    private static final String CANCEL_STRATEGY_FAILED = LocalizerHook.getString_u(
            "userbase.OrderFailureHandler.CancelStrategyFailed",
            "We have failed to deliver cancel your strategy(ies):\n%s\n" +
            "to the thinkorswim system electronically because of some Internet or server problem.\n" +
            "You may retry the delivery of cancel the strategy or abandon it.\n" +
            "You may call our trade desk and cancel the strategy by phone.");

    /**
     * Enumeration of possible states for showing messages.
     */
    private enum DialogType {
        /**
         * PLACE_ORDERS leads to the error-only dialog, while both strategy kinds share one option
         * dialog that differs only in texts, title and the resubmit call.
         */
        PLACE_ORDERS,
        PLACE_STRATEGIES,
        CANCEL_STRATEGIES
    }

    /**
     * Context used for the reference-order lookups, cancel checks and resubmissions that the
     * callbacks trigger.
     */
    private final ContextDescriptor cd;

    public OrderFailureHandler(ContextDescriptor cd) {
        this.cd = cd;
        // The agent object is not kept here; it is only used to register this handler for the
        // failure callbacks.
        new OrderAgent(cd).setFailureListener(this);
    }

    /**
     * Each of the three callbacks only queues work and returns at once, whatever thread delivers
     * it; the boolean flags play no part in what is shown.
     */
    @Override
    public void ordersFailed(List<OrderData> orders, boolean forced, boolean createProjectedStrategy) {
        showResendDialogLater(cd, DialogType.PLACE_ORDERS, orders);
    }

    @Override
    public void strategiesFailed(List<OrderStrategy> strategies, boolean forced) {
        showResendDialogLater(cd, DialogType.PLACE_STRATEGIES, strategies);
    }

    @Override
    public void cancelStrategiesFailed(List<OrderStrategy> strategies) {
        showResendDialogLater(cd, DialogType.CANCEL_STRATEGIES, strategies);
    }

    /**
     * Joins each order's localized description with ";\n". For a cancel order it also looks up the
     * order being cancelled, by account and referenced order id, and appends its string form in
     * parentheses. The result is cut to MAX_ORDER_DESCRIPTION_LENGTH.
     */
    private static String getOrdersDescription(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        StringBuilder sb = new StringBuilder();
        for (OrderData order : orders) {
            // The separator goes only between entries, so a single order produces no leading ";".
            if (sb.length() > 0)
                sb.append(";\n");
            sb.append(order.getLocalizedGUIDescription(true));
            if (order.isCancel()) {
                OrderData referencedOrder = OrderAgent.getOrderForAccount(cd, order.getAccountId(),
                        order.getRefOrderId());
                sb.append(" (").append(referencedOrder).append(')');
            }
        }
        if (sb.length() > MAX_ORDER_DESCRIPTION_LENGTH)
            sb.replace(MAX_ORDER_DESCRIPTION_LENGTH, sb.length(), "...");
        return sb.toString();
    }

    /**
     * The dialog is built inside Threads.invokeLater, not on the caller's thread. The unchecked
     * casts hold because the callbacks pair PLACE_ORDERS only with order lists and the strategy
     * types only with strategy lists.
     */
    private static void showResendDialogLater(final ContextDescriptor cd, final DialogType dialogType,
        final Collection<? extends TradingEntity> entities)
    {
        Threads.invokeLater(new Runnable() {
            public void run() {
                switch (dialogType) {
                case PLACE_ORDERS:
                    @SuppressWarnings({"unchecked"})
                    Collection<OrderData> orders = (Collection<OrderData>)entities;
                    showResendOrdersDialogImpl(cd, orders);
                    break;
                case PLACE_STRATEGIES:
                case CANCEL_STRATEGIES:
                    @SuppressWarnings({"unchecked"})
                    Collection<OrderStrategy> strategies = (Collection<OrderStrategy>)entities;
                    showResendStrategiesDialogImpl(cd, strategies, dialogType);
                    break;
                }
            }
        });
    }

    /**
     * Public and static, so it can be called directly. It shows one error dialog with no choices,
     * and an empty collection shows nothing at all.
     */
    public static void showResendOrdersDialogImpl(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        if (!orders.isEmpty()) {
            String htmlText = String.format(FAILED, getOrdersDescription(cd, orders));
            Dialogs.showError(null,
                    UIName.set(new JLabel(htmlText), "OrderFailureHandler.1"),
                    FAILED_TO_DELIVER_ORDER);
        }
    }

    /**
     * Shows a Retry/Abandon dialog with texts picked by isCancel. Abandon, or no choice, ends
     * here. Retry prepares new strategies and passes them to cancelOrderStrategies or
     * sendOrderStrategies, according to the same flag.
     */
    private static void showResendStrategiesDialogImpl(ContextDescriptor cd, Collection<OrderStrategy> strategies, DialogType dialogType) {
        boolean isCancel = dialogType == DialogType.CANCEL_STRATEGIES;
        String[] options = {RETRY_OPTION, ABANDON_OPTION};

        String pattern = isCancel ? CANCEL_STRATEGY_FAILED : STRATEGY_FAILED;
        String text = String.format(pattern, getStrategyDescription(strategies));
        String title = isCancel ? FAILED_TO_CANCEL_ORDER_STRATEGY : FAILED_TO_DELIVER_ORDER_STRATEGY;

        int option = Dialogs.showOption(null, text, title, 0, 0, null, options, RETRY_OPTION);
        // A negative result counts as no choice and leaves the failed strategies as they are.
        if (option < 0 || options.length < option)
            return;

        if (RETRY_OPTION.equals(options[option])) {
            List<OrderStrategy> toSendStrategies = prepareNewStrategies(cd, strategies, isCancel);
            // In cancel mode canCancelStrategy may reject every strategy, leaving nothing to
            // submit.
            if (toSendStrategies.isEmpty())
                return;
            if (isCancel)
                OrderAgent.cancelOrderStrategies(cd, toSendStrategies);
            else
                OrderAgent.sendOrderStrategies(cd, toSendStrategies);
        }
    }

    /**
     * Same joining and truncation as the order description, with no lookup of referenced orders.
     */
    private static String getStrategyDescription(Collection<OrderStrategy> strategies) {
        StringBuilder sb = new StringBuilder();
        for (OrderStrategy strategy : strategies) {
            if (sb.length() > 0)
                sb.append(";\n");
            sb.append(strategy.getLocalizedGUIDescription(true));
        }
        if (sb.length() > MAX_ORDER_DESCRIPTION_LENGTH)
            sb.replace(MAX_ORDER_DESCRIPTION_LENGTH, sb.length(), "...");
        return sb.toString();
    }

    /**
     * Builds the resubmission list from strategy.copy() results. For a cancel, it keeps only
     * strategies that OrderAgent still allows to cancel, with no other change. For a placement,
     * each nonzero id is replaced by a fresh one, and all get one timestamp; ids 5, 0 and 9 become
     * two new ids around an unchanged 0.
     */
    private static List<OrderStrategy> prepareNewStrategies(ContextDescriptor cd, Collection<OrderStrategy> strategies, boolean isCancel) {
        List<OrderStrategy> newStrategies = new ArrayList<OrderStrategy>();
        // The time is read once before the loop, so every resubmitted strategy carries the same
        // time.
        final long time = TradingTime.getMillis();
        for (OrderStrategy strategy : strategies) {
            OrderStrategy newStrategy = strategy.copy();
            if (isCancel) {
                if (!OrderAgent.canCancelStrategy(cd, strategy))
                    continue;
            } else {
                //keeping strategyId 0 if it was 0, taking a new id otherwise
                newStrategy.setStrategyId(strategy.getStrategyId() == 0 ? 0 : OrderGroupIdProvider.DEFAULT.getNextId());
                newStrategy.setTime(time);
            }
            newStrategies.add(newStrategy);
        }
        return newStrategies;        
    }

}
