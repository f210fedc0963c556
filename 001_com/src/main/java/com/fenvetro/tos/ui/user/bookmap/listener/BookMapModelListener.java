package com.fenvetro.tos.ui.user.bookmap.listener;

import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for listening to the events on the {@code BookMap} model.
 */
@NonNls
public interface BookMapModelListener {

    /**
     * Called to indicate that {@code BookMap} is initializing.
     */
    void initializing();

    /**
     * Called with the flag exactly as the model reports it; implementations decide what a true
     * value means for retrying.
     */
    void initializationFailed(boolean initializeSymbols);

    /**
     * The list of demo instrument profiles is never null.
     */
    void demoSymbolsRetrieved(@NotNull List<InstrumentProfile> symbols);

    /**
     * Called when a symbol is subscribed. For "demo" instrument sets {@code demo = true}.
     */
    void subscribed(@NotNull BookMapInstrument instrument, boolean demo);

    /**
     * Called when a symbol is unsubscribed.
     */
    void unsubscribed(@NotNull BookMapInstrument instrument);

    /**
     * demo has the same meaning as in subscribed.
     */
    void subscriptionGranted(boolean demo);

    /**
     * demo has the same meaning as in subscribed.
     */
    void subscriptionRevoked(boolean demo);

    /**
     * Carries no instrument or demo flag, unlike the other subscription callbacks.
     */
    void subscriptionFailed();

    /**
     * Called to indicate that the {@code BookMap} is reopened.
     */
    void reopened();

    /**
     * Called to indicate that the {@code BookMap} is no longer needed.
     */
    void finalized();

    /**
     * Called to disable a previously created {@code BookMap}.
     */
    void disabled();

    /**
     * Called to indicate that the context menu is being opened and there is a chance to populate it with items.
     */
    @NotNull
    Optional<Collection<JMenuItem>> contextMenuOpening(@Nullable String instrumentSymbol, long x, long y);
}
