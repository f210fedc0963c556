// Stand-in for com.dxfeed.model.market.OrderBookModelListener of the outside dxFeed API, which no
// registry serves.
package com.dxfeed.model.market;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the orders of an {@link OrderBookModel} change.
 */
public interface OrderBookModelListener extends EventListener {

    void modelChanged(Change change);

    /**
     * A change of the orders of a model.
     */
    class Change extends EventObject {
        private static final long serialVersionUID = 1L;

        public Change(OrderBookModel source) {
            super(source);
        }

        @Override
        public OrderBookModel getSource() {
            return (OrderBookModel) super.getSource();
        }
    }
}
