/*
 * Keeps one FullBookChangeListener per order book model while letting several managers share a
 * model. LISTENERS (symbol to listener) and MODEL_MANAGERS (model to managers) are static, so all
 * managers share them. subscribe moves this manager's agent to a symbol, detaches the manager from
 * its previous model, drops that model's listener once no manager remains on it, and attaches a
 * listener to the new model when it is first registered. It returns that listener's holder, or
 * DEFAULT_HOLDER, whose update methods do nothing and whose lookups return one shared empty list.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.ui.user.centrals.OrderBookAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.fenvetro.tos.util.OneToManyBidirectionalMap;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Side;
import com.dxfeed.model.market.OrderBookModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FullBookEntityListsManager {

    private static final Map<String, FullBookChangeListener> LISTENERS = new HashMap<String, FullBookChangeListener>();
    private static final OneToManyBidirectionalMap<OrderBookModel, FullBookEntityListsManager> MODEL_MANAGERS = new OneToManyBidirectionalMap<OrderBookModel, FullBookEntityListsManager>();
    /**
     * Each listener rebuilds its holder at most once every 3000 ms.
     */
    private static final long LISTENERS_DELAY = 3000;

    private final OrderBookAgent orderBookAgent;

    public FullBookEntityListsManager(OrderBookAgent orderBookAgent) {
        this.orderBookAgent = orderBookAgent;
    }

    public FullBookEntityListsHolder subscribe(String symbol){
        FullBookChangeListener listener = LISTENERS.get(symbol);
        FullBookEntityListsHolder result = DEFAULT_HOLDER;
        // Re-subscribing to the current symbol changes nothing and returns the existing holder, or
        // the default when no listener is stored for it.
        if (Objects.equals(orderBookAgent.getSubscription(), symbol))
            return listener == null ? result : listener.getHolder();
        // When get then returns null for the previous model, no manager is left on it, so its
        // listener is removed from LISTENERS and from the model.
        OrderBookModel previous = MODEL_MANAGERS.removeValue(this);
        if (previous != null && MODEL_MANAGERS.get(previous) == null) {
            FullBookChangeListener removed = LISTENERS.remove(previous.getSymbol());
            previous.removeListener(removed);
        }
        // If the agent returns no model, the default holder is returned, even though this manager
        // has already left its previous model.
        OrderBookModel model = orderBookAgent.setSubscription(symbol);
        if (model != null) {
            // A new listener is created and attached only when put returns true; otherwise the
            // listener looked up for the symbol at the top is reused.
            if (MODEL_MANAGERS.put(model, this)) {
                LISTENERS.put(symbol, listener = new FullBookChangeListener(LISTENERS_DELAY));
                model.addListener(listener);
            }
            result = listener.getHolder();
        }
        return result;
    }

    /**
     * Returned when no model is available, so callers always get non-null lists.
     */
    private static final FullBookEntityListsHolder DEFAULT_HOLDER = new FullBookEntityListsHolder(){
        private final ArrayEntityList<LevelIIQuoteInfo> emptyList = new ArrayEntityList<LevelIIQuoteInfo>();
        @Override
        public void setFrom(FullBookEntityListsHolder other) {}

        @Override
        public void clear() {}

        @Override
        public ArrayEntityList<LevelIIQuoteInfo> getEntityList(@NotNull Side side, @NotNull OrderSource source) {
            return emptyList;
        }

        @Override
        public ArrayEntityList<LevelIIQuoteInfo> getEntityList(@NotNull Side side, @NotNull LevelIIMode mode) {
            return emptyList;
        }
    };
}
