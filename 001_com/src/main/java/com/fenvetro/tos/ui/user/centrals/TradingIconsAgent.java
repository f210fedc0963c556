/*
 * Binds to the trading icons central under its key and serves one kind of icon data, positions or
 * working orders, chosen at construction. Account updates from the central reach the single
 * listener only when their kind matches this agent's kind.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;

public class TradingIconsAgent extends BaseAgent<TradingIconsCentral> {
    public static enum Type {
        POSITION, WORKING_ORDERS
    }

    private TradingIconsListener listener;
    private final Type type;

    public TradingIconsAgent(ContextDescriptor cd, Type type) {
        super(cd, TradingIconsCentral.KEY);
        this.type = type;
    }

    void processAccounts(Collection<Integer> accountIds, Type type) {
        // Updates are dropped when no listener is set or when the kind differs.
        if (listener != null && this.type == type)
            listener.iconsUpdated(accountIds);
    }

    public void setListener(TradingIconsListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public IconData getIconData(Instrument instrument) {
        // Returns null while central is null.
        if (central == null)
            return null;
        switch (type) {
            case POSITION:
                return central.getPositionIconData(cd, instrument);
            case WORKING_ORDERS:
                return central.getOrderIconData(cd, instrument);
            default:
                throw new IllegalStateException("Unknown type: " + type);
        }
    }
}
