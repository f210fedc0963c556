/*
 * Panel that hosts the saved-orders table inside a drop-down. It builds a child context, an editor
 * entity agent adapted to saved orders, the editor model and the table, then sets up sorting,
 * selection, bracket display, mouse handling and two order actions. All inner components and
 * actions are registered on the child context, not on the parent. After an order send completes,
 * it collapses the given drop-down if the table has no orders left.
 */
package com.fenvetro.tos.ui.user.oblotter;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderAdvancedActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class SavedOrdersPanel extends JPanel {
    private final SavedOrdersTable ordersTable;

    public SavedOrdersPanel(ContextDescriptor parentCd, final DropDownPanel dropDown, TosColumnList tableModel) {
        // this cd is for internal components
        final ContextDescriptor cd = new ContextDescriptor(parentCd);
        // Records "saved_order" as the origin branch on the child context before any component is
        // built on it.
        OrderOriginPathManager.saveOriginBranch(cd, "saved_order");
        EditorEntityAgent entityAgent = new EditorEntityAgent(cd) {
            @Override
            protected boolean isOrderValidForSubscription(OrderDataNode order) {
                return !order.isPortfolioAlert();
            }

            @Override
            protected void preUpdateOrder(OrderDataNode o) {
                // The base handling runs first, so the price-fixed flag is set after it.
                super.preUpdateOrder(o);
                o.setPriceFixed(true);
            }

            @Override
            protected boolean replaceAllowed() {
                return false;
            }
        };
        OrderEditorModel orderEditorModel = new OrderEditorModel(cd, entityAgent, tableModel);
        SavedOrdersTable savedOrdersTable = new SavedOrdersTable(cd, orderEditorModel, 4, 10);
        savedOrdersTable.switchToOrderEntryToolsLayout();
        // UIName.set hands back the table it names, so the field holds the named instance.
        ordersTable = UIName.set(savedOrdersTable, "SavedOrdersPanel.1");
        // Newest placed orders come first. The cast is needed because the column lookup is not
        // typed as EntityColumn.
        ordersTable.getSortingModel().setSorting((EntityColumn) OrderEntityColumn.getColumns().get("TIME_PLACED"), SortingMode.DESC);
        ordersTable.getTableHeader().setReorderingAllowed(false);
        // Rows cannot be selected and columns cannot be reordered, even though a single-selection
        // mode is also set.
        ordersTable.setRowSelectionAllowed(false);
        ordersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The bracket component is set up against this panel.
        ordersTable.setupOrderBracketComponent(this);
        ordersTable.addEntityMouseListener(new InstructionsMouseListener(cd));

        // Both advanced-order actions are registered on the child context. The boolean is true
        // only for the opposite-order variant.
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_ADVANCED_ORDER, new OrderAdvancedActionItem(false));
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_OPPOSITE_ADVANCED_ORDER, new OrderAdvancedActionItem(true));

        // collapse the drop-down when no orders are left to show
        ordersTable.setOrderEditorController(new OrderEditorControllerAdapter() {
            @Override
            public void sendCompleted() {
                // Checks the table's current group after each completed send, so the drop-down
                // stays open while any order remains.
                if (ordersTable.getOrderGroup(true).getOrders().isEmpty()) {
                    dropDown.setExpanded(false);
                }
            }
        });
    }

    /**
     * Gives callers the configured table, including its sorting and controller.
     */
    public SavedOrdersTable getSavedOrdersTable() {
        return ordersTable;
    }
}
