/*
 * Shows the open profit or loss of a position, coloured by its sign. Forex positions take the
 * value from their forex position data through the context's currency converter. Other positions
 * take it from the underlying, using the P/L display method held for the context. Values that
 * TosMath treats as zero show the default "0", and all others are rounded to the instrument's
 * price increment and formatted as money.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.util.InstrumentFormatters;

class BasicPLOpenCell extends BasicPositionSummaryCell {

    BasicPLOpenCell(ContextDescriptor cd) {
        super(cd);
    }

    /**
     * Both fields are set before super.initialize builds the updater. They have no initializers,
     * so the values assigned here during the superclass constructor are kept.
     */
    protected void initialize(ContextDescriptor cd) {
        plDisplayMethodHolder = new PlDisplayMethodHolder(cd);
        currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        super.initialize(cd);
    }

    public void beforeRefresh() {
        reset(BASIC_PL_OPEN_CELL_TITLE, BASIC_PL_OPEN_CELL_DEFAULT_CONTENT);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        ForexPositionData forexPositionData = position.getForexPositionData();
        // A forex position with no forex data counts as 0 and so shows the default text.
        double plOpen = position.isForex() ? (forexPositionData == null ? 0 : forexPositionData.getPLOpen(currencyConverter))
            : position.getUnderlying().getPLOpen(plDisplayMethodHolder.getMethod());
        if (TosMath.isZero(plOpen)) {
            setContent(BASIC_PL_OPEN_CELL_DEFAULT_CONTENT);
            setContentColorGetter(CONTENT_COLOR_GETTER);
        } else {
            // The sign is tested through TosMath, the same way as the zero test above.
            setContentColorGetter(TosMath.isPositive(plOpen) ? CONTENT_POS_COLOR_GETTER : CONTENT_NEG_COLOR_GETTER);
            setContent(InstrumentFormatters.formatMoney(position.getUnderlying().getInstrument().getPriceIncrements()
                    .roundPrice(plOpen)));
        }
    }

    private static final String BASIC_PL_OPEN_CELL_TITLE =
        LocalizerHook.getString_u(
                "userbase.cells.BasicPLOpenCell.BasicPlOpenCellTitle",
                "P/L Open ");
    private static final String BASIC_PL_OPEN_CELL_DEFAULT_CONTENT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicPLOpenCell.BasicPlOpenCellDefaultContent",
                "0");
    private CurrencyConverter currencyConverter;
    private PlDisplayMethodHolder plDisplayMethodHolder;
}
