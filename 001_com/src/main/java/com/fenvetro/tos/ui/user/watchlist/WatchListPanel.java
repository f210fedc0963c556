/*
 * Shows a watch list as a quote table inside a panel, with an optional symbol group button and
 * placeholder text for the waiting, empty and filled states. The constructor wires the table made
 * by createFullQuoteTable to sorting, model and subscription listeners. It then places the table
 * either in a scroll pane or under a fixed header. Saved preferences go through loadConfiguration,
 * where the isPreconfigured flag lets one earlier watch list choice survive a single load. The
 * inner paged table tells the model how many rows fit its height, and the panel caps its own
 * preferred height at fifty rows.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.DisplayPatternsOnChartActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTableModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.ui.user.util.SymbolMarkHelper;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WatchListPanel extends AbstractWatchListPanel implements ConfigurableLayout {

    /**
     * Read each time isAmSettled is called, so the icon shows only when the panel was built with
     * it enabled.
     */
    private final boolean showAmSettledIcon;

    /**
     * Descriptor that carries the placeholder status text shown over the table and by the progress
     * wrapper.
     */
    private final ContextDescriptor statusCd;

    /**
     * Optional group button, can be null if showGroups = false
     */
    private JComponent groupButton;

    /**
     * Assigned only in createFullQuoteTable, which keeps the paged type that the superclass result
     * type hides.
     */
    private PagedFullQuoteTable table;

    /**
     * Set by setDefaultWatchListName even when no list with that name is found.
     */
    private boolean isDefaultWatchListNameFilled;

    private boolean isPreconfigured;

    public WatchListPanel(ContextDescriptor cd, ConfiguredEntityColumn<?>[] defaultColumns, String columnConfiguratorTitle,
        boolean isScrollable, boolean showGroups, boolean showAmSettledIcon)
    {
        // The panel works in a descriptor built from cd, while statusCd and the subscription
        // filter lookup below use the caller's cd directly.
        super(new ContextDescriptor(cd), new BorderLayout(), defaultColumns, columnConfiguratorTitle, showGroups);

        this.showAmSettledIcon = showAmSettledIcon;

        ConfigurationPoint.registerChildComponent(this.cd, this);

        // The table must already be set here, which means createFullQuoteTable ran during the
        // super constructor; an edit still open when the sort order changes is removed so that the
        // editor does not stay over a row that has moved.
        table.getSortingModel().addSortingModelListener(unused -> {
            if (table.isEditing())
                table.removeEditor();
        });

        statusCd = new ContextDescriptor(cd);
        TosPlaceholderStatusKeyUtil.bind(statusCd, true);
        // Stays until the first model event, which then picks between the empty text and no text.
        TosPlaceholderStatusKeyUtil.setText(statusCd, AbstractWatchListPanel.WAITING_FOR_DATA);
        table.getModel().addTableModelListener(e -> {
            // Counts as empty when there are no rows, or when there is exactly one row whose first
            // cell is null. For example, 0 rows or one row with a null cell gives the no-symbols
            // text, while one filled row or two rows of any kind clears it.
            if (table.getRowCount() != 0 && (table.getRowCount() != 1 || table.getValueAt(0, 0) != null))
                TosPlaceholderStatusKeyUtil.clearText(statusCd);
            else
                TosPlaceholderStatusKeyUtil.setText(statusCd, THIS_WATCHLIST_HAS_NO_SYMBOLS);
        });

        wlAgent.setAndFireListener(listener);
        // The id is passed as a method reference, so the menu items read the current watch list id
        // when they run rather than the id at construction.
        initMenuItems(wlAgent::getWatchListId);

        JPanel p = UIName.set(new JPanel(new BorderLayout()), "WatchListPanel.1");

        if (isScrollable) {
            // Only the scrollable layout gets the progress wrapper, the column header view and the
            // viewport binding for subscriptions.
            JScrollPane scrollPane = UIName.set(new RubberScrollPane(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, table)), "WatchListPanel.2");
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setColumnHeaderView(table.getTableHeader());
            p.add(scrollPane, BorderLayout.CENTER);

            TableSubscriptionsFilter.<FullQuoteEntity>lookup(cd).bindTableAndViewport(table, scrollPane.getViewport());
        } else {
            // Without a scroll pane nothing supplies the header, so it is added above the table by
            // hand.
            p.add(table.getTableHeader(), BorderLayout.NORTH);
            p.add(table, BorderLayout.CENTER);
        }

        if (showGroups) {
            SymbolProperty.bindKeyAndGroup(this.cd);
            // groupButton stays null when groups are off, and getManagementControls checks the
            // same flag before using it.
            groupButton = SymbolGroupActionItem.createSymbolGroupButton(this.cd);
        }
        add(p, BorderLayout.CENTER);
        setColumns(ConfiguredEntityColumn.storeColumnList(defaultColumns));
    }

    @Override
    public Dimension getPreferredSize() {
        // limit height by maximum rows visible (allocated 50 rows)
        Dimension d = super.getPreferredSize();
        // Reads this panel's own north slot (the inner panel sits in the center); an empty slot
        // adds no height.
        Component c = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.NORTH);
        int topHeaderHeight = c != null ? c.getPreferredSize().height : 0;
        // Example: a header of 20, a row height of 16 and no north component give 3 + 20 + 16 * 50
        // = 823, so a taller preferred size is cut to 823.
        int height = 3 + // slack
            table.getTableHeader().getPreferredSize().height + table.getRowHeight() * 50 +
            + topHeaderHeight;
        d.height = Math.min(d.height, height);
        return d;
    }

    @Override
    public void fireSelectionChanged(Integer watchListId) {
        super.fireSelectionChanged(watchListId);
        // Sets the id only when it differs, so choosing the list already shown does not set it
        // again.
        if (getWatchListId() != watchListId)
            setWatchListId(watchListId);
    }

    public JTable getTable() {
        return table;
    }

    public void addColumnIfNeed(String columnName, String formulaAndAP) {
        // Returns with no change when a column has the same name, or when a thinkscript column has
        // the same formula and aggregation period.
        for (EntityColumn<?> entityColumn : tableModel.getColumnList()) {
            if (entityColumn.getName().equals(columnName))
                return;
            if (entityColumn instanceof ConfigurableThinkscript) {
                if (((ConfigurableThinkscript) entityColumn).getFormulaAndAggregationPeriod().equals(formulaAndAP))
                    return;
            }
        }

        ColumnList list = tableModel.getColumnList();
        TosEntityColumn<?> column = FullQuoteColumn.getColumns().get(columnName);
        // Names missing from the full quote column map are ignored, so nothing is added.
        if (column != null) {
            list.addColumn(cd, column, formulaAndAP);
            tableModel.columnListChanged(list);
        }
    }

    public void removeColumnIfNeeded(@Nullable String columnName, @Nullable String formulaAndAP) {
        ColumnList list = tableModel.getColumnList();
        for (int i = 0; i < list.size(); i++) {
            EntityColumn<?> entityColumn = list.get(i);
            // A null name or formula never matches on its side. Only the first match is removed,
            // and the loop stops so the shifted indexes are not walked again.
            if (entityColumn.getName().equals(columnName) || formulaAndAggPeriodMatch(entityColumn, formulaAndAP)) {
                list.removeColumn(i);
                tableModel.columnListChanged(list);
                break;
            }
        }
    }

    public void setDefaultWatchListName(String defaultWatchListName) {
        isDefaultWatchListNameFilled = true;
        this.defaultWatchListName = defaultWatchListName;
        WatchList watchList = wlAgent.getPersonalWatchList(defaultWatchListName);
        if (watchList == null) // if not found personal, then look up the default one by name
            watchList = wlAgent.getWatchList(wlAgent.getDefaultWatchListId(0, defaultWatchListName));
        if (watchList == null) // if still not found, then take the appropriate one
            watchList = wlAgent.getAppropriateWatchList();
        // When all three lookups fail, id 0 is used.
        setWatchListId(watchList != null ? watchList.getWatchListId() : 0);
    }

    public boolean isDefaultWatchListNameFilled() {
        return isDefaultWatchListNameFilled;
    }

    public void setDefaultWatchListNameFilled(boolean defaultWatchListNameFilled) {
        isDefaultWatchListNameFilled = defaultWatchListNameFilled;
    }

    /**
     * This mark helps to ignore watch list loading from settings if
     * we already loaded some special watch list
     *
     * @return true if this watch list already configured
     */
    public boolean isPreconfigured() {
        return isPreconfigured;
    }

    /**
     * This mark helps to ignore watch list loading from settings if
     * we already loaded some special watch list
     */
    public void setPreconfigured(boolean isPreconfigured) {
        this.isPreconfigured = isPreconfigured;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        // Unless a watch list was set up beforehand, the saved load resets the agent's list to 0.
        // The flag is then cleared, so it protects only this one load.
        if (!isPreconfigured())
            fqeAgent.setWatchListId(0);
        setPreconfigured(false);
        if (showGroups)
            SymbolSelector.restoreGroup(cd, node);
    }

    public void setGroup(SymbolProperty value) {
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, value);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Mirrors loadConfiguration, which restores the group only under the same flag.
        if (showGroups)
            SymbolSelector.storeGroup(cd, node);
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "WATCHLIST";
    }

    @Override
    protected FullQuoteTable createFullQuoteTable() {
        return table = createTable(cd, tableModel, showGroups);
    }

    protected PagedFullQuoteTable createTable(ContextDescriptor cd, FullQuoteTableModel tableModel,
        boolean symbolGroupMode)
    {
        return new PagedFullQuoteTable(cd, tableModel, symbolGroupMode);
    }

    public JComponent[] getManagementControls() {
        // The array's length depends on showGroups, matching when groupButton was created.
        return showGroups ?
            new JComponent[] {spinner, groupButton} :
            new JComponent[] {spinner};
    }

    @Override
    public boolean isShowing() {
        // also counts as showing while the spinner is visible
        return super.isShowing() || spinner.isShowing();
    }

    @Override
    protected SymbolMarkHelper getSymbolMarkHelper() {
        return table.getSymbolMarkHelper();
    }

    private static boolean formulaAndAggPeriodMatch(EntityColumn<?> entityColumn, @Nullable String formulaAndAP) {
        // False for any column that is not a thinkscript column, and false for a null formula.
        return (entityColumn instanceof ConfigurableThinkscript) &&
            ((ConfigurableThinkscript)entityColumn).getFormulaAndAggregationPeriod().equals(formulaAndAP);
    }

    /**
     * An inner class, so it uses the panel's fqeAgent and showAmSettledIcon. It is built while the
     * panel's super constructor is still running.
     */
    public class PagedFullQuoteTable extends FullQuotePanel.SymbolGroupFullQuoteTable {
        private final FullQuoteTableModel model;

        public PagedFullQuoteTable(ContextDescriptor cd, FullQuoteTableModel model, boolean supportSymbolGroup) {
            super(cd, WatchListPanel.this.fqeAgent, model, supportSymbolGroup);
            this.model = model;

            // Each table registers the chart patterns action in its descriptor, pointing at
            // itself.
            ActionRegistry.registerAction(cd, SymbolActionItem.CHART_PATTERNS,
                new DisplayPatternsOnChartActionItem(cd, this));
        }

        public boolean isAmSettled(int row) {
            return showAmSettledIcon && model.isAmSettled(row);
        }

        @Override
        public Dimension getMinimumSize() {
            return super.getMinimumSize();
        }

        @Override
        public Dimension getPreferredSize() {
            Insets insets = getInsets();
            Dimension pref_size = super.getPreferredSize();
            // The height comes from the model's preferred row count rather than the rows held.
            // Example: 12 rows at 18 pixels with no insets gives 216.
            int height = model.getPreferredRowsCount() * getRowHeight() + insets.top + insets.bottom;
            return new Dimension(pref_size.width, height);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // Makes the scroll pane ask for exactly the preferred row count.
            return getPreferredSize();
        }

        @Override
        public void doLayout() {
            Insets insets = getInsets();
            int height = getHeight() - insets.top - insets.bottom;
            // Integer division counts only whole rows. Example: height 200 with insets 2 and 2 and
            // a row height of 18 gives 196 / 18 = 10. The max guards against a negative count when
            // insets exceed the height.
            int count = height / getRowHeight();
            // The limit is passed to the model before the table lays itself out.
            model.setDesiredRowsLimit(Math.max(count, 0));

            super.doLayout();
        }
    }
}
