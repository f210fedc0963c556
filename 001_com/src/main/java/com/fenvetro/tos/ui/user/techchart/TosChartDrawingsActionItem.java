/*
 * Adds a Drawings submenu with a pencil icon to a chart's menu, filled from the chart's own
 * drawing menu entries.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.facade.Charting;

import javax.swing.JMenuItem;

public class TosChartDrawingsActionItem extends TosChartActionItem {

    /**
     * Defaults to non-standalone, so a composite gadget must be in the context.
     */
    public TosChartDrawingsActionItem() {
        this(false);
    }

    /**
     * Creates the drawings action item
     * @param standalone whether the chart may be used without a composite gadget in the context
     */
    public TosChartDrawingsActionItem(boolean standalone) {
        super(DRAWINGS, standalone);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Null, meaning no item, unless the action comes from a manage panel container and a chart
        // is attached to a window; null entries in the drawings list become separators.
        if (!isManagePanel(actionContext))
            return null;
        Charting charting = getCharting(actionContext);
        return charting == null ? null : createActionMenu(
            MenuManager.getDrawingsMenu(charting.getChart()),
            SeahorseIconsCache.getIcon(IconFontCharacter.EDIT_PENCIL)
        );
    }

    private static final String DRAWINGS = LocalizerHook.getString_u("userbase.techchart.TosChartDrawingsActionItem.Drawings", "Drawings");
}
