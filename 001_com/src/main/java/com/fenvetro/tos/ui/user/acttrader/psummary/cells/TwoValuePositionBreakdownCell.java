/*
 * Shows a balance's day buy amount as the left value and its day sell amount as the right value,
 * each formatted as a quantity. A `PositionSummaryUpdater` built with this cell as its listener
 * calls `beforeRefresh` to restore the title, zero defaults and neutral colors, and calls
 * `positionSummaryUpdated` with new data. `cleanup` passes through to the updater.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryListener;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryUpdater;
import com.fenvetro.tos.util.CommonFormatters;

/**
 * Two value cell showing the day buy and sell amounts of a position.
 */
@SuppressWarnings({"JavaDoc"})
class TwoValuePositionBreakdownCell extends TwoValueCell implements PositionSummaryListener {

    private static final String TWO_VALUE_POS_BREAKDOWN_CELL_TITLE = LocalizerHook.getString_u("userbase.cells.TwoValuePositionBreakdownCell.TwoValuePosBreakdownCellTitle", "B/S ");
    private static final String LEFT_CONTENT_DEFAULT = LocalizerHook.getString_u("userbase.cells.TwoValuePositionBreakdownCell.LeftContentDefault", "0");
    private static final String RIGHT_CONTENT_DEFAULT = LocalizerHook.getString_u("userbase.cells.TwoValuePositionBreakdownCell.RightContentDefault", "0");
    private final PositionSummaryUpdater updater;

    TwoValuePositionBreakdownCell(ContextDescriptor cd) {
        // The updater keeps a reference to this cell as its listener until `cleanup` is called.
        updater = new PositionSummaryUpdater(cd, this);
    }

    @Override
    public void cleanup() {
        updater.cleanup();
    }

    @Override
    public void beforeRefresh() {
        reset(TWO_VALUE_POS_BREAKDOWN_CELL_TITLE, LEFT_CONTENT_DEFAULT, RIGHT_CONTENT_DEFAULT);
        setLeftContentColorGetter(CONTENT_COLOR_GETTER);
        setRightContentColorGetter(CONTENT_COLOR_GETTER);
    }

    // A buy amount above zero takes the positive color and a sell amount above zero takes the
    // negative color. Zero or negative amounts fall back to the neutral content color; for
    // example, buy 200 and sell 0 give a left value of "200" in the positive color and a right
    // value of "0" in the neutral color.
    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
        double buyAmount = balance.getBuyAmount();
        double sellAmount = balance.getSellAmount();
        setLeftContent(format(buyAmount));
        setRightContent(format(sellAmount));
        if (buyAmount > 0) {
            setLeftContentColorGetter(CONTENT_POS_COLOR_GETTER);
        } else {
            setLeftContentColorGetter(CONTENT_COLOR_GETTER);
        }
        if (sellAmount > 0) {
            setRightContentColorGetter(CONTENT_NEG_COLOR_GETTER);
        } else {
            setRightContentColorGetter(CONTENT_COLOR_GETTER);
        }
    }

    // Drops a leading plus sign from the formatted text, so "+100" shows as "100"; minus signs are
    // kept.
    private static String format(double qty) {
        String s = CommonFormatters.formatQuantity(qty);
        return s.startsWith("+") ? s.substring(1) : s;
    }
}
