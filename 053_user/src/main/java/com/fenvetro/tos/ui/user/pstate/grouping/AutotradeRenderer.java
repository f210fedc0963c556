/*
 * Base cell renderer whose tooltip is replaced by one fixed, localized autotrade message whenever
 * the subclass's tooltipVisible returns true; otherwise the normal tooltip is kept.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * A cell renderer for positions which were established via the Autotrade services.
 *
 */
public abstract class AutotradeRenderer extends NodeTableCellRenderer {

    @Override
    public String getToolTipText() {
        // When tooltipVisible returns false, the tooltip from NodeTableCellRenderer is used
        // unchanged.
        return tooltipVisible() ? AUTOTRADE_TOOLTIP : super.getToolTipText();
    }

    protected abstract boolean tooltipVisible();

    /**
     * The message is localized once, when the class is initialized.
     */
    private static final String AUTOTRADE_TOOLTIP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.AutotradeRenderer.AutotradeTooltip",
            "Position established via Autotrade Service");
}
