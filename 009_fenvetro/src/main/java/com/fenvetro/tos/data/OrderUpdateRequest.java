/*
 * Describes a requested change to one order, where each field left null (or routeTime left at 0)
 * means keep the current value. Setters return this so a request can be built by chaining, and the
 * copy constructor reuses another request's settings for a different order id. The isChange
 * methods compare the request with an order's current values. validateForOrder checks the
 * reincarnation rules against the status the order would end up in.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;

import java.io.Serializable;

/**
 * Update order command request object
 */
public class OrderUpdateRequest implements Serializable {
    /**
     * Sentinel for maxReincarnations meaning no limit is applied; it is also the default.
     */
    public static final int UNLIMITED_REINCARNATIONS = -1;

    private static final long serialVersionUID = 2507195324883020414L;

    private final long orderId;
    private OrderStatus status;
    private Routing routing;
    private Exchange exchange;

    private String comments;

    /**
     * Whether the update should raise the order's incarnation; validateForOrder allows it only
     * with an ACCEPTED or QUEUED resulting status.
     */
    private boolean reincarnate;
    private int maxReincarnations = UNLIMITED_REINCARNATIONS;
    private boolean updateExternalState;

    private long routeTime;

    public OrderUpdateRequest() {
        // Requests built this way carry order id 0, which cannot change later because the field is
        // final.
        this(0);
    }

    public OrderUpdateRequest(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Copies every setting from the base request except its order id.
     */
    public OrderUpdateRequest(long orderId, OrderUpdateRequest baseRequest) {
        this.orderId = orderId;
        this.status = baseRequest.status;
        this.routing = baseRequest.routing;
        this.exchange = baseRequest.exchange;
        this.comments = baseRequest.comments;
        this.reincarnate = baseRequest.reincarnate;
        this.maxReincarnations = baseRequest.maxReincarnations;
        this.updateExternalState = baseRequest.updateExternalState;
        this.routeTime = baseRequest.routeTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public OrderUpdateRequest setStatus(OrderStatus status) {
        this.status = status;
        return this;
    }

    public Routing getRouting() {
        return routing;
    }

    public OrderUpdateRequest setRouting(Routing routing) {
        this.routing = routing;
        return this;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public OrderUpdateRequest setExchange(Exchange exchange) {
        this.exchange = exchange;
        return this;
    }

    public String getComments() {
        return comments;
    }

    public OrderUpdateRequest setComments(String comments) {
        this.comments = comments;
        return this;
    }

    public boolean isReincarnate() {
        return reincarnate;
    }

    public OrderUpdateRequest setReincarnate(boolean reincarnate) {
        this.reincarnate = reincarnate;
        return this;
    }

    public OrderUpdateRequest setMaxReincarnations(int maxReincarnations) {
        this.maxReincarnations = maxReincarnations;
        return this;
    }

    public boolean isUpdateExternalState() {
        return updateExternalState;
    }

    public OrderUpdateRequest setUpdateExternalState(boolean updateExternalState) {
        this.updateExternalState = updateExternalState;
        return this;
    }

    public boolean isChangeStatus(OrderData orderData) {
        // Reports a change only when a status was given and it differs from the order's current
        // one; null means no change.
        return status != null && status != orderData.getStatus();
    }

    /**
     * Unlike the other checks, any non-null comment counts as a change, even one equal to the
     * order's current text.
     */
    public boolean isChangeComments() {
        return comments != null;
    }

    public boolean isChangeExchange(OrderData orderData) {
        return exchange != null && exchange != orderData.getExchange();
    }

    public boolean isChangeRouting(OrderData order) {
        return routing != null && routing != order.getRouting();
    }

    public long getRouteTime() {
        return routeTime;
    }

    public OrderUpdateRequest setRouteTime(long routeTime) {
        this.routeTime = routeTime;
        return this;
    }

    public boolean isChangeRouteTime(OrderData order) {
        // A route time of 0 or below means none was requested.
        return routeTime > 0 && routeTime != order.getRouteTime();
    }

    /**
     * Returns null when the request is acceptable, otherwise the reason as text. The status tested
     * is the requested one, or the order's current status when none was set.
     */
    public String validateForOrder(OrderData order) {
        OrderStatus newStatus = getNewOrderStatus(order);
        if (reincarnate) {
            if (newStatus != OrderStatus.ACCEPTED && newStatus != OrderStatus.QUEUED)
                return "Reincarnation allowed only when updating to ACCEPTED or QUEUED status";
            // The next incarnation must not exceed the limit: with a limit of 2, an order at
            // incarnation 1 may move to 2, but one already at 2 is rejected.
            if (maxReincarnations != UNLIMITED_REINCARNATIONS && order.getIncarnation() + 1 > maxReincarnations)
                return "Maximum allowed order incarnations reached";
        } else {
            // Changing the routing while the resulting status is ACCEPTED or QUEUED requires
            // reincarnate to be set.
            if (isChangeRouting(order) && (newStatus == OrderStatus.ACCEPTED || newStatus == OrderStatus.QUEUED))
                return "Reincarnation is obligated when rerouting";
        }
        return null;
    }

    @Override
    public String toString() {
        return "OrderUpdateRequest{" +
                "orderId=" + orderId +
                ", status=" + status +
                ", routing=" + routing +
                ", exchange=" + exchange +
                ", comments='" + comments + '\'' +
                ", reincarnate=" + reincarnate +
                ", maxReincarnations=" + maxReincarnations +
                ", updateExternalState=" + updateExternalState +
                '}';
    }

    private OrderStatus getNewOrderStatus(OrderData order) {
        return status == null ? order.getStatus() : status;
    }

}
