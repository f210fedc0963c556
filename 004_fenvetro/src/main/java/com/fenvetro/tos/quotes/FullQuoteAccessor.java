package com.fenvetro.tos.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.InstrumentQuote;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

/**
 * The interface provides access to all Level 1 quote fields which may be used in white-box calculations.
 */
public abstract class FullQuoteAccessor {

    /**
     * The instrument argument is ignored by every method. Each call reads this accessor's own
     * quote at the time of the call, with no snapshot.
     */
    public InstrumentQuote asInstrumentQuote() {
        return new InstrumentQuote() {
            @Override
            public double getMark(Instrument instrument) {
                // The mark always uses the TOS source, not the null default that returns the plain
                // MARK field.
                return FullQuoteAccessor.this.getMark(OrderManagementSystem.TOS);
            }

            @Override
            public double getBid(Instrument instrument) {
                return FullQuoteAccessor.this.getBid();
            }

            @Override
            public double getAsk(Instrument instrument) {
                return FullQuoteAccessor.this.getAsk();
            }

            @Override
            public double getLast(Instrument instrument) {
                return FullQuoteAccessor.this.getLast();
            }
        };
    }

    /**
     * Returns the timestamp of this quote.
     *
     * @return The timestamp of this quote.
     */
    public abstract long getCurrentTime();

    /**
     * Returns the beta of this quote.
     *
     * @return The beta of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#BETA
     */
    public abstract double getBeta();

    /**
     * Returns the dividends of this quote.
     *
     * @return The dividends of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#DIVIDENDS
     */
    public abstract double getDividends();

    /**
     * Returns the yield of this quote.
     *
     * @return The yield of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#YIELD
     */
    public abstract double getYield();

    /**
     * Returns an appropriate mark based on a passed {@link com.fenvetro.tos.enums.OrderManagementSystem}.
     * If the source argument is {@code null}, the method returns {@link com.dx.dxfeed.enumerations.DxField#MARK}.
     *
     * @param source The {@link com.fenvetro.tos.enums.OrderManagementSystem}.
     * @return An appropriate mark.
     * @see com.dx.dxfeed.enumerations.DxField#MARK
     */
    public abstract double getMark(OrderManagementSystem source);

    /**
     * Returns an appropriate volatility based on a passed {@link com.fenvetro.tos.enums.OrderManagementSystem}.
     * If the source argument is {@code null}, the method returns {@link com.dx.dxfeed.enumerations.DxField#VOLATILITY}.
     *
     * @param source The {@link com.fenvetro.tos.enums.OrderManagementSystem}.
     * @return An appropriate volatility.
     * @see com.dx.dxfeed.enumerations.DxField#VOLATILITY
     * @see com.dx.dxfeed.enumerations.DxField#SCHWAB_VOLATILITY
     * @see com.dx.dxfeed.enumerations.DxField#THINKORSWIM_VOLATILITY
     */
    public abstract double getVolatility(OrderManagementSystem source);

    /**
     * Returns the bid of this quote.
     *
     * @return The bid of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#BID
     */
    public abstract double getBid();

    /**
     * Returns the ask of this quote.
     *
     * @return The ask of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#ASK
     */
    public abstract double getAsk();

    /**
     * Returns the last of this quote.
     *
     * @return The last of this quote.
     * @see com.dx.dxfeed.enumerations.DxField#LAST
     */
    public abstract double getLast();

    /**
     * Returns the instrument of this quote.
     *
     * @return The instrument of this quote.
     */
    public abstract Instrument getInstrument();

    /**
     * @return Volatility container.
     * @see VolatilityContainer
     */
    public abstract VolatilityContainer getVolatilityContainer();
}
