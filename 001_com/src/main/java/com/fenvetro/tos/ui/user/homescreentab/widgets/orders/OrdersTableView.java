/*
 * Shows orders in a paged, non-selectable table with order and status columns. The table model
 * starts with a new ArrayEntityList. accountChanged hands the full order list to a
 * TableBulletPaginator built over the table and its scroll pane, which also supplies the page
 * switcher placed below. Mouse listeners registered on this view go to the table only.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.homescreentab.widgets.orders.table.OrderStatusEntityColumn;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.TableBulletPaginator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OrdersTableView extends JPanel {
    /**
     * Column list spec naming the ORDER and STATUS columns, each followed by a number after a
     * colon, parsed by loadColumnList against the columns from OrderStatusEntityColumn.
     */
    private static final String COLUMNS = "ORDER:200,STATUS:100";
    private final TosNodeTable<OrderData> table;
    private final TableBulletPaginator<OrderData> paginator;

    public OrdersTableView(ContextDescriptor cd) {
        super(new BorderLayout());
        TosColumnList columnList = TosColumnListFactory.createColumnList();
        columnList.loadColumnList(OrderStatusEntityColumn.getColumns(), getColumnListString());
        TosNodeTableModel<OrderData> tableModel = new TosNodeTableModel<>(cd, new ArrayEntityList(), columnList);
        // Overridden to return null for every mouse event and reason, so this table supplies no
        // action context of its own.
        table = UIName.set(new TosNodeTable<OrderData>(cd, ActionGroup.ORDER, tableModel) {
            @Override
            public ActionContext getActionContext(MouseEvent mouseEvent, ActionReason actionReason) {
                return null;
            }
        }, "OrdersTableView.1");
        table.setShowVerticalLines(true);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        // Both scrollbars are disabled, so rows that do not fit are reached through the
        // paginator's switcher rather than by scrolling.
        JScrollPane scrollPane = UIName.set(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "OrdersTableView.2");
        add(scrollPane, BorderLayout.CENTER);
        paginator = new TableBulletPaginator<>(table, scrollPane);
        add(paginator.getSwitcher(), BorderLayout.SOUTH);
        OrderEntityColumnUtil.configureTable(table);
        table.repaint();
    }

    private static String getColumnListString() {
        return COLUMNS;
    }

    /**
     * Entities are replaced through the paginator rather than the table model directly, then the
     * table is repainted.
     */
    public void accountChanged(List<OrderData> orderDataList) {
        paginator.setEntities(orderDataList);
        table.repaint();
    }

    /**
     * Only the table gets the listener, not this panel or the switcher, so clicks on the page
     * switcher do not reach it.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        table.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        table.removeMouseListener(l);
    }
}
