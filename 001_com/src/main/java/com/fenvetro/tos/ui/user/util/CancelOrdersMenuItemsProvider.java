/*
 * Builds the cancel-orders menu items for the current account, each titled with the count of
 * matching orders. The first group filters by TTL or by buy/sell side. A second group, added only
 * when there are orders, holds one item per underlying symbol, capped at ten in alphabetical
 * order. Every item shares a single listener that decodes the item's action command, asks for
 * confirmation and then asks OrderAgent to cancel the matching orders. Counts are taken when the
 * items are built, while the cancel uses the account id read at click time.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class CancelOrdersMenuItemsProvider implements MenuItemsProvider {
    private static final String DAY_ONLY =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.DayOnly",
            "DAY");
    private static final String DAY_ONLY_CONFIRM =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.DayOnlyConfirm",
            "DAY only");
    private static final String DAY_AND_EXTENDED_HOURS =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.DayAndExtendedHours",
            "DAY and EXTENDED");
    private static final String DAY_AND_EXTENDED_HOURS_CONFIRM =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.DayAndExtendedHoursConfirm",
            "DAY and EXTENDED HOURS");
    private static final String GTC_ONLY =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.GtcOnly",
            "GTC");
    private static final String GTC_ONLY_CONFIRM =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.GtcOnlyConfirm",
            "GTC only");
    private static final String ALL_WORKING =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.AllWorking",
            "All working orders");
    private static final String ALL_WORKING_CONFIRM =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.AllWorkingConfirm",
            "working");
    private static final String BUYING_ONLY =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.BuyingOnly",
            "Buying");
    private static final String BUYING_ONLY_CONFIRM =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.BuyingOnlyConfirm",
            "buying");
    private static final String SELLING_ONLY =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.SellingOnly",
            "Selling");
    private static final String SELLING_ONLY_CONFIRM =
            LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.SellingOnlyConfirm",
                    "selling");
    /**
     * Prefixed to symbol item commands so the listener can tell them apart from the fixed filter
     * titles and recover the symbol with substring.
     */
    @NonNls
    private static final String SYMBOL_ACTION_MARKER = "_HABA_";


    private static final String CONFIRM_TEMPLATE =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.ConfirmTemplate",
            "You are about to cancel all %s orders. Are you sure?");

    private static final String SYMBOL_ORDERS_ONLY_MSG =
        LocalizerHook.getString_u("userbase.util.CancelOrdersMenuItemsProvider.SymbolOrdersOnlyMsg",
            "%s orders only");


    /**
     * One listener instance serves every item; it relies only on each item's action command.
     */
    private final ActionListener itemActionListener = new CancelOrdersItemListener();

    private final Component confirmDialogParent;
    private final ContextDescriptor cd;
    /**
     * The prefix goes only into the visible item text, never into the action command. When it is
     * non-null, the All working title is lowercased.
     */
    private final String menuItemPrefix;

    public CancelOrdersMenuItemsProvider(Component confirmDialogParent, ContextDescriptor cd) {
        this(confirmDialogParent, cd, null);
    }

    public CancelOrdersMenuItemsProvider(Component confirmDialogParent, ContextDescriptor cd, String menuItemPrefix) {
        this.confirmDialogParent = confirmDialogParent;
        this.cd = cd;
        this.menuItemPrefix = menuItemPrefix;
    }

    @Override
    public List<List<JMenuItem>> getMenuItems() {
        List<List<JMenuItem>> allItemGroups = new ArrayList<List<JMenuItem>>();

        List<JMenuItem> orderTypesGroup = new ArrayList<JMenuItem>();
        // The lowercased title also becomes the action command, which is why the listener compares
        // ALL_WORKING with equalsIgnoreCase.
        String allWorkingTitle = menuItemPrefix == null ? ALL_WORKING : ALL_WORKING.toLowerCase();
        orderTypesGroup.add(getItem(OrderTTL.VALUES, allWorkingTitle));
        orderTypesGroup.add(getItem(Collections.singleton(OrderTTL.DAY), DAY_ONLY));
        orderTypesGroup.add(getItem(getTtlSet(OrderTTL.DAY, OrderTTL.EXT), DAY_AND_EXTENDED_HOURS));
        orderTypesGroup.add(getItem(getTtlSet(OrderTTL.GTC, OrderTTL.GTC_EXT), GTC_ONLY));
        orderTypesGroup.add(getItem(false, BUYING_ONLY));
        orderTypesGroup.add(getItem(true, SELLING_ONLY));
        allItemGroups.add(orderTypesGroup);

        int account_id = CurrentAccountProperty.KEY.getAccountId(cd);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (OrderData o : OrderAgent.getFilteredOrders(cd, account_id)) {
            String symbol = o.getUnderlyingSymbol();
            Integer amount = map.get(symbol);
            // Counts orders per underlying symbol; for example, three orders on one symbol and one
            // on another give a map of two entries with counts 3 and 1.
            map.put(symbol, amount == null ? 1 : amount + 1);
        }

        // With no filtered orders, no symbol group is added, and the menu holds only the filter
        // group.
        if (!map.isEmpty()) {
            List<JMenuItem> symbolsGroup = new ArrayList<JMenuItem>();
            String[] symbols = map.keySet().toArray(new String[map.size()]);
            Arrays.sort(symbols);
            // Only the first ten symbols in sorted order get items; the rest are left out of the
            // menu.
            for (int i = 0; i < symbols.length && i < 10; i++) {
                int orderCount = map.get(symbols[i]);
                // The title shows the symbol with its default namespace dropped, while the action
                // command keeps the full symbol that cancelFiltered later receives.
                String title = String.format(SYMBOL_ORDERS_ONLY_MSG, FutureUtil.dropDefaultNamespace(symbols[i]));
                symbolsGroup.add(configureItem(orderCount, title, SYMBOL_ACTION_MARKER + symbols[i]));
            }
            allItemGroups.add(symbolsGroup);
        }

        return allItemGroups;
    }

    private JMenuItem getItem(Set<OrderTTL> ttlSubset, String actionTitle) {
        int account_id = CurrentAccountProperty.KEY.getAccountId(cd);
        // Counts orders of the current account whose TTL is in the given subset; this number
        // drives both the title suffix and the enabled state.
        int orderCount = OrderAgent.getFilteredOrders(cd, account_id, ttlSubset).size();
        return configureItem(orderCount, actionTitle);
    }

    private JMenuItem getItem(boolean isSell, String actionTitle) {
        int account_id = CurrentAccountProperty.KEY.getAccountId(cd);
        int orderCount = OrderAgent.getFilteredOrders(cd, account_id, isSell).size();
        return configureItem(orderCount, actionTitle);
    }

    private JMenuItem configureItem(int orderCount, String actionTitle) {
        return configureItem(orderCount, actionTitle, actionTitle);
    }

    /**
     * For example, with no prefix, the title DAY and a count of 3 give "DAY (3)" as an enabled
     * item; a count of 0 gives "DAY" as a disabled item.
     */
    private JMenuItem configureItem(int order_count, String title, String action) {
        String itemText = menuItemPrefix == null ? title : menuItemPrefix + title;
        if (order_count > 0) {
            itemText += " (" + order_count + ")";
        }
        JMenuItem item = UIName.set(new JMenuItem(itemText), "CancelOrdersMenuItemsProvider.1");
        item.setActionCommand(action);
        item.addActionListener(itemActionListener);
        item.setEnabled(order_count > 0);
        return item;
    }

    private class CancelOrdersItemListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The command is matched against the same localized titles used when the items were
            // built; any command matching none of them, and lacking the symbol marker, does
            // nothing.
            String command = e.getActionCommand();
            if (command.equals(DAY_ONLY)) {
                if (confirm(DAY_ONLY_CONFIRM)) {
                    cancelFiltered(Collections.singleton(OrderTTL.DAY));
                }
            } else if (command.equals(DAY_AND_EXTENDED_HOURS)) {
                if (confirm(DAY_AND_EXTENDED_HOURS_CONFIRM)) {
                    cancelFiltered(getTtlSet(OrderTTL.DAY, OrderTTL.EXT));
                }
            } else if (command.equals(GTC_ONLY)) {
                if (confirm(GTC_ONLY_CONFIRM)) {
                    cancelFiltered(getTtlSet(OrderTTL.GTC, OrderTTL.GTC_EXT));
                }
            } else if (command.equalsIgnoreCase(ALL_WORKING)) {
                if (confirm(ALL_WORKING_CONFIRM)) {
                    cancelFiltered(OrderTTL.VALUES);
                }
            } else if (command.equals(BUYING_ONLY)) {
                if (confirm(BUYING_ONLY_CONFIRM)) {
                    cancelFiltered(false);
                }
            } else if (command.equals(SELLING_ONLY)) {
                if (confirm(SELLING_ONLY_CONFIRM)) {
                    cancelFiltered(true);
                }
            } else if (command.startsWith(SYMBOL_ACTION_MARKER)) {
                String symbol = command.substring(SYMBOL_ACTION_MARKER.length());
                // A symbol cancel confirms with the raw symbol inserted into the template instead
                // of a confirm label.
                if (confirm(symbol)) {
                    cancelFiltered(symbol);
                }
            }
        }

        private boolean confirm(String text) {
            final String formattedText = String.format(CONFIRM_TEMPLATE, text);
            final int choice = Dialogs.showConfirm(
                    confirmDialogParent,
                    formattedText,
                    Buttons.CONFIRM,
                    0);

            // Only choice 0 counts as confirmation; any other value returned by the dialog cancels
            // nothing.
            return choice == 0;
        }


        private void cancelFiltered(Set<OrderTTL> orderTTLs) {
            // Reads the account id at click time, so it targets whatever account is current when
            // the item is chosen.
            OrderAgent.cancelFiltered(cd, CurrentAccountProperty.KEY.getAccountId(cd), orderTTLs, true);
        }

        private void cancelFiltered(boolean isSell) {
            OrderAgent.cancelFiltered(cd, CurrentAccountProperty.KEY.getAccountId(cd), isSell, true);
        }

        private void cancelFiltered(String symbol) {
            OrderAgent.cancelFiltered(cd, CurrentAccountProperty.KEY.getAccountId(cd), symbol, true);
        }
    }

    /**
     * Returns a new mutable HashSet, so duplicate arguments collapse into a single entry.
     */
    private static Set<OrderTTL> getTtlSet(OrderTTL ... orderTTLs) {
        return new HashSet<OrderTTL>(Arrays.asList(orderTTLs));
    }
}
