/*
 * Builds the fundamentals tab: a symbol selector on top and, below it, a panel that switches
 * between per-security-type views. Each change of the symbol property picks a state, cleans up the
 * old one, prepares the new one and passes the symbol on. ETF detection relies on a symbol list
 * kept current by ETF symbol events. Configuration storing, loading and reset go to all states,
 * while customization and export use only the current one. The UI itself is built only once the
 * tab is first shown.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundAgent;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundEvent;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.config.ConfigurationPointUtil;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.qsheet.QSheetControls;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SwitchablePanel;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Fundamentals tab.
 */
public class FundamentalsLayout extends ConfigurableTab implements ExchangeTradedFundAgent.Listener, DetachableComponent, Resettable {

    private static final String CONFIGURE_TOOLTIP =
        LocalizerHook.getString_u("userbase.fundamentals.FundamentalsLayout.ConfigureTooltip",
            "Configure fundamentals");

    private final ContextDescriptor cd;

    /**
     * Replaced by onEvent; checked before the stock and futures tests, so a symbol listed here
     * gets the ETF view even if it is also a regular symbol.
     */
    private final List<String> etfSymbols = new ArrayList<>();

    private final FundamentalsAnalyticsReporter analyticsReporter;
    private final JComponent customizationButton;

    /**
     * Assigned in init, so it stays null until the tab is first shown.
     */
    private SwitchablePanel<FundamentalsState> switchablePanel;
    private final FundamentalsState categoriesState = new IndustryCategoriesState();
    private final FundamentalsState stockState = new SectionsState(new StockSectionsFactory(), "STOCK");
    private final FundamentalsState futuresState = new SectionsState(new FuturesSectionsFactory(), "FUTURES");
    private final FundamentalsState etfState = new SectionsState(new EtfStockSectionsFactory(), "ETF");
    private final FundamentalsState defaultState = new SectionsState(new DefaultSectionsFactory(), "DEFAULT");
    /**
     * Fixes the order in which states are stored, loaded and reset, and the states offered to the
     * switchable panel.
     */
    private final List<FundamentalsState> allStates = Arrays.asList(categoriesState, stockState, futuresState, etfState, defaultState);
    /**
     * Matches the switchable panel's initial state set in init.
     */
    private FundamentalsState currentState = categoriesState;


    public FundamentalsLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.FUNDAMENTALS, isLazy);
        // The check happens before any binding or listener setup, so construction without
        // permission fails without side effects on the context.
        if (!checkAvailability(parentCD))
            throw new IllegalStateException("Access denied to Fundamentals tab");
        cd = getContextDescriptor();
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);
        analyticsReporter = new FundamentalsAnalyticsReporter(cd);
        // addAndFire reports at once if this tab is already the active one.
        cd.addAndFireListener(DetachedFrame.ACTIVE_TAB, this::activeTabChanged);
        customizationButton = TitlePanel.createCustomizationButton(cd, CONFIGURE_TOOLTIP);
        // Defers init, so the selector, the switchable panel and the symbol listener do not exist
        // until the tab is shown.
        delayTillShown(this::init);
        // Subscribes only to ETF symbol events; with this layout as the listener, onEvent keeps
        // etfSymbols current.
        ExchangeTradedFundAgent exchangeTradedFundAgent = new ExchangeTradedFundAgent(cd,
            new ExchangeTradedFundEvent.Type[]{ExchangeTradedFundEvent.Type.SYMBOLS});
        exchangeTradedFundAgent.setListener(this);
    }

    private void init() {
        setLayout(new BorderLayout());

        DescriptiveSymbolSelector symbolSelector = UIName.set(
            new DescriptiveSymbolSelector(cd), "FundamentalsLayout.10");
        QSheetControls.addStandardComponents(cd, symbolSelector);
        symbolSelector.setQuotePriceType(QuotePriceType.ALL);
        add(symbolSelector, BorderLayout.NORTH);
        SymbolSelectorComboBox symbolField = symbolSelector.getSymbolSelector().getSymbolSelectorOnly();
        // Only reports analytics; switching views is driven by the SymbolProperty listener, not by
        // this action.
        symbolField.addEditorActionListener(e -> symbolSelected(symbolField));

        switchablePanel = (SwitchablePanel)UIName.set(
            new SwitchablePanel<>(allStates.stream().toArray(FundamentalsState[]::new),
                    state -> state.createView(cd), categoriesState),
            "FundamentalsLayout.6");
        add(switchablePanel, BorderLayout.CENTER);

        setupCustomizationAction();

        // Firing right away applies the current symbol, which chooses the initial state.
        cd.addAndFireListener(SymbolProperty.KEY, key -> setSymbol(SymbolProperty.KEY.getValue(cd)));
    }

    /**
     * The popup is remembered inside the listener so that each toggle first closes the open popup,
     * then opens the current state's config panel when the mode is on; a state returning empty
     * shows nothing.
     */
    private void setupCustomizationAction() {
        cd.bind(Util.CUSTOMIZATION_MODE_KEY);
        cd.addListener(Util.CUSTOMIZATION_MODE_KEY, new PropertyListener() {

            private JComponent popup;

            public void propertyFired(PropertyKey<?> key) {
                if (popup != null) { // close previous popup
                    popup.setVisible(false);
                    popup = null;
                }
                if (Util.CUSTOMIZATION_MODE_KEY.getValue(cd)) {
                    popup = currentState.createConfigPanel(customizationButton).orElse(null);
                    if (popup != null)
                        popup.setVisible(true);
                }
            }
        });
    }

    /**
     * Reports an opening only when the active tab's layout name equals this tab's.
     */
    private void activeTabChanged(PropertyKey<?> key) {
        ConfigurableTab activeTab = DetachedFrame.ACTIVE_TAB.getValue(cd);
        if (activeTab != null && getLayoutName().equals(activeTab.getLayoutName()))
            analyticsReporter.reportTabOpened();
    }

    private void symbolSelected(SymbolSelectorComboBox symbolField) {
        // A null canonized symbol is not reported.
        String symbol = Util.canonizeSymbol(symbolField.getText());
        if (symbol != null) {
            analyticsReporter.reportSymbolSelectedFromSelector(symbol);
        }
    }

    // ----------------- component detaching -----------------

    public FundamentalsLayout detachComponent(ContextDescriptor newParent) {
        // Creates a non-lazy copy on the new parent (which rechecks access), copies the
        // configuration first and then the current symbol.
        FundamentalsLayout detachedLayout = UIName.set(
                new FundamentalsLayout(newParent, false), "FundamentalsLayout.7");
        ConfigurationPointUtil.copyConfiguration(cd, detachedLayout.cd);

        // Set current symbol
        SymbolProperty.KEY.setValue(detachedLayout.cd, SymbolProperty.KEY.getValue(cd));

        return detachedLayout;
    }


    // ---------------------- configuration ----------------------

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // Every state writes its own settings into the same node.
        allStates.forEach(state -> state.storeConfiguration(node));
        SymbolSelector.storeGroup(cd, node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // An empty node means nothing was saved, so the symbol is cleared before the superclass
        // loads.
        if (node.isEmpty()) { // no configuration exists yet, so start without a symbol
            SymbolProperty.KEY.setValue(cd, null);
        }
        super.loadConfiguration(node);
        allStates.forEach(state -> state.loadConfiguration(node));
        SymbolSelector.restoreGroup(cd, node);
    }

    // ---------------- Resettable ----------------

    @Override
    public void reset() {
        // After resetting every state, clears the symbol and makes the group follow the symbol key
        // again.
        allStates.forEach(FundamentalsState::reset);

        SymbolProperty.KEY.setValue(cd, null); // reset symbol
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolProperty.KEY); // reset group
    }

    // ---------------------- title panel options ----------------------

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        // The provider rebuilds items on each open: reset, detach, then print and export groups
        // only when the current state is exportable.
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "FundamentalsLayout.14");
        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new ArrayList<>();
            items.add(Collections.singletonList(TitlePanel.createResetMenuItem(this, menuButton)));
            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            currentState.getExportable()
                        .map(exportable -> new PrintExport(cd, this, menuButton, exportable, false))
                        .map(PrintExport::getAllMenuItemGroups)
                        .ifPresent(items::addAll);
            return items;
        });
        return menuButton;
    }

    @Override
    protected JComponent[] createManageComponents() {
        return new JComponent[] { customizationButton };
    }

    // ---------------- implementation ----------------

    private void setSymbol(String symbol) {
        // The state is switched first so the symbol goes to the newly active state.
        setState(stateBySymbol(symbol));
        currentState.setSymbol(symbol);
    }

    /**
     * Order decides overlaps: a non-null result from isValidSymbol gives the categories view
     * before any type test runs, and the ETF list is checked before stock and futures.
     */
    private FundamentalsState stateBySymbol(String symbol) {
        if (SymbolUtil.isValidSymbol(symbol) != null) {
            return categoriesState;
        }
        if (etfSymbols.contains(symbol))
            return etfState;
        if (SymbolUtil.isRegularSymbol(symbol))
            return stockState;
        if (SymbolUtil.isFuturesSymbol(symbol))
            return futuresState;
        return defaultState;
    }

    private void setState(FundamentalsState newState) {
        // States are compared by identity; staying in the same state skips cleanup and prepare,
        // and only the symbol is passed on. The customization button is shown only for states with
        // a config panel.
        if (newState != currentState) {
            currentState.cleanup();
            newState.prepare();

            switchablePanel.switchTo(newState);
            customizationButton.setVisible(newState.hasConfigPanel());

            currentState = newState;
        }
    }

    /**
     * Requires both the fundamentals permission and running in the user GUI module.
     */
    public static boolean checkAvailability(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUNDAMENTALS_TAB) &&
            CurrentModuleUtils.getCurrentModule() == UIModule.USERGUI;
    }

    /**
     * The list is replaced only when its contents differ; the current view is not re-evaluated
     * here, so the new list takes effect on the next symbol change.
     */
    public void onEvent(ExchangeTradedFundEvent event) {
        if (!etfSymbols.equals(event.getSymbols())) {
            etfSymbols.clear();
            etfSymbols.addAll(event.getSymbols());
        }
    }
}
