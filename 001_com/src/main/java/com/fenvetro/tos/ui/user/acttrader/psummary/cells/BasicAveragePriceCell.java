/*
 * Shows the average price of the position balance as a title-and-value cell, coloured by whether
 * the balance is long, short or flat. beforeRefresh clears the cell to N/A with neutral colour and
 * hidden markers. Each positionSummaryUpdated call then fills in the price, and formatAveragePrice
 * picks the number of decimals from the instrument type and its price increment.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.util.text.Numeric;

class BasicAveragePriceCell extends BasicPositionSummaryCell {

    public static final FontSettings CONTENT_FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);
    public static final FontSettings SMALL_CONTENT_FONT_SETTINGS = FontSettings.BOLD_FONT_SETTINGS;

    BasicAveragePriceCell(ContextDescriptor cd) {
        super(cd);
    }

    public void beforeRefresh() {
        reset(AVG_PRICE_CELL_TITLE, Numeric.N_A);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        // The colour follows the sign of the net balance, not the sign of the price.
        if (balance.getBalance() > 0)
            setContentColorGetter(CONTENT_POS_COLOR_GETTER);
        else if (balance.getBalance() < 0)
            setContentColorGetter(CONTENT_NEG_COLOR_GETTER);
        else
            setContentColorGetter(CONTENT_COLOR_GETTER);
        double price = balance.getAveragePrice();
        setContent(formatAveragePrice(price, balance.getInstrument()));
        // The reset in beforeRefresh hides the markers, so they come back only once a non-NaN
        // price arrives. Nothing here hides them again before the next reset.
        if (!Double.isNaN(price))
            setDrawMarkers(true);
    }

    /**
     * Stocks always get 2 decimals, and instruments with fractional increments use their own quote
     * format. All others get extra digits past the precision of their price increment.
     */
    private static String formatAveragePrice(double price, Instrument instrument) {
        if (instrument.getType() == InstrumentType.STOCK)
            return DoubleFormat.getQuoteFormat(2).format(price);
        if (instrument.hasFractionalIncrement())
            return instrument.getQuoteFormat().format(price);
        // Show extra fractional digits beyond the price increment precision
        int precision = TosMath.getPrecision(instrument.getPriceIncrements().getPriceIncrement());
        // Fine increments get one extra digit and coarser ones get two: a precision of 2 becomes
        // 4, while a precision of 5 becomes 6.
        if (precision <= 3)
            precision += 2;
        else
            precision += 1;
        return DoubleFormat.getQuoteFormat(precision).format(price);
    }

    private static final String AVG_PRICE_CELL_TITLE =
        LocalizerHook.getString_u(
            "userbase.cells.BasicAveragePriceCell.AvgPriceCellTitle",
            "Avg Price ");


    /**
     * The compact layout uses the plain bold font, and the normal layout uses big bold.
     */
    @Override
    protected FontSettings resolveFontSettings(boolean compact) {
        if (compact) {
            return SMALL_CONTENT_FONT_SETTINGS;
        } else {
            return CONTENT_FONT_SETTINGS;
        }
    }
}
