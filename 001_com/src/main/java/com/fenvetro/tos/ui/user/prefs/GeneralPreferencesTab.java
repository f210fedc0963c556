/*
 * Builds the General preferences tab as a card panel of named pages, such as Account, Orders,
 * Positions, System and Display, each filled with preference items created in the constructor.
 * Each init method registers its managers, either through the inherited addManager or through the
 * local preferenceManagers list, and returns them as items for that page's panel. Some pages
 * appear only in the USERGUI module, in non-TDA mode or under user permissions. save() writes
 * local state and configuration. saveExternalProperties sends account and authentication requests
 * and reports their progress through a listener. isChanged combines the base-class check with the
 * local managers.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountMap;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.prefs.impl.ATAutocenterDelayPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.AnalyzeDataRecalculationManager;
import com.fenvetro.tos.ui.user.prefs.impl.AutoLockManager;
import com.fenvetro.tos.ui.user.prefs.impl.BooleanPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultAccountPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultComboBoxPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DisplayCurrencyPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.HintedPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.ShareOrderPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.SimplePreferenceItem;
import com.fenvetro.tos.ui.user.prefs.impl.SoundOnTradingStartStopPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.StockCommissionPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.SyncAbstractPropertyManagerProxy;
import com.fenvetro.tos.ui.user.prefs.impl.TimePropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.WorkspaceManager;
import com.fenvetro.tos.ui.user.prefs.impl.preferences.PropertyKeyManger;
import com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup.BetaWeightingAlgorithmSelector;
import com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup.PLDisplayMethodSelector;
import com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup.RadioButtonGroupSelector;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.StartupLayoutSelector;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.util.LongMap;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * This class represents UI form for General preferences.
 */
public class GeneralPreferencesTab extends ManagersTab {
    /**
     * Used only when the VM options cannot be loaded while the Startup page is being built.
     */
    @NonNls
    private static final Logging LOG = Logging.getLogging(GeneralPreferencesTab.class);
    /**
     * The section titles below double as the card names in listCardPanel, so setCurrentTab callers
     * pass one of these public constants to select a page.
     */
    public static final String ACCOUNT_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.AccountName", "Account");
    public static final String ORDERS_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.OrdersName", "Orders");
    public static final String POSITIONS_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.PositionsName", "Positions");
    public static final String ACTIVE_TRADER_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.ActiveTraderName", "Active Trader");
    public static final String SYSTEM_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.SystemName", "System");
    public static final String STOCK_COMMISSION_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.StockCommissionName", "Stock commission");
    public static final String SECURITY_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.SecurityName", "Security");
    public static final String STARTUP_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.StartupName", "Startup");
    public static final String LAF_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.LafName", "Look and feel");
    public static final String SESSION_ATTR = LocalizerHook
            .getString_u("userbase.prefs.GeneralPreferencesTab.SessionAttributes", "Session Attributes");
    public static final String DISPLAY_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.DisplayName", "Display");
    public static final String CALCULATIONS_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.CalculationsName", "Calculations");
    public static final String LANGUAGE_NAME = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.LanguageName", "Language");
    private static final String NOTIFICATIONS_DELAY_HINT =
            LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.NotificationsDelayHint", "Important items will not be hidden");
    private static final String DO_NOT_SHOW_LABEL = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.DoNotShowLabel", "Do not show");
    private static final String IN_WATCHLISTS_ORDERS_AND_ALERTS = LocalizerHook
            .getString_u("userbase.prefs.GeneralPreferencesTab.InWatchlistsOrdersAndAlerts", "In watchlists, orders and alerts");
    private static final String CURRENT_ACCOUNT_POSITIONS = LocalizerHook
            .getString_u("userbase.prefs.GeneralPreferencesTab.CurrentAccountPositions", "Current account positions");
    private static final String VERSION_NUMBER = LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.VersionNumber", "Version Number");
    public static final String SHOW_GROUP_NAME =
            LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.ShowGroupName", "Non-standard options types");
    public static final String POSITION_STATEMENT_NAME =
            LocalizerHook.getString_u("userbase.prefs.GeneralPreferencesTab.PositionStatementName", "Position statement");

    /**
     * Properties hidden by isTOSOnly when a TDA user has no TOS accounts; they are matched by
     * equality against each manager's getProperty().
     */
    private static final List<? extends AbstractProperty> NON_TDA_PROPERTIES =
            Arrays.asList(UserProperty.POSITION_MAIN_LAYOUT, UserProperty.SHARE_ORDER_BY_DEFAULT);

    /**
     * The single extra label offered by the message-center time selector in createDisplayPanel.
     */
    private static final Collection<String> DO_NOT_SHOW = Collections.singleton(DO_NOT_SHOW_LABEL);

    /**
     * Holds every page; pages are keyed by the section-title constants above and added in
     * constructor order.
     */
    private final ListCardPanel listCardPanel = UIName.set(new ListCardPanel(), "GeneralPreferencesTab.7");
    /**
     * Always created, even in TDA mode, so that changeStockCommissionPanel can add it to
     * listCardPanel later.
     */
    private final StockCommissionPropertyPanel stockCommissionPanel;
    private final ContextDescriptor cd;
    /**
     * Null outside the USERGUI module, so save() and the Startup and look-and-feel pages only use
     * it there.
     */
    private final AbstractStartOptionsManager cfg;
    /**
     * Null when neither changing the authentication method nor auto-lock is allowed.
     */
    private final SecuritySettingsPanel securitySettingsPanel;
    private final LanguageSettingsPanel languageSettingsPanel;
    private final OrdersPanel ordersPanel;
    /**
     * Records whether stockCommissionPanel is currently in listCardPanel, so
     * changeStockCommissionPanel never adds it twice.
     */
    private boolean commissionPanelWasAdded;
    /**
     * Null outside the USERGUI module, which is why save() checks it.
     */
    private final LafPropertyPanel lafPropertyPanel;
    /**
     * Only the Startup page managers are kept here, through addPreferenceManager; save() and
     * isChanged walk this list separately from managers registered with addManager.
     */
    private final List<PreferenceManager> preferenceManagers = new LinkedList<>();

    /**
     * cd and cfg must be assigned before any init method runs, because those methods read cd and
     * the Startup, look-and-feel and language pages take cfg.
     */
    GeneralPreferencesTab(ContextDescriptor cd, UserPassport preferencesOwner) {
        super(PreferencesPanel.GENERAL_NAME);
        this.cd = cd;
        this.cfg = loadConfiguration();
        setLayout(new BorderLayout());
        add(listCardPanel, BorderLayout.CENTER);

        // Pages built through addToListCardPanel drop TOS-only properties; pages added directly
        // with listCardPanel.add are not filtered.
        addToListCardPanel(ACCOUNT_NAME, initAccountManagers(cd));
        ordersPanel = createOrdersPanel();
        listCardPanel.add(ORDERS_NAME, ordersPanel);
        addToListCardPanel(POSITIONS_NAME, initPositionManagers());
        listCardPanel.add(ACTIVE_TRADER_NAME, new SimpleUserPropertyPanel.SmallComboUserPropertyPanel(initActiveTraderManagers()));
        // The System panel is registered as a manager itself, besides holding the managers
        // returned by initSystemManagers.
        SystemPropertyPanel systemPanel = UIName.set(new SystemPropertyPanel(cd, initSystemManagers()), "GeneralPreferencesTab.6");
        addManager(systemPanel);
        listCardPanel.add(SYSTEM_NAME, systemPanel);

        stockCommissionPanel = createStockSubPanel();
        // In TDA mode the commission page stays out and commissionPanelWasAdded stays false.
        if (!Utils.isTDAMode(cd)) {
            listCardPanel.add(STOCK_COMMISSION_NAME, stockCommissionPanel);
            commissionPanelWasAdded = true;
        }

        boolean changeAuthMethodAllowed = isChangeAuthMethodAllowed();
        boolean autoLockEnabled = preferencesOwner.isAllowed(FeaturePermission.ENABLE_AUTO_LOCK);
        boolean costBasisPlCalculation = preferencesOwner.isAllowed(FeaturePermission.COST_BASIS_PL_CALCULATION);
        // The Security page appears when either feature is available; the auto-lock manager is
        // registered before the panel receives it, and the panel is told which of the two features
        // to offer.
        if (changeAuthMethodAllowed || autoLockEnabled) {
            DefaultComboBoxPropertyManager autoLockManager = new AutoLockManager(cd, preferencesOwner.getUserSegment());
            addManager(autoLockManager);
            securitySettingsPanel =
                    new SecuritySettingsPanel(cd, preferencesOwner, autoLockManager, changeAuthMethodAllowed, autoLockEnabled);
            listCardPanel.add(SECURITY_NAME, securitySettingsPanel);
        } else {
            securitySettingsPanel = null;
        }

        // The Startup page needs cfg, which loadConfiguration only creates in USERGUI, so it uses
        // the same module check.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)) {
            listCardPanel.add(STARTUP_NAME, UIName.set(new SimpleUserPropertyPanel<>(initStartupManagers()), "GeneralPreferencesTab.8"));
        }

        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)) {
            lafPropertyPanel = UIName.set(new LafPropertyPanel(cd, cfg, filterTosProperties(initLafManagers())), "GeneralPreferencesTab.4");
            listCardPanel.add(LAF_NAME, lafPropertyPanel);
        } else
            lafPropertyPanel = null;
        // A missing session-info value is replaced with an empty map, so the display panel always
        // receives a map.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_OAUTH_TOKENS_PANEL)) {
            Map<String, String> sessionAttributes = SessionAttributesDisplayPanel.SESSION_INFO.getValue(cd);
            if (sessionAttributes == null) {
                sessionAttributes = Collections.emptyMap();
            }
            listCardPanel.add(SESSION_ATTR, new SessionAttributesDisplayPanel(sessionAttributes));
        }
        listCardPanel.add(DISPLAY_NAME, createDisplayPanel());
        // The permission read above decides whether the P/L display method row appears on this
        // page.
        addToListCardPanel(CALCULATIONS_NAME, initCalculationsManagers(costBasisPlCalculation));
        // The language panel is always created; save() calls it without a null check.
        listCardPanel.add(LANGUAGE_NAME, languageSettingsPanel = new LanguageSettingsPanel(cd, preferencesOwner, cfg));
    }

    /**
     * All four conditions must hold. The method is evaluated again in saveExternalProperties,
     * where it reads the context's current values.
     */
    private boolean isChangeAuthMethodAllowed() {
        return !isGreenAccount() && isNotTdaUserPassport() && isPaperMoneyPlatform()
                && CurrentModuleUtils.getCurrentModule() != UIModule.ADMINGUI;
    }

    /**
     * Outside USERGUI it returns null. Otherwise the property files are loaded before the manager
     * is returned, so the pages built from cfg see the stored values.
     */
    private static UserStartOptionsManager loadConfiguration() {
        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)) {
            UserStartOptionsManager userStartOptionsManager = new UserStartOptionsManager();
            userStartOptionsManager.loadPropertyFiles();
            return userStartOptionsManager;
        }
        return null;
    }

    private boolean isGreenAccount() {
        return CurrentAccountProperty.KEY.getAccountKey(cd).isTDAGreenAccount();
    }

    /**
     * A missing passport yields false, which in turn disables changing the authentication method.
     */
    private boolean isNotTdaUserPassport() {
        UserPassport passport = UserPassportProperty.lookup(cd);
        return passport != null && !passport.hasDomain(DomainInfo.TDA);
    }

    /**
     * True only when server info is present and its platform is anything other than DEMO; missing
     * server info yields false.
     */
    private boolean isPaperMoneyPlatform() {
        ServerInfo server = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
        return server != null && server.getPlatform() != Platform.DEMO;
    }

    /**
     * Filtering happens inside createSubPanel, so TOS-only properties never reach the page.
     */
    private void addToListCardPanel(String name, Collection<PreferenceItem> managers) {
        JPanel panel = createSubPanel(managers);
        listCardPanel.add(name, panel);
    }

    /**
     * Account page rows in display order: account filter, default account, display currency and
     * the forex account info flag.
     */
    private Collection<PreferenceItem> initAccountManagers(ContextDescriptor cd) {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.ACCOUNT_FILTER)));
        items.add(addManager(new DefaultAccountPropertyManager(cd)));
        items.add(addManager(new DisplayCurrencyPropertyManager()));
        items.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_FOREX_ACCOUNT_INFO, false)));
        return items;
    }

    /**
     * Every Positions row is a plain combo box. POSITION_MAIN_LAYOUT is in NON_TDA_PROPERTIES, so
     * it is dropped when the filtering rule applies.
     */
    private Collection<PreferenceItem> initPositionManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.POSITION_MAIN_LAYOUT)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.POSITION_PL_LAYOUT)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.FX_POSITION_PL_LAYOUT)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.POSITION_MARGIN_COLUMN)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.POSITION_GROUPING)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.MARK_ITM_POSITION)));
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.LINES_IN_POSITION)));
        return items;
    }

    /**
     * Builds two item groups for the Display panel, one general and one for watchlists. Every
     * manager is also registered through addManager, so it takes part in saving.
     */
    private DisplayPropertyPanel createDisplayPanel() {
        List<PreferenceItem> generalItems = new ArrayList<>();

        // HintedPropertyManager wraps another manager together with a localized hint string.
        generalItems.add(addManager(new HintedPropertyManager<>(new DefaultComboBoxPropertyManager(UserProperty.SHOW_NOTES), IN_WATCHLISTS_ORDERS_AND_ALERTS)));
        generalItems.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.GREEKS_DECIMAL_PLACES)));
        // Message-center display time is edited in seconds, with DO_NOT_SHOW offered as an extra
        // choice.
        generalItems.add(addManager(new HintedPropertyManager<>(
                new TimePropertyManager(UserProperty.MESSAGE_CENTER_DISPLAY, TimePropertyManager.TimeFormat.SECS, DO_NOT_SHOW),
                NOTIFICATIONS_DELAY_HINT)));
        generalItems.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_WEEKLY_QUARTERLY_OPTIONS, false, SHOW_GROUP_NAME)));
        generalItems.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_MINI_OPTIONS, false)));
        generalItems.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_NEWS_CORP_ACTIONS_ON_MONITOR, false, POSITION_STATEMENT_NAME)));
        generalItems.add(addManager(RadioButtonGroupSelector.createManager(UserProperty.COLOR_WATCHLIST_TICKS)));

        List<PreferenceItem> watchlistItems = new ArrayList<>();
        watchlistItems.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.MARK_NEWS)));

        // The corporate-actions marker is a TradingUserProperty and is wrapped in a context-bound
        // proxy, unlike the plain UserProperty rows around it.
        watchlistItems.add(addManager(new SyncAbstractPropertyManagerProxy(cd, new DefaultComboBoxPropertyManager(TradingUserProperty.MARK_CORP_ACTIONS))));
        watchlistItems.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_WORKING_ORDER_SYMBOLS, false, CURRENT_ACCOUNT_POSITIONS)));
        watchlistItems.add(addManager(new BooleanPropertyManager(UserProperty.SHOW_UNDERLYING_ONLY, false)));
        return UIName.set(new DisplayPropertyPanel(generalItems, watchlistItems), "GeneralPreferencesTab.2");
    }

    /**
     * Account summaries are loaded only with the auto position effect permission; otherwise
     * OrdersModel gets an empty list. The model is later read by saveExternalProperties to build
     * account update requests.
     */
    private OrdersPanel createOrdersPanel() {
        List<PreferenceItem> items = new ArrayList<>(initOrderManagers());
        List<AccountSummary> accountSummaries = new ArrayList<>();
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.TOGGLE_AUTO_POSITION_EFFECT)) {
            LongMap<AccountSummary> summaryLongMap = AccountSummaryMapProperty.KEY.getAllAccountSummaries(cd);
            accountSummaries.addAll(summaryLongMap.values());
        }
        OrdersModel model = new OrdersModel(items, accountSummaries);
        return UIName.set(new OrdersPanel(model), "GeneralPreferencesTab.3");
    }

    /**
     * The P/L display method row is added only when the caller's permission flag is true; the two
     * account-level properties are wrapped in the context-bound proxy.
     */
    private Collection<PreferenceItem> initCalculationsManagers(boolean costBasisPlCalculationAllowed) {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new SyncAbstractPropertyManagerProxy(cd, new DefaultComboBoxPropertyManager(AccountUserProperty.VOLATILITY_STRATEGY))));
        items.add(addManager(BetaWeightingAlgorithmSelector.createManager(UserProperty.BETA_WEIGHTING_ALGORITHM)));
        items.add(addManager(new AnalyzeDataRecalculationManager(UserProperty.ANALYSIS_CALCULATIONS_SPEED)));
        if (costBasisPlCalculationAllowed) {
            items.add(addManager(new SyncAbstractPropertyManagerProxy(cd,
                    PLDisplayMethodSelector.createManager(cd, AccountUserProperty.PL_DISPLAY_METHOD))));
        }
        items.add(addManager(new BooleanPropertyManager(UserProperty.ANALYZE_HOLD_RISK_AT_EPR, false)));
        return items;
    }


    /**
     * The auto-send minimum gap is shown in milliseconds, unlike the message-center delay, which
     * is shown in seconds.
     */
    private Collection<PreferenceItem> initActiveTraderManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new TimePropertyManager(UserProperty.AUTO_SEND_MIN_GAP, TimePropertyManager.TimeFormat.MS)));
        items.add(addManager(new ATAutocenterDelayPropertyManager()));
        items.add(addManager(new BooleanPropertyManager(UserProperty.AT_DOWN_WHILE_AUTO_SEND, false)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.AT_RESET_TEMPLATE, false)));

        return items;
    }

    /**
     * The share-order row is appended last and only when the user holds SHARE_ORDER_TO_TOSMX;
     * SHARE_ORDER_BY_DEFAULT is not a property this manager is built with here.
     */
    private Collection<PreferenceItem> initOrderManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.EXPECTED_PRICE)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.SUBSTITUTE_SUBGROUP_IN_ORDER_EDITOR, false)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.ORDER_CONFIRMATION, false)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.CLEAR_ORDER_EDITOR, false)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.ORDER_AUTO_SEND, false)));
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHARE_ORDER_TO_TOSMX)) {
            ShareOrderPropertyManager shareOrderPropertyManager = new ShareOrderPropertyManager();
            items.add(addManager(shareOrderPropertyManager));
        }

        return items;
    }

    /**
     * Returned as DefaultPropertyManager so the constructor can filter them with
     * filterTosProperties before passing them to LafPropertyPanel.
     */
    private Collection<DefaultPropertyManager> initLafManagers() {
        Collection<DefaultPropertyManager> items = new LinkedList<>();
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.SHOW_SUBTAB_POPUP)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.DYNAMIC_CURSOR, false)));
        return items;
    }

    /**
     * Adds the manager to the local list and returns it unchanged, so a call can be wrapped inside
     * items.add.
     */
    private <M extends PreferenceManager> M addPreferenceManager(M manager) {
        preferenceManagers.add(manager);
        return manager;
    }

    /**
     * The workspace manager's item listener enables the layout selector only when the chosen
     * item's text equals LAST_APPLICATION_STATE; any other choice disables it. The expand-domain
     * row is added only when VM options load.
     */
    private Collection<PreferenceItem> initStartupManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        StartupLayoutSelector layoutSelector = new StartupLayoutSelector();
        // The lambda captures layoutSelector, so the selector must be created before the workspace
        // manager.
        WorkspaceManager workspaceManager = new WorkspaceManager(cd, cfg, e ->
                layoutSelector.setEnabled(WorkspaceManager.LAST_APPLICATION_STATE.equals(e.getItem().toString())));
        items.add(addPreferenceManager(workspaceManager));
        items.add(addPreferenceManager(new PropertyKeyManger<>(cd, DesktopUtils.STARTUP_LAYOUT, layoutSelector)));
        // expand domain
        VmOptionsManager vmOptionsManager = createVmOptionsManager();
        if (vmOptionsManager != null)
            items.add(addPreferenceManager(new ExpandDomainManager(vmOptionsManager)));
        return items;
    }

    /**
     * Any exception during lookup or loading is logged, and null is returned so that the caller
     * omits the expand-domain row.
     */
    private static VmOptionsManager createVmOptionsManager() {
        try {
            VmOptionsManager manager = VmOptionsManager.getInstanceUsingAppRoot();
            manager.load();
            return manager;
        } catch (Exception e) {
            LOG.error("Unable to load VMOptions, expandDomainSelection property is n/a", e);
            return null;
        }
    }

    /**
     * Save changes in the panel.
     */
    @Override
    public void save() {
        // Local preference managers save first, then the look-and-feel and language panels, and
        // cfg.store runs last, after every object that was given cfg has saved.
        preferenceManagers.forEach(PreferenceManager::savePreference);
        if (lafPropertyPanel != null)
            lafPropertyPanel.save();
        languageSettingsPanel.save();
        if (cfg != null)
            cfg.store();
    }


    /**
     * Each request that is sent triggers one onRequestCreated call; onSuccessChange fires only
     * when neither request was sent, for example when no account changed and changing
     * authentication is not allowed.
     */
    public void saveExternalProperties(ProgressStatusListener listener) {
        boolean accountsUpdateSent = new ChangeAccountRequestPerformer(cd, getParent(), ordersPanel.getModel(), listener)
                .sendAccountUpdateRequests();
        if (accountsUpdateSent)
            listener.onRequestCreated();

        // The && short-circuits, so no authentication performer is built unless changing the
        // method is currently allowed.
        boolean changeAuthRequestSent = isChangeAuthMethodAllowed() &&
                new ChangeAuthenticationRequestPerformer(cd, getParent(), securitySettingsPanel, listener)
                        .sendChangeAuthenticationRequest(null);
        if (changeAuthRequestSent)
            listener.onRequestCreated();
        if (!accountsUpdateSent && !changeAuthRequestSent)
            listener.onSuccessChange();
    }

    /**
     * Reports a change if the base class finds one or any local preference manager reports
     * hasChanged.
     */
    @Override
    public boolean isChanged(Map<String, String> properties) {
        return super.isChanged(properties) || preferenceManagers.stream()
                .anyMatch(PreferenceManager::hasChanged);
    }

    /**
     * name should be one of the section-title constants, because those are the keys the pages were
     * added under.
     */
    public void setCurrentTab(String name) {
        listCardPanel.setCurrentTab(name);
    }

    /**
     * System page rows. Watchlist sync needs both the permission and server info, because its
     * manager is built with the server's platform.
     */
    private Collection<PreferenceItem> initSystemManagers() {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new DefaultComboBoxPropertyManager(UserProperty.QUOTE_SPEED)));
        items.add(addManager(new SoundOnTradingStartStopPropertyManager()));
        items.add(addManager(new BooleanPropertyManager(UserProperty.LAYOUT_CONFIG_AUTOSAVE, true)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.ENABLE_CHAT_NOTIFICATION_SOUND, false)));
        items.add(addManager(new BooleanPropertyManager(UserProperty.SAVE_SCREENSHOTS, false)));
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.LISTS_SYNCHRONIZATION)) {
            ServerInfo serverInfo = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
            if (serverInfo != null) {
                Platform platform = serverInfo.getPlatform();
                items.add(addManager(new WLSyncPropertyManager(UserProperty.SYNCHRONIZE_WATCHLISTS, platform)));
            }
        }
        // The build number row is a read-only label and is not registered as a manager, so it is
        // neither saved nor checked for changes.
        CustomLabel buildNumberLabel = new CustomLabel(IniFile.getBuildNumber());
        items.add(new SimplePreferenceItem<>(buildNumberLabel, VERSION_NUMBER, false, true));
        return items;
    }


    /**
     * Registers the commission manager bound to the given panel so that it takes part in saving.
     */
    private Collection<PreferenceItem> initStockManagers(StockCommissionPropertyPanel stockCommissionPanel) {
        Collection<PreferenceItem> items = new LinkedList<>();
        items.add(addManager(new StockCommissionPropertyManager(stockCommissionPanel)));
        return items;
    }

    /**
     * With no current account summary, the panel is built with Billing.UNDEFINED instead of a
     * summary's billing plan.
     */
    private StockCommissionPropertyPanel createStockSubPanel() {
        AccountSummary summary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        StockCommissionPropertyPanel stockCommissionPanel =
                UIName.set(
                        new StockCommissionPropertyPanel(summary == null ? Billing.UNDEFINED : summary.getBilling(), true),
                        "GeneralPreferencesTab.3");
        initStockManagers(stockCommissionPanel);
        return stockCommissionPanel;
    }


    /**
     * Keeps the input order and returns a new LinkedList; the input collection is not modified.
     */
    private <M extends PreferenceItem> Collection<M> filterTosProperties(Collection<M> managers) {
        return managers.stream()
                .filter(p -> !isTOSOnly(p))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    private JPanel createSubPanel(Collection<PreferenceItem> managers) {
        Collection<PreferenceItem> filtered = filterTosProperties(managers);
        return UIName.set(new SimpleUserPropertyPanel<>(filtered), "GeneralPreferencesTab.9");
    }

    // Returns true if this TDA user has no TOS accounts and the manager's property is one of NON_TDA_PROPERTIES.
    private boolean isTOSOnly(PreferenceItem manager) {
        // Items that are not DefaultPropertyManager expose no property, so they are always kept.
        // For example, for a TDA user with no TOS accounts, a combo box manager for
        // POSITION_MAIN_LAYOUT returns true and is removed, while a SimplePreferenceItem stays.
        if (!(manager instanceof DefaultPropertyManager)) {
            return false;
        }
        DefaultPropertyManager<?> propertyManager = (DefaultPropertyManager<?>) manager;
        return !Util.userHasTosAccounts(cd) && CurrentUserProperty.isTDAUser(cd) && NON_TDA_PROPERTIES.contains(propertyManager.getProperty());
    }

    /**
     * This is service method for converting UserAccountSummary to AccountSummary using AccountMap.
     */
    public static Collection<AccountSummary> mapToAccountSummaries(ContextDescriptor cd, Collection<UserAccountSummary> userAccounts) {
        // Builds an AccountMap from the user accounts and returns the values of its summaries map.
        AccountMap accountMap = AccountCentralLiveImpl.prepareAndCreateTotalAccount(cd, userAccounts);
        return accountMap.getSummaries().values();
    }

    /**
     * In TDA mode nothing changes. Otherwise the commission page is added once when billing-plan
     * selection is allowed. It is removed when selection is not allowed, including when no
     * passport is found, and the flag is cleared so a later call can add it again.
     */
    public void changeStockCommissionPanel() {
        if (Utils.isTDAMode(cd))
            return;
        UserPassport passport = UserPassportProperty.lookup(cd);
        boolean billing_selection_allowed = false;
        if (passport != null) {
            billing_selection_allowed = passport.isAllowed(GeneralPermission.BILLING_PLAN_SELECTION);
        }
        if (billing_selection_allowed && !Utils.isTDAMode(cd)) {
            if (!commissionPanelWasAdded) {
                listCardPanel.add(STOCK_COMMISSION_NAME, stockCommissionPanel);
                commissionPanelWasAdded = true;
            }
        } else {
            listCardPanel.remove(STOCK_COMMISSION_NAME, stockCommissionPanel);
            commissionPanelWasAdded = false;
        }
    }
}
