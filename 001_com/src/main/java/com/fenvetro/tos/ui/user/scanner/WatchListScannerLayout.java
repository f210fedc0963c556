/*
 * Provides a Swing tab where the user builds a scan query, runs it as a server-side watch list and
 * sees the matching symbols in a results table under a status line. The constructor binds context
 * keys and hands init to delayTillShown, so the form, selector, table and agent fields are
 * assigned only when that callback runs. A scan goes through performSearch or runSearch: the
 * form's fields are stored as a new unnamed watch list, and its id is given to both the results
 * table and the agent. The agent then calls watchListResultUpdated, which rewrites the status
 * label from the agent's latest result. Subclasses supply only the default result columns.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.PatternFilterProcessorStorable;
import com.fenvetro.tos.scanner.ScannerErrorHelper;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.CreateWatchListAlertMenuItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteSubscriptionFilter;
import com.fenvetro.tos.ui.user.fullquote.SubscriptionFilteredPrintExport;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tables.ArrowSortingModel;
import com.fenvetro.tos.ui.user.tables.ColumnListHelper;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListPanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.toschart.patterns.model.PatternScanModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watch list scanner.
 */
public abstract class WatchListScannerLayout extends ConfigurableTab implements WatchListListener, DetachableComponent,
    Exportable.DDEExportable, Resettable
{
    /**
     * Button caption, also substituted into the initial placeholder text in the constructor.
     */
    private static final String SEARCH_BUTTON_TEXT = LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SearchButtonText", "Scan");

    /**
     * The %s receives the button caption, so with the default strings this reads "Press Scan to
     * see results".
     */
    private static final String INITIAL_PLACEHOLDER_TEXT = LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.InitialPlaceholderText", "Press %s to see results");

    private static final String SAVE_AS_WATCHLIST =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SaveAsWatchlist", "Save as Watchlist...");

    /**
     * Preferences key under which loadConfiguration and storeConfiguration keep the results
     * table's column list.
     */
    @NonNls
    private static final String WL_PANEL_IL = "INDICES_IL";

    private static final String WAITING_FOR_RESULTS =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.WaitingForResults", "Waiting for results...");

    private static final String SEARCH_RESULTS_TITLE =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SearchResultsTitle", "Search Results");

    private static final String SAVE_SCAN_QUERY =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SaveScanQuery", "Save scan query");

    private static final String CUSTOMIZE_SEARCH_RESULTS_TITLE =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.CustomizeSearchResultsTitle", "Customize search results");

    private static final String LOAD_SCAN_QUERY =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.LoadScanQuery", "Load scan query");

    private static final String SCAN_QUERY_ITEM =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.ScanQueryItem", "scan query");

    private static final String ERROR_MSG =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.ErrorMsg", "Error: %s");

    private static final String NO_MATCHING_SYMBOLS =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.NoMatchingSymbols", "No matching symbols");

    private static final String TITLE =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.Title", "Watchlist Scanner");

    /**
     * %1$d is the number of symbols shown and %2$d the total before the limit; 100 and 2500 give
     * "Showing 100 of 2500".
     */
    private static final String STATUS_MSG =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.StatusMsg", "Showing %1$d of %2$d");

    private static final String SAVE_WATCHLIST =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SaveWatchlist", "Save watchlist");

    private static final String SAVE_SCAN_QUERY_HINT =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SaveScanQueryHint", "Scan query name");

    private static final String SAVE_WATCHLIST_HINT =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.SaveWatchlistHint", "Watchlist name");

    private static final String SYMBOLS =
            LocalizerHook.getString_u("userbase.scanner.WatchListScannerLayout.Symbols", "symbols");

    /**
     * Context of this tab, taken from the superclass; every collaborator and context key in this
     * class is bound to it.
     */
    private final ContextDescriptor cd;
    private WatchListSelector wlSelector;
    private JButton searchButton;
    private MenuButton searchResultsMenuButton;
    /**
     * Built at field initialisation, so it exists before init; init attaches its listener, and the
     * load menu provider adds this same instance each time it builds the menu.
     */
    private final JMenuItem saveScan = UIName.set(new JMenuItem(SAVE_SCAN_QUERY + "..."), "WatchListScannerLayout.11");
    private JLabel status;
    private final JPanel sizzlePanel = UIName.set(new JPanel(new BorderLayout()), "WatchListScannerLayout.10");
    private ScanQueryPanel wlForm;
    private WatchListPanel wlPanel;
    /**
     * Follows the watch list of the current scan; this layout registers as its listener at the end
     * of init.
     */
    private WatchListAgent agent;

    protected WatchListScannerLayout(ContextDescriptor parentCD, @NotNull LayoutType type, WatchList.Type scanType, boolean isLazy) {
        super(parentCD, type, isLazy);
        cd = getContextDescriptor();

        // Binds the pattern scan key that runSearch later sets or clears before each scan.
        cd.bind(PatternsScanParameters.KEY);

        FullQuoteSubscriptionFilter.bindIfAllowed(cd);

        ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);

        TosPlaceholderStatusKeyUtil.bind(cd, true);
        // The placeholder shows this prompt until a scan starts; setPlaceholderLoadingState clears
        // it.
        TosPlaceholderStatusKeyUtil.setText(cd, String.format(INITIAL_PLACEHOLDER_TEXT, SEARCH_BUTTON_TEXT));

        delayTillShown(() -> init(scanType));
    }

    /**
     * Builds the whole UI. The lambdas below read wlSelector and wlForm when they run, not when
     * they are created, so it is fine that wlSelector is assigned further down.
     */
    private void init(WatchList.Type scanType) {

        searchButton = createSearchButton();

        setLayout(new BorderLayout());
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "WatchListScannerLayout.16");
        add(UIName.set(
            new OnDemandDisabledWrapper(cd, panel),
            "WatchListScannerLayout.13"), BorderLayout.CENTER);

        // The supplier returns one group holding the save-as-watchlist item and an alert item, and
        // reads the form's query each time it runs.
        searchResultsMenuButton = new LazyMenuButton(() -> {
            List<JMenuItem> group = new ArrayList<>();

            JMenuItem createDynamicItem = UIName.set(new JMenuItem(SAVE_AS_WATCHLIST,
                    SeahorseIconsCache.getIcon(IconFontCharacter.SAVE)), "WatchListScannerLayout.4");
            createDynamicItem.addActionListener(e -> saveWatchList());
            group.add(createDynamicItem);

            WatchList watchList = getWatchListFromForm();
            // A query with no matching personal watch list gets an alert built from the form's
            // formula; otherwise the alert is built from the saved list.
            JMenuItem watchListAlertMenuItem = watchList == null ?
                UIName.set(new CreateWatchListAlertMenuItem(cd, wlForm.getModel().toFormula()), "WatchListScannerLayout.7") :
                UIName.set(new CreateWatchListAlertMenuItem(cd, watchList), "WatchListScannerLayout.14");
            group.add(watchListAlertMenuItem);

            return Collections.singletonList(group);
        });

        agent = new WatchListAgent(cd);

        WatchListModel model = WatchListModel.createModel(scanType);
        boolean isShowHeader = true;
        wlForm = new ScanQueryPanel(cd, model, searchButton, saveScan, isShowHeader, true);

        // Search results table.
        wlPanel = UIName.set(new WatchListPanel(cd, getDefaultColumns(), CUSTOMIZE_SEARCH_RESULTS_TITLE, true, false, true), "WatchListScannerLayout.1");
        // Sorting on the symbol column uses ScannerSymbolComparator in the current direction;
        // every other column keeps the default comparator.
        wlPanel.setSortingModel(new ArrowSortingModel<FullQuoteEntity>() {

            @Nullable
            @Override
            public Comparator<? super FullQuoteEntity> getComparator() {
                if (sortingColumn != FullQuoteColumn.SYMBOL_COLUMN) {
                    return super.getComparator();
                }
                return new ScannerSymbolComparator(sorting.getDirection());
            }
        });

        wlForm.setWatchListLoadedListener(watchList -> {
            // An id of 0 means no such list exists, so the check below ignores that case even if a
            // loaded list had id 0.
            int sizzleId = WatchListAgent.getSizzleWatchListId(cd);
            // Sizzle watch list loaded: update the watch list selector and start the scan
            if (sizzleId != 0 && watchList.getWatchListId() == sizzleId) {
                wlSelector.setWatchListId(watchList.getWatchListId());

                // Adds the column and calls runSearch directly, so the pattern and sort column
                // changes made by performSearch are not applied on this path.
                wlPanel.addColumnIfNeed("OPTION_VOLUME_INDEX", null);
                runSearch();
            }
        });

        // Builds the form's load menu each time it is requested: the save item, a submenu of saved
        // queries and, if permitted, a share item.
        wlForm.setLoadMenuProvider(() -> {
            List<JMenuItem> items = new ArrayList<>(3);

            // Query management menu from watch list selector.
            items.add(saveScan);
            JMenu subMenu = UIName.set(new JMenu(LOAD_SCAN_QUERY), "WatchListScannerLayout.9");
            WatchList watchList = getWatchListFromForm();
            // With no personal list behind the form's query, the submenu is filled without marking
            // a current list; otherwise that list's id is passed to populateMenu.
            if (watchList == null) {
                wlSelector.populateMenu(subMenu.getPopupMenu(), this::updateFormWatchList);
            } else {
                wlSelector.populateMenu(subMenu.getPopupMenu(), watchList.getWatchListId(), this::updateFormWatchList);
            }
            items.add(subMenu);

            if (ShareConfigAction.isPermitted(cd)) {
                items.add(ShareConfigMenuItemBuilder.buildMenuItem(cd,
                    getConfigBuilder(), null, SCAN_QUERY_ITEM, true));
            }
            return Collections.singletonList(items);
        });

        wlSelector = new WatchListSelector(cd, wlForm.getPanel());
        wlSelector.setWatchListMenuMode(WatchListMenuMode.MANAGABLE);
        // The selector lists only dynamic watch lists and hides the midnight one.
        wlSelector.setShowDynamicOnly(true);
        wlSelector.setHideMidnight(true);
        wlSelector.setWatchListSelectorListener(this::onWatchListIdChanged);

        status = UIName.set(new FlatLabel(WAITING_FOR_RESULTS), "WatchListScannerLayout.3");

        // layout
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The form takes the full row and stretches horizontally.
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(wlForm.getPanel(), gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;

        // The results header goes on its own full-width row, stretched horizontally.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        panel.add(createResultsHeader(), gbc);

        gbc.fill = GridBagConstraints.BOTH;
        // weighty 1 gives the table all spare vertical space, and BOTH fills it in both
        // directions.
        gbc.weighty = 1;
        gbc.weightx = 1;
        panel.add(ViewWithTrailingIconFactory.wrapWithProgress(cd, wlPanel), gbc);

        // Sets the initial status from whatever the agent already holds.
        refreshWaitingForLabel();

        searchButton.addActionListener(e -> performSearch());

        saveScan.addActionListener(e -> saveScan());

        // Registered last, so the callback only reaches status, agent and the other components
        // after all of them exist.
        agent.setAndFireListener(this);
    }

    /**
     * Checks the study permission first, then the pattern permission; a denied formula shows a
     * message and leaves the form unchanged. A null list, or one with no formula, skips both
     * checks and is passed to the form as it is.
     */
    private void onWatchListIdChanged(int watchListId) {
        WatchList watchList = agent.getWatchList(watchListId);
        if (watchList != null && watchList.getFormula() != null && StudyFilterPermissionChecker.isFormulaDenied(cd, watchList.getFormula())) {
            StudyFilterPermissionChecker.showDeniedMessage(this);
            return;
        }
        if (watchList != null && watchList.getFormula() != null && PatternFilterPermissionChecker.isFormulaDenied(cd, watchList.getFormula())) {
            PatternFilterPermissionChecker.showDeniedMessage(this);
            return;
        }
        wlForm.setWatchList(watchList);
    }

    /**
     * Replaces the form's query only when its name matches the given list's name; any other list
     * is ignored.
     */
    private void updateFormWatchList(WatchList watchList) {
        WatchList formWatchList = wlForm.getWatchList();
        if (formWatchList != null && formWatchList.getName().equals(watchList.getName())) {
            wlForm.setWatchList(watchList);
        }
    }

    /**
     * Looks up the personal watch list named like the form's query; returns null when the form
     * holds no query.
     */
    private WatchList getWatchListFromForm() {
        if (wlForm.getWatchList() == null) {
            return null;
        }
        return WatchListAgent.getPersonalWatchList(cd, wlForm.getWatchList().getName());
    }

    /**
     * The flag only switches the animation; the placeholder text is cleared in both cases.
     */
    private void setPlaceholderLoadingState(boolean loading) {
        TosPlaceholderStatusKeyUtil.setAnimation(cd, loading);
        TosPlaceholderStatusKeyUtil.clearText(cd);
    }

    private JPanel createResultsHeader() {

        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(null, status, searchResultsMenuButton), "WatchListScannerLayout.2");
        return UIName.set(new StaticSection(SEARCH_RESULTS_TITLE, titlePanel), "WatchListScannerLayout.5");
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        refreshWaitingForLabel();
    }

    /**
     * Goes through the public watch lists and returns the id of the first one whose name equals
     * the argument, or 0 if none does. The name must not be null.
     */
    private int findWatchList(String name) {
        Map<Integer, WatchList> lists = WatchListAgent.getPublicWatchLists(cd);

        for (WatchList list : lists.values()) {
            if (name.equals(list.getName())) {
                return list.getWatchListId();
            }
        }

        return 0;
    }

    /**
     * Adjusts the result columns and then runs the scan. The pattern column is present only while
     * the form has pattern filters. A thinkscript sort key takes precedence over a public script
     * sort, whose column name is derived from the formula string.
     */
    private void performSearch() {
        if (wlForm.getModel().getAllPatternFilters().isEmpty()) {
            wlPanel.removeColumnIfNeeded("<pattern>", null);
        } else {
            wlPanel.addColumnIfNeed("<pattern>", null);
        }

        CustomQuoteKey tsSort = wlForm.getThinkScriptSort();
        if (tsSort != null) {
            wlPanel.addColumnIfNeed(tsSort.getInternalName(), null);
        } else if (wlForm.getPublicScriptSort() != null) {
            String formulaAndAP = wlForm.getPublicScriptSort();
            wlPanel.addColumnIfNeed(ThinkscriptEntityColumn.getColumnName(formulaAndAP), formulaAndAP);
        }

        runSearch();
    }

    /**
     * The name is checked against id 0, the id used for a new list. An invalid name shows the
     * naming error and returns false; a valid one creates the list from the symbols currently in
     * the results table and returns true.
     */
    private void saveWatchList() {
        showSaveDialog(SAVE_WATCHLIST, SAVE_WATCHLIST_HINT, ((wl_name, parent) -> {
            if (!WatchListAgent.isCanSetName(cd, 0, wl_name)) {
                WatchListMenuConstructor.showNamingError(parent, 0, wl_name);
                return false;
            }
            WatchListAgent.createWatchList(cd, wl_name, wlPanel.getSymbols());
            return true;
        }), searchResultsMenuButton);
    }

    private void saveScan() {
        // The true argument selects the save-time check; on errors nothing is saved.
        if (wlForm.checkAndShowErrorsOrWarnings(SYMBOLS, true)) {
            return;
        }
        showSaveDialog(SAVE_SCAN_QUERY, SAVE_SCAN_QUERY_HINT,
            (wlName, parent) -> wlForm.applyText(wlName, parent, wlForm::setWatchList), wlForm.getLoadMenuButton());
    }

    /**
     * Sets the pattern scan parameter from the form's only pattern filter, or clears it. This
     * happens before validation, so the key changes even when validation stops the scan.
     */
    private void runSearch() {
        List<PatternFilterProcessorStorable> patternFilters = wlForm.getModel().getAllPatternFilters();
        if (!patternFilters.isEmpty()) {
            assert patternFilters.size() == 1 : "Watchlist is expected to have 1 pattern filter at maximum";
            PatternScanModel scan = patternFilters.get(0).getScan();
            PatternsScanParameters.KEY.setValue(cd, scan);
        } else {
            PatternsScanParameters.KEY.setValue(cd, null);
        }

        if (wlForm.checkAndShowErrorsOrWarnings(SYMBOLS, false)) {
            return;
        }

        // Each run creates a new watch list with an empty name. Its id drives both the table and
        // the agent subscription, so results arrive for this query only.
        int watch_list_id = WatchListAgent.createWatchList(cd, "", wlForm.storeFields());
        wlPanel.setWatchListId(watch_list_id);
        agent.setSubscription(watch_list_id);

        ScanButtonHelper sbHelper = new ScanButtonHelper(searchButton);
        // The button shows progress only when the query has thinkscript filters.
        if (wlForm.hasTsFilters()) {
            sbHelper.doProgress();
        }
        // The animation started here stops in refreshWaitingForLabel once a result is received.
        setPlaceholderLoadingState(true);
    }

    @Override
    public void reset() {
        // If the selector is already at 0, the form is cleared directly; otherwise the selector is
        // set back to 0.
        if (wlSelector.getWatchListId() == 0) {
            wlForm.setWatchList(null);
        } else {
            wlSelector.setWatchListId(0);
        }

        // Detaches the table from any scan list and recomputes the status.
        wlPanel.setWatchListId(0);
        refreshWaitingForLabel();
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    @NonNls
    public String getFileNameSuffix() {
        return "WatchListScanner";
    }

    @Override
    public long getFileTimestamp() {
        // Each call returns the current time, so every export gets a new timestamp.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        wlPanel.exportTo(exporter);
    }

    @Override
    public boolean canExport() {
        return wlPanel.canExport();
    }

    /**
     * Copies this tab's configuration into the new layout through an in-memory preferences node:
     * this context stores into it and the other context loads from it.
     */
    protected WatchListScannerLayout configureDetachedLayout(WatchListScannerLayout layout) {
        LayoutPreferences node = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(cd).storeConfiguration(node);
        ConfigurationPoint.KEY.getValue(layout.getContextDescriptor()).loadConfiguration(node);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // When the key is absent, the subclass defaults are serialised and used. The stored list
        // is trimmed of any entry not among the known full quote columns before it is applied.
        String wl_columns = node.get(WL_PANEL_IL, ConfiguredEntityColumn.storeColumnList(getDefaultColumns()));
        wlPanel.setColumns(ColumnListHelper.trimWrongEntityColumns(wl_columns, FullQuoteColumn.getColumns()));
        wlForm.loadConfiguration(node);
    }

    protected abstract ConfiguredEntityColumn<?>[] getDefaultColumns();

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        String wl_columns = wlPanel.getColumns();
        // Writes to the same key that loadConfiguration reads; an empty column list is written as
        // the shared empty-list constant instead of an empty string.
        node.put(WL_PANEL_IL, wl_columns.isEmpty() ? Constants.EMPTY_LIST : wl_columns);
        wlForm.storeConfiguration(node);
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    /**
     * Only the save-query dialog is pre-filled, with the current query's name when it has one.
     * Names must be non-empty and at most 50 characters, enforced both by a validator and by the
     * field's maximum length.
     */
    private void showSaveDialog(String title, String descriptionHint, TextDialog.TextDialogAction listener, Component relativeTo) {
        String inputText = "";
        if (SAVE_SCAN_QUERY.equals(title)) {
            WatchList wl = wlForm.getWatchList();
            if (wl != null && wl.getName() != null) {
                inputText = wl.getName();
            }
        }
        TextDialog text_dialog = new TextDialog(cd, title, inputText, listener, false);
        text_dialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
        text_dialog.addTextValidator(new TooLongTextValidator(
            TextDialog.NAME_IS_TOO_LONG, 50));
        text_dialog.setMaxTextLength(50);
        text_dialog.setNameHint(descriptionHint);
        text_dialog.show(relativeTo, null);
    }

    private void refreshWaitingForLabel() {
        // Waiting means the agent follows a list with a nonzero id but has not received a result
        // yet.
        boolean isWaitingForData = !agent.isResultReceived() && agent.getWatchListId() != 0;
        if (isWaitingForData) {
            setStatusString(WAITING_FOR_RESULTS);
        } else {
            // Otherwise one of these messages is chosen, in this order: no result hides the label;
            // an error shows its text, translated first when it is an error symbol; an empty
            // symbol list shows the no-match message; a zero total before the limit hides the
            // label; anything else shows the count, for example 50 symbols of 1200 giving "Showing
            // 50 of 1200".
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            WatchListResult wlr = agent.getResult(false);
            if (wlr == null) {
                setStatusString(null);
            } else if (wlr.getError() != null) {
                String eString = wlr.getError();
                if (ScannerErrorHelper.isErrorSymbol(eString)) {
                    eString = ScannerErrorHelper.fetchErrorText(eString);
                }
                setStatusString(String.format(ERROR_MSG, eString));
            } else if (wlr.getSymbols().isEmpty()) {
                setStatusString(NO_MATCHING_SYMBOLS);
            } else if (wlr.getTotalBeforeLimit() == 0) {
                setStatusString(null);
            } else {
                setStatusString(String.format(STATUS_MSG, wlr.getSymbols().size(), wlr.getTotalBeforeLimit()));
            }
        }
    }

    /**
     * A null string hides the label instead of showing empty text.
     */
    private void setStatusString(String statusString) {
        status.setVisible(statusString != null);
        status.setText(statusString);
    }

    private SharedConfigBuilder getConfigBuilder() {
        // The form's fields are passed as a method reference, so they are read when the builder
        // calls it, not when the menu item is built.
        return new SharedConfigBuilder(SharedConfigType.QUERY, wlForm::storeFields);
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }

    /**
     * Detach and reset are left out of the title bar; createMenuButton offers both through the
     * menu instead.
     */
    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        // The menu has a reset group, a detach group and the print and export groups filtered by
        // subscription.
        MenuButton menuButton = UIName.set(new MenuButton(), "WatchListScannerLayout.12");
        menuButton
                .addGroup(TitlePanel.createResetMenuItem(this, menuButton))
                .addGroup(TitlePanel.createDetachMenuItem(detachActionListener))
                .addAllGroups(new SubscriptionFilteredPrintExport(cd, this, menuButton, this).getAllMenuItemGroups());
        return menuButton;
    }

    /**
     * Forwards to the selector, whose listener then runs the permission checks in
     * onWatchListIdChanged.
     */
    public void setWatchListId(int watchListId) {
        wlSelector.setWatchListId(watchListId);
    }

    /**
     * Static, so code outside this class can build a button with the same caption and style.
     */
    public static JButton createSearchButton() {
        return UIName.set(new GreenButton(SEARCH_BUTTON_TEXT), "WatchListScannerLayout.6");
    }
}
