/*
 * Answers futures spread queries for one context by delegating to FuturesSpreadCentral, giving
 * empty lists or false while no central is attached. The central pushes spread updates to each of
 * its agents through processFuturesUpdated, which passes them to the single listener set here, if
 * there is one. The static getFuturesSpreads looks up the central from the context directly,
 * without an agent instance.
 */
package com.fenvetro.tos.ui.user.centrals.futures;

import com.fenvetro.tos.data.FuturesSpreadData;
import com.fenvetro.tos.data.FuturesSpreadProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.List;

public class FuturesSpreadAgent extends BaseAgent<FuturesSpreadCentral> implements FuturesSpreadProvider {
    /**
     * Only one listener is held; setting a new one replaces the old one, and null disables
     * notifications.
     */
    private FuturesSpreadListener listener;

    public FuturesSpreadAgent(ContextDescriptor cd) {
        super(cd, FuturesSpreadCentral.KEY);
    }

    public void setListener(FuturesSpreadListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        setListener(null);
    }

    public List<FuturesSpreadData> getFuturesSpreads(String futures) {
        // Without a central this returns an immutable empty list instead of null.
        return central == null ? Collections.emptyList() : central.getSpreadDataForFutures(futures);
    }

    public boolean isSpreadsAlreadyReceived(String product) {
        return central != null && central.isSpreadsAlreadyReceived(product);
    }

    /**
     * check if spread exists
     */
    public boolean isSpreadExist(String spread, List<String> composite) {
        return central != null && central.isSpreadExist(spread, composite);
    }

    /**
     * get all spreads for product
     */
    public List<String> getSpreads(String product) {
        return central == null ? Collections.emptyList() : central.getSpreadsForFutures(product);
    }

    /**
     * process updated spreads for product and fire listener
     *
     * @param product product symbols
     * @param spreads spreads symbols
     */
    void processFuturesUpdated(String product, List<String> spreads) {
        // Called by the central for each of its agents after a product's spreads arrive; with no
        // listener set, the update is dropped.
        if (listener != null) {
            listener.spreadsUpdated(product, spreads);
        }
    }

    public static List<String> getFuturesSpreads(ContextDescriptor cd, String product) {
        // Reads the central registered under KEY in the given context, which may be null.
        FuturesSpreadCentral central = FuturesSpreadCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyList() : central.getSpreadsForFutures(product);
    }
}
