/*
 * Copies custom quotes between a CustomQuotesCache and a Preferences tree, one child node per
 * quote. storePreferencesCache writes each cached quote into a child named QUOTE- plus its index,
 * holding seven keyed values. loadPreferencesCache reads every child node back, turns the period,
 * price and session strings into dxFeed candle values with their parse methods, and passes each
 * rebuilt quote to putIfNotStale. Values go out through toString and come back through parse, so
 * both directions must use the same keys.
 */
package com.fenvetro.tos.ui.user.centrals.customquotes;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for loading and storing cache of custom quote object related data
 * into/from {@link Preferences Preferences}.
 */
@NonNls
class CustomQuotesCacheLoader {
    private static final Logging log = Logging.getLogging(CustomQuotesCacheLoader.class);

    /**
     * Keys of the values inside each quote node. Storing and loading share them, so renaming one
     * leaves data saved under the old key unread.
     */
    private static final Node<Integer> INDEX = Node.ofInteger("INDEX");
    private static final Node<String> NAME = Node.ofString("NAME");
    private static final Node<Integer> VERSION = Node.ofInteger("VERSION");
    private static final Node<String> AGG_PERIOD = Node.ofString("AGG_PERIOD");
    private static final Node<String> PRICE_TYPE = Node.ofString("PRICE_TYPE");
    private static final Node<String> CANDLE_SESSION = Node.ofString("CANDLE_SESSION");
    private static final Node<String> CODE = Node.ofString("CODE");

    private CustomQuotesCacheLoader() {
    }

    public static void loadPreferencesCache(@NotNull Preferences src, @NotNull CustomQuotesCache dest) {
        Objects.requireNonNull(src, "src");
        Objects.requireNonNull(dest, "dest");
        loadCustomQuotes(src, dest);

        // The pairs come from the whole cache after loading, so they also list entries that dest
        // held before the call.
        List<String> loadedQuotes = dest.getAll().stream()
            .map(quote -> quote.getIndex() + ":" + quote.getVersion())
            .collect(Collectors.toList());
        log.info("Cache entries loaded <index:version>: " + loadedQuotes);
    }

    public static void storePreferencesCache(CustomQuotesCache src, Preferences dest) {
        for (CustomQuote quote : src.getAll()) {
            // Each quote gets a node name built from its index, for example index 7 goes to
            // QUOTE-7.
            Preferences quoteNode = dest.node("QUOTE-" + quote.getIndex());
            quoteNode.put(INDEX, quote.getIndex());
            quoteNode.put(NAME, quote.getName());
            quoteNode.put(VERSION, quote.getVersion());
            quoteNode.put(AGG_PERIOD, quote.getAggregationPeriod().toString());
            quoteNode.put(PRICE_TYPE, quote.getPriceType().toString());
            quoteNode.put(CANDLE_SESSION, quote.getCandleSession().toString());
            quoteNode.put(CODE, quote.getCode());
        }
    }

    private static void loadCustomQuotes(Preferences preferences, CustomQuotesCache dest) {

        for (String nodeName : preferences.childrenNames()) {

            Preferences customQuoteNode = preferences.node(nodeName);

            // The index is read from the INDEX value, not from the node name.
            Integer index = customQuoteNode.get(INDEX);
            String name = customQuoteNode.get(NAME);
            Integer version = customQuoteNode.get(VERSION);
            CandlePeriod aggPeriod = CandlePeriod.parse(customQuoteNode.get(AGG_PERIOD));
            CandlePrice priceType = CandlePrice.parse(customQuoteNode.get(PRICE_TYPE));
            CandleSession candleSession = CandleSession.parse(customQuoteNode.get(CANDLE_SESSION));
            String code = customQuoteNode.get(CODE);

            CustomQuote quote = new CustomQuote(
                index,
                name,
                code,
                version,
                aggPeriod, priceType, candleSession);
            // When two nodes carry the same index, the higher version stays, for example 2 then 5
            // keeps 5, and 5 then 2 also keeps 5.
            dest.putIfNotStale(quote);
        }
    }
}
