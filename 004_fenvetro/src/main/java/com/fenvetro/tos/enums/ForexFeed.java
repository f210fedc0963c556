package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.BasicSymbolUtil;
import com.fenvetro.tos.util.ForexSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * A supported forex feed.
 *
 */
public enum ForexFeed {
    /**
     * Each feed carries a fixed label, a localized GUI name, a symbol suffix and a lot size;
     * STANDARD's suffix is empty, so a bare 7-character forex symbol belongs to it.
     */
    UNDEFINED("Undefined", Constants.UNDEFINED_GUI_NAME, "", 1),
    STANDARD("Non-Commission", Constants.STANDARD_GUI_NAME, "", 10000),
    NBBO("Commission", Constants.NBBO_GUI_NAME, "#", 1000);

    private final String label;
    private final String guiName;
    private final String suffix;
    private final int lotSize;

    /**
     * Enum constructor arguments cannot read the enum's own non-constant static fields, so the
     * localized names sit in a nested class that is initialized on first use.
     */
    private static class Constants {
        private static final String UNDEFINED_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.ForexFeed.Constants.UndefinedGuiName", "Undefined");
        private static final String STANDARD_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.ForexFeed.Constants.StandardGuiName", "Non-Commission");
        private static final String NBBO_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.ForexFeed.Constants.NbboGuiName", "Commission");
    }

    ForexFeed(String label, String guiName, String suffix, int lotSize) {
        this.label = label;
        this.guiName = guiName;
        this.suffix = suffix;
        this.lotSize = lotSize;
    }

    public String getLabel() {
        return label;
    }

    public String getGuiName() {
        return guiName;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getLotSize() {
        return lotSize;
    }

    /**
     * Updates forex symbol to have the suffix of this feed.
     * <p>
     * A forex symbol without namespace is a sequence of 7 characters possibly followed by the feed suffix.
     * "USD/CAD" has no explicit feed (non-commission feed); "USD/CAD#" has NBBO (commission) feed.
     * </p>
     * Symbols that are not forex symbols, or any symbol when this feed is {@link #UNDEFINED},
     * are returned unchanged.
     * @param symbol forex symbol to update
     * @return the updated symbol
     */
    public String updateSymbol(String symbol) {
        if (!ForexSymbolUtil.isForexSymbol(symbol) || this == UNDEFINED) {
            return symbol;
        }
        String cleanSymbol = BasicSymbolUtil.dropNamespace(symbol);
        String namespace = SymbolUtil.getNamespace(symbol);

        boolean stdSymbol = cleanSymbol.length() == 7;
        // Parsed as (this == STANDARD) == stdSymbol: true for STANDARD with a 7-character symbol,
        // or for NBBO with a longer one. STANDARD's empty suffix always passes endsWith.
        if (this == STANDARD == stdSymbol && cleanSymbol.endsWith(suffix)) {
            // Symbol already belongs to this feed
            return symbol;
        }

        // Keeps the 7-character pair, adds this feed's suffix, then appends the namespace, e.g.
        // "USD/CAD#" for STANDARD becomes "USD/CAD" plus the namespace.
        return cleanSymbol.substring(0, 7) + suffix + namespace;
    }

    /**
     * Returns forex feed for forex symbol.
     * @param symbol forex symbol to test
     * @return forex feed for symbol
     */
    public static ForexFeed getFeedForSymbol(String symbol) {
        // A forex symbol never maps to UNDEFINED: it is NBBO when the symbol without namespace
        // ends with "#", and STANDARD otherwise.
        return SymbolUtil.isForexSymbol(symbol) ?
            (SymbolUtil.dropNamespace(symbol).endsWith(ForexFeed.NBBO.getSuffix()) ? ForexFeed.NBBO : ForexFeed.STANDARD) :
            ForexFeed.UNDEFINED;
    }

    /**
     * Finds the first defined feed with specified suffix in declaration order.
     * A {@code null} suffix matches no feed.
     * @param suffix Suffix to find.
     * @return Found feed or UNDEFINED if no such feed found.
     */
    public static ForexFeed findBySuffix(String suffix) {
        for (ForexFeed feed: ForexFeed.values()) {
            // UNDEFINED has the same empty suffix as STANDARD and is declared first, so without
            // this check an empty suffix would return UNDEFINED.
            if (feed != UNDEFINED && feed.getSuffix().equals(suffix))
                return feed;
        }
        return UNDEFINED;
    }

}
