/*
 * Shows the open balance built up since the start of the trade day, with the title and colour
 * switched between long, short and flat. beforeRefresh restores the flat title, "0" and the
 * neutral colour before updates arrive.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.CommonFormatters;

class BasicTodayPositionCell extends BasicPositionSummaryCell {
    BasicTodayPositionCell(ContextDescriptor cd) {
        super(cd);
    }

    public void beforeRefresh() {
        reset(BASIC_TODAY_POS_CELL_TITLE, BASIC_TODAY_POS_CELL_DEFAULT_CONTENT);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        // Counts only the open balance since tradeDayStart(), not the full net balance.
        double balanceValue = balance.getOpenBalanceSince(tradeDayStart());
        if (balanceValue > 0) {
            setContentColorGetter(CONTENT_POS_COLOR_GETTER);
            setTitle(BASIC_TODAY_POS_CELL_TITLE_LONG);
        } else if (balanceValue < 0) {
            setContentColorGetter(CONTENT_NEG_COLOR_GETTER);
            setTitle(BASIC_TODAY_POS_CELL_TITLE_SHORT);
        } else
            setContentColorGetter(CONTENT_COLOR_GETTER);
        // The content always shows the formatted value, whichever branch ran above.
        setContent(CommonFormatters.formatQuantity(balanceValue));
    }

    private static final String BASIC_TODAY_POS_CELL_TITLE =
        LocalizerHook.getString_u(
                "userbase.cells.BasicTodayPositionCell.BasicTodayPosCellTitle",
                "Day Pos Flat ");
    private static final String BASIC_TODAY_POS_CELL_DEFAULT_CONTENT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicTodayPositionCell.BasicTodayPosCellDefaultContent",
                "0");
    private static final String BASIC_TODAY_POS_CELL_TITLE_LONG =
        LocalizerHook.getString_u(
                "userbase.cells.BasicTodayPositionCell.BasicTodayPosCellTitleLong",
                "Day Pos Long ");
    private static final String BASIC_TODAY_POS_CELL_TITLE_SHORT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicTodayPositionCell.BasicTodayPosCellTitleShort",
                "Day Pos Short ");

}
