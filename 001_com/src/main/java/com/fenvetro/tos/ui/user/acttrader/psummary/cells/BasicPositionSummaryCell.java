/*
 * Base for cells that follow one position summary: the constructor calls initialize, which
 * attaches a PositionSummaryUpdater with this cell as its listener, and cleanup releases it.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryListener;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryUpdater;

abstract class BasicPositionSummaryCell extends BasicCell implements PositionSummaryListener {
    protected BasicPositionSummaryCell(ContextDescriptor cd) {
        initialize(cd);
    }

    private PositionSummaryUpdater updater;

    /**
     * Runs from the superclass constructor, so overrides must set their own fields before they
     * call this.
     */
    protected void initialize(ContextDescriptor cd) {
        updater = new PositionSummaryUpdater(cd, this);
    }

    public void cleanup() {
        updater.cleanup();
    }
}
