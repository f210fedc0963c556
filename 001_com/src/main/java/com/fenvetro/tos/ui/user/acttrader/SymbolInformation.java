/*
 * Holds the formatted tick-size, tick-value and margin-requirement strings for one symbol, and
 * builds them in getValues. getValues reads the quote's price increment and points the caller's
 * TickValueCalculator at the symbol. When that calculator resolves an instrument, it computes the
 * tick value for the given quantity. For a futures symbol with a current account, it also
 * estimates margin from SPAN risk-array and combined-commodity parameters. The format methods then
 * insert these strings into the localized "Qty x Tick" and "Qty x Margin Req" templates, and
 * instances never change after construction.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.SPANParametersProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * The <code>SymbolInformation</code> class stores symbol information (tick and margin requirement details)
 * used in Active Trader.
 */
public class SymbolInformation {

    /**
     * The first argument is the tick size and the second is the tick value; formatTickString fills
     * both.
     */
    public static final String QTY_X_TICK_TEXT_FORMAT =
            LocalizerHook.getString_u("userbase.acttrader.SymbolInformation.QtyXTickTextFormat",
                    "Qty x Tick %1$s = %2$s");
    public static final String QTY_X_MARGIN_REQ_TEXT_FORMAT =
            LocalizerHook.getString_u("userbase.acttrader.SymbolInformation.QtyXMarginReqTextFormat",
                    "Qty x Margin Req = %s");

    /**
     * Stays false when no instrument was resolved or the calculator returned NaN, and in both
     * cases tickValueStr is left empty.
     */
    private final boolean tickInfoAvailable;
    private final String tickSizeStr;
    private final String tickValueStr;
    private final boolean future;
    /**
     * Left empty unless every SPAN lookup in getValues succeeds for a futures symbol with an
     * account.
     */
    private final String marginValueStr;
    /**
     * Set only from the current account's position for the instrument's underlying, and only when
     * the symbol is a future.
     */
    private final boolean intradayMargin;

    public SymbolInformation(boolean tickInfoAvailable, String tickSizeStr, String tickValueStr, boolean future,
            String marginValueStr, boolean intradayMargin)
    {
        this.tickInfoAvailable = tickInfoAvailable;
        this.tickSizeStr = tickSizeStr;
        this.tickValueStr = tickValueStr;
        this.future = future;
        this.marginValueStr = marginValueStr;
        this.intradayMargin = intradayMargin;
    }

    public boolean isTickInfoAvailable() {
        return tickInfoAvailable;
    }

    public String getTickSizeStr() {
        return tickSizeStr;
    }

    public String getTickValueStr() {
        return tickValueStr;
    }

    public boolean isFuture() {
        return future;
    }

    public String getMarginValueStr() {
        return marginValueStr;
    }

    public boolean isIntradayMargin() {
        return intradayMargin;
    }

    /**
     * When no tick value was computed this returns a single space, not an empty string.
     */
    public String formatTickString() {
        if (isTickInfoAvailable()) {
            return String.format(QTY_X_TICK_TEXT_FORMAT, getTickSizeStr(), getTickValueStr());
        }
        return " ";
    }

    /**
     * Formats even when the margin string is empty, which leaves nothing after the equals sign.
     */
    public String formatMarginString() {
        return String.format(QTY_X_MARGIN_REQ_TEXT_FORMAT, getMarginValueStr());
    }

    /**
     * The qtyNumber multiplies both the tick value and the margin amount. The passed calculator is
     * changed in place: its symbol may be replaced and its state refreshed from the OMS held in
     * cd.
     */
    public static SymbolInformation getValues(ContextDescriptor cd, String symbol,
        FullQuote fullQuote, TickValueCalculator tickValueCalculator, double qtyNumber)
    {
        // Only symbol, calculator and quote are checked here; cd is passed on unchecked.
        if (symbol == null)
            throw new IllegalArgumentException("Symbol must not be null");
        if (tickValueCalculator == null)
            throw new IllegalArgumentException("TickValueCalculator must not be null");
        if (fullQuote == null)
            throw new IllegalArgumentException("FullQuote must not be null");

        boolean tickInfoAvailable = false;
        String tickValueStr = "";
        String marginValueStr = "";
        boolean intradayMargin = false;
        String tickSizeStr;

        // The tick size comes only from the quote, so it is filled even when no instrument
        // resolves.
        tickSizeStr = fullQuote.getQuoteFormat().format(fullQuote.getPriceIncrement());

        // setSymbol is called only when the calculator is on a different symbol or on none.
        String tickCalcSymbol = tickValueCalculator.getSymbol();
        if  (tickCalcSymbol == null || !tickCalcSymbol.equals(symbol))
            tickValueCalculator.setSymbol(symbol);

        TOSSpanParameters params = SPANParametersProperty.KEY.getValue(cd);
        Account account = AccountAgent.getCurrentAccount(cd);
        boolean future = SymbolUtil.isFuturesSymbol(symbol);
        // Read after the symbol is set, so it belongs to the current symbol; null skips both the
        // tick value and the intraday check.
        Instrument instrument = tickValueCalculator.getInstrument();

        if (instrument != null) {

            // The calculator's state is refreshed from the OMS before calculate uses it.
            tickValueCalculator.updateState(Utils.getOms(cd));
            double tickValue = tickValueCalculator.calculate(qtyNumber);
            // NaN means no tick value is available, so tickInfoAvailable stays false.
            if (!Double.isNaN(tickValue)) {
                tickInfoAvailable = true;
                tickValueStr = ExtCommonFormatters.convertAndFormatMoney(tickValue, cd, tickValueCalculator.getApropriateCurrency());
            }

            if (future && account != null) {
                // Positions are keyed by the instrument's underlying symbol, not by the contract
                // symbol.
                Position position = account.getPositions().get(instrument.getUnderlyingSymbol());
                if (position != null) {
                    intradayMargin = isIntradayFuturesMarginingApplied(position);
                }
            }
        }

        // The margin estimate runs whether or not the calculator resolved an instrument.
        if (future && account != null) {
            AccountSummary as = account.getSummary();

            String prod = SymbolUtil.getFuturesRootSymbol(symbol);
            // If the symbol is the bare futures root, the contract comes from the product quote's
            // reference symbol; a null result skips the margin.
            String sym_fut = symbol.equals(prod) ? extractActiveContractSymbol(fullQuote) : symbol;
            if (params != null && as != null && sym_fut != null) {
                // Both lookups use the product root and the account summary's identity.
                RiskArrayParameters riskArrayParameters = params.getRiskArrayParameters(prod, as.getIdentity());
                CombinedCommodity combinedCommodity = params.getCombinedCommodityByProduct(prod, as.getIdentity());
                String fdCode = FuturesExpiration.fromFutures(sym_fut).toExpirationString();
                if (riskArrayParameters != null && combinedCommodity != null) {

                    // Per-unit margin is the risk-array range adjusted at the current mark, times
                    // the initial/maintenance ratio. For example, an adjusted range of 1000 and a
                    // ratio of 1.1 give 1100; with qtyNumber 3 the amount is 3300.
                    double underlying_price_range = riskArrayParameters.getPriceRange(fdCode).getAdjustedRange(fullQuote.getMark(Utils.getOms(cd))) *
                            combinedCommodity.getChargeParameters().getInitialMaintenanceRatio();

                    double amount = underlying_price_range * qtyNumber;
                    // The amount is treated as being in the account's base currency when it is
                    // converted and formatted.
                    marginValueStr = ExtCommonFormatters.convertAndFormatMoney(amount, cd, as.getBaseCurrency());
                }
            }
        }

        return new SymbolInformation(tickInfoAvailable, tickSizeStr, tickValueStr, future, marginValueStr, intradayMargin);
    }

    /**
     * Only the first margining entry whose underlying matches the position's underlying is
     * checked; with no match the result is false.
     */
    private static boolean isIntradayFuturesMarginingApplied(Position position) {
        String underlyingSymbol = position.getUnderlyingSymbol();
        for (PositionMargining pm : position.getPositionMarginings()) {
            if (underlyingSymbol.equals(pm.getUnderlyingSymbol()))
                return (MarginingHelper.isIntradayFuturesMarginingApplied(pm, CoercedStrikeCalculatorProvider.INSTANCE));
        }
        return false;
    }

    /**
     * Only a PRODUCT-type instrument yields a contract symbol; any other type, or no instrument,
     * gives null.
     */
    private static String extractActiveContractSymbol(FullQuote productQuote) {
        Instrument instrument = productQuote.getInstrument();
        if (instrument != null && instrument.getType() == InstrumentType.PRODUCT)
            return instrument.getRefSymbol();
        return null;
    }

}
