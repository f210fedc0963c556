/*
 * A Swing panel that shows order book entities in an order bracket table, sorted by TIME with the
 * newest first. It can switch between a default column set and an extended column set. setEntities
 * keeps the caller's list and sends it through the overridable filterData hook into the table
 * model. The panel also listens for current account changes on the context and then rebuilds the
 * extended columns, because which of them are allowed is checked against that context.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityMouseAdapter;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.columns.CCRSOrderBookEntityColumn;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class StrategyEntityTablePanel extends JPanel implements PropertyListener {
    private final ContextDescriptor cd;
    private final TosNodeTableModel<OrderBookEntity> model;
    private final ColumnListSwitcher view;
    protected OrderBracketTable<OrderBookEntity> table;

    private List<OrderBookEntity> entities;

    /**
     * A comma-separated column spec; every use first passes it through
     * ExecutionEntityColumn.checkColumnsForPermissions, so the extended list holds only the
     * columns allowed for the current context.
     */
    @NonNls
    private static final String EXTENDED_COLUMNS = "NOTES,TIME:100,ORDER_ID,SPREAD:65,LEG_SIDE:30,LEG_QTY:45,LEG_POS_EFFECT:55,I.SYMBOL_SPC:50, I.EXPIRATION:45,I.STRIKE:40,I.TYPE:40,PRICE:75,INSTR:40,STATUS,DETAILS,<arrow>::F";

    /**
     * Registers for current account changes before building anything. The model starts with the
     * default column list, taken from the order book panel's column info, and an empty entity
     * list.
     */
    protected StrategyEntityTablePanel(ContextDescriptor cd) {
        this.cd = cd;
        cd.addListener(CurrentAccountProperty.KEY, this);
        TosColumnList extendedList = TosColumnListFactory.createColumnList(CCRSOrderBookEntityColumn.getColumns(),
            ExecutionEntityColumn.checkColumnsForPermissions(cd, EXTENDED_COLUMNS));
        TosColumnList columnList = TosColumnListFactory.createColumnList(CCRSOrderBookEntityColumn.getColumns(),
            OrderBookPanel.getOrderColumnListInfoNoMarker(cd));

        setLayout(new BorderLayout());
        model = new TosNodeTableModel<>(cd, new ArrayEntityList(), columnList);
        table = UIName.set(new OrderBracketTable<>(cd, ActionGroup.ORDER, model), "StrategyEntityTablePanel.2");
        // Row selection is turned off, so the single-selection mode below only matters if a
        // subclass turns row selection back on.
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSortingModel().setSorting(CCRSOrderBookEntityColumn.getColumns().get("TIME"), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        // One InstructionsMouseListener is created for this adapter and reused on every click;
        // clicks on entities that are not OrderData are ignored.
        table.addEntityMouseListener(new EntityMouseAdapter() {
            InstructionsMouseListener listener = new InstructionsMouseListener(cd);

            @Override
            public void entityClicked(NodeTable nt, Object entity, int offset, EntityColumn col, MouseEvent e) {
                if (entity instanceof OrderData) {
                    listener.entityClicked(nt, (OrderData)entity, offset, col, e);
                }
            }
        });

        final JPanel sp = UIName.set(new JPanel(new BorderLayout()), "StrategyEntityTablePanel.1");
        // The table is not in a scroll pane, so Swing does not place its header automatically; the
        // header has to be added above it by hand.
        sp.add(table.getTableHeader(), BorderLayout.NORTH);
        sp.add(table, BorderLayout.CENTER);
        add(sp, BorderLayout.CENTER);

        // checkTableColumnSet replaces entry 1 of this switcher, so the extended list must stay at
        // index 1.
        view = new ColumnListSwitcher(model, columnList, extendedList);
    }

    /**
     * Keeps a reference so updateModel can run again later; a null list leaves the rows already
     * shown unchanged.
     */
    public void setEntities(List<OrderBookEntity> entities) {
        this.entities = entities;
        updateModel();
    }

    /**
     * Each call wraps the filtered entities in a new ArrayEntityList and replaces the model's
     * list, instead of changing the current one.
     */
    protected void updateModel() {
        if (entities == null)
            return;
        if (entities.isEmpty())
            model.setEntityList(new ArrayEntityList());
        model.setEntityList(new ArrayEntityList(filterData(entities)));
    }

    /**
     * Subclass hook; by default it returns the same list unchanged.
     */
    protected List<OrderBookEntity> filterData(List<OrderBookEntity> entities) {
        return entities;
    }

    public SwitchableView getView() {
        return view;
    }

    /**
     * Rebuilds the extended list under the current permissions, then gives the model whichever
     * list the switcher has selected. When the default view is active, the model gets the default
     * list again.
     */
    private void checkTableColumnSet() {
        TosColumnList extendedList = TosColumnListFactory.createColumnList(CCRSOrderBookEntityColumn.getColumns(),
            ExecutionEntityColumn.checkColumnsForPermissions(cd, EXTENDED_COLUMNS));
        view.setColumnList(1, extendedList);
        model.setColumnList(view.getCurrentColumn());
    }

    /**
     * Only the current account key triggers a rebuild; any other property is ignored.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY)
            checkTableColumnSet();
    }
}
