/*
 * Sends trading requests to the server and brings the local order book in line with each response.
 * Placing orders records them locally before the request is sent, while strategy placement and
 * cancellation record their local state after sending; all of them register this object as the
 * request listener. requestCompleted branches on the request's method: on error it asks the order
 * or strategy processor to roll back, and on success it merges the server-side entities into the
 * processor. In both cases it fires an orders-changed event only when the processor reports
 * changed account ids. Successful order placements can also post an OCO link message and pass the
 * server orders to background sharing.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderCentralLiveImpl extends OrderCentral implements RequestListener {

    /**
     * Localized template whose %s is filled with the request's error when a trade allocation
     * request fails.
     */
    private static final String TRADE_ALLOCATION_HAS_FAILED = LocalizerHook.getString_u(
        "clientbase.centrals.orders.OrderCentralLiveImpl.TradeAllocationHasFailed",
        "Trade allocation has failed: %s");

    public OrderCentralLiveImpl(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void requestCompleted(Request request) {
        // The error path handles each known method and then returns, so the success branches below
        // never see a failed request; a failed request with any other method is ignored.
        if (request.checkError()) {
            if (request.getMethod() == TradingDescriptor.PLACE_ORDERS) {
                // The unchecked casts rely on params[0] holding exactly what the sending method
                // put there, here the PlaceOrdersRequest built in placeOrders.
                PlaceOrdersRequest requestData = (PlaceOrdersRequest) request.getParams()[0];
                Set<Integer> changedAccountIds = getOrderProcessor().processFailedEntities(
                    (Collection<OrderData>) requestData.getOrders(), request);
                // Listeners are only notified when the rollback actually touched at least one
                // account.
                if (!changedAccountIds.isEmpty()) {
                    fireOrdersChanged(changedAccountIds);
                }
            } else if (request.getMethod() == TradingDescriptor.ALLOCATE_TRADES) {
                // allocateTrades records nothing locally, so a failure only needs a deferred error
                // dialog.
                ClientErrorHandler.getInstance().showErrorLater(
                    String.format(TRADE_ALLOCATION_HAS_FAILED, request.getError()));
            } else if (request.getMethod() == TradingDescriptor.PLACE_STRATEGIES) {
                Collection<OrderStrategy> initStrategies = (Collection<OrderStrategy>) request.getParams()[0];
                Set<Integer> changedAccountIds = getStrategyProcessor().processFailedEntities(initStrategies, request);
                if (!changedAccountIds.isEmpty()) {
                    fireOrdersChanged(changedAccountIds);
                }
            } else if (request.getMethod() == TradingDescriptor.CANCEL_STRATEGIES) {
                Collection<OrderStrategy> initStrategies = (Collection<OrderStrategy>) request.getParams()[0];
                // Failed cancels use a separate rollback that clears the canceling marks set by
                // addCancelingStrategies, instead of the generic failed-entity path.
                Set<Integer> changedAccountIds = getStrategyProcessor().processFailedCancelStrategies(initStrategies,
                    request);
                if (!changedAccountIds.isEmpty()) {
                    fireOrdersChanged(changedAccountIds);
                }
            } else if (request.getMethod() == TradingDescriptor.GET_TDA_ORDERS_PREVIEW) {
                // Preview requests never add local entities, because placeOrders skips that step
                // for previews, so a failure only notifies preview listeners.
                fireTDAOrdersPreviewFailure(request.getError());
            }
            return;
        }

        if (request.getMethod() == TradingDescriptor.PLACE_ORDERS) {
            PlaceOrdersRequest requestData = (PlaceOrdersRequest) request.getParams()[0];
            Collection<OrderData> serverSideOrders = (Collection<OrderData>) request.getResult();
            // Matches the orders as they were sent against the orders the server returned,
            // updating ids and state in the processor.
            Set<Integer> changedAccountIds = getOrderProcessor().setEntitiesIdAndUpdate(
                (Collection<OrderData>) requestData.getOrders(), serverSideOrders);
            if (!changedAccountIds.isEmpty()) {
                fireOrdersChanged(changedAccountIds);
            }
            if (requestData.isCreateUserNote()) {
                // Publishes the user-note value in the context only for requests that were built
                // with user-note creation.
                USER_NOTE_UPDATED_KEY.setValue(cd, USER_NOTE_UPDATED_KEY);
            }
            // The OCO link message is only posted for non-preview requests that approved OCO
            // linking.
            if (!requestData.isPreview() && requestData.isOcoLinkingApproved()) {
                getOrderProcessor().processOrdersLinkedAsOco(serverSideOrders);
            }
            // Sharing receives the server-side orders after the local book has been updated.
            doSharing(request, serverSideOrders);
        } else if (request.getMethod() == TradingDescriptor.PLACE_STRATEGIES ||
            request.getMethod() == TradingDescriptor.CANCEL_STRATEGIES) {
            // Successful placement and successful cancellation of strategies are merged in the
            // same way, through the server's returned list.
            Collection<OrderStrategy> initStrategies = (Collection<OrderStrategy>) request.getParams()[0];
            List<OrderStrategy> serverSideEntries = (List<OrderStrategy>) request.getResult();
            Set<Integer> changedAccountIds = getStrategyProcessor().setEntitiesIdAndUpdate(initStrategies,
                serverSideEntries);
            if (!changedAccountIds.isEmpty()) {
                fireOrdersChanged(changedAccountIds);
            }
        } else if (request.getMethod() == TradingDescriptor.GET_TDA_ORDERS_PREVIEW) {
            TDAOrdersPreview ordersPreview = (TDAOrdersPreview) request.getResult();
            // An empty preview fires nothing; non-empty previews get group ids from the default
            // provider before listeners see them.
            if (!ordersPreview.getPreviewOrders().isEmpty()) {
                ordersPreview.prepareOrders(OrderGroupIdProvider.DEFAULT);
                fireTDAOrdersPreviewLoaded(ordersPreview);
            }
        }
    }

    /**
     * Sharing happens only when placeOrders attached a ShareOrderRequest under this property name
     * and the context holds a sharing manager; otherwise the orders are silently not shared.
     */
    private void doSharing(Request request, Collection<OrderData> serverSideOrders) {
        ShareOrderRequest shareRequest = (ShareOrderRequest) request.getProperty("ShareOrderRequest");
        if (shareRequest != null) {
            BackgroundOrderSharingManager sharingManager = BackgroundOrderSharingManager.KEY.getValue(cd);
            if (sharingManager != null) {
                shareRequest.putServerSideOrders(serverSideOrders);
                sharingManager.submit(shareRequest);
            }
        }
    }

    @Override
    protected void placeOrders(
        PlaceOrdersRequest.Builder requestBuilder,
        boolean createStrategy,
        ForceOrderData forceData,
        ShareOrderRequest shareOrderRequest)
    {
        // The force reason is set whenever forceData is present, but a null or empty note is left
        // off the request.
        if (forceData != null) {
            requestBuilder.setForceReason(forceData.getReason());
            if (forceData.getNote() != null && !forceData.getNote().isEmpty()) {
                requestBuilder.setForceNote(forceData.getNote());
            }
        }

        PlaceOrdersRequest ordersRequest = requestBuilder.build();
        // Preview requests leave the local order book untouched.
        if (!ordersRequest.isPreview()) {
            // The processors receive a read-only view of the request's orders, so they cannot
            // change what is sent.
            Collection<OrderData> orderData = Collections.unmodifiableCollection(ordersRequest.getOrders());
            if (createStrategy) {
                // Projected-strategy markers are registered before the orders are added as new
                // entities.
                getOrderProcessor().addProjectedStrategyOrders(orderData);
            }
            getOrderProcessor().addNewEntities(orderData);
        }

        // A preview and a real placement share this path and differ only in the server method,
        // which also decides which branch of requestCompleted handles the response.
        BeanMethod method = (ordersRequest.isPreview()) ? TradingDescriptor.GET_TDA_ORDERS_PREVIEW
            : TradingDescriptor.PLACE_ORDERS;
        Request request = new Request(this, cd, method, new Object[]{ordersRequest}, true).setListener(this);
        if (shareOrderRequest != null) {
            // The key must match the string doSharing reads back from the completed request.
            request.putProperty("ShareOrderRequest", shareOrderRequest);
        }
        request.send();
    }

    @Override
    protected void allocateTrades(Collection<? extends ExecutionData> executions,
        Map<AccountKey, Number> accountQuantity)
    {
        // requestCompleted relies on this parameter order only for error reporting; success has no
        // branch for allocation.
        new Request(this, cd, TradingDescriptor.ALLOCATE_TRADES, new Object[]{executions, accountQuantity}).setListener(
            this).send();
    }

    @Override
    protected void placeOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies) {
        new Request(this, cd, TradingDescriptor.PLACE_STRATEGIES, new Object[] {orderStrategies}).setListener(this)
            .send();
        // Strategies are recorded as new entities after the request is sent.
        getStrategyProcessor().addNewEntities(orderStrategies);
    }

    @Override
    protected void cancelOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies) {
        new Request(this, cd, TradingDescriptor.CANCEL_STRATEGIES, new Object[] {orderStrategies}).setListener(this)
            .send();
        // Marks the strategies as canceling so the book can show them pending; a failed response
        // clears these marks again.
        getStrategyProcessor().addCancelingStrategies(orderStrategies);
    }

}
