package com.fenvetro.tos.symbology;

import com.fenvetro.tos.symbology.impl.SchwabSymbolConverter;
import com.fenvetro.tos.symbology.impl.TDABackofficeSymbolConverter;
import com.fenvetro.tos.symbology.impl.TDAEdgeAPISymbolConverter;
import com.fenvetro.tos.symbology.impl.TDAWatchListSymbolConverter;

/**
 * Utility for converting instrument symbol to particular provider (can be both API, data-feed or any other feed system;
 * can be External or Broker) format to TOS symbology and back
 */
public interface InstrumentSymbolConverter {
    /**
     * These instances are created once when the interface is initialized and are shared by every
     * caller, so implementations must not hold per-call state.
     */
    InstrumentSymbolConverter TDA_API_CONVERTER = new TDAEdgeAPISymbolConverter();
    InstrumentSymbolConverter SCHWAB_CONVERTER = new SchwabSymbolConverter();
    InstrumentSymbolConverter TDA_WATCHLIST_CONVERTER = new TDAWatchListSymbolConverter();
    InstrumentSymbolConverter TDA_BOS_CONVERTER = new TDABackofficeSymbolConverter();
    /**
     * This is a separate instance of the same class as TDA_BOS_CONVERTER. It gives the same
     * conversions, but the two are not the same object.
     */
    InstrumentSymbolConverter SUNGARD_CONVERTER = new TDABackofficeSymbolConverter();

    /**
     * Converts provided symbol to TOS alike format
     *
     * @param ExternalSymbol external (or broker) symbol to be converted
     * @param isOption        indicator of being option symbol
     * @param futuresOption   indicator of being futures option symbol
     * @return converted TOS-like string
     */
    String toTosSymbol(String ExternalSymbol, boolean isOption, boolean futuresOption);

    /**
     * The same as {@link #toTosSymbol(String, boolean, boolean)} but futuresOption flag is false by default.
     */
    default String toTosSymbol(String ExternalSymbol, boolean isOption) {
        // This overload cannot produce futures-option conversions. It only chooses between option
        // and non-option handling.
        return this.toTosSymbol(ExternalSymbol, isOption, false);
    }

    /**
     * Converts passed TOS-like format string to the appropriate TDA format
     *
     * @param sso TOS symbol
     * @return converted TDA format
     */
    String fromTosSymbol(String sso);

    /**
     * Checks whether provided ExternalSymbol is ExternalSymbol option symbol in one of option known formats
     *
     * @param ExternalSymbol external (or broker) symbol
     * @return true if symbol has appropriate formatting
     */
    boolean isExternalOptionSymbol(String ExternalSymbol);

    /**
     * Returns underlying symbol from external (TOS instead of TDA) converted option symbol or null if symbol isn't option.
     *
     * @param optionSymbol option symbol (converted to TOS format)
     * @return underlying symbol
     * @see #isExternalOptionSymbol(String)
     */
    String getUnderlyingFromExternalOption(String optionSymbol);
}
