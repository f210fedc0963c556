/*
 * Menu action that offers the chart's studies menu with a studies icon. It is made only when the
 * context has a manage panel and charting is reachable. The no-argument constructor builds a
 * non-standalone item.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.facade.Charting;

import javax.swing.JMenuItem;

public class TosChartStudiesActionItem extends TosChartActionItem {

    public TosChartStudiesActionItem() {
        this(false);
    }

    public TosChartStudiesActionItem(boolean standalone) {
        super(STUDIES, standalone);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returning null here means no menu item is made, both without a manage panel and when no
        // charting instance is found.
        if (!isManagePanel(actionContext)) 
            return null;

        Charting charting = getCharting(actionContext);
        return charting == null ? null : createActionMenu(MenuManager.getStudiesMenu(charting.getChart()),
                SeahorseIconsCache.getIcon(IconFontCharacter.STUDIES));
    }

    /**
     * Static label passed to the parent constructor as the action name. It is looked up through
     * the localizer by its key.
     */
    private static final String STUDIES = LocalizerHook.getString_u("userbase.techchart.TosChartStudiesActionItem.Studies", "Studies");
}
