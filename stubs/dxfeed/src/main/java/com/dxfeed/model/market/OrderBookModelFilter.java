// Stand-in for com.dxfeed.model.market.OrderBookModelFilter of the outside dxFeed API, which no
// registry serves.
package com.dxfeed.model.market;

/**
 * Which orders an {@link OrderBookModel} takes in.
 */
public enum OrderBookModelFilter {
    /**
     * The individual orders of the book.
     */
    ORDER
}
