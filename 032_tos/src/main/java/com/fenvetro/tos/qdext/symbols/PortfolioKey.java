/*
 * Describes a portfolio subscription symbol: "U#" plus a user id or "A#" plus an account id,
 * followed by attributes for position, period, alignment and session. parse reads these fields out
 * of a raw string through the Builder, and Builder.build writes a raw symbol from the values that
 * were set. Keys compare only by their raw text.
 */
package com.fenvetro.tos.qdext.symbols;

import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.market.MarketEventSymbols;

public class PortfolioKey {
    // U#userId or A#accountId
    public static final int ID_UNDEFINED = 0;

    /**
     * Kept verbatim from parse, or generated by createRawSymbol in build; equals, hashCode and
     * toString use only this.
     */
    private final String rawSymbol;

    // ID subscription fields
    private final int userId;
    private final int accountId;

    //filter fields
    private final CandlePositionSymbol position;

    // collector fields
    private final CandlePeriod period;
    private final CandleAlignment alignment;
    private final CandleSession session;

    public static PortfolioKey parse(String symbol) {
        return new PortfolioKey(symbol, new Builder(symbol));
    }

    private PortfolioKey(String rawSymbol, Builder b) {
        this.rawSymbol = rawSymbol;
        this.userId = b.userId;
        this.accountId = b.accountId;
        this.position = b.position;
        this.period = b.period;
        this.alignment = b.alignment;
        this.session = b.session;
    }

    public String getRawSymbol() {
        return rawSymbol;
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    // ID subscription

    public int getAccountId() {
        return accountId;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isUserAggregation() {
        return userId != ID_UNDEFINED;
    }

    // filter

    public CandlePositionSymbol getPosition() {
        return position;
    }

    public String getPositionSymbol() {
        return position.getSymbol();
    }

    public boolean isPositionAggregation() {
        return position.isAggregation();
    }

    // collector

    public CandleAlignment getAlignment() {
        return alignment;
    }

    public CandleSession getSession() {
        return session;
    }

    @Override
    public int hashCode() {
        return rawSymbol.hashCode();
    }

    /**
     * Two raw strings with the same ids and attributes in a different order give unequal keys.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PortfolioKey) {
            PortfolioKey b = (PortfolioKey) o;
            return rawSymbol.equals(b.rawSymbol);
        }
        return false;
    }

    @Override
    public String toString() {
        return rawSymbol;
    }

    public static class Builder {
        private int userId = ID_UNDEFINED;
        private int accountId = ID_UNDEFINED;

        private CandlePositionSymbol position = CandlePositionSymbol.DEFAULT;

        private CandlePeriod period = CandlePeriod.DEFAULT;
        private CandleAlignment alignment = CandleAlignment.DEFAULT;
        private CandleSession session = CandleSession.DEFAULT;

        public Builder() {}

        public Builder(String rawSymbol) {
            // Only the part before the attribute braces is checked for an id prefix.
            parseBaseSymbol(MarketEventSymbols.getBaseSymbol(rawSymbol));

            // Attributes are read from the full raw symbol, and each missing one comes back as its
            // DEFAULT.
            setPeriod(CandlePeriod.getAttributeForSymbol(rawSymbol));
            setAlignment(CandleAlignment.getAttributeForSymbol(rawSymbol));
            setPosition(CandlePositionSymbol.getAttributeForSymbol(rawSymbol));
            setSession(CandleSession.getAttributeForSymbol(rawSymbol));
        }

        private void parseBaseSymbol(String baseSymbol) {
            // A base with neither prefix leaves both ids undefined without an error, while a
            // non-numeric tail such as "U#x" makes Integer.parseInt throw NumberFormatException.
            if (baseSymbol.startsWith("U#")) {
                asUserSubscription(Integer.parseInt(baseSymbol.substring(2)));
            } else if (baseSymbol.startsWith("A#")) {
                asAccountSubscription(Integer.parseInt(baseSymbol.substring(2)));
            }
        }

        private String createBaseSymbol() {
            if (this.userId == ID_UNDEFINED && this.accountId == ID_UNDEFINED) {
                // Reached only from build, so build fails on a builder that never received a
                // nonzero id.
                throw new IllegalStateException("userId and accountId are undefined");
            }
            return this.userId != ID_UNDEFINED ? "U#" + this.userId : "A#" + this.accountId;
        }

        /**
         * The two subscription kinds are exclusive: setting one id clears the other, so the last
         * call wins.
         */
        public Builder asUserSubscription(int userId) {
            this.userId = userId;
            this.accountId = ID_UNDEFINED;
            return this;
        }

        public Builder asAccountSubscription(int accountId) {
            this.accountId = accountId;
            this.userId = ID_UNDEFINED;
            return this;
        }

        /**
         * A null or empty symbol yields EMPTY, which is the same object as DEFAULT, so the built
         * symbol carries no position attribute.
         */
        public Builder setPositionSymbol(String positionSymbol, boolean isAggregation) {
            return setPosition(CandlePositionSymbol.valueOf(positionSymbol, isAggregation));
        }

        public Builder setPosition(CandlePositionSymbol position) {
            this.position = position;
            return this;
        }

        public Builder setPeriod(CandlePeriod period) {
            this.period = period;
            return this;
        }

        public Builder setAlignment(CandleAlignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setSession(CandleSession session) {
            this.session = session;
            return this;
        }

        public PortfolioKey build() {
            return new PortfolioKey(createRawSymbol(), this);
        }

        /**
         * Starts from the id base and applies each attribute in turn, reassigning the string at
         * each step. For the position, DEFAULT removes the attribute and any other value writes
         * its text, e.g. "ABC" with aggregation becomes "ABC*".
         */
        public String createRawSymbol() {
            String res = createBaseSymbol();
            res = period.changeAttributeForSymbol(res);
            res = alignment.changeAttributeForSymbol(res);
            res = position.changeAttributeForSymbol(res);
            res = session.changeAttributeForSymbol(res);
            return res;
        }
    }
}
