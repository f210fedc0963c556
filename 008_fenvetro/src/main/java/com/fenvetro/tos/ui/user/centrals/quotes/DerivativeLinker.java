/*
 * Links each derivative FullQuote to the quote of its underlying instrument by setting
 * underlying_quote, whichever of the two arrives first. Derivatives are registered under their
 * underlying symbol and underlyings are indexed by symbol; registering either side looks up the
 * other. Composite quotes and quotes without an instrument are ignored by both tryLink and
 * tryUnlink. Unlinking removes a quote from both registries but does not clear underlying_quote on
 * derivatives already linked to it.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class DerivativeLinker {
    private static class FullQuoteIndexer extends Indexer<String, FullQuote> {
        @Override
        public String getObjectKey(FullQuote value) {
            return value.getSymbol();
        }
    }

    private final FullQuoteIndexer indexer = new FullQuoteIndexer();
    private final Map<String, Set<FullQuote>> optionsByUnderlyingSymbol = new HashMap<>();
    /**
     * Keyed by quote symbol through the shared indexer, so findUnderlyingQuote is a direct key
     * lookup.
     */
    private final IndexedSet<String, FullQuote> underlyings = new IndexedSet<>(indexer);

    public void tryLink(FullQuote unknown) {
        if (unknown.isComposite())
            return;
        if (unknown.getInstrument() == null)
            return;

        // An instrument equal to its own underlying is treated as an underlying; every other
        // instrument is treated as a derivative.
        if (unknown.getInstrument().equals(unknown.getInstrument().getUnderlyingInstrument()))
            tryLinkUnderlyingQuote(unknown);
        else
            tryLinkDerivativeQuote(unknown);
    }

    public void tryUnlink(FullQuote fq) {
        if (fq.isComposite())
            return;
        if (fq.getInstrument() == null)
            return;

        // Removal is attempted from both registries because the quote's role is not rechecked
        // here.
        underlyings.remove(fq);
        String underlyingSymbol = fq.getInstrument().getUnderlyingSymbol();
        Set<FullQuote> fullQuotes = optionsByUnderlyingSymbol.get(underlyingSymbol);
        if (fullQuotes == null)
            return;
        fullQuotes.remove(fq);
        // Empty sets are dropped so the map does not keep symbols with no derivatives.
        if (fullQuotes.isEmpty())
            optionsByUnderlyingSymbol.remove(underlyingSymbol);
    }

    private void tryLinkDerivativeQuote(FullQuote derivativeQuote) {
        addOptionQuote(derivativeQuote);
        FullQuote quote = findUnderlyingQuote(derivativeQuote);
        // If the underlying is not present yet, the link is made later when tryLinkUnderlyingQuote
        // finds this quote in optionsByUnderlyingSymbol.
        if (quote != null)
            derivativeQuote.underlying_quote = quote;
    }

    private void tryLinkUnderlyingQuote(FullQuote underlyingQuote) {
        // Such quotes are neither registered nor used to link derivatives; only symbols whose
        // exchange char is '\0' become underlyings.
        if (SymbolUtil.getExchange(underlyingQuote.getSymbol()) != '\0') // quote of a specific exchange
            return;

        addUnderlyingQuote(underlyingQuote);
        Set<FullQuote> quotes = findOptionQuotes(underlyingQuote);
        for (FullQuote quote : quotes)
            quote.underlying_quote = underlyingQuote;
    }

    private FullQuote findUnderlyingQuote(FullQuote derivativeQuote) {
        return underlyings.getByKey(derivativeQuote.getInstrument().getUnderlyingInstrument().getSymbol());
    }

    private void addOptionQuote(FullQuote derivativeQuote) {
        String underlyingSymbol = derivativeQuote.getInstrument().getUnderlyingSymbol();
        Set<FullQuote> fullQuotes = optionsByUnderlyingSymbol.get(underlyingSymbol);
        if (fullQuotes == null)
            optionsByUnderlyingSymbol.put(underlyingSymbol, fullQuotes = new IndexedSet<>(indexer));
        fullQuotes.add(derivativeQuote);
    }

    private Set<FullQuote> findOptionQuotes(FullQuote underlyingQuote) {
        Set<FullQuote> optionQuotes = optionsByUnderlyingSymbol.get(underlyingQuote.getInstrument().getSymbol());
        // Returning an empty set lets the caller's loop run zero times without a null check.
        return optionQuotes != null ? optionQuotes : Collections.<FullQuote>emptySet();
    }

    private void addUnderlyingQuote(FullQuote underlyingQuote) {
        underlyings.add(underlyingQuote);
    }
}
