/*
 * Groups order book entries by strategy and shows one collapsible StrategyPanel for each
 * CCRollingStrategy, under a single shared column header. The panel listens to an OrderBookModel,
 * and every table change runs refresh. Refresh updates existing panels in place and rebuilds the
 * whole list only when the set of strategy ids changes. A header-only table supplies the column
 * model that every StrategyPanel shares, and its sorting model drives the order of the panels. The
 * panels map and the strategyPanels list hold the same panels and are rebuilt together. The class
 * also supplies a title, a file name and export of every panel.
 */
package com.fenvetro.tos.ui.user.ccroller.orderbook;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.nodetable.renderers.ShiftedNodeTableHeaderRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.ccroller.CCRollingStrategyColumn;
import com.fenvetro.tos.ui.user.columns.CCRSOrderBookEntityColumn;
import com.fenvetro.tos.ui.user.obook.OrderBookModel;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.switcher.CompositeSwitchableView;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.util.LongHashMap;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

public class StrategyOrderBookPanel extends JPanel implements SortingModelListener<CCRollingStrategy>, Exportable, TableModelListener {

    public static final String STRATEGY_BOOK = LocalizerHook.getString_u(
        "userbase.ccroller.orderbook.StrategyOrderBookPanel.StrategyBook", "Strategy Book");
    public static final String FOR_PATTERN = LocalizerHook.getString_u(
        "userbase.ccroller.orderbook.StrategyOrderBookPanel.OrderBookForAccountPattern", "%1$s for %2$s");
    public static final String ON_PATTERN = LocalizerHook.getString_u(
        "userbase.ccroller.orderbook.StrategyOrderBookPanel.OrderBookOnDatePattern", "%1$s on %2$s");
    /**
     * Each entry is NAME:width. StrategyPanel builds its title table from this same string, so its
     * columns match the shared header here.
     */
    @NonNls
    static final String STRATEGY_COLUMNS =
        "POSITION:150,EXPIRATION_DATE:70,STRIKE_PRICE:65,BEGIN:75,ORDER_PRICE:75,ACTIVE_TIME:110,MOVE_TO_MKT_TIME:110,STATUS:80,CANCEL:12";

    private final ContextDescriptor cd;
    private final OrderBookModel model;
    private final JPanel strategyPanelsContainer = UIName.set(new PanelList(), "StrategyOrderBookPanel.2");
    /**
     * Holds the panels in display order. rebuildPanels replaces the list and resort reorders it;
     * the panels map holds the same panels keyed by strategy id.
     */
    private List<StrategyPanel> strategyPanels = new ArrayList<StrategyPanel>();
    private final TableColumnModel tableColumnModel;
    /**
     * Holds the view of each current panel; rebuildPanels clears it and adds one view per new
     * panel.
     */
    private final CompositeSwitchableView compositeView = CompositeSwitchableView.withDummyMasterView(2);
    private final Map<Long, StrategyPanel> panels = new HashMap<Long, StrategyPanel>();
    private Comparator<? super CCRollingStrategy> strategyComparator;
    /**
     * When strategyComparator is null, every pair compares equal, and Collections.sort is stable,
     * so the existing order is kept.
     */
    private final Comparator<StrategyPanel> panelComparator = new Comparator<StrategyPanel>() {
        @Override
        public int compare(StrategyPanel o1, StrategyPanel o2) {
            return strategyComparator == null ?
                0 :
                strategyComparator.compare(o1.getStrategy(), o2.getStrategy());
        }
    };

    public StrategyOrderBookPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;
        // Registering this panel as a listener means every model change reaches tableChanged and
        // then refresh.
        model = new OrderBookModel(cd, null, true);
        model.addTableModelListener(this);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        TosColumnList columnList = TosColumnListFactory.createColumnList(
            CCRollingStrategyColumn.getColumns(), STRATEGY_COLUMNS);
        TosNodeTableModel<CCRollingStrategy> tableModel = new TosNodeTableModel<CCRollingStrategy>(cd,
            new ArrayEntityList(), columnList);
        // This table is used only for its header, sorting model and column model; its own entity
        // list is empty, so it shows no rows.
        TosNodeTable<CCRollingStrategy> tableHeaderSource = UIName.set(new ConfigurableNodeTable<CCRollingStrategy>(
            cd, ActionGroup.STRATEGY, tableModel) {
            @Override
            @NonNls
            protected String getLayoutName() {
                return "ORDERBOOK_STRATEGY_TABLE_SORTING";
            }
        }, "StrategyOrderBookPanel.1");

        JTableHeader tableHeader = tableHeaderSource.getTableHeader();
        tableHeader.setDefaultRenderer(UIName.set(new ShiftedNodeTableHeaderRenderer(1.7f), "StrategyOrderBookPanel.5"));
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(false);
        tableHeaderSource.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // The default sort is TIME descending. The listener is added after this call, so this call
        // does not reach sortingChanged, and strategyComparator starts as null.
        tableHeaderSource.getSortingModel().setSorting(CCRSOrderBookEntityColumn.getColumns().get("TIME"), SortingMode.DESC);
        tableHeaderSource.getSortingModel().addSortingModelListener(this);
        // Each StrategyPanel title table is given this column model, so the widths of the header
        // above control every panel row.
        tableColumnModel = tableHeaderSource.getColumnModel();

        // Horizontal scrolling is off so the panels fit the width, and the header is set as the
        // column header view so it stays fixed while the panels scroll.
        JScrollPane scrollPane = UIName.set(new JScrollPane(strategyPanelsContainer,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "StrategyOrderBookPanel.3");
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setColumnHeaderView(tableHeader);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        // Builds the first set of panels from whatever the model already holds.
        refresh();
    }

    /**
     * Sorts the entity list into strategies and their orders. Example: strategy 7 plus orders
     * A(7), B(7) and C(9) gives strategies {7} and groups {7:[A,B], 9:[C]}. Group 9 has no
     * strategy, so no panel shows it. OrderStrategy entities that are not CCRollingStrategy are
     * dropped.
     */
    private void refresh() {
        Map<Long, CCRollingStrategy> strategies = new HashMap<Long, CCRollingStrategy>();
        Map<Long, List<OrderBookEntity>> strategyEntities = new LongHashMap<List<OrderBookEntity>>();

        for (OrderBookEntity entity : model.getEntityList()) {
            if (entity instanceof OrderStrategy) {
                if (entity instanceof CCRollingStrategy) {
                    strategies.put(entity.getStrategyId(), (CCRollingStrategy) entity);
                }
            } else {
                long strategyId = entity.getStrategyId();
                List<OrderBookEntity> list = strategyEntities.get(strategyId);
                if (list == null)
                    strategyEntities.put(strategyId, list = new ArrayList<OrderBookEntity>());
                list.add(entity);
            }
        }

        // A rebuild is needed when a panel's strategy id has disappeared, or when a strategy has
        // no panel yet.
        boolean needRebuild = false;
        for (Map.Entry<Long, StrategyPanel> entry : panels.entrySet())
            if (!strategies.containsKey(entry.getKey())) {
                needRebuild = true;
                break;
            }

        // Existing panels are updated even when a rebuild follows, in which case the rebuild then
        // discards them.
        for (CCRollingStrategy strategy : strategies.values()) {
            StrategyPanel panel = panels.get(strategy.getStrategyId());
            if (panel != null) {
                panel.updateStrategy(strategy);
                // The lookup returns null for a strategy with no orders; updateStrategyEntities
                // treats null as an empty list.
                panel.updateStrategyEntities(strategyEntities.get(strategy.getStrategyId()));
            } else
                needRebuild = true;
        }

        if (needRebuild)
            rebuildPanels(strategies.values(), strategyEntities);
    }

    /**
     * Closes each old panel, which detaches its child context, before clearing the list, the views
     * and the map. It then creates one panel per strategy with a new ContextDescriptor built from
     * cd. The input comes from HashMap values, so its order is unspecified until resort applies
     * the comparator.
     */
    private void rebuildPanels(Collection<CCRollingStrategy> strategies, Map<Long, List<OrderBookEntity>> strategyEntities) {
        for (StrategyPanel panel : strategyPanels)
            panel.close();
        strategyPanels = new ArrayList<StrategyPanel>();
        compositeView.clearSlaves();
        panels.clear();

        for (CCRollingStrategy strategy : strategies) {
            StrategyPanel panel;
            panels.put(strategy.getStrategyId(), panel = UIName
                .set(new StrategyPanel(new ContextDescriptor(cd), strategy, tableColumnModel, strategyEntities
                    .get(strategy.getStrategyId())), "StrategyOrderBookPanel.4"));
            strategyPanels.add(panel);
            compositeView.addSlave(panel.getView());
        }

        resort();
    }

    /**
     * Removes every child and adds the panels back in sorted order; revalidate is needed so the
     * container lays them out again.
     */
    private void resort() {
        strategyPanelsContainer.removeAll();
        Collections.sort(strategyPanels, panelComparator);
        for (StrategyPanel sp : strategyPanels)
            strategyPanelsContainer.add(sp);
        revalidate();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        refresh();
    }

    @Override
    public void sortingChanged(SortingModel<CCRollingStrategy> sortingModel) {
        // When sorting is turned off, only the comparator is cleared; the panels keep their
        // current order until the next rebuild.
        EntityColumn<? super CCRollingStrategy> sortingColumn = sortingModel.getSortingColumn();
        if (sortingColumn != null && sortingModel.getSorting() != SortingMode.OFF) {
            strategyComparator = sortingModel.getComparator();
            resort();
        } else
            strategyComparator = null;
    }

    public SwitchableView getView() {
        return compositeView;
    }


    /**
     * Example: with an account, the title reads "Strategy Book for <name> on <time>"; without one,
     * it reads "Strategy Book on <time>". Privacy mode swaps in the secure name of the account.
     */
    @Override
    public String getTitle() {
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        String s = STRATEGY_BOOK;
        if (as != null) {
            boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
            String name = privacy ? as.getSecureGUIName() : as.getGUIName();
            s = String.format(FOR_PATTERN, STRATEGY_BOOK, name);
        }
        s = String.format(ON_PATTERN, s, CommonFormatters.formatDateTime(TradingTime.getMillis()));
        return s;
    }

    @NonNls
    @Override
    public String getFileNameSuffix() {
        return "StrategyBook";
    }

    @Override
    public long getFileTimestamp() {
        // Uses the wall clock at the time of each call, whereas the title uses TradingTime.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // Nothing is written without a defined account key; otherwise each panel exports in
        // display order.
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
            return;
        for (StrategyPanel sp : strategyPanels)
            sp.exportTo(exporter);
    }

    @Override
    public boolean canExport() {
        // This depends only on whether panels exist, so it can return true even when exportTo
        // writes nothing because no account key is defined.
        return !strategyPanels.isEmpty();
    }

}
