/*
 * Shows quote rows for the symbols of one watch list in a scrolling table. The column set and
 * watch-list id are read from stored preferences. The constructor wires together the table, a
 * placeholder message shown while the table is empty, and a subscription filter bound to the
 * viewport. configure and reset both go through loadConfiguration, which restores the columns and
 * the stored id. initializePanel then applies that id, but only once configuration has completed
 * and personal watch lists report loaded. The nested table links row selection with the symbol
 * property in both directions, and a color-scheme getter tints marked rows and in-the-money rows.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.nodetable.AbstractEntityColumn;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.FullQuoteInstrumentDecorator;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tables.colors.BrightMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.tables.colors.DarkMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SymbolMarkHelper;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.watchlist.AbstractWatchListPanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import org.jetbrains.annotations.NonNls;

/**
 * Panel to show quotes for all group symbols.
 * <p>
 * Available configuration:
 * <ul>
 * <li>current group
 * <li>displaying columns
 * </ul>
 */
@SuppressWarnings("Duplicates")
public class FullQuotePanel extends AbstractWatchListPanel implements ConfigurableLayout, Resettable {
    /**
     * Localized text passed to the superclass constructor, with an English default string.
     */
    private static final String CUSTOMIZE_QUOTES =
        LocalizerHook.getString_u("userbase.fullquote.FullQuotePanel.CustomizeQuotes", "Customize Quotes");

    /**
     * Returned by getLayoutName.
     */
    @NonNls
    private static final String LAYOUT_NAME = "FullQuotePanel";

    /**
     * Minimum gap in milliseconds between two symbol-property updates caused by row selection. A
     * selection inside this window is deferred by a timer for the rest of the window.
     */
    private static final long FIRE_INTERVAL = 400;
    /**
     * Preference node for the stored watch-list id, defaulting to 0. loadConfiguration reads it
     * into confWatchListId.
     */
    private static final Node<Integer> FULL_QUOTES_WL_ID = Node.ofInteger("FULL_QUOTES_WL_ID", 0);

    /**
     * Preference key under which the comma-separated column list is stored and read back.
     */
    @NonNls
    private static final String FULL_QUOTES_IL = "COLUMNS";

    /**
     * Default value for column layout.
     */
    public static final ConfiguredEntityColumn<?>[] DEFAULT_LAF = {
        new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.DESCRIPTION_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.QUOTE_TREND_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_SIZE_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_SIZE_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.VOLUME_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.OPEN_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.HIGH_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LOW_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn._52HIGH_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn._52LOW_COLUMN),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 10)
    };

    // custom columns list
    public static final String CUSTOM_COLUMNS_LIST;

    static {
        // Builds ",CUSTOM1,CUSTOM2,...,CUSTOM19". Each name carries its own leading comma, so the
        // string is appended in CONFIGURABLE_LAF without an extra separator.
        @NonNls StringBuilder sb = new StringBuilder();
        // Nineteen slots, numbered 1 through 19 inclusive.
        for (int i = 1; i <= 19; i++) {
            sb.append(",CUSTOM").append(i);
        }
        CUSTOM_COLUMNS_LIST = sb.toString();
    }

    // pre-defined studies list
    public static final String PREDEFINED_STUDIES_LIST;

    static {
        // Uses the same leading-comma convention, one entry per study name in the all-studies
        // group, so an empty group yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (String studyName : ThinkScriptColumnsHelper.getPredefinedScripts()
            .getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME))
        {
            sb.append(',').append(studyName);
        }
        PREDEFINED_STUDIES_LIST = sb.toString();
    }

    /**
     * Portfolio position columns joined by listNames. In CONFIGURABLE_LAF an explicit comma comes
     * before this list because it has no leading comma of its own.
     */
    public static final String PORTFOLIO_COLUMNS_LIST = AbstractEntityColumn.listNames(
        FullQuoteColumn.PORTFOLIO_AV_TRADE_PRICE_COLUMN,
        FullQuoteColumn.PORTFOLIO_PQTY_COLUMN,
        FullQuoteColumn.PORTFOLIO_POS_NET_LIQ_COLUMN,
        FullQuoteColumn.PORTFOLIO_P_L_OPEN_COLUMN,
        FullQuoteColumn.PORTFOLIO_P_L_DAY_COLUMN,
        FullQuoteColumn.PORTFOLIO_P_L_YTD_COLUMN,
        FullQuoteColumn.PORTFOLIO_P_L_PERCENT_COLUMN
    );

    // configurable fundamentals
    public static final String CONFIGURABLE_FUNDAMENTALS_LIST;

    static {
        // Collects every constant name of the three fundamental field enums, each prefixed with a
        // comma. The order is history fields, then info fields, then company profile fields, each
        // in declaration order.
        StringBuilder fundamentalBuilder = new StringBuilder();
            Arrays.stream(HistoryField.values())
                .forEach(field -> fundamentalBuilder.append(',').append(field.name()));
        Arrays.stream(InfoField.values())
            .forEach(field -> fundamentalBuilder.append(',').append(field.name()));
        Arrays.stream(CompanyProfileField.values())
            .forEach(field -> fundamentalBuilder.append(',').append(field.name()));

        CONFIGURABLE_FUNDAMENTALS_LIST = fundamentalBuilder.toString();
    }

    /**
     * Names of every registered column for which isSocialMetric holds. Their order follows the
     * iteration order of the getColumns map. This list forms the last segment of CONFIGURABLE_LAF.
     */
    private static final String SOCIAL_METRICS_COLUMN_LIST = AbstractEntityColumn.listNames(
        FullQuoteColumn.getColumns().values().stream()
            .filter(FullQuoteColumn::isSocialMetric)
            .toArray(EntityColumn[]::new)
    );

    /**
     * Possible value for configurable layout.
     */
    @NonNls
    public static final String CONFIGURABLE_LAF;

    static {
        // Builds the full comma-separated catalog of column names the configurator may offer;
        // getConfigurableColumns splits it back into a list. Segments are joined with explicit
        // commas, except before the three leading-comma lists, which supply their own. "<empty>"
        // is the first entry. Four instrument columns enter under decorated names built with the
        // "I" tag.
        CONFIGURABLE_LAF = "<empty>," + AbstractEntityColumn.listNames(
            // columns
            FullQuoteColumn.SYMBOL_COLUMN,
            FullQuoteColumn.LAST_COLUMN,
            FullQuoteColumn.LASTX_COLUMN,
            FullQuoteColumn.LAST_SIZE_COLUMN,
            FullQuoteColumn.NET_CHANGE_COLUMN,
            FullQuoteColumn.PERCENT_CHANGE_COLUMN,
            FullQuoteColumn.BID_COLUMN,
            FullQuoteColumn.ASK_COLUMN,
            FullQuoteColumn.BIDX_COLUMN,
            FullQuoteColumn.ASKX_COLUMN,
            FullQuoteColumn.BA_SIZE_COLUMN,
            FullQuoteColumn.ASK_SIZE_COLUMN,
            FullQuoteColumn.BID_SIZE_COLUMN,
            FullQuoteColumn.VOLUME_COLUMN,
            FullQuoteColumn.MARK_COLUMN,
            FullQuoteColumn.OPEN_COLUMN,
            FullQuoteColumn.CLOSE_COLUMN,
            FullQuoteColumn.HIGH_COLUMN,
            FullQuoteColumn.LOW_COLUMN,
            FullQuoteColumn._52HIGH_COLUMN,
            FullQuoteColumn._52LOW_COLUMN,
            FullQuoteColumn.YIELD_COLUMN,
            FullQuoteColumn.PE_COLUMN,
            FullQuoteColumn.EPS_COLUMN,
            FullQuoteColumn.DIV_COLUMN,
            FullQuoteColumn.DIV_FREQ_COLUMN,
            FullQuoteColumn.STRIKE_COLUMN,
            FullQuoteColumn.DELTA_COLUMN,
            FullQuoteColumn.GAMMA_COLUMN,
            FullQuoteColumn.THETA_COLUMN,
            FullQuoteColumn.RHO_COLUMN,
            FullQuoteColumn.VEGA_COLUMN,
            FullQuoteColumn.INTRINSIC_COLUMN,
            FullQuoteColumn.EXTRINSIC_COLUMN,
            FullQuoteColumn.THEO_PRICE_COLUMN,
            FullQuoteColumn.OPEN_INTEREST_COLUMN,
            FullQuoteColumn.COVERED_RETURN_COLUMN,
            FullQuoteColumn.MAX_COVERED_RETURN_COLUMN,
            FullQuoteColumn.ROR_COLUMN,
            FullQuoteColumn.ROC_COLUMN,
            FullQuoteColumn.PROB_OTM_COLUMN,
            FullQuoteColumn.PROB_OF_EXPIRING_COLUMN,
            FullQuoteColumn.PROB_OF_TOUCHING_COLUMN,
            FullQuoteColumn.VOLATILITY_COLUMN,
            FullQuoteColumn.BETA_COLUMN,
            FullQuoteColumn.SHARES_COLUMN,
            FullQuoteColumn.MARKET_CAP_COLUMN,
            FullQuoteColumn.DESCRIPTION_COLUMN,
            FullQuoteColumn.VOL_INDEX_COLUMN,
            FullQuoteColumn.FRONT_VOLATILITY_COLUMN,
            FullQuoteColumn.BACK_VOLATILITY_COLUMN,
            FullQuoteColumn.WEIGHTED_BACK_VOL_COLUMN,
            FullQuoteColumn.VOLATILITY_DIFFERENCE_COLUMN,
            FullQuoteColumn.FRONT_EX_MOVE_COLUMN,
            FullQuoteColumn.BACK_EX_MOVE_COLUMN,
            FullQuoteColumn.EX_MOVE_DIFF_COLUMN,
            FullQuoteColumn.MRKT_MKR_MOVE_COLUMN,
            FullQuoteColumn.NOTES_COLUMN,
            FullQuoteColumn.EPR_LOWER,
            FullQuoteColumn.EPR_UPPER
        ) + "," +
            // cusip column
            FullQuoteInstrumentDecorator.getDecoratedName(InstrumentColumn.CUSIP_COLUMN, "I") + "," +
            // industry fields
            FullQuoteInstrumentDecorator.getDecoratedName(InstrumentColumn.IND_DIVISION_COLUMN, "I") + "," +
            FullQuoteInstrumentDecorator.getDecoratedName(InstrumentColumn.IND_SECTOR_COLUMN, "I") + "," +
            FullQuoteInstrumentDecorator.getDecoratedName(InstrumentColumn.IND_GROUP_COLUMN, "I") + "," +
            AbstractEntityColumn.listNames(
                // bars columns
                FullQuoteColumn.PUT_CALL_RATIO_COLUMN,
                FullQuoteColumn.CALL_VOLUME_INDEX_COLUMN,
                FullQuoteColumn.PUT_VOLUME_INDEX_COLUMN,
                FullQuoteColumn.OPTION_VOLUME_INDEX_COLUMN,
                FullQuoteColumn.HTB_ETB_COLUMN,
                FullQuoteColumn.GROUP_1_COLUMN,
                FullQuoteColumn.GROUP_2_COLUMN,
                FullQuoteColumn.GROUP_3_COLUMN,
                FullQuoteColumn.GROUP_4_COLUMN,
                FullQuoteColumn.GROUP_5_COLUMN,
                FullQuoteColumn.GROUP_6_COLUMN,
                FullQuoteColumn.GROUP_7_COLUMN,
                FullQuoteColumn.GROUP_8_COLUMN,
                FullQuoteColumn.GROUP_9_COLUMN,
                FullQuoteColumn.STRENGTH_METER_COLUMN,
                FullQuoteColumn.QUOTE_TREND_COLUMN,
                FullQuoteColumn.MARK_CHANGE_COLUMN,
                FullQuoteColumn.MARK_PERCENT_CHANGE_COLUMN,
                FullQuoteColumn.PERCENT_IN_THE_COLUMN,
                FullQuoteColumn.PERCENT_OUT_THE_MONEY,
                FullQuoteColumn.MARK_PERCENT_UNDERLYING,
                FullQuoteColumn.HTB_RATE_COLUMN,
                FullQuoteColumn.COST_COLUMN,
                FullQuoteColumn.TOTAL_COST_COLUMN
            ) +
            CUSTOM_COLUMNS_LIST +
            PREDEFINED_STUDIES_LIST +
            CONFIGURABLE_FUNDAMENTALS_LIST + "," +
            PORTFOLIO_COLUMNS_LIST + "," +
            SOCIAL_METRICS_COLUMN_LIST;
    }

    /**
     * Guards initializePanel so the watch list is applied once per configuration.
     * loadConfiguration and reset set it back to false.
     */
    private boolean panelInitialized;
    /**
     * Set by loadConfiguration. Until then initializePanel does nothing, even if watch lists have
     * already loaded.
     */
    private boolean configureCompleted;
    /**
     * Watch-list id read from preferences. initializePanel hands it to getDefaultWatchListId.
     */
    private int confWatchListId = 0;

    /**
     * Derived descriptor that carries the placeholder status text. It is the descriptor given to
     * wrapWithProgress around the table.
     */
    private final ContextDescriptor statusCd;

    /**
     * Uses the MANAGABLE watch-list menu mode.
     */
    public FullQuotePanel(ContextDescriptor cd) {
        this(cd, WatchListMenuMode.MANAGABLE);
    }

    /**
     * Runs the superclass setup with the default columns, then binds symbol handling on cd. It
     * then builds the scroll pane, the status placeholder and the subscription filter, in that
     * order.
     */
    public FullQuotePanel(ContextDescriptor cd, WatchListMenuMode watchListMenuMode) {
        super(cd, new BorderLayout(), DEFAULT_LAF, CUSTOMIZE_QUOTES, false, watchListMenuMode);
        // Registers the panel with the configuration point and binds the symbol key and group on
        // cd before any UI is built.
        ConfigurationPoint.registerChildComponent(cd, this);
        SymbolProperty.bindKeyAndGroup(cd);

        // Copies cd into a new descriptor and binds placeholder status keys on that copy.
        statusCd = new ContextDescriptor(cd);
        TosPlaceholderStatusKeyUtil.bind(statusCd, true);

        // Installs the default column list so the table has columns before any stored
        // configuration is loaded.
        setColumns(ConfiguredEntityColumn.storeColumnList(DEFAULT_LAF));
        // With this mode the columns share the viewport width, which matches the horizontal
        // scrollbar being disabled below.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Registers the inherited listener with the watch-list agent.
        wlAgent.setAndFireListener(listener);

        // initialize layout
        JScrollPane spane = UIName.set(new JScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, table),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), 
            "FullQuotePanel.3");
        // Sets the scroll step to 10 pixels per unit on both bars, even though the horizontal bar
        // is never shown.
        spane.getVerticalScrollBar().setUnitIncrement(10);
        spane.getHorizontalScrollBar().setUnitIncrement(10);
        // Placed explicitly because the viewport view is the progress wrapper, not the table
        // itself, and JScrollPane only installs a table header automatically when the table is its
        // direct view.
        spane.setColumnHeaderView(table.getTableHeader());
        spane.setBorder(BorderFactory.createEmptyBorder());

        // Initial placeholder, kept until the model reports its first change.
        TosPlaceholderStatusKeyUtil.setText(statusCd, WAITING_FOR_DATA);
        // On every model change the placeholder is recomputed. An empty table, or a single row
        // whose first cell is null, shows the no-symbols text. Any other content, for example two
        // rows, clears the text.
        table.getModel().addTableModelListener(e -> {
            if (table.getRowCount() == 0 || (table.getRowCount() == 1 && table.getValueAt(0, 0) == null)) {
                TosPlaceholderStatusKeyUtil.setText(statusCd, THIS_WATCHLIST_HAS_NO_SYMBOLS);
            } else {
                TosPlaceholderStatusKeyUtil.clearText(statusCd);
            }
        });

        add(spane);
        // The menu items receive a supplier, so they read the current watch-list id when used
        // rather than the id at construction time.
        initMenuItems(this::getWatchListId);

        // Binds the subscription filter to the table and its viewport.
        TableSubscriptionsFilter.<FullQuoteEntity>lookup(cd).bindTableAndViewport(table, spane.getViewport());
    }

    @Override
    protected FullQuoteTable createFullQuoteTable() {
        // Returns the selection-linked table with symbol-group support on, through its
        // four-argument constructor with true.
        return new SymbolGroupFullQuoteTable(cd, fqeAgent, tableModel);
    }

    protected WatchListSpinner getSpinner() {
        return spinner;
    }

    public boolean isEditingDisabled() {
        return fqeAgent.isEditingDisabled();
    }

    public void setEditingDisabled(boolean editingDisabled) {
        fqeAgent.setEditingDisabled(editingDisabled);
    }

    /**
     * Menu item that turns sorting off, using the column that getColumns maps to a null key.
     */
    public static JMenuItem createResetSortingMenuItem(TosNodeTable<FullQuoteEntity> table) {
        JMenuItem noSorting = UIName.set(new JMenuItem(Settings.NO_SORTING), "FullQuotePanel.4");
        noSorting.addActionListener(e -> table.getSortingModel()
            .setSorting(FullQuoteColumn.getColumns().get(null), SortingMode.OFF));
        return noSorting;
    }

    // ======================================== ConfigurableLayout ========================================

    // ---- PersistentLayout ----

    @Override
    public String getTitle() {
        return table.getTitle();
    }

    @Override
    public String getFileNameSuffix() {
        return table.getFileNameSuffix();
    }

    @Override
    public long getFileTimestamp() {
        return table.getFileTimestamp();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Writes the columns, the watch-list id and the symbol-selector group. loadConfiguration
        // reads them back under the same keys.
        node.put(FULL_QUOTES_IL, getColumns());
        node.put(FULL_QUOTES_WL_ID, getWatchListId());
        SymbolSelector.storeGroup(cd, node);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Clears panelInitialized first so initializePanel at the end runs again and applies the newly
     * loaded watch-list id.
     */
    public void loadConfiguration(Preferences node) {
        panelInitialized = false;

        // A missing key falls back to the default column list.
        String columns = node.get(FULL_QUOTES_IL, ConfiguredEntityColumn.storeColumnList(DEFAULT_LAF));
        setColumns(columns);
        // A missing node yields its default of 0.
        confWatchListId = node.get(FULL_QUOTES_WL_ID);

        // Must be set before initializePanel is called; otherwise that call returns without
        // choosing a watch list.
        configureCompleted = true;
        // Restore symbol selector group
        SymbolSelector.restoreGroup(cd, node);
        initializePanel();
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    public void setColumnConfiguratorTitle(String title) {
        columnConfiguratorTitle = title;
    }

    // ---- Resettable ----

    @Override
    public void reset() {
        // Loads an empty LayoutPreferences so every value falls back to its default, then turns
        // sorting off.
        panelInitialized = false;
        loadConfiguration(new LayoutPreferences());
        table.getSortingModel().setSorting(null, SortingMode.OFF);
    }

    // ---- Initialization of custom UI related stuff here ----

    @Override
    protected void initializePanel() {
        // Returns at once after a successful initialization. This method is called from
        // loadConfiguration and is also a superclass hook. Whichever call first finds both
        // configuration completed and personal watch lists loaded applies the id.
        if (panelInitialized)
            return;
        if (configureCompleted && wlAgent.isPersonalWatchListsLoaded()) {
            panelInitialized = true;
            // The agent picks the id from the stored confWatchListId and defaultWatchListName.
            setWatchListId(wlAgent.getDefaultWatchListId(confWatchListId, defaultWatchListName));
        }
    }

    @Override
    public void fireSelectionChanged(Integer watchListId) {
        // Lets the superclass handle the selection first, then switches the panel only when the id
        // differs from the current one.
        super.fireSelectionChanged(watchListId);
        if (getWatchListId() != watchListId)
            setWatchListId(watchListId);
    }

    public static void configureColumns(ContextDescriptor cd, Component relativeTo, String title, String defaultColumns,
                                        TosColumnList columnList)
    {
        // Joins the allowed names back into one comma-separated string for the six-argument
        // overload.
        String configurableColumns = String.join(",", getConfigurableColumns(cd));
        configureColumns(cd, relativeTo, title, defaultColumns, configurableColumns, columnList);
    }

    public static List<String> getConfigurableColumns(ContextDescriptor cd) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before any
        // remove or add.
        List<String> lafColumns = Arrays.asList(CONFIGURABLE_LAF.split(","));
        List<String> columns = new ArrayList<>(lafColumns);

        // In the admin UI module the notes column is removed. List.remove drops only the first
        // occurrence of the name.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
            columns.remove(FullQuoteColumn.NOTES_COLUMN.getName());
        }
        // The HTB rate column stays only when the account check for cd passes.
        if (!SchwabAccountUtil.isSchwabUser(cd)) {
            columns.remove(FullQuoteColumn.HTB_RATE_COLUMN.getName());
        }

        // Appends the names of the custom script columns that are not deleted, then appends the
        // used custom columns that are not predefined. The result is wrapped as unmodifiable.
        for (PublicScript script : PublicScriptAgent.getCustomColumns(cd).values()) {
            if (!script.isDeleted()) {
                columns.add(script.getName());
            }
        }
        columns.addAll(FullQuoteColumn.getUsedNotPredefinedCustomColumns());

        return Collections.unmodifiableList(columns);
    }

    @Override
    protected SymbolMarkHelper getSymbolMarkHelper() {
        // Assumes table is the SymbolGroupFullQuoteTable built by createFullQuoteTable; another
        // table type would throw ClassCastException here.
        return ((SymbolGroupFullQuoteTable) table).getSymbolMarkHelper();
    }

    public static void configureColumns(ContextDescriptor cd, Component relativeTo, String title, String defaultColumns, String configurableColumns, TosColumnList columnList) {
        // Opens the configurator on the detached frame found for cd. It receives the full column
        // map, the default list and the allowed names.
        ColumnListConfigurator configurator = UIName.set(new CustomColumnListConfigurator(cd, DetachedFrame.lookup(cd),
                title, relativeTo), "FullQuotePanel.5");
        configurator.configure(columnList, FullQuoteColumn.getColumns(), defaultColumns, configurableColumns, relativeTo);
    }

    /**
     * Establishes connection between selected row in this table and SymbolProperty.
     */
    public static class SymbolGroupFullQuoteTable extends FullQuoteTable implements PropertyListener, ActionListener {
        /**
         * Compared against incoming and outgoing symbols so the same symbol is never sent back and
         * forth.
         */
        private String selectedSymbol; // symbol last fired to or received from SymbolProperty
        /**
         * Only doFire sets this. It starts at 0, so the first changed selection fires at once.
         */
        private long lastChangeOrFire; // time of the last fire, in milliseconds
        /**
         * Pending deferred fire, or null when none is pending.
         */
        private Timer timer;
        private final SymbolMarkHelper helper;
        /**
         * When false, selection changes and symbol-property events are not synchronized.
         */
        private final boolean supportSymbolGroup;

        public SymbolGroupFullQuoteTable(ContextDescriptor cd, FullQuoteEntityAgent fqeAgent,
            TosNodeTableModel<FullQuoteEntity> model)
        {
            this(cd, fqeAgent, model, true);
        }

        public SymbolGroupFullQuoteTable(ContextDescriptor cd, FullQuoteEntityAgent fqeAgent,
            TosNodeTableModel<FullQuoteEntity> model, boolean supportSymbolGroup) {

            super(cd, fqeAgent, model);
            // Supplies marked rows to both the arrow column and the color scheme.
            helper = SymbolMarkHelper.install(cd, this);
            setColorSchemeGetter(new SymbolGroupFullQuoteTableColorSchemeGetter(cd, this, helper));
            this.supportSymbolGroup = supportSymbolGroup;
            // Listens for symbol-property changes on cd so propertyFired can select the matching
            // row.
            cd.addListener(SymbolProperty.KEY, this);
        }

        @Override
        public Object getValueAt(int row, int column) {
            // On a marked row the arrow column shows the mark icon in place of the model value.
            if (getEntityColumn(column) instanceof ArrowColumn && helper.isMarkedRow(row))
                return SymbolMarkHelper.MARK_ICON;
            return super.getValueAt(row, column);
        }

        /**
         * Cancels any pending timer first, so only the latest selection can fire. With
         * lastChangeOrFire at 1000, a selection at 1150 schedules a timer of 1000+400-1150=250 ms,
         * while a selection at 1500 fires at once because 1400<=1500.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            if (supportSymbolGroup) {
                stopTimer();
                int row = getSelectedRow();
                if (row != -1) {
                    FullQuoteEntity fqe = getEntity(row);
                    if (isChangedSelection(fqe)) {
                        long time = System.currentTimeMillis();
                        if (lastChangeOrFire + FIRE_INTERVAL <= time) {
                            doFire(fqe);
                        } else {
                            // The delay lies between 1 and 400 ms here, so the cast to int cannot
                            // overflow.
                            timer = Threads.createTimer((int) (lastChangeOrFire + FIRE_INTERVAL - time), this);
                            timer.start();
                        }
                    }
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Ignores events from any timer other than the current one. It re-reads the selected
            // row at fire time and re-checks for a change, because the symbol property may have
            // moved to the same symbol in the meantime.
            if (e.getSource() == timer) {
                stopTimer();
                int row = getSelectedRow();
                if (row != -1) {
                    FullQuoteEntity fqe = getEntity(row);
                    if (isChangedSelection(fqe))
                        doFire(fqe);
                }
            }
        }

        public SymbolMarkHelper getSymbolMarkHelper() {
            return helper;
        }

        // ----------------- here comes implementation details --------------------

        private void doFire(FullQuoteEntity fqe) {
            // Records the symbol before setting the property, so if this listener is notified,
            // propertyFired finds the values equal and does nothing.
            selectedSymbol = fqe == null ? null : fqe.getSymbol();
            SymbolProperty.KEY.setValue(cd, selectedSymbol);
            lastChangeOrFire = System.currentTimeMillis();
        }

        /**
         * Checks whether current and newly calculated symbols do not match,
         * therefore there is a changed selection.
         */
        private boolean isChangedSelection(FullQuoteEntity fqe) {
            // A null entity never counts as a change.
            return fqe != null && !TosMath.equals(selectedSymbol, fqe.getSymbol());
        }

        /**
         * When the symbol in {@link SymbolProperty} changes and symbol group is supported, remembers the new symbol
         * in {@link #selectedSymbol} and selects the entity with that symbol. If no such entity exists,
         * the selection is cleared and {@link #selectedSymbol} is reset to {@code null}.
         * @param key fired property key
         */
        @Override
        public void propertyFired(PropertyKey<?> key) {
            // Other keys, and tables without symbol-group support, are ignored.
            if (key == SymbolProperty.KEY && supportSymbolGroup) {
                String symbol = SymbolProperty.KEY.getValue(cd);
                if (!TosMath.equals(selectedSymbol, symbol)) {
                    selectedSymbol = symbol;
                    // test filter
                    if (selectEntityByFilter(e -> TosMath.equals(e.getSymbol(), selectedSymbol)) == null) {
                        // disable selection if there's no such symbol
                        clearSelection();
                        // Once cleared, the same symbol arriving later counts as a change again.
                        // clearSelection leaves no selected row, so valueChanged does not fire
                        // back.
                        selectedSymbol = null;
                    }
                }
            }
        }

        /**
         * Setting the field to null makes actionPerformed ignore late events from the stopped
         * timer.
         */
        private void stopTimer() {
            if (timer != null)
                timer.stop();
            timer = null;
        }
    }

    /**
     * Row tint for in-the-money options and active futures, with separate dark and bright palette
     * keys.
     */
    private static final ResourceGetter<Color> ITM_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_146, ColorKey.B_215);

    /**
     * Wraps the dark and bright marked-row schemes so that rows the helper does not mark may take
     * the in-the-money tint.
     */
    private static class SymbolGroupFullQuoteTableColorSchemeGetter implements ResourceGetter<TableColorScheme> {
        private final ContextDescriptor cd;
        private final TosNodeTable<FullQuoteEntity> table;
        private final SymbolMarkHelper helper;

        public SymbolGroupFullQuoteTableColorSchemeGetter(ContextDescriptor cd, TosNodeTable<FullQuoteEntity> table,
                SymbolMarkHelper helper) {
            this.cd = cd;
            this.table = table;
            this.helper = helper;
        }

        @Override
        public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // Marked rows keep the base scheme's color, so the mark takes precedence over the
            // in-the-money tint.
            return new DarkMarkedTableColorScheme(laf, helper::isMarkedRow) {
                @Override
                public Color getRowColor(int row) {
                    if (helper.isMarkedRow(row))
                        return super.getRowColor(row);
                    return isItmOption(row) ? ITM_COLOR_GETTER.getDarkResource(laf) : super.getRowColor(row);
                }
            };
        }

        @Override
        public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            // Same precedence as in the dark scheme, with the bright palette key.
            return new BrightMarkedTableColorScheme(laf, helper::isMarkedRow) {
                @Override
                public Color getRowColor(int row) {
                    if (helper.isMarkedRow(row))
                        return super.getRowColor(row);
                    return isItmOption(row) ? ITM_COLOR_GETTER.getBrightResource(laf) : super.getRowColor(row);
                }
            };
        }

        /**
         * A row counts when its intrinsic value under the oms from cd is above zero, or when the
         * entity is an active future. A row without an entity returns false.
         */
        private boolean isItmOption(int row) {
            FullQuoteEntity node = table.getEntity(row);
            return node != null && (node.getFullQuote().getIntrinsic(Utils.getOms(cd)) > 0 || node.isActiveFuture());
        }
    }
}
