/*
 * Shows a full-quote table of the symbols in the news category currently selected in the context,
 * under a title bar with a back button. Changes to MTGadget.SELECTED_CATEGORY_KEY arrive in
 * propertyFired, which hands the category to an MTAgent and calls fireDataChanged. That method
 * reloads the table model from the agent's quotes and switches the centre between the scrolling
 * table and a placeholder message. The back button clears the key. The title bar is built only
 * when the context is not detached. Column strings are compared by column names alone, with colon
 * metadata stripped out.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.news.MTAgent;
import com.fenvetro.tos.ui.user.centrals.news.MTListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.fullquote.BaseFullQuotePanel;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTable;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tface.SwitchableLayout;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.watchlist.WatchListIdProvider;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.MTNewsCategory;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

public class MTWatchListPanel extends BaseFullQuotePanel implements MTListener, SwitchableLayout.SwitchingFinishedListener, ActionListener {
    /**
     * Matches a colon followed by any run of characters other than a comma or a literal dollar
     * sign. Replacing the matches turns "SYMBOL:80,BID:60" into "SYMBOL,BID".
     */
    private static final Pattern COLUMN_METADATA_PATTERN = Pattern.compile(":([^,$])*");

    private static final float TITLE_LABEL_HORIZ_INSET = 1f;

    /**
     * Only the height is fixed, taken from the look and feel's header height; the width dimension
     * is left null.
     */
    private static final ResourceGetter<LayoutSizeScheme> TITLE_PANEL_SIZE_GETTER =
        new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(new FontSizeDimension(null,
            laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight())));

    // symbol, bid, ask, mark, percent change, news and arrow
    static final ConfiguredEntityColumn<?>[] DEFAULT_COLUMNS = new ConfiguredEntityColumn[] {
        new ConfiguredEntityColumn(FullQuoteColumn.SYMBOL_COLUMN),
        new ConfiguredEntityColumn(FullQuoteColumn.BID_COLUMN),
        new ConfiguredEntityColumn(FullQuoteColumn.ASK_COLUMN),
        new ConfiguredEntityColumn(FullQuoteColumn.MARK_COLUMN),
        new ConfiguredEntityColumn(FullQuoteColumn.MARK_PERCENT_CHANGE_COLUMN),
        new ConfiguredEntityColumn(FullQuoteColumn.MT_NEWS_COLUMN, false, false, 10),
        new ConfiguredEntityColumn(FullQuoteColumn.ARROW_COLUMN, false, false, 10),
    };

    /**
     * Names only plus a trailing ",<arrow>" entry, so it can be compared with a stored string
     * after getColumnsNames strips the metadata.
     */
    @NonNls
    private static final String OLD_DEFAULT_COLUMNS = FullQuoteColumn.listNames(
        FullQuoteColumn.SYMBOL_COLUMN,
        FullQuoteColumn.LAST_COLUMN,
        FullQuoteColumn.NET_CHANGE_COLUMN,
        FullQuoteColumn.PERCENT_CHANGE_COLUMN,
        FullQuoteColumn.MT_NEWS_COLUMN) + ",<arrow>";

    private static final String COLUMN_TITLE =
        LocalizerHook.getString_u("userbase.midnight.MTWatchListPanel.ColumnTitle", "Customize columns");

    private static final String COUNTER_FORMAT =
        LocalizerHook.getString_u("userbase.midnight.MTWatchListPanel.CounterFormat", " total %d");
    private static final String NO_DATA_MESSAGE =
        LocalizerHook.getString_u("userbase.midnight.MTWatchListPanel.NoDataMessage",
                "No news in selected category today");
    private static final String BACK_BUTTON =
        LocalizerHook.getString_u("userbase.midnight.MTWatchListPanel.BackButton", "Back");

    private final JButton button;
    private final JLabel titleLabel;
    private final JLabel counterLabel;
    private final MTAgent mtAgent;
    private final TosPlaceholderComponent noNewsIcon;
    private final JScrollPane scrollPane;
    private CustomPanel titlePanel;

    MTWatchListPanel(ContextDescriptor cd) {
        super(cd, new BorderLayout(), DEFAULT_COLUMNS,
                COLUMN_TITLE, true,
                WatchListMenuMode.MANAGABLE);
        // Applies the default columns and resets the table's layout configuration. The cast inside
        // requires the table built by createFullQuoteTable.
        setColumnsAndResetConfiguration(ConfiguredEntityColumn.storeColumnList(DEFAULT_COLUMNS));
        // Rows are filled from mtAgent in fireDataChanged rather than from watch list updates.
        fqeAgent.setIgnoreWatchlistUpdate(true);

        button = UIName.set(new FlatButton(BACK_BUTTON, SeahorseIconsCache.getIcon(IconFontCharacter.LEFT_ARROW)), "MTWatchListPanel.1");
        button.addActionListener(this);

        titleLabel = UIName.set(new JLabel(), "MTWatchListPanel.6");
        titleLabel.setBorder(new SeahorseEmptyBorder(0, TITLE_LABEL_HORIZ_INSET, 0, TITLE_LABEL_HORIZ_INSET));
        counterLabel = UIName.set(new JLabel(), "MTWatchListPanel.7");

        // When the context is detached, titlePanel stays null and no title bar or back button is
        // added to the panel.
        if (!isDetached()) {
            titlePanel = UIName.set(new CustomPanel(), "MTWatchListPanel.3");
            titlePanel.setLayoutSizeSchemeGetter(TITLE_PANEL_SIZE_GETTER);
            titlePanel.setLayout(new OneLineFlowLayout());
            titlePanel.add(button);
            titlePanel.add(UIName.set(new SegmentSeparator(), "MTWatchListPanel.5"));
            titlePanel.add(titleLabel);
            titlePanel.add(Box.createHorizontalGlue());
            titlePanel.add(counterLabel);
            add(titlePanel, BorderLayout.NORTH);
        }

        scrollPane = UIName.set(new JScrollPane(ViewWithTrailingIconFactory.wrap(cd, table),
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "MTWatchListPanel.2");
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // The scroll pane's view is the wrapper, not the table itself, so the header is installed
        // explicitly.
        scrollPane.setColumnHeaderView(table.getTableHeader());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        noNewsIcon = new TosPlaceholderComponent(cd);
        noNewsIcon.getTextComponent().setText(NO_DATA_MESSAGE);
        // The placeholder is shown first and is replaced once fireDataChanged finds quotes.
        setMainComponent(noNewsIcon);

        // The provider is a fixed 0; this class's initMenuItems does not use it.
        initMenuItems(() -> 0);

        mtAgent = new MTAgent(cd, null);
        mtAgent.setListener(this);
        // Makes propertyFired run whenever the selected category changes.
        cd.addListener(MTGadget.SELECTED_CATEGORY_KEY, this);
    }

    @Override
    protected void initMenuItems(WatchListIdProvider watchListIdProvider) {
        JMenuItem customize = UIName.set(new JMenuItem(Settings.CUSTOMIZE_MENU_ITEM), "MTWatchListPanel.4");
        // After the column dialog, if the column names still match the defaults, sorting returns
        // to mark percent change descending.
        customize.addActionListener(e -> {
            FullQuotePanel.configureColumns(cd, table.getTableHeader(), columnConfiguratorTitle, ConfiguredEntityColumn.storeColumnList(MTWatchListPanel.DEFAULT_COLUMNS), columnList);
            if (!isCustomizedColumns() )
                table.getSortingModel().setSorting((EntityColumn) FullQuoteColumn.getColumns().get("MARK_PERCENT_CHANGE"), SortingMode.DESC);
        });

        JMenuItem no_sorting = FullQuotePanel.createResetSortingMenuItem(table);
        WatchListMenuConstructor wl_menu_constructor = new WatchListMenuConstructor() {
            @Override
            protected void beforeShow(EntityColumn<?> entityColumn, int column) {
                super.beforeShow(entityColumn, column);
                // The menu is rebuilt on every show, so only customize, reset sorting and the
                // optional save item appear.
                headerMenu.removeAll();
                headerMenu.add(customize);
                headerMenu.add(no_sorting);
                // A save item is offered only when a save action is stored in the context, and
                // only if it produces a menu item.
                if (MTSaveWatchListActionItem.SAVE_WATCH_LIST_KEY.getValue(cd) != null) {
                    // Builds the action context from a synthetic mouse event at the table origin,
                    // because the header has no row event to pass.
                    JMenuItem save = MTSaveWatchListActionItem.SAVE_WATCH_LIST_KEY.getValue(cd).createActionMenu(table.getActionContext(new MouseEvent(table, 0, 0, 0, 0, 0, 0, false), ActionReason.MENU));
                    if (save != null)
                        headerMenu.add(save);
                }
            }
        };

        table.getTableHeader().addMouseListener(wl_menu_constructor);
    }


    @Override
    protected FullQuoteTable createFullQuoteTable() {
        // Sets the editing strategy on the model before the table is built on top of it.
        tableModel.setEditingStrategy(new TosDefaultEditingStrategy<>());
        return new MTFullQuoteTable(cd, fqeAgent, tableModel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Clearing the key fires propertyFired with a null category.
        if (e.getSource() == button)
            MTGadget.SELECTED_CATEGORY_KEY.setValue(cd, null);
    }

    @Override
    protected void initializePanel() {
        update();
    }

    /**
     * Left empty because the rows come from mtAgent and not from a watch list id.
     */
    @Override
    public void setWatchListId(int watchListId, boolean clear) {
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == MTGadget.SELECTED_CATEGORY_KEY) {
            MTNewsCategory category = MTGadget.SELECTED_CATEGORY_KEY.getValue(cd);
            // A null category is not passed to the agent here; onSwitchingFinished clears it once
            // the layout switch completes. The data refresh still runs in both cases.
            if (category != null) {
                mtAgent.setCategory(category);
            }
            fireDataChanged(Cause.SYMBOLS);
        }
    }

    @Override
    public void fireDataChanged(Cause cause) {
        // Highlighting changes leave the rows unchanged, so the reload is skipped.
        if (cause == Cause.HIGHLIGHTING)
            return;
        update();
        tableModel.getEntityList().clear();
        tableModel.getEntityList().addAll(mtAgent.getFullQuotes());
        // Components are swapped only when the state changes, and scrollPane's parent shows which
        // one is current. A non-empty list with the table already shown causes no relayout.
        if (!tableModel.getEntityList().isEmpty() && scrollPane.getParent() == null)
            setMainComponent(scrollPane);
        else if (tableModel.getEntityList().isEmpty() && scrollPane.getParent() != null)
            setMainComponent(noNewsIcon);
    }

    private void setMainComponent(Component mainComponent) {
        // Both candidates are removed first, so exactly one main component sits in CENTER.
        remove(noNewsIcon);
        remove(scrollPane);
        add(mainComponent, BorderLayout.CENTER);
        Util.trueLayout(this);
        Util.trueRepaint(this);
    }

    private boolean isDetached() {
        return DetachedFrame.isContextDetached(cd);
    }

    private void update() {
        MTNewsCategory category = MTGadget.SELECTED_CATEGORY_KEY.getValue(cd);
        if (category != null) {
            // titlePanel is null in a detached context, so only the label text is set there.
            if (!isDetached())
                titlePanel.setColorSchemeGetter(MTColorGetters.getComponentColorGetter(category.getType()));
            titleLabel.setText(category.getFullName());
        }
        // The null check covers calls made before the constructor assigns mtAgent.
        int counter = mtAgent != null ? mtAgent.getFullQuotes().size() : 0;
        // A count of 0 leaves the label blank; 3 gives " total 3".
        counterLabel.setText(counter == 0 ? "" : String.format(COUNTER_FORMAT, counter));
    }

    @Override
    public void onSwitchingFinished() {
        MTNewsCategory category = MTGadget.SELECTED_CATEGORY_KEY.getValue(cd);
        // Runs after a layout switch; a cleared category also clears the agent and both title
        // labels.
        if (category == null) {
            mtAgent.setCategory(null);
            titleLabel.setText("");
            counterLabel.setText("");
        }
    }

    /**
     * Strips the metadata after each colon, leaving a comma-separated list of column names.
     */
    public static String getColumnsNames(String columns) {
        return COLUMN_METADATA_PATTERN.matcher(columns).replaceAll("");
    }

    /**
     * True when the stored columns have the same names, in the same order, as OLD_DEFAULT_COLUMNS,
     * whatever their metadata.
     */
    public boolean isOldDefaultColumns(String columns) {
        return OLD_DEFAULT_COLUMNS.equals(getColumnsNames(columns));
    }

    /**
     * Compares names only, so a width change to a default column does not count as customizing,
     * but reordering, adding or removing a column does.
     */
    public boolean isCustomizedColumns() {
        return !getColumnsNames(ConfiguredEntityColumn.storeColumnList(DEFAULT_COLUMNS)).equals(getColumnsNames(this.getColumns()));
    }

    public void setColumnsAndResetConfiguration(String columnString) {
        setColumns(columnString);
        ((MTFullQuoteTable)this.table).resetConfiguration();
    }


    /**
     * The full-quote table used by this panel, with mark percent change descending as its default
     * sort and a configuration reset that setColumnsAndResetConfiguration relies on.
     */
    static class MTFullQuoteTable extends FullQuoteTable {
        MTFullQuoteTable(ContextDescriptor cd, FullQuoteEntityAgent fqeAgent, TosNodeTableModel<FullQuoteEntity> model) {
            super(cd, fqeAgent, model);
        }

        @Override
        protected Object getEntityDataContainer(int row) {
            // Provide unique non-null value so that configurableInstance can make separate configuration.
            return this;
        }

        void resetConfiguration() {
            // Loading empty LayoutPreferences discards the stored layout configuration for this
            // table.
            configurableInstance.loadConfiguration(new LayoutPreferences());
        }

        /**
         * The raw cast is needed because the column map returns an untyped column.
         */
        @Override
        protected EntityColumn<FullQuoteEntity> getDefaultSortingColumn() {
            return (EntityColumn) FullQuoteColumn.getColumns().get("MARK_PERCENT_CHANGE");
        }

        @Override
        protected SortingMode getDefaultSortingMode() {
            return SortingMode.DESC;
        }
    }
}
