package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderBookCategory;

/**
 * Common interface for entries of the order book.
 */
public interface OrderBookEntity extends OrderReference {
    /**
     * @return id of order book entity
     */
    long getOrderBookEntityId();

    /**
     * Gets category of current order book entity
     */
    OrderBookCategory getOrderBookCategory();

    /**
     * @return externalOrderId
     */
    long getExternalOrderId();


    /**
     * Order time, used as entry time for display.
     *
     * @return time of the order entry or zero
     */
    long getTime();

    /**
     * GUI FIELD: Quantity
     */
    double getQuantity();

    /**
     * order description for GUI.
     */
    String getGUIDescription();

    /**
     * order description for GUI.
     *
     * @param colParts
     *
     * @return order description for GUI
     */
    String getGUIDescription(boolean colParts);

    /**
     * Localized order description for GUI only.
     *
     * @param colParts
     *
     * @return localized order description for GUI only.
     */
    String getLocalizedGUIDescription(boolean colParts);

    /**
     * GUI FIELD: Status
     */
    String getGUIStatus();

    /**
     * GUI FIELD: Status
     */
    String getLocalizedGUIStatus();

    /**
     * GUI FIELD: Status
     *
     * @param detailed
     */
    OrderStatusObject getGUIStatusObject(boolean detailed);

    /**
     * @return orders version
     */
    int getVersion();

    /**
     * Creates simple order without ids which is as close as possible to current order.
     *
     * @return new similar order data
     */
    OrderData createNewSimilarOrder();

    /**
     * A strategy id of 0 is what the cancel factory and the rolling-order edit check treat as "no
     * strategy". Only nonzero ids get the roller tag and the edit restrictions.
     */
    long getStrategyId();
}
