/*
 * Rewrites stored desktop preferences from older layouts into the node structure the current
 * desktop reads. Each static method takes the root Preferences and edits it in place. The edits
 * build a gadget stack from older trader and market view nodes, move order entry settings up one
 * level, let tabs reconfigure themselves in two passes, and relocate detached trade page settings
 * under the matching layout node. migrateToGadgetStackPanel returns early when the stack node
 * already has content, so it leaves already migrated settings alone.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.WatchListGadget;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;

import java.util.Map;

/**
 * Utility class used to migrate configuration from previous versions
 */
class DesktopMigration {
    /**
     * Builds four gadgets under GADGET_STACK_LAYOUT. GADGET0 is a copy of the old trader interface
     * node and GADGET1 is a quick quote. GADGET2 and GADGET3 are watch lists filled from the
     * indices and favorites settings of the old market view node.
     */
    static void migrateToGadgetStackPanel(Preferences prefs) {
        Preferences stack_node = prefs.node("GADGET_STACK_LAYOUT");
        if (!stack_node.isEmpty())
            //already saved new format
            return;

        Preferences ti_node = prefs.node("TRADER INTERFACE");
        Preferences.Util.copyNodeContent(ti_node, stack_node.node("GADGET0"));

        Preferences qq_node = stack_node.node("GADGET1");
        qq_node.put("GADGET_NAME", GadgetType.QUICK_QUOTE.getConfigurationName());

        Preferences mv_node = prefs.node("MARKET VIEW");

        Preferences indices_node = stack_node.node("GADGET2");
        indices_node.put("GADGET_NAME", GadgetType.WATCHLIST.getConfigurationName());
        Preferences indices_watchlist__node = indices_node.node(GadgetType.WATCHLIST.getConfigurationName());

        // The saved market view column list is kept when present; the literal is used only when
        // INDICES_IL is absent.
        indices_watchlist__node.put("COLUMNS",
                                    mv_node.get(
                                            "INDICES_IL",
                                            "SYMBOL:50,LAST:46,NET_CHANGE:51,STRENGTH_METER:24,HIGH:43,LOW:43,<arrow>:10:F:F"));

        // A watch list id falls back to "0" when the old node has none; the same applies to
        // favorites below.
        indices_watchlist__node.put("WATCH_LIST_ID", mv_node.get("INDICES_WL_ID", "0"));
        // The indices symbol group comes from the INDICES_NODE child, while the favorites group
        // below is read directly from the market view node.
        indices_watchlist__node.put(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY,
                                    mv_node.node("INDICES_NODE").get(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY));

        Preferences favorites_node = stack_node.node("GADGET3");
        favorites_node.put("GADGET_NAME", GadgetType.WATCHLIST.getConfigurationName());
        Preferences fav_watchlist__node = favorites_node.node(GadgetType.WATCHLIST.getConfigurationName());

        // For favorites, the fallback column list is built from
        // WatchListGadget.DEFAULT_FAVORITES_COLUMNS rather than taken from a literal string.
        fav_watchlist__node.put("COLUMNS",
                                mv_node.get("FAVORITES_IL", ConfiguredEntityColumn.storeColumnList(WatchListGadget.DEFAULT_FAVORITES_COLUMNS)));
        fav_watchlist__node.put("WATCH_LIST_ID", mv_node.get("FAVORITES_WL_ID", "0"));
        fav_watchlist__node.put(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY, mv_node.get(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY));
    }

    /**
     * An empty TRADE node is dropped. Otherwise its ORDER_ENTRY child is copied to a top-level
     * ORDER_ENTRY node and then removed, and the rest of TRADE stays in place.
     */
    static void migrateOrderEntry(Preferences prefs) {
        Preferences trade_node = prefs.node("TRADE");
        if (trade_node.isEmpty())
            trade_node.removeNode();
        else {
            Preferences.Util.copyNodeContent(trade_node.node("ORDER_ENTRY"), prefs.node("ORDER_ENTRY"));
            trade_node.node("ORDER_ENTRY").removeNode();
        }
    }

    /**
     * Migrates old preferences structure to support of compound tabs.
     */
    static void migrateToCompoundTabs(Preferences prefs, Map<String, ConfigurableTab> layoutMap) {
        //first pass seeks for compound tabs
        for (Map.Entry<String, ConfigurableTab> en : layoutMap.entrySet()) {
            // The order of the passes matters: a node that a compound tab fills in here would
            // otherwise be found empty and deleted in the second pass.
            String layout_name = en.getKey();
            ConfigurableTab tab = en.getValue();

            Preferences node = prefs.node(layout_name);

            // The rename happens before configure is called for this layout, in either pass, so
            // the tab only ever finds the ACCNT_STMT name.
            if ("ACCOUNT_GROUP".equalsIgnoreCase(layout_name)) {
                // move the old account statement config node to its new name
                Preferences.Util.copyNodeContent(node.node("ACC'T STMT"), node.node("ACCNT_STMT"));
                node.node("ACC'T STMT").removeNode();
            }

            //first pass is only for compound tabs -- they will configure other ones
            if (tab instanceof CompoundTab)
                tab.configure(node);
        }

        //second pass -- configure all single tabs and remove stale nodes
        for (Map.Entry<String, ConfigurableTab> en : layoutMap.entrySet()) {
            String layout_name = en.getKey();
            ConfigurableTab tab = en.getValue();

            Preferences node = prefs.node(layout_name);
            // Layout nodes still empty after the first pass are deleted and skipped, so a single
            // tab with no stored settings is never configured here.
            if (node.isEmpty()) {
                node.removeNode();
                continue;
            }

            //check if supporting other than compound tabs
            if (!(tab instanceof CompoundTab))
                tab.configure(node);
        }
    }

    /**
     * Detached trade pages kept trader configuration under the "TRADE" node; moves it to the node of the trader layout.
     *
     * @param prefs     Preferences to patch
     */
    static void supportDetachedTradePage(Preferences prefs) {
        for (String node : prefs.childrenNames()) {
            if (node.startsWith("DETACHED")) {
                Preferences detache_prefs = prefs.node(node);
                if (detache_prefs.get("LAYOUT", "").equals("TRADE")) {
                    //fix configs for detached page
                    Preferences trade_node = detache_prefs.node("TRADE");
                    Preferences qsheet_node = trade_node.node("QSHEET");
                    // find trading mode
                    String mode = qsheet_node.get("TRADE_MODE", "");

                    // Maps the saved trade mode to the child node that holds its settings and to
                    // the layout name; for example, FOREX gives TRADE_GRID_FOREX and FOREX_TRADER.
                    // An unknown or missing mode leaves both empty, and the detached node is then
                    // left unchanged.
                    String mode_name = "";
                    String layout_name = "";
                    if ("STANDARD".equals(mode)) {
                        mode_name = "TRADE_GRID";
                        layout_name = "TRADE";
                    } else if ("FOREX".equals(mode)) {
                        mode_name = "TRADE_GRID_FOREX";
                        layout_name = "FOREX_TRADER";
                    } else if ("FUTURES".equals(mode)) {
                        mode_name = "TRADE_GRID_FUTURES";
                        layout_name = "FUTURES_TRADER";
                    } else if ("ACTIVE".equals(mode)) {
                        mode_name = "ACTIVE_TRADER";
                        layout_name = "ACTIVE_TRADER";
                    }
                    if (!mode_name.isEmpty()) {
                        // LAYOUT is written even for STANDARD, where its value stays TRADE.
                        detache_prefs.put("LAYOUT", layout_name); // force layout name in detached properties
                        Preferences trader_node = detache_prefs.node(layout_name);
                        // For STANDARD the layout node is the TRADE node itself, so nothing is
                        // copied or removed. For the other modes, the QSHEET child for that mode
                        // is copied into the new layout node and the whole old TRADE node is
                        // deleted.
                        if (!layout_name.equals("TRADE")) {
                            // move trader configs from old place to layout node (for non-TRADE_GRID mode)
                            Preferences.Util.copyNodeContent(qsheet_node.node(mode_name), trader_node);
                            trade_node.removeNode();
                        }
                    }
                }
            }
        }
    }
}
