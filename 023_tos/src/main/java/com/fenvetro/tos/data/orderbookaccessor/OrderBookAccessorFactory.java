/*
 * Picks and creates the order book accessor type for a book. Each constant is a provider whose
 * getAccessor wraps the given entity array in its own accessor class, and a static method chooses
 * the constant from two flags.
 */
package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.OrderBookEntity;

public enum OrderBookAccessorFactory implements OrderBookAccessorProvider {

    DEFAULT {
        @Override
        public OrderBookAccessor getAccessor(OrderBookEntity[] entities) {
            return new DefaultOrderBookAccessor(entities);
        }
    },
    NGOMS {
        @Override
        public OrderBookAccessor getAccessor(OrderBookEntity[] entities) {
            return new NgOmsOrderBookAccessor(entities);
        }
    },
    SCHWABNGOMS {
        @Override
        public OrderBookAccessor getAccessor(OrderBookEntity[] entities) {
            return new SchwabNgOmsOrderBookAccessor(entities);
        }
    };

    public static OrderBookAccessorProvider getOrderBookAccessorProvider(boolean isNgOms, boolean isSchwab) {
        // The Schwab flag only matters when isNgOms is true: (false, any) gives DEFAULT, (true,
        // false) gives NGOMS, (true, true) gives SCHWABNGOMS.
        return isNgOms ? isSchwab ? SCHWABNGOMS : NGOMS : DEFAULT;
    }
}
