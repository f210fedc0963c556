package com.fenvetro.tos.orders;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.ExecutionNotFoundException;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.OrderUpdateException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.BunchingData;
import com.fenvetro.tos.data.BunchingFilter;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionFilter;
import com.fenvetro.tos.data.ExecutionOverride;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDetails;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.OrderExternalState;
import com.fenvetro.tos.data.OrderExternalStateFilter;
import com.fenvetro.tos.data.OrderFilter;
import com.fenvetro.tos.data.sungard.OrderWithExecutions;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.sungard.SunGardReportParams;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every method declares RemoteException or its superclass IOException, so any call can fail in
 * transport.
 */
@RMIServiceInterface
public interface OrderQueueService {

    /**
     * Process new execution
     * @param executionData new data
     */
    boolean process(ExecutionData executionData) throws RemoteException, OrderUpdateException;

    /**
     * Unlike processAsync, neither parameter carries a nullability annotation here.
     */
    boolean processNow(ExecutionData executionData, ExecutionOverride override) throws RemoteException, OrderUpdateException;

    /**
     * The execution must not be null; the override may be null.
     */
    boolean processAsync(@NotNull ExecutionData executionData, @Nullable ExecutionOverride override) throws RemoteException, OrderUpdateException;

    /**
     * Unlike process, this gives no boolean result per execution; failures surface only as the
     * declared exceptions.
     */
    void processMultiple(Collection<ExecutionData> executions) throws RemoteException, OrderUpdateException;

    /**
     * Executes the exact execution
     * @throws RemoteException
     */
    void execute(int operatorAccount, ExecutionData executionData) throws RemoteException;

    /**
     * Operates on the whole queue; executeFirstNew handles one entry and reports how many new ones
     * remain.
     */
    void executeAllNew(int operatorAccount) throws RemoteException;

    /**
     * Executes first new execution in the queue, returns number of remaining new executions
     * @throws RemoteException
     */
    int executeFirstNew(int operatorAccount) throws RemoteException;

    /**
     * Executes or rejects first new execution in the queue, returns number of remaining new executions
     * @throws RemoteException
     */
    int executeFirstNewProcessedAsync(int operatorAccount) throws RemoteException;

    /**
     * Executes pending executions and provides them to the queue
     * @throws RemoteException
     */
    void executePendingMultiple(Collection<ExecutionData> executionDataList) throws RemoteException;

    /**
     * Executes pending execution and provides it to the queue
     * @throws RemoteException
     */
    void executePending(ExecutionData executionData) throws RemoteException;

    /**
     * Takes int times and an AccountKey, and may throw AccountNotFoundException. The Internal
     * variant takes long times and a deposit firm id, and declares no account exception. Times
     * outside int range can only be passed to the Internal variant.
     */
    Collection<ExecutionData> getValidExecutionsForPeriod(AccountKey account, int fromTime, int toTime) throws RemoteException, AccountNotFoundException;

    List<ExecutionData> getValidExecutionsForPeriodInternal(int depositFirmId, long fromTime, long toTime) throws RemoteException;

    /**
     * Get order details
     * @throws RemoteException
     */
    OrderDetails getOrderDetails(long orderId) throws RemoteException, OrderNotFoundException;

    /**
     * Get order details
     * @throws RemoteException
     */
    OrderDetails getOrderDetails(GetOrderDetailsRequest request) throws RemoteException, OrderNotFoundException;

    /**
     * Get execution data
     * @param executionId execution id
     * @return execution data
     * @throws RemoteException
     */
    ExecutionData getExecutionData(long executionId) throws RemoteException, ExecutionNotFoundException;

    /**
     * Get executions of the order
     * @throws RemoteException
     */
    List<ExecutionData> getExecutionsForOrder(long orderId) throws RemoteException;

    /**
     * Get executions by orders since the given order id
     * @throws RemoteException
     */
    List<ExecutionData> getExecutionsByOrdersSince(int sourceId, long orderId) throws RemoteException;


    /**
     * Get executions of the order
     * @throws RemoteException
     */
    List<ExecutionData> getExecutionsForOrder(GetOrderDetailsRequest request) throws RemoteException;

    /**
     * max_size is passed through as given; its effect on the result is not defined by this
     * interface.
     */
    List<ExecutionData> getExecutionsUpdate(int addressedSourceId, int max_size) throws RemoteException;

    /**
     * Get new executions for all sources
     */
    Collection<ExecutionData> getNewExecutions() throws RemoteException;

    Collection<ExecutionData> getExecutionsByOrderRoutingSince(Routing routing, long timestamp) throws RemoteException;

     /**
      * @deprecated Use lookupOrders(Collection<OrderFilter> ordersFilters) instead
      * @param ordersFilter - order filter
      * @throws RemoteException
      */
    @Deprecated
    List<OrderData> lookupOrders(OrderFilter ordersFilter) throws RemoteException;

    // list of filters reflects logical or, all filters within one combined using logical and
    List<OrderData> lookupOrders(Collection<OrderFilter> ordersFilters) throws RemoteException;

    /**
     * Single-filter form; the collection overload below ORs several filters.
     */
    List<ExecutionData> lookupExecutions(ExecutionFilter executionsFilter) throws RemoteException;

    // list of filters reflects logical or, all filters within one combined using logical and
    List<ExecutionData> lookupExecutions(Collection<ExecutionFilter> executionsFilters) throws RemoteException;

    /**
     * Takes one filter only; there is no collection overload as there is for orders and
     * executions.
     */
    Collection<BunchingData> lookupBunching(BunchingFilter bunchingFilter) throws RemoteException;

    List<ExecutionData> getNotSentExecutions(Routing routing, long timestamp) throws RemoteException;

    /**
     * Returns the raw orders with executions; generateSunGardReport below produces the report as a
     * String.
     */
    List<OrderWithExecutions> lookupSunGardReportData(long startDate, long endDate, List<String> accounts,
                                                      boolean indicativeAvg) throws RemoteException;

    /**
     * Declares only IOException. RemoteException is a subclass of it, so transport failures arrive
     * through the same clause.
     */
    String generateSunGardReport(long startDate, long endDate, List<String> accounts, SunGardReportParams params,
                                 int delay) throws IOException;

    /**
     * Takes many ids in one call and may fail with OrderUpdateException.
     */
    void createOrderStatusRequests(Collection<Long> orderIds) throws OrderUpdateException, RemoteException;
    
    Collection<OrderExternalState> findOrderExternalStates(OrderExternalStateFilter filter) throws RemoteException;

    /**
     * May throw OrderNotFoundException; getOrderEssences declares the same exception.
     */
    Collection<OrderData> getOrders(Collection<Long> orderIds) throws OrderNotFoundException, RemoteException;

    Collection<OrderEssence> getOrderEssences(Collection<Long> orderIds) throws OrderNotFoundException, RemoteException;

    /**
     * Executions are selected by symbol, account and a lower timestamp bound, and
     * maxExecutionsLimit is passed as the limit.
     */
    Collection<ExecutionData> getExecutionsBySymbolAndAccount(String symbol, int accountId,
                                                              long executionsAfterTimestamp, int maxExecutionsLimit)
        throws RemoteException;

    List<ExecutionData> lookupExecutionsWithClients(ExecutionFilter executionFilter) throws RemoteException;
}
