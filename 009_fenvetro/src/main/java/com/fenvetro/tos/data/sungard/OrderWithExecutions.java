package com.fenvetro.tos.data.sungard;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.ReportingData;

import java.io.Serializable;
import java.util.List;

/**
 * A composite data, that comprises object that is associated with execution report
 */
public class OrderWithExecutions implements Serializable {

    /**
     * The order is fixed at construction. Everything else is filled in later through setters and
     * stays null, false or 0 until set.
     */
    private static final long serialVersionUID = -38491645386339686L;
    private final OrderData order;
    private List<ReportingData> executions;
    private AccountIdentity identity;
    private OrderData cancelOrder;
    private OrderData triggerOrder;
    private boolean cancelledByStaff;
    private double replacedOrderCalculatedQuantity;
    private List<OrderData> groupOrders;

    /**
     * Constructs instance of this type
     * @param order the order
     */
    public OrderWithExecutions(final OrderData order) {
        // The order is stored without a null check.
        this.order = order;
    }

    public OrderData getOrder() {
        return order;
    }

    /**
     * @param executions list of executions associated with the order
     */
    public void setExecutions(List<ReportingData> executions) {
        // Stores the caller's list itself, so later changes to that list are visible through
        // getExecutions.
        this.executions = executions;
    }

    /**
     * @return list of executions associated with the order
     */
    public List<ReportingData> getExecutions() {
        return executions;
    }

    /**
     * @return true if there are any executions, false otherwise
     */
    public boolean hasExecutions() {
        // Throws NullPointerException unless setExecutions was called with a non-null list.
        return !executions.isEmpty();
    }

    /**
     * @param identity the identity to be set
     */
    public void setIdentity(AccountIdentity identity) {
        this.identity = identity;
    }

    /**
     * @return the account identity
     */
    public AccountIdentity getIdentity() {
        return identity;
    }

    /**
     * @param cancelOrder the cancel order to be set
     */
    public void setCancelOrder(OrderData cancelOrder) {
        this.cancelOrder = cancelOrder;
    }

    /**
     * @return the order that instructed to cancel the order if any, null otherwise
     */
    public OrderData getCancelOrder() {
        return cancelOrder;
    }

    /**
     * @param cancelledByStaff whether the order was cancelled by staff
     */
    public void setCancelledByStaff(boolean cancelledByStaff) {
        this.cancelledByStaff = cancelledByStaff;
    }

    /**
     * @return whether the order was cancelled by staff
     */
    public boolean getCancelledByStaff() {
        return cancelledByStaff;
    }

    /**
     *
     * @return order which triggered execution of current order
     */
    public OrderData getTriggerOrder() {
        return triggerOrder;
    }

    /**
     * Sets order which triggered execution of current order
     * @param order Order
     */
    public void setTriggerOrder(final OrderData order) {
        triggerOrder = order;
    }

    /**
     * @return the group orders
     */
    public List<OrderData> getGroupOrders() {
        return groupOrders;
    }

    /**
     * Stored as given. getGroupOrders returns null until this is called.
     */
    public void setGroupOrders(final List<OrderData> groupOrders) {
        this.groupOrders = groupOrders;
    }

    /**
     * Gets calculated quantity that has been actually sent to venue of replaced order
     * @return calculated quantity that has been actually sent to venue of replaced order if applicable.
     */
    public double getReplacedOrderCalculatedQuantity() {
        // Returns 0 when never set, which cannot be told apart from an actual zero quantity.
        return replacedOrderCalculatedQuantity;
    }

    /**
     * Sets calculated quantity that has been actually sent to venue of replaced order
     * @param replacedOrderCalculatedQuantity  calculated quantity that has been actually sent to venue of replaced order
     */
    public void setReplacedOrderCalculatedQuantity(final double replacedOrderCalculatedQuantity) {
        this.replacedOrderCalculatedQuantity = replacedOrderCalculatedQuantity;
    }
}
