/*
 * Shows the day's profit or loss of the position's underlying as money, coloured by its sign. For
 * forex positions the value is first converted into the account's forex currency, using the
 * converter taken from the context. A NaN or zero result shows the default "0".
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.util.InstrumentFormatters;

class BasicPLDayCell extends BasicPositionSummaryCell {

    BasicPLDayCell(ContextDescriptor cd) {
        super(cd);
    }

    /**
     * Fetches the converter before super.initialize creates the updater, so it is set before the
     * cell is registered as a listener. The field has no initializer, so the value assigned here
     * during the superclass constructor is kept.
     */
    protected void initialize(ContextDescriptor cd) {
        currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        super.initialize(cd);
    }

    public void beforeRefresh() {
        reset(BASIC_PL_DAY_CELL_TITLE, BASIC_PL_DAY_CELL_DEFAULT_CONTENT);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        double plDay = position.getUnderlying().getPLDay();
        if (position.isForex()) {
            // Converts from the position's own currency into the account's forex currency.
            plDay = currencyConverter.convert(position.getCurrency(), account.getForexCurrency(), plDay);
        }
        // NaN and an exact zero both fall back to the default text and the neutral colour.
        if (Double.isNaN(plDay) || plDay == 0) {
            setContent(BASIC_PL_DAY_CELL_DEFAULT_CONTENT);
            setContentColorGetter(CONTENT_COLOR_GETTER);
        } else {
            setContentColorGetter(plDay > 0 ? CONTENT_POS_COLOR_GETTER : CONTENT_NEG_COLOR_GETTER);
            // The value is rounded to the underlying instrument's price increment before it is
            // formatted as money.
            setContent(InstrumentFormatters.formatMoney(position.getUnderlying().getInstrument().getPriceIncrements().roundPrice(plDay)));
        }
    }

    private static final String BASIC_PL_DAY_CELL_TITLE =
        LocalizerHook.getString_u(
                "userbase.cells.BasicPLDayCell.BasicPlDayCellTitle",
                "P/L Day ");
    private static final String BASIC_PL_DAY_CELL_DEFAULT_CONTENT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicPLDayCell.BasicPlDayCellDefaultContent",
                "0");
    private CurrencyConverter currencyConverter;
}
