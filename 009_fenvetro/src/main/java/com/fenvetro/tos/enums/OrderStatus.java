package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localization.LocalizableString;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * This enumeration represents statuses for orders.
 */
public enum OrderStatus implements KeyId<String> {
    /**
     * This status is used when order is being submitted.
     */
    SUBMITTING(0, "SUBMITTING", OrderStatusGuiName.SUBMITTING, false, false),

    /**
     * This status is used when order is being replaced.
     */
    PENDING_REPLACE(1, "REPLACING", OrderStatusGuiName.PENDING_REPLACE, false, false),

    /**
     * This status is used when order is waiting for a trigger.
     */
    WAIT_TRG(3, "WAIT TRG", OrderStatusGuiName.WAIT_TRG, false, false),

    /**
     * This status is used when order is waiting for some condition to be satisfied.
     */
    WAIT_COND("WAIT COND", OrderStatusGuiName.WAIT_COND, false, false),

    /**
     * This status is used when order is waiting for its stop.
     */
    WAIT_STOP("WAIT STOP", OrderStatusGuiName.WAIT_STOP, false, false),

    /**
     * This status is used when order is waiting for review.
     */
    WAIT_REV("WAIT REV", OrderStatusGuiName.WAIT_REV, false, false),

    /**
     * This status is used when order has been accepted.
     */
    ACCEPTED("ACCEPTED", OrderStatusGuiName.ACCEPTED, false, false),

    /**
     * This status is used when order has been queued.
     */
    QUEUED("QUEUED", OrderStatusGuiName.QUEUED, false, false),

    /**
     * This status is used when order is pending.
     */
    PENDING(2, "PENDING", OrderStatusGuiName.PENDING, false, false),

    /**
     * This status is used when order is working.
     */
    WORKING(9, "WORKING", OrderStatusGuiName.WORKING, false, false),

    /**
     * This status is used when order is being canceled.
     */
    PENDING_CANCEL(10, "CANCELING", OrderStatusGuiName.PENDING_CANCEL, false, false),

    /**
     * This status is used when order is fully filled.
     */
    FILLED(11, "FILLED", OrderStatusGuiName.FILLED, true, true),

    /**
     * This status is used when order is expired.
     */
    EXPIRED("EXPIRED", OrderStatusGuiName.EXPIRED, true, true),

    /**
     * This status is used when order is canceled.
     */
    CANCELED(13, "CANCELED", OrderStatusGuiName.CANCELED, true, true),

    /**
     * This status is used when order is canceled successfully.
     */
    CANCEL_SUCCESS(14, "DONE", OrderStatusGuiName.CANCEL_SUCCESS, true, false),

    /**
     * This status is used when order is rejected.
     */
    REJECTED(15, "REJECTED", OrderStatusGuiName.REJECTED, true, true),

    /**
     * This status is used when order is not sent.
     */
    NOT_SENT(16, "NOT SENT", OrderStatusGuiName.NOT_SENT, true, false),

    /**
     * This status is used when order is replaced.
     */
    REPLACED(17, "REPLACED", OrderStatusGuiName.REPLACED, false, true);

    /**
     * Every status whose isFinal flag is false; this set cannot be modified.
     */
    public static final Set<OrderStatus> NONFINAL_STATUSES;

    private final String id;

    /**
     * isFinal and isNgOMSComplete differ. CANCEL_SUCCESS and NOT_SENT are final but not complete,
     * and REPLACED is complete but not final.
     */
    private final transient boolean isFinal;
    private final transient int strategyOrdinal;
    private final transient LocalizableString guiName;
    private final transient boolean isNgOMSComplete;

    static {
        // This runs after all constants are constructed, so each isFinal flag is already set.
        Set<OrderStatus> orderStatuses = EnumSet.noneOf(OrderStatus.class);
        for (OrderStatus s : OrderStatus.values()) {
            if (!s.isFinal())
                orderStatuses.add(s);
        }
        NONFINAL_STATUSES = Collections.unmodifiableSet(orderStatuses);
    }

    /**
     * Returns order status GUI name.
     * @return order status GUI name.
     */
    public LocalizableString getGuiName() {
        return guiName;
    }


    /**
     * Returns the localized gui name of order status.
     * @return the localized gui name
     */
    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    /**
     * Returns true if order may be canceled immediately.
     * @return true if order may be canceled immediately.
     */
    public boolean isImmediatelyCancellable() {
        // Waiting statuses, including SUBMITTING, plus ACCEPTED and QUEUED.
        return isWaiting() || this == ACCEPTED || this == QUEUED;
    }

    public boolean isImmediatelyRerouteable() {
        return this == ACCEPTED || this == QUEUED;
    }

    /**
     * Returns true if order is active.
     * @return true if order is active.
     */
    public boolean isActive() {
        // No waiting status counts as active.
        return this == ACCEPTED || this == QUEUED || this == PENDING || this == WORKING || this == PENDING_CANCEL || this == PENDING_REPLACE;
    }

    /**
     * Returns true if order status is final.
     * @return true if order status is final.
     */
    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Returns true if order is being held by certain condition.
     * @return true if order is being held by certain condition.
     */
    public boolean isWaiting() {
        return this == SUBMITTING || this == WAIT_COND || this == WAIT_STOP || this == WAIT_TRG || this == WAIT_REV;
    }

    /**
     * Returns true if order has to be rerouted.
     * @return true if order has to be rerouted.
     */
    public boolean isNeedRerouting() {
        return this == ACCEPTED || this == QUEUED || this == WAIT_REV;
    }

    /**
     * Returns description of situation in case that order status can not changed,
     * or <b>null</b> if it is allowed to change.
     * @param newStatus status to which to change stats
     * @return description of situation in case that order status can not changed,
     */
    public String canChangeTo(OrderStatus newStatus) {
        if (this == newStatus)
            return null;
        // Relies on declaration order, so reordering the constants changes these rules. A move is
        // allowed to any status from ACCEPTED onward except PENDING, or to one not declared
        // earlier than the current one. WORKING to PENDING is rejected; PENDING to ACCEPTED is
        // allowed.
        if ((newStatus.ordinal() >= ACCEPTED.ordinal() && newStatus != PENDING) || newStatus.ordinal() >= ordinal()) {
            // From PENDING_CANCEL only CANCELED passes, or staying put.
            if (this == PENDING_CANCEL && newStatus != CANCELED)
                return "Cannot change from " + this + " to " + newStatus;
            return null;
        }
        return "Cannot change back to " + newStatus;
    }

    public String canChangeStrategyStatusTo(OrderStatus newStatus) {
        if (this == newStatus)
            return null;
        // Statuses built with -1 (WAIT_COND, WAIT_STOP, WAIT_REV, ACCEPTED, QUEUED, EXPIRED) are
        // never valid strategy statuses.
        if (newStatus.strategyOrdinal < 0)
            return "Strategy can not have status " + newStatus;
        // Strategy statuses only move up the explicit numbers, for example WORKING (9) to FILLED
        // (11) but not back to PENDING (2).
        if (newStatus.strategyOrdinal < strategyOrdinal)
            return "Cannot change back to " + newStatus;
        if (this == PENDING_CANCEL && newStatus != CANCELED)
            return "Cannot change from " + this + " to " + newStatus;
        return null;
    }

    public static OrderStatus find(String id) {
        OrderStatus value = find(id, null);
        if (value != null)
            return value;
        throw new EnumerableNotFoundException(OrderStatus.class + "(" + id + ")");
    }
    public static OrderStatus find(String id, OrderStatus defValue) { return KeyId.find(values(), id, defValue); }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Returns the id, so PENDING_REPLACE prints as "REPLACING" in the canChangeTo messages.
        return id;
    }

    /**
     * A strategyOrdinal of -1 marks a status a strategy cannot take.
     */
    OrderStatus(String enumName, LocalizableString guiName, boolean isFinal, boolean isNgOMSComplete) {
        this(-1, enumName, guiName, isFinal, isNgOMSComplete);
    }

    OrderStatus(int strategyOrdinal, String id, LocalizableString guiName, boolean isFinal, boolean isNgOMSComplete) {
       this.id = id;
       this.isFinal = isFinal;
       this.strategyOrdinal = strategyOrdinal;
       this.guiName = guiName;
       this.isNgOMSComplete = isNgOMSComplete;
    }

    public boolean isNgOMSComplete() {
        return isNgOMSComplete;
    }
}
