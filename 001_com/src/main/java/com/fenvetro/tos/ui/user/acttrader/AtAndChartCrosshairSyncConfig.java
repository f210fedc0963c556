/*
 * Holds a boolean flag in a ContextDescriptor's context, under the shared
 * SYNC_AT_AND_CHART_CROSSHAIR key, and connects it to a checkbox menu item and to saved
 * preferences. The menu item and the load and store methods all read and write that one context
 * value instead of keeping their own copy.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class AtAndChartCrosshairSyncConfig implements Configurable {

    public static final BooleanKey SYNC_AT_AND_CHART_CROSSHAIR = new BooleanKey();

    private static final String MENU_ITEM_TEXT =
        LocalizerHook.getString_u("userbase.acttrader.ChartCrosshairSyncConfig.MenuItemText", "Sync AT Ladder and chart crosshairs");
    private static final Node<Boolean> SYNC_AT_AND_CHART_CROSSHAIR_KEY = Node.ofBoolean("SYNC_AT_AND_CHART_CROSSHAIR", true);

    private final ContextDescriptor cd;

    public AtAndChartCrosshairSyncConfig(ContextDescriptor cd) {
        this.cd = cd;
    }

    public static JMenuItem createShowItem(ContextDescriptor cd) {
        JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(MENU_ITEM_TEXT), "ChartCrosshairSyncConfig.1");
        // Each click writes the checkbox state straight into the context, so there is no separate
        // apply step.
        item.addActionListener(e -> SYNC_AT_AND_CHART_CROSSHAIR.setValue(cd, item.isSelected()));
        // Hierarchy events fire when the item is added to a menu or shown, so the checkbox
        // re-reads the context value and reflects changes made elsewhere, such as by
        // loadConfiguration.
        item.addHierarchyListener(e -> item.setSelected(SYNC_AT_AND_CHART_CROSSHAIR.getValue(cd)));
        return item;
    }

    /**
     * Copies the saved preference into the context; an existing menu item shows it on its next
     * hierarchy event.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        //noinspection ConstantConditions
        SYNC_AT_AND_CHART_CROSSHAIR.setValue(cd, node.get(SYNC_AT_AND_CHART_CROSSHAIR_KEY));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Saves whatever the context holds now, which is the value the checkbox last set or the
        // last loaded one.
        node.put(SYNC_AT_AND_CHART_CROSSHAIR_KEY, SYNC_AT_AND_CHART_CROSSHAIR.getValue(cd));
    }
}
