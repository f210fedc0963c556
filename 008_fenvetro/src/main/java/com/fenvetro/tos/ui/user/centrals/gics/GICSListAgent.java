/*
 * Gives a UI component the GICSUtil held by the shared GICSListCentral of its context, and tells
 * one listener when that value changes. The central calls gicsUtilUpdated on each of its agents
 * after its provider delivers a new value. The agent then passes itself to its listener through
 * Threads.invokeLater. The static getter serves callers that have no agent.
 */
package com.fenvetro.tos.ui.user.centrals.gics;

import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GICSListAgent extends BaseAgent<GICSListCentral> {
    private Consumer<GICSListAgent> listener;

    public GICSListAgent(ContextDescriptor cd) {
        super(cd, GICSListCentral.KEY);
    }

    /**
     * Replaces any earlier listener and schedules one call at once, so the listener reads the
     * current state without waiting for the next update.
     */
    public void setAndFireListener(Consumer<GICSListAgent> listener) {
        this.listener = listener;
        gicsUtilUpdated();
    }

    @Nullable
    public GICSUtil getGICSUtil() {
        // Returns null when no central is attached or the central has not stored a value yet.
        return Optional.ofNullable(central).map(GICSListCentral::getGICSUtil).orElse(null);
    }

    void gicsUtilUpdated() {
        // Does nothing when no listener is set.
        Optional.ofNullable(listener).ifPresent(l -> Threads.invokeLater(() -> l.accept(this)));
    }

    @NotNull
    public static GICSUtil getGICSUtil(ContextDescriptor cd) {
        // Never returns null: with no central, or no stored value, it falls back to a GICSUtil
        // built from null.
        return Optional.ofNullable(GICSListCentral.KEY.getValue(cd))
                .map(GICSListCentral::getGICSUtil).orElse(new GICSUtil(null));
    }
}
