package com.fenvetro.tos.ui.user.bookmap.listener;

import com.fenvetro.tos.data.Instrument;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Symbol state callbacks. Only the unavailable and valid states carry an instrument, and it is
 * never null.
 */
@NonNls
public interface BookMapSymbolListener {

    /**
     * Called to indicate that you need to wait until the symbol is set.
     */
    void onWaitSymbol();

    /**
     * Called to indicate that you need to wait until the data for the symbol is received.
     */
    void onWaitData();

    /**
     * Called to indicate that an invalid symbol was specified.
     */
    void onInvalidSymbol();

    /**
     * Called to indicate that the specified symbol is unavailable.
     */
    void onUnavailableSymbol(@NotNull Instrument instrument);

    /**
     * Called to indicate that the specified symbol is valid.
     */
    void onValidSymbol(@NotNull Instrument instrument);
}
