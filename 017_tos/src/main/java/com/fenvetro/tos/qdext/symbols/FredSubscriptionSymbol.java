/*
 * Builds and parses prefixed symbol strings that name either a category, by integer id, or an
 * instrument, by its own symbol. forCategory and forInstrument build the raw strings. isFredSymbol
 * tests for either prefix, and parse turns a raw string back into an immutable instance whose flag
 * decides which getter may be called. Example: forCategory(42) gives "FRED_CAT#42", and parsing
 * that string gives a category instance with id 42.
 */
package com.fenvetro.tos.qdext.symbols;

/**
 * Class representing FRED subscription symbol. Can represent only FRED category subscription symbol(after calling
 * {@link #forCategory(int)}) or FRED instrument subscription symbol(after calling {@link #forInstrument(String)}).
 * <p/>
 * Category symbol consist of prefix {@link #CATEGORY_PREFIX} and categoryId.
 * Instrument symbol consist of prefix {@link #INSTRUMENT_PREFIX} and real instrument symbol.
 */
public class FredSubscriptionSymbol {
    private static final String CATEGORY_PREFIX = "FRED_CAT#";
    private static final String INSTRUMENT_PREFIX = "FRED_INSTR#";

    /**
     * Only this flag decides the kind. The field for the other kind holds -1 or an empty string,
     * and the getters throw IllegalStateException rather than return it.
     */
    private final boolean isCategorySubscriptionSymbol;
    private final int categoryId;
    private final String instrumentSymbol;

    public String getInstrumentSymbol() {
        if (!isInstrumentSubscriptionSymbol()) {
            throw new IllegalStateException("This is a FRED Instrument subscription");
        }
        return instrumentSymbol;
    }

    public int getCategoryId() {
        if (!isCategorySubscriptionSymbol()) {
            throw new IllegalStateException("This is a FRED Category subscription");
        }
        return categoryId;
    }

    public boolean isCategorySubscriptionSymbol() {
        return isCategorySubscriptionSymbol;
    }

    public boolean isInstrumentSubscriptionSymbol() {
        return !isCategorySubscriptionSymbol;
    }

    public static String forCategory(int categoryId) {
        return CATEGORY_PREFIX + categoryId;
    }

    public static String forInstrument(String symbol) {
        return INSTRUMENT_PREFIX + symbol;
    }

    public static boolean isFredSymbol(String rawSymbol) {
        // A null rawSymbol throws NullPointerException from startsWith.
        return rawSymbol.startsWith(CATEGORY_PREFIX) || rawSymbol.startsWith(INSTRUMENT_PREFIX);
    }

    public static FredSubscriptionSymbol parse(String rawSymbol) {
        if (rawSymbol.startsWith(CATEGORY_PREFIX)) {
            return parseCategorySymbol(rawSymbol);
        } else if (rawSymbol.startsWith(INSTRUMENT_PREFIX)) {
            return parseInstrumentSymbol(rawSymbol);
        }
        throw new IllegalArgumentException("Can't parse symbol: " + rawSymbol);
    }

    private static FredSubscriptionSymbol parseCategorySymbol(String rawSymbol) {
        try {
            // Takes the text after the prefix and reads it as an int. An empty remainder or
            // non-digits raise NumberFormatException, which is rethrown as
            // IllegalArgumentException with the cause kept. Signed values such as "-3" are
            // accepted.
            final int id = Integer.parseInt(rawSymbol.substring(CATEGORY_PREFIX.length(), rawSymbol.length()));
            return new FredSubscriptionSymbol(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot parse id, rawSymbol = " + rawSymbol, e);
        }
    }


    private static FredSubscriptionSymbol parseInstrumentSymbol(String rawSymbol) {
        try {
            // The remainder is kept verbatim with no trimming, and it may be empty.
            final String symbol = rawSymbol.substring(INSTRUMENT_PREFIX.length(), rawSymbol.length());
            return new FredSubscriptionSymbol(symbol);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot parse id, rawSymbol = " + rawSymbol, e);
        }
    }

    private FredSubscriptionSymbol(int categoryId) {
        this(true, categoryId, "");
    }

    private FredSubscriptionSymbol(String instrumentSymbol) {
        // An instrument instance carries -1 as its category id.
        this(false, -1, instrumentSymbol);
    }

    private FredSubscriptionSymbol(boolean isCategorySubscriptionSymbol, int categoryId, String instrumentSymbol) {
        this.isCategorySubscriptionSymbol = isCategorySubscriptionSymbol;
        this.categoryId = categoryId;
        this.instrumentSymbol = instrumentSymbol;
    }
}
