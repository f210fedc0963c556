/*
 * Draws one strategy of the strategy book as a drop-down block. Its header is a one-row table
 * showing the strategy, laid out with the parent's shared column model, and its body is a table of
 * the strategy's orders sorted by time. The parent calls updateStrategy and updateStrategyEntities
 * on each refresh, getStrategy when sorting, and close when it discards the panel. An empty order
 * list collapses the block and switches it to static mode, which changes the header's color
 * scheme.
 */
package com.fenvetro.tos.ui.user.ccroller.orderbook;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.TableColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.DropDownTable;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.ccroller.CCRollingStrategyColumn;
import com.fenvetro.tos.ui.user.ccroller.StrategyEntityTablePanel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

class StrategyPanel extends DropDownTable {

    /**
     * Sorts orders oldest first by getTime.
     */
    private static final Comparator<OrderBookEntity> ENTITY_COMPARATOR = new TimeComparator();
    private final ContextDescriptor cd;
    private final OrderTablePanel tablePanel;
    private final TosNodeTable<CCRollingStrategy> title;
    private CCRollingStrategy strategy;

    public StrategyPanel(ContextDescriptor cd, CCRollingStrategy strategy, TableColumnModel columnModel,
                         List<OrderBookEntity> entities) {
        this.cd = cd;
        tablePanel = new OrderTablePanel(cd);
        setContent(tablePanel);

        // The table starts empty; the call to updateStrategy in this constructor fills in its
        // single row.
        EntityList<CCRollingStrategy> entityList = new ArrayEntityList(Collections.<CCRollingStrategy>emptyList());
        TosColumnList columnList = TosColumnListFactory.createColumnList(
            CCRollingStrategyColumn.getColumns(), StrategyOrderBookPanel.STRATEGY_COLUMNS);
        TosNodeTableModel<CCRollingStrategy> model = new TosNodeTableModel<CCRollingStrategy>(
            cd, entityList, columnList);
        // Sorting is turned off because the table has one row and the parent's header does the
        // sorting.
        model.setSortingModel(null);
        title = UIName.set(new TosNodeTable<CCRollingStrategy>(cd, ActionGroup.STRATEGY, model), "StrategyPanel.1");
        title.setRowSelectionAllowed(false);
        title.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        title.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        title.setShowHorizontalLines(false);
        title.getTableHeader().setReorderingAllowed(false);
        title.getTableHeader().setResizingAllowed(false);
        // Replaces the table's own column model with the shared one, so a change to the parent
        // header's columns also resizes this row.
        title.setColumnModel(columnModel);
        setHeaderTable(title);
        updateStrategy(strategy);
        updateStrategyEntities(entities);
    }

    @Override
    public void setStaticMode(boolean staticMode) {
        super.setStaticMode(staticMode);
        // The lambda reads isStaticMode when it runs, so it picks the plain table scheme for
        // static panels and the drop-down scheme otherwise.
        title.setColorSchemeGetter(new SingleResourceGetter<>((SeahorseLookAndFeel laf) -> {
            ColorScheme colorScheme = laf.getColorScheme();
            return new TableColorSchemeAdapter(isStaticMode() ?
                colorScheme.getTableColorScheme() :
                colorScheme.getDropDownTableColorScheme());
        }));
    }

    void updateStrategy(CCRollingStrategy strategy) {
        this.strategy = strategy;
        // Puts a new one-item list in place each time rather than changing the current list.
        title.getModel().setEntityList(new ArrayEntityList(Collections.<CCRollingStrategy>singletonList(strategy)));
    }

    void updateStrategyEntities(List<OrderBookEntity> entities) {
        // Copies the input so the sort does not reorder the caller's list; null becomes an empty
        // list.
        List<OrderBookEntity> sortedEntities = entities != null ? new ArrayList<>(entities) : Collections.<OrderBookEntity>emptyList();
        Collections.sort(sortedEntities, ENTITY_COMPARATOR);
        tablePanel.setEntities(sortedEntities);
        // Emptiness is read from the table after setEntities, so a strategy with no orders is
        // collapsed and shown in static mode.
        if (tablePanel.isEmpty()) {
            setExpanded(false);
            setStaticMode(true);
        } else
            setStaticMode(false);
    }

    void close() {
        // Detaches the child ContextDescriptor that the parent created for this panel.
        cd.detachFromParent();
    }

    SwitchableView getView() {
        return tablePanel.getView();
    }

    void exportTo(Exporter exporter) {
        // The strategy row is always exported; the order table is exported only when it has rows.
        EntityExporter.exportTable("Strategy", title, exporter);
        if (!tablePanel.isEmpty())
            tablePanel.exportTo(exporter);
    }

    CCRollingStrategy getStrategy() {
        return strategy;
    }

    private static class TimeComparator implements Comparator<OrderBookEntity> {

        @Override
        public int compare(OrderBookEntity o1, OrderBookEntity o2) {
            // Long.compare is used because subtracting two long times could overflow the int
            // result.
            return Long.compare(o1.getTime(), o2.getTime());
        }
    }

    /**
     * Adds export and an emptiness check, both using the table inherited from
     * StrategyEntityTablePanel.
     */
    private static class OrderTablePanel extends StrategyEntityTablePanel {

        public OrderTablePanel(ContextDescriptor cd) {
            super(cd);
        }

        void exportTo(Exporter exporter) {
            EntityExporter.exportTable("Strategy orders:", table, exporter);
        }

        boolean isEmpty() {
            return table.getModel().getRowCount() == 0;
        }
    }
}
