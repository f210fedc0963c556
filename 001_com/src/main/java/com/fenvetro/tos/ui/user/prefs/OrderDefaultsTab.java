/*
 * Builds the order defaults preferences tab as a ListCardPanel with one page for each instrument
 * class the OrderEditingHelper allows. Each page's property managers are registered with this tab
 * through addManager and are also handed to the panel that shows them, so the same manager drives
 * both the page and the tab's load, change check and save. Pages are added in a fixed order:
 * stocks, options, futures, future options, forex, spread, skipping any class the helper does not
 * allow. Forex uses SimpleForexPropertyPanel; the other pages use a SmallComboUserPropertyPanel.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.prefs.impl.BooleanPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultComboBoxPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.FormattedPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.OrderTypePropertyManager;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JPanel;

public class OrderDefaultsTab extends ManagersTab {
    private static final String MPV_ROUNDING_TITLE = "";
    /**
     * Help text for the stock MPV rounding toggle.
     */
    private static final String MPV_ROUNDING_TIP =
            LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.MpvRoundingTip", "<html>Orders placed may be rejected if " +
                    "price is not equal to the minimum price increment. Enabling rounding allows for such orders to be " +
                    "priced at the nearest minimum price increment.</html>");

    private static final String STOCKS = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.Stocks", "Stocks");
    private static final String OPTIONS = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.Options", "Options");
    private static final String FUTURES = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.Futures", "Futures");
    private static final String FUTURE_OPTIONS = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.FutureOptions", "Future options");
    private static final String FOREX = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.Forex", "Forex");
    private static final String SPREAD = LocalizerHook.getString_u("userbase.prefs.OrderDefaultsTab.Spread", "Spread");

    /**
     * Holds all the pages; this tab itself adds only this panel, at the center.
     */
    private final ListCardPanel listCardPanel = UIName.set(new ListCardPanel(), "OrderDefaultsTab.1");
    private final ContextDescriptor cd;

    OrderDefaultsTab(ContextDescriptor cd) {
        super(PreferencesPanel.ORDER_DEFAULTS);
        // Must be assigned before the pages are built, because initStocksManagers reads global
        // parameters through it.
        this.cd = cd;
        setLayout(new BorderLayout());
        add(listCardPanel, BorderLayout.CENTER);

        OrderEditingHelper helper = new OrderEditingHelperProvider().getHelper();
        // A rule set missing from this set gets no page, and its managers are never registered, so
        // this tab neither loads nor saves their properties.
        Set<OrderRulesSet> toShow = helper.getAllowedOrderRulesSet();

        if (toShow.contains(OrderRulesSet.STOCK)) {
            addToListCardPanel(STOCKS, initStocksManagers());
        }

        if (toShow.contains(OrderRulesSet.OPTION)) {
            addToListCardPanel(OPTIONS, initOptionsManagers());
        }

        if (toShow.contains(OrderRulesSet.FUTURE)) {
            addToListCardPanel(FUTURES, initFuturesManagers());
        }

        if (toShow.contains(OrderRulesSet.FUTURE_OPTION)) {
            addToListCardPanel(FUTURE_OPTIONS, initFutureOptionsManagers());
        }

        if (toShow.contains(OrderRulesSet.FOREX)) {
            // Forex is added directly rather than through addToListCardPanel because its panel
            // type takes a collection of DefaultPropertyManager.
            listCardPanel.add(FOREX, UIName.set(new SimpleForexPropertyPanel(initForexManagers()), "OrderDefaultsTab.2"));
        }

        if (toShow.contains(OrderRulesSet.SPREAD)) {
            addToListCardPanel(SPREAD, initSpreadManagers());
        }
    }

    /**
     * The same manager objects that were registered through addManager become the content of the
     * page.
     */
    private void addToListCardPanel(String name,
        Collection<PreferenceItem> managers) {
        JPanel panel = new SimpleUserPropertyPanel.SmallComboUserPropertyPanel<>(managers);
        listCardPanel.add(name, panel);
    }

    private Collection<PreferenceItem> initStocksManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        // Each call registers the manager with the tab and also lists it for the stock page.
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.STOCK_ORDER_TYPE, OrderRulesSet.STOCK)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.STOCK_STOP_TYPE)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.STOCK_MAX_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.STOCK_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.STOCK_QUANTITY_STEP)));
        // The rounding toggle is added only when the global parameters for this context enable
        // equity MPV validation; otherwise the stock page has five entries.
        if (GlobalParametersProperty.KEY.getValue(cd).getMPVValidateEquity()) {
            items.add(addManager(new BooleanPropertyManager(TradingUserProperty.STOCK_MPV_ROUNDING, true,
                    null, MPV_ROUNDING_TITLE, MPV_ROUNDING_TIP)));
        }

        return items;
    }

    private Collection<PreferenceItem> initOptionsManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.OPTION_ORDER_TYPE, OrderRulesSet.OPTION)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.OPTION_STOP_TYPE)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.OPTION_MAX_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.OPTION_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.OPTION_QUANTITY_STEP)));
        return items;
    }

    private Collection<PreferenceItem> initFuturesManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.FUTURE_ORDER_TYPE, OrderRulesSet.FUTURE)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FUTURE_STOP_TYPE)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FUTURE_MAX_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FUTURE_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FUTURE_QUANTITY_STEP)));
        return items;
    }

    private Collection<PreferenceItem> initFutureOptionsManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        // Future options have no stop type entry, and their quantity entries use combo box
        // managers instead of formatted ones.
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.FUTURE_OPTION_ORDER_TYPE,
                OrderRulesSet.FUTURE_OPTION)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FUTURE_OPTION_MAX_QUANTITY)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FUTURE_OPTION_QUANTITY)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FUTURE_OPTION_QUANTITY_STEP)));
        return items;
    }

    /**
     * Typed as DefaultPropertyManager to suit SimpleForexPropertyPanel; addManager returns the
     * type it is given, so each call fits this collection. Forex is the only page with a price
     * increment entry.
     */
    private Collection<DefaultPropertyManager> initForexManagers() {
        Collection<DefaultPropertyManager> items = new LinkedList<>();
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.FOREX_ORDER_TYPE, OrderRulesSet.FOREX)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FOREX_STOP_TYPE)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FOREX_MAX_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FOREX_QUANTITY)));
        items.add(addManager(new FormattedPropertyManager(TradingUserProperty.FOREX_QUANTITY_STEP)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.FOREX_PRICE_INCREMENT)));
        return items;
    }

    private Collection<PreferenceItem> initSpreadManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new OrderTypePropertyManager(TradingUserProperty.SPREAD_ORDER_TYPE, OrderRulesSet.SPREAD)));
        items.add(addManager(new DefaultComboBoxPropertyManager(TradingUserProperty.SPREAD_STOP_TYPE)));
        // Spread quantities come from UserProperty, while the spread order and stop types come
        // from TradingUserProperty.
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.SPREAD_MAX_QUANTITY)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.SPREAD_QUANTITY)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.SPREAD_QUANTITY_STEP)));
        return items;
    }
}
