/*
 * Declares the remote trading gateway. It inherits single-order lookup from SimpleOrderSource and
 * adds order placement, updates, cancels, strategies, allocations, alerts and stock-loan approved
 * quantities. Every method except updateNgOmsAccountVersionAndStrategies and
 * activateRolledStrategyOrderMonitor declares RemoteException.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountMismatchException;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.BadNgomsDataException;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.api.OrderUpdateException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.InstrumentPricesSnapshot;
import com.fenvetro.tos.data.NgOmsAccountVersion;
import com.fenvetro.tos.data.NgOmsOrderUpdateRequest;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.OrderUpdateRequest;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.orders.stockloan.StockLoanApprovedQuantity;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main trading gateway interface
 */
@RMIServiceInterface
public interface TradingService extends SimpleOrderSource {
    /**
     * Returns the orders that match the given filter.
     */
    Collection<OrderData> lookupPublicOrders(PublicOrderFilter filter) throws RemoteException;

    /**
     * Takes a set of symbols and returns price snapshots keyed by String.
     */
    Map<String, InstrumentPricesSnapshot> retrievePricesForSymbols(Set<String> instruments) throws RemoteException;

    /**
     * Returns the placed orders as a list, and fails with OrderRejectedException or
     * AccountNotFoundException.
     */
    List<OrderData> placeOrders(PlaceOrdersRequest request)
        throws RemoteException, OrderRejectedException, AccountNotFoundException;

    /**
     * Takes the same request type as placeOrders but returns a preview, and can also fail with
     * BadNgomsDataException.
     */
    TDAOrdersPreview getTDAOrdersPreview(PlaceOrdersRequest request) throws
        RemoteException, OrderRejectedException, AccountNotFoundException, BadNgomsDataException;

    /**
     * Each allocation amount is a Number keyed by AccountKey and applies to the given executions.
     */
    void allocateTrades(Collection<ExecutionData> trades, Map<AccountKey, Number> allocations)
        throws RemoteException, OrderUpdateException, AccountNotFoundException, OrderRejectedException;

    /**
     * Returns a list of OrderStrategy built from the submitted collection.
     */
    List<OrderStrategy> placeStrategies(Collection<OrderStrategy> strategies)
        throws RemoteException, OrderRejectedException, AccountNotFoundException;

    /**
     * Mirrors placeStrategies with the same argument type, return type and exceptions.
     */
    List<OrderStrategy> cancelStrategies(Collection<OrderStrategy> strategies)
        throws RemoteException, OrderRejectedException, AccountNotFoundException;

    /**
     * Applies a single update request; updateOrdersForAccount takes a list of requests for one int
     * account id.
     */
    void updateOrder(OrderUpdateRequest updateRequest) throws RemoteException, OrderUpdateException;

    void updateOrdersForAccount(int accountId, List<OrderUpdateRequest> orders) throws RemoteException, OrderUpdateException;

    /**
     * Takes an NgOms-specific request type rather than OrderUpdateRequest.
     */
    void updateNgOmsOrder(NgOmsOrderUpdateRequest ngOmsOrderUpdateRequest) throws RemoteException, OrderUpdateException;

    /**
     * Reactivates not reviewed order with given accountId
     */
    void reactivateAccountOrders(int accountId) throws RemoteException;

    /**
     * Declares no checked exceptions, unlike the other remote methods.
     */
    void updateNgOmsAccountVersionAndStrategies(AccountKey accountKey, NgOmsAccountVersion version);

    /**
     * Triggers order alert.
     */
    void triggerOrderAlert(long orderId, double orderModTime, Map<AlertField, Double> alertFieldPrices)
        throws RemoteException;

    /**
     * Sets an alert price for the order identified by orderId.
     */
    void updateOrderAlertPrice(long orderId, double price) throws RemoteException;

    /**
     * Returns all active order alerts.
     */
    Collection<AlertData> getAllActiveOrderAlerts() throws RemoteException;

    /**
     * Place external orders that are not registered in the system.
     * All information about software, exchange and routing details should be set.
     *
     * @param orders the original orders
     * @return external order branches that can be both filled and partially filled.
     */
    List<OrderData> placeExternalOrders(List<OrderData> orders) throws RemoteException, OrderRejectedException;

    /**
     * Takes a reason string, while approveReviewedOrder takes only the order id; both may throw
     * OrderNotFoundException.
     */
    void rejectReviewedOrder(long orderId, String reason) throws RemoteException, OrderNotFoundException, OrderUpdateException;

    void approveReviewedOrder(long orderId) throws RemoteException, OrderNotFoundException, OrderUpdateException;

    /**
     * Accepts a collection of symbols.
     */
    void reactivateStockLoanForSymbols(Collection<String> symbols) throws RemoteException;

    /**
     * Receives management orders and allocation orders as two separate collections.
     */
    void bindAllocations(Collection<OrderData> managementOrders, Collection<OrderData> allocationOrders)
        throws RemoteException, AccountNotFoundException;

    /**
     * The account id here is a long, whereas other methods of this interface take an int account
     * id.
     */
    void storeApprovedQuantity(String symbol, double qty, long accountId) throws RemoteException;

    /**
     * Reads back a StockLoanApprovedQuantity for the same symbol and long account id that
     * storeApprovedQuantity uses.
     */
    StockLoanApprovedQuantity getApprovedQuantity(String symbol, long accountId) throws RemoteException;

    /**
     * Takes no arguments and declares no exceptions.
     */
    void activateRolledStrategyOrderMonitor();

    // ---- all methods deprecated starting from this point ----

    @Deprecated
    List<OrderData> placeOrders(Collection<? extends OrderData> orders, boolean issueConsent)
        throws RemoteException, OrderRejectedException, AccountNotFoundException;

    /**
     * Passes status, routing, exchange and external id as separate arguments instead of an
     * OrderUpdateRequest.
     */
    @Deprecated
    void updateOrder(long orderId, OrderStatus status, Routing routing, Exchange originalExchange, String externalId)
        throws RemoteException, OrderUpdateException;

    /**
     * Returns the resulting OrderData instead of void.
     */
    @Deprecated
    OrderData cancelOrder(long orderId) throws RemoteException, OrderRejectedException;

    /**
     * Takes an int account id and a reCancel flag, and can fail with AccountMismatchException.
     */
    @Deprecated
    OrderData cancelOrderIfNeeded(int accountId, long orderId, boolean reCancel)
        throws RemoteException, OrderRejectedException, AccountMismatchException;

    /**
     * Takes the full new OrderData for the order being replaced.
     */
    @Deprecated
    OrderData replaceOrder(long orderId, OrderData newOrderData) throws RemoteException, OrderRejectedException;
}
