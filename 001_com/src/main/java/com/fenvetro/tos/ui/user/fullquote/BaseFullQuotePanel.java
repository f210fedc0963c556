/*
 * Swing panel base that shows a full-quote table for one watch list and keeps the quote entities,
 * the watch-list subscription and the spinner on the same list id. The constructor wires its parts
 * in a fixed order. The entity agent gets the column list, then the table model is built over that
 * agent's entity list, columns and editing strategy, and only then does the subclass create the
 * table. A list change goes through setWatchListId, which updates entities, subscription and
 * spinner in turn. The watch-list listener falls back to another list when the current one is
 * deleted, and export is refused while the id is 0.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.WatchListFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.watchlist.WatchListIdProvider;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

import java.awt.LayoutManager;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

/**
 * Acts as the spinner's selection listener and as a property listener whose callback does nothing
 * here; subclasses supply the concrete table and may override the initializePanel hook.
 */
public abstract class BaseFullQuotePanel extends JPanel
    implements PropertyListener, Exportable, AbstractSpinnerSelector.Listener<Integer>
{
    private static final String DEFAULT_WATCHLIST_NAME_QUOTES =
        LocalizerHook.getString_u("userbase.fullquote.BaseFullQuotePanel.DefaultWatchlistNameQuotes", "Quotes");
    /**
     * Format pattern whose %s is filled with the current watch-list name by getTitle.
     */
    private static final String WATCHLIST_NAME =
        LocalizerHook.getString_u("userbase.fullquote.BaseFullQuotePanel.WatchlistName", "Watchlist '%s'");
    private static final String EDIT_FORMULA =
        LocalizerHook.getString_u("userbase.fullquote.BaseFullQuotePanel.EditFormula", "Edit formula...");
    private static final String VIEW_FORMULA =
        LocalizerHook.getString_u("userbase.fullquote.BaseFullQuotePanel.ViewFormula", "View formula...");

    protected final ContextDescriptor cd;

    protected final WatchListFullQuoteEntityAgent fqeAgent;
    protected final WatchListAgent wlAgent;
    protected final WatchListSpinner spinner;
    protected final TosColumnList columnList;
    protected final FullQuoteTableModel tableModel;
    protected final FullQuoteTable table;

    /**
     * Name of the personal list to fall back to when the shown list is deleted; it is protected
     * and not final, so subclasses can replace it.
     */
    protected String defaultWatchListName = DEFAULT_WATCHLIST_NAME_QUOTES;
    /**
     * Kept as the default layout and serialized with storeColumnList when the column configurator
     * is opened.
     */
    protected final ConfiguredEntityColumn<?>[] defaultColumns;
    protected String columnConfiguratorTitle;
    protected final boolean showGroups;

    protected BaseFullQuotePanel(ContextDescriptor cd, LayoutManager layout, ConfiguredEntityColumn<?>[] defaultColumns,
        String columnConfiguratorTitle, boolean showGroups, WatchListMenuMode watchListMenuMode)
    {
        super(layout);
        this.showGroups = showGroups;
        this.cd = cd;
        this.defaultColumns = defaultColumns;
        this.columnConfiguratorTitle = columnConfiguratorTitle;

        fqeAgent = new WatchListFullQuoteEntityAgent(cd, this);
        wlAgent = new WatchListAgent(cd);
        // The spinner receives this panel as its listener, so a selection change arrives in
        // fireSelectionChanged.
        spinner = UIName.set(new WatchListSpinner(cd, wlAgent, this, watchListMenuMode), "BaseFullQuotePanel.1");
        columnList = TosColumnListFactory.createColumnList();
        // The entity agent is given the column list before the table model is built over the same
        // column list and the agent's entity list.
        fqeAgent.setColumnList(columnList);
        tableModel = new FullQuoteTableModel(cd, fqeAgent.getEntityList(), columnList, fqeAgent.getEditingStrategy());
        // Runs from the constructor, so subclass fields are not yet assigned, while tableModel and
        // every earlier field already exist.
        table = createFullQuoteTable();

        // The panel shares the table's transfer handler, so transfers onto the panel are handled
        // as they are on the table.
        setTransferHandler(table.getTransferHandler());

        // start tracking visibility
        VisibilityTracker.hook(cd, this);
    }

    public void setSortingModel(SortingModel<FullQuoteEntity> sortingModel) {
        tableModel.setSortingModel(sortingModel);
    }

    /**
     * Called once from the base constructor; an implementation can use tableModel but not its own
     * instance fields.
     */
    protected abstract FullQuoteTable createFullQuoteTable();

    public int getWatchListId() {
        return wlAgent.getWatchListId();
    }

    public void setWatchListId(int watchListId) {
        setWatchListId(watchListId, true);
    }

    /**
     * With clear the entity agent resets its list for the new id; otherwise it switches ids and
     * keeps current entities. The spinner is set last, from the id the watch-list agent holds
     * after subscribing.
     */
    public void setWatchListId(int watchListId, boolean clear) {
        if (clear) {
            fqeAgent.setWatchListId(watchListId);
        } else {
            fqeAgent.setWatchListIdDontClear(watchListId);
        }
        wlAgent.setSubscription(watchListId);
        spinner.setSelectedEntity(wlAgent.getWatchListId());
    }

    /**
     * Parses a string produced by getColumns against the full FullQuoteColumn catalogue.
     */
    public void setColumns(String columnString) {
        columnList.loadColumnList(FullQuoteColumn.getColumns(), columnString);
    }

    public String getColumns() {
        return columnList.storeColumnList();
    }

    @Override
    public String getTitle() {
        // For a list named "Tech" the English pattern gives "Watchlist 'Tech'".
        return String.format(WATCHLIST_NAME, wlAgent.getWatchListName());
    }

    @Override
    @NonNls
    public String getFileNameSuffix() {
        return "watchlist";
    }

    @Override
    public long getFileTimestamp() {
        // The time of the call, not the time of the quoted data.
        return System.currentTimeMillis();
    }

    @Override
    public boolean canExport() {
        // Id 0 is what the watch-list listener sets when no list is found, so there is nothing to
        // export.
        if (wlAgent.getWatchListId() == 0)
            return false;
        return table.canExport();
    }

    @Override
    public void exportTo(Exporter exporter) {
        if (wlAgent.getWatchListId() == 0)
            return;
        table.exportTo(exporter);
    }

    /**
     * Empty hook, run at the start of each watch-list result update before the list is resolved.
     */
    protected void initializePanel() {}

    public String getColumnConfiguratorTitle() {
        return columnConfiguratorTitle;
    }

    /**
     * Resolves which list to show after the agent's result changes. If the current list was
     * deleted, the personal list named defaultWatchListName is tried first, then the agent's
     * appropriate list.
     */
    protected final WatchListListener listener = new WatchListListener() {
        @Override
        public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
            initializePanel();
            WatchList watch_list = wlAgent.getWatchList();
            if (wlAgent.isWatchListDeleted()) {
                watch_list = wlAgent.getPersonalWatchList(defaultWatchListName);
                if (watch_list == null)
                    watch_list = wlAgent.getAppropriateWatchList();
            }

            // No list at all clears to id 0. Otherwise the id is switched only when a newly
            // created list's id arrived or the old list was deleted, so ordinary updates leave the
            // selection alone.
            if (watch_list == null)
                setWatchListId(0);
            else if (createdWatchListIdIsUpdated || wlAgent.isWatchListDeleted())
                setWatchListId(watch_list.getWatchListId());
        }
    };

    /**
     * Each call adds another mouse listener to the table header.
     */
    protected void initMenuItems(WatchListIdProvider watchListIdProvider) {
        // Add popup items
        WatchListMenuConstructor wlMenuConstructor = new WatchListMenuConstructor() {
            @Override
            protected void addTopItems(JPopupMenu headerMenu, EntityColumn<?> entityColumn, int column) {
                // Header menu order: Customize first, then an edit or view formula item when the
                // column is a script, then reset sorting.
                headerMenu.add(createCustomizeMenuItem());

                // User-written custom columns get an editor. Other configurable thinkscript
                // columns only get a viewer, which is told whether the script is public.
                if (ThinkScriptColumnsHelper.isCustom(entityColumn)) {
                    JMenuItem editFormula = UIName.set(new JMenuItem(EDIT_FORMULA), "BaseFullQuotePanel.3");
                    editFormula.addActionListener(e ->
                        CustomColumnListConfigurator.edit(cd, entityColumn, BaseFullQuotePanel.this));
                    headerMenu.add(editFormula);
                } else if (entityColumn instanceof ConfigurableThinkscript) {
                    JMenuItem viewFormula = UIName.set(new JMenuItem(VIEW_FORMULA), "BaseFullQuotePanel.2");
                    viewFormula.addActionListener(e -> CustomColumnListConfigurator
                        .view(cd, entityColumn, BaseFullQuotePanel.this, ((ConfigurableThinkscript) entityColumn).isPublicScript()));
                    headerMenu.add(viewFormula);
                }
                headerMenu.add(FullQuotePanel.createResetSortingMenuItem(table));
            }

            private JMenuItem createCustomizeMenuItem() {
                JMenuItem customize = UIName.set(new JMenuItem(Settings.CUSTOMIZE_MENU_ITEM), "BaseFullQuotePanel.4");
                // The configurator gets the serialized default columns alongside the live column
                // list it edits.
                customize.addActionListener(e -> FullQuotePanel.configureColumns(cd, table.getTableHeader(),
                    columnConfiguratorTitle, ConfiguredEntityColumn.storeColumnList(defaultColumns), columnList));
                return customize;
            }
        };
        table.getTableHeader().addMouseListener(wlMenuConstructor);
    }

    @Override
    public void fireSelectionChanged(Integer entity) {
        table.stopEditing();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {}
}
