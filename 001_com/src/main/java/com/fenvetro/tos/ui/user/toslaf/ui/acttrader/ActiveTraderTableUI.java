/*
 * Table UI for the active trader table that paints the hover effect on rows the table reports as
 * highlighted, in addition to the rows the base table UI already hovers.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.acttrader;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderTable;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class ActiveTraderTableUI extends SeahorseTableUI {

    /**
     * Swing's UI manager looks up this static factory reflectively; the current look-and-feel is
     * resolved from the component.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ActiveTraderTableUI(LAFUtil.getCurrent(c));
    }

    public ActiveTraderTableUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected boolean shouldPaintHover(int row, boolean isRowsHoverable) {
        return super.shouldPaintHover(row, isRowsHoverable) || ((ActiveTraderTable)table).isRowHighlighted(row);
    }
}
