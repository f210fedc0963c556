/*
 * Shows the net position quantity, with the title and colour switched between long, short and
 * flat. beforeRefresh restores the flat title, "0" and the neutral colour, and
 * positionSummaryUpdated then applies the balance from each update.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.CommonFormatters;

public class BasicNetPositionCell extends BasicPositionSummaryCell {

    protected BasicNetPositionCell(ContextDescriptor cd) {
        super(cd);
    }

    public void beforeRefresh() {
        reset(BASIC_NET_POS_CELL_TITLE, BASIC_NET_POS_CELL_DEFAULT_CONTENT);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        // A positive balance is shown as long and a negative one as short.
        if (balance.getBalance() > 0) {
            setContentColorGetter(CONTENT_POS_COLOR_GETTER);
            setTitle(BASIC_NET_POS_CELL_TITLE_LONG);
        } else if (balance.getBalance() < 0) {
            setContentColorGetter(CONTENT_NEG_COLOR_GETTER);
            setTitle(BASIC_NET_POS_CELL_TITLE_SHORT);
        } else
            setContentColorGetter(CONTENT_COLOR_GETTER);
        // The content is always the formatted raw balance, whichever branch ran above.
        setContent(CommonFormatters.formatQuantity(balance.getBalance()));
    }

    private static final String BASIC_NET_POS_CELL_TITLE =
        LocalizerHook.getString_u(
                "userbase.cells.BasicNetPositionCell.BasicNetPosCellTitle",
                "Pos Flat ");
    private static final String BASIC_NET_POS_CELL_DEFAULT_CONTENT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicNetPositionCell.BasicNetPosCellDefaultContent",
                "0");
    private static final String BASIC_NET_POS_CELL_TITLE_LONG =
        LocalizerHook.getString_u(
                "userbase.cells.BasicNetPositionCell.BasicNetPosCellTitleLong",
                "Pos Long ");
    private static final String BASIC_NET_POS_CELL_TITLE_SHORT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicNetPositionCell.BasicNetPosCellTitleShort",
                "Pos Short ");
}
