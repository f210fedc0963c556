/*
 * Placeholder cell telling the user that the position summary area is empty and can be configured
 * with a right click. Its text is set once, in the constructor.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

class BasicInfoCell extends BasicPositionSummaryCell {

    BasicInfoCell(ContextDescriptor cd) {
        super(cd);
        setTitle(BASIC_INFO_CELL_DEFAULT_TITLE);
        setContent(BASIC_INFO_CELL_DEFAULT_CONTENT);
    }


    /**
     * Left empty, so no reset ever replaces the constructor's text.
     */
    public void beforeRefresh() {
    }

    /**
     * Ignores updates, so the placeholder text stays fixed.
     */
    public void positionSummaryUpdated(String symbol, Account account, Position position, Balance balance) {
    }

    private static final String BASIC_INFO_CELL_DEFAULT_TITLE =
        LocalizerHook.getString_u(
                "userbase.cells.BasicInfoCell.BasicInfoCellDefaultTitle",
                "Position summary area is empty ");
    private static final String BASIC_INFO_CELL_DEFAULT_CONTENT =
        LocalizerHook.getString_u(
                "userbase.cells.BasicInfoCell.BasicInfoCellDefaultContent",
                "right click to configure");
}
