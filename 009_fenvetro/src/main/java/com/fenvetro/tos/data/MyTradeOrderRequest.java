/*
 * Immutable, serializable bundle of order data, the account used for calculations, a server-side
 * order id and a shared item link. All four are set once in the constructor and exposed only
 * through getters.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class MyTradeOrderRequest implements Serializable {

    private final OrderData orderData;
    private final AccountKey accountForCalculations;
    private final long serverSideOrderId;
    private final String sharedItemLink;

    /**
     * No argument is checked, so null references are stored as given and are returned unchanged by
     * the getters.
     */
    public MyTradeOrderRequest(OrderData orderData,
                               AccountKey accountForCalculations,
                               long serverSideOrderId,
                               String sharedItemLink) {
        this.orderData = orderData;
        this.accountForCalculations = accountForCalculations;
        this.serverSideOrderId = serverSideOrderId;
        this.sharedItemLink = sharedItemLink;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    public AccountKey getAccountForCalculations() {
        return accountForCalculations;
    }

    public long getServerSideOrderId() {
        return serverSideOrderId;
    }

    public String getSharedItemLink() {
        return sharedItemLink;
    }

    private static final long serialVersionUID = 8010030644571189561L;

}
