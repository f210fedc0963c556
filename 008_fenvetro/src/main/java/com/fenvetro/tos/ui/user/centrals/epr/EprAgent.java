/*
 * Gives a client read access to EprCentral's price ranges, returning empty values while no central
 * is attached, and passes change notifications to one listener.
 */
package com.fenvetro.tos.ui.user.centrals.epr;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class EprAgent extends BaseAgent<EprCentral> {

    private Listener listener;

    public EprAgent(ContextDescriptor cd) {
        super(cd, EprCentral.KEY);
    }

    @NotNull
    public Collection<ExpectedPriceRange> getAllEpr() {
        // Returns an empty collection rather than null when no central is attached.
        return central == null ? Collections.emptyList() : central.getAllEpr();
    }

    @NotNull
    public ExpectedPriceRange getActualEpr(Instrument instrument) {
        return central == null ? ExpectedPriceRange.EMPTY_EPR : central.getActualEpr(instrument);
    }

    /**
     * Package-private; EprCentral calls it after a full load that updated the cache or after new
     * default ranges arrive.
     */
    void valuesChanged() {
        if (listener != null) {
            listener.valuesChanged();
        }
    }

    public void addListener(Listener listener) {
        // Each call replaces the previous listener, so only the last one registered is notified.
        this.listener = listener;
    }

    @FunctionalInterface
    public interface Listener {
        void valuesChanged();
    }
}
