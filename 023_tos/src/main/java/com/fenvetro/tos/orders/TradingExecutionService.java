package com.fenvetro.tos.orders;

import com.fenvetro.tos.api.OrderUpdateException;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionOverride;

import java.rmi.RemoteException;

/**
 * Corrections to executions that have already been recorded, applied together with their effect on
 * linked orders.
 */
public interface TradingExecutionService {
    /**
     * Sets the status CLEARED on original execution with the data given in modified execution.
     * Sets the status CLEARED on modifying execution with the data given in modifying execution if non-empty.
     * Creates override for correction execution if non-empty.
     * Updates statuses and fixes remaining quantities and prices of linked orders to ensure that they are correct.
     *
     * @throws OrderUpdateException               if modification causes remaining quantities to be negative or
     *                                            modifying execution has non empty overrides list,
     *                                            or original execution case does not match with request case.
     * @throws IllegalStateException              if some state is invalid
     * @throws IllegalArgumentException           if some validation fails
     */
    void clear(ExecutionData originalExecution, ExecutionData modifyingExecution,
        ExecutionOverride correctionExecution) throws RemoteException, OrderUpdateException;

    /**
     * Clears a single execution; fails with OrderUpdateException when the update cannot be
     * applied.
     */
    void clearOrderStatusResponse(ExecutionData execution) throws RemoteException, OrderUpdateException;
}
