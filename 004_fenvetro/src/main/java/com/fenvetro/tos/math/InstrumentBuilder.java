/*
 * Builds Instrument objects from a symbol alone. The type is inferred from the shape of the
 * symbol, the id is derived from the type and symbol, and a linked currency instrument is built
 * through the same path. When caching is on, built instruments are kept and reused when type,
 * symbol and option type match. DEFAULT has caching off, so it builds a new instrument on every
 * call. Stocks, futures and options take their currency from a settable field that starts as USD.
 * initInstrument is an empty hook that subclasses can use to finish setting up each new
 * instrument.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@Deprecated
public class InstrumentBuilder implements InstrumentSource {

    public static final InstrumentBuilder DEFAULT = new InstrumentBuilder(false);

    /**
     * Fixed at construction. When it is false the cache stays empty, so the lookup never finds
     * anything.
     */
    private final boolean cacheEnabled;
    /**
     * Used only for types other than cash and forex. setCurrency changes it and returns this, so
     * calls can be chained.
     */
    private Currency currency = Currency.USD;

    // cache of built instruments; not thread-safe, an instance should be used from a single thread
    private final Set<Instrument> cache = new HashSet<>();

    public InstrumentBuilder() {
        this(true);
    }

    public InstrumentBuilder(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }


    // composite symbols do not correspond to actual instruments
    public static boolean isComposite(String compositeSymbol) {
        // Null or unparsable symbols count as non-composite; only a parsed symbol flagged as truly
        // composite returns true.
        if (compositeSymbol == null) {
            return false;
        }

        final CompositeSymbol symbol;
        try {
            symbol = CompositeSymbol.parseSymbol(compositeSymbol);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return symbol.isTrueComposite();
    }


    public Instrument buildInstrument(InstrumentType type, String symbol) {
        // Always asks for CALL. A cached instrument with UNDEFINED option type still matches.
        return buildInstrumentMaybeOption(type, symbol, OptionType.CALL);
    }

    public Instrument buildInstrumentMaybeOption(InstrumentType type, String symbol, OptionType optionType) {
        // A null type comes from findTypeForSymbol when the symbol is composite, so composite
        // symbols yield null here.
        if (type == null) {
            return null;
        }

        Instrument inst = getFromCache(type, symbol, optionType);
        if (cacheEnabled && inst != null) {
            return inst;
        }

        int id = getInstrumentId(type, symbol);
        Currency currency = getCurrency(type, symbol);

        Instrument currencyInst;

        if (type == InstrumentType.FOREX_CASH) {
            // forex cash is its own currency instrument when the symbol is the currency symbol
            inst = Instrument.createRootInstrument(type, id, symbol, symbol);
            // When the symbol differs from the currency's own symbol, as for an unrealized symbol,
            // the currency instrument is built separately. Its type is inferred again through
            // buildInstrument(String).
            currencyInst = symbol.equals(currency.getSymbol()) ? inst : buildInstrument(currency.getSymbol());
        } else if (type == InstrumentType.CASH) {
            // cash is its own currency instrument
            currencyInst = inst = Instrument.createRootInstrument(type, id, symbol, symbol);
        } else if (type == InstrumentType.OPTION) {
            // option with fixed placeholder parameters
            inst = Instrument.createOptionInstrument(
                    id, symbol.replace(".", ""), 100.0, 100.0, Timing.CST.getByYmd(20120101).day_start, 35.0, optionType);
            currencyInst = buildInstrument(currency.getSymbol());
        } else if (SymbolUtil.isFuturesOptionSymbol(symbol)) {
            // TODO: all futures options are built on the same /ES root
            inst = Instrument.createFutureInstrument(id, symbol, "/ES", "", 1.0, 0, 0, 0);
            currencyInst = buildInstrument(currency.getSymbol());
        } else {
            inst = Instrument.createRootInstrument(type, id, symbol, symbol);
            currencyInst = buildInstrument(currency.getSymbol());
        }

        // The currency link is set before caching and before initInstrument, so the hook sees a
        // fully linked instrument.
        inst.setCurrencyInstrument(currencyInst);

        if (cacheEnabled) {
            cache.add(inst);
        }
        initInstrument(inst);
        return inst;
    }

    private Instrument getFromCache(InstrumentType type, String symbol, OptionType optionType) {
        // Linear scan that returns the first match. UNDEFINED matches any requested option type.
        for (Instrument instrument : cache) {
            if (instrument.getType() == type && Objects.equals(instrument.getSymbol(), symbol) &&
                    (instrument.getOptionType() == optionType
                            || instrument.getOptionType() == OptionType.UNDEFINED)) {
                return instrument;
            }
        }
        return null;
    }

    protected void initInstrument(Instrument inst) {
    }

    public Instrument buildInstrument(String symbol) {
        return buildInstrument(findTypeForSymbol(symbol), symbol);
    }

    /**
     * Goes through buildInstrument(String), so the type is inferred from the currency symbol.
     */
    public Instrument getCurrencyInstrument(Currency currency) {
        return buildInstrument(currency.getSymbol());
    }

    public Instrument getUnrealizedCurrencyInstrument(Currency currency) {
        // Only forex currencies have unrealized symbols; anything else, including null, is
        // rejected.
        if (currency == null || !currency.isForex()) {
            throw new IllegalArgumentException("currency = " + currency);
        }
        return buildInstrument(currency.getUnrealizedSymbol());
    }

    @Override
    public Instrument getInstrument(String symbol) {
        return buildInstrument(symbol);
    }

    /**
     * Each type gets its own block of 10000, starting at (ordinal + 1) * 10000; for example,
     * ordinal 2 gives offset 30000. Forex cash uses the currency ordinal, shifted by the number of
     * currencies when the symbol is the unrealized one. Other types use hashCode % 10000, which
     * lies in -9999..9999 because Java's remainder keeps the sign of the hash.
     */
    protected int getInstrumentId(InstrumentType type, String symbol) {
        int id;
        if (type == InstrumentType.FOREX_CASH) {
            Currency currency = Currency.findByUnrealizedSymbol(symbol, Currency.findBySymbol(symbol, Currency.UNKNOWN));
            id = currency.ordinal();
            if (currency != Currency.UNKNOWN && !symbol.equals(currency.getSymbol())) {
                id += Currency.VALUES.size();
            }
        } else if (type == InstrumentType.CASH) {
            Currency currency = Currency.findBySymbol(symbol, Currency.UNKNOWN);
            id = currency.ordinal();
        } else {
            id = symbol.hashCode() % 10000;
        }
        int offset = (type.ordinal() + 1) * 10000;
        return offset + id;
    }

    protected Currency getCurrency(InstrumentType type, String symbol) {
        if (type == InstrumentType.FOREX_CASH) {
            return Currency.findByUnrealizedSymbol(symbol, Currency.findBySymbol(symbol, Currency.FX_USD));
        } else if (type == InstrumentType.CASH) {
            return Currency.findBySymbol(symbol, Currency.USD);
        } else if (type == InstrumentType.FOREX) {
            // Reads characters at indexes 4 to 6, so the symbol must have at least 7 characters or
            // substring throws.
            String code = symbol.substring(4, 7);
            return Currency.findByCurrencyCode(code, true, Currency.FX_USD);
        } else {
            return currency;
        }
    }


    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Currency getCurrency() {
        return currency;
    }

    public InstrumentBuilder setCurrency(Currency currency) {
        this.currency = currency;
        return this;
    }


    /**
     * Checks run in a fixed order: unrealized currency symbols, known currency symbols, forex,
     * futures, then the option patterns. Anything unmatched is STOCK, and a composite symbol gives
     * null.
     */
    public static InstrumentType findTypeForSymbol(String symbol) {
        if (isComposite(symbol)) {
            return null;
        }

        Currency currency = Currency.findBySymbol(symbol, null);
        if (Currency.findByUnrealizedSymbol(symbol, null) != null) {
            return InstrumentType.FOREX_CASH;
        } else if (currency != null) {
            return currency.isForex() ? InstrumentType.FOREX_CASH : InstrumentType.CASH;
        } else if (SymbolUtil.isForexSymbol(symbol)) {
            return InstrumentType.FOREX;
        } else if (SymbolUtil.isFuturesSymbol(symbol)) {
            return InstrumentType.FUTURE;
        } else if (SymbolUtil.isOptionSymbol(symbol) || SymbolUtil.isEquityOptionSymbol(symbol) || SymbolUtil.isFuturesOptionSymbol(symbol)) {
            return InstrumentType.OPTION;
        }
        return InstrumentType.STOCK;
    }
}
