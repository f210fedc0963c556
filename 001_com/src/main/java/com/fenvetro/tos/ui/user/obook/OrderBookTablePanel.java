/*
 * Shows the current account's order book in a table that has its own OrderBookModel and is sorted
 * newest first by time. The panel can also export the table under a title built from the account
 * name and the trading time. The constructor subscribes to the current account and user passport
 * properties. When either one fires, the extended column list is rebuilt and the switcher's
 * current list is pushed back into the model. A ColumnListSwitcher holds the basic column list
 * and, at index 1, the extended one. Export does nothing for an undefined account, and canExport
 * allows it only when the table has rows.
 */
package com.fenvetro.tos.ui.user.obook;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityMouseAdapter;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderBookEntityColumn;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionRegistrar;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * The panel which contains table with orders from order book {@link OrderBracketTable}.
 */
class OrderBookTablePanel extends JPanel implements PropertyListener, Exportable {

    /**
     * Caption passed to EntityExporter when the table is exported.
     */
    private static final String EXPORT_CAPTION =
        LocalizerHook.getString_u("userbase.obook.OrderBookTablePanel.ExportCaption",
            "Order Book");
    /**
     * getTitle uses this format when there is no current account summary; its only argument is the
     * formatted trading time.
     */
    private static final String TITLE_WO_NAME_FORMAT =  // "Order Book on %s"
        LocalizerHook.getString_u("userbase.obook.OrderBookTablePanel.TitleWoNameFormat",
            "Order Book on %s");
    /**
     * getTitle uses this format with the account's display name, or its secure name in privacy
     * mode, followed by the formatted trading time.
     */
    private static final String TITLE_FORMAT =          // "Order Book for %1$s on %2$s"
        LocalizerHook.getString_u("userbase.obook.OrderBookTablePanel.TitleFormat",
            "Order Book for %1$s on %2$s");

    private final ContextDescriptor cd;
    /**
     * Applied to each column specification string before a column list is built, both at
     * construction and on every rebuild in createExtendedColumnsList.
     */
    private final Function<String, String> columnsListModifier;

    private final OrderBookModel orderBookModel;

    private final OrderBracketTable<OrderBookEntity> orderBookTable;
    private final JScrollPane sp;
    /**
     * Switches the model between the basic column list and the extended one; checkTableColumnSet
     * replaces the entry at index 1.
     */
    private final ColumnListSwitcher view;

    /**
     * Creates a new order book table panel with its own order book model for the given context.
     */
    OrderBookTablePanel(final ContextDescriptor cd, Function<String, String> columnsListModifier) {
        this.cd = cd;
        this.columnsListModifier = columnsListModifier;
        // The registrar may be absent for this context; when it is present, the panel registers
        // itself with it.
        MoveSymbolActionRegistrar moveSymbolActionRegistrar = MoveSymbolActionRegistrar.KEY.getValue(cd);
        if (moveSymbolActionRegistrar != null)
            moveSymbolActionRegistrar.register(cd, this);
        // Either property fires checkTableColumnSet, which reads view and orderBookModel; both
        // fields are assigned further down in this constructor.
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(UserPassportProperty.KEY, this);

        TosColumnList columnList = OrderBookPanel.getOrderColumnList(cd, columnsListModifier);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // The model belongs to this panel and starts with the basic column list.
        orderBookModel = new OrderBookModel(cd, columnList, false);
        orderBookTable = UIName.set(new OrderBracketTable<>(cd, ActionGroup.ORDER, orderBookModel),
                                    "OrderBookTablePanel.1");
        // Disable selection in orders table.
        orderBookTable.setRowSelectionAllowed(false);
        orderBookTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Set sorting on T.Time
        orderBookTable.getSortingModel().setSorting(
            OrderBookEntityColumn.getColumns(cd).get("TIME"), SortingMode.DESC);

        // disable column reordering and resizing
        orderBookTable.getTableHeader().setReorderingAllowed(false);
        orderBookTable.getTableHeader().setResizingAllowed(false);

        orderBookTable.addEntityMouseListener(new EntityMouseAdapter() {

            // One instructions listener is created per table and reused for every click.
            InstructionsMouseListener listener = new InstructionsMouseListener(cd);

            @Override
            public void entityClicked(NodeTable nt, Object entity, int offset, EntityColumn col, MouseEvent e) {
                // Only OrderData rows are forwarded, so clicks on any other entity type are
                // ignored.
                if (entity instanceof OrderData)
                    listener.entityClicked(nt, (OrderData) entity, offset, col, e);
            }
        });
        // The viewport height is four rows, for example 64 pixels when the row height is 16; the
        // returned scroll pane is used later by scrollToLast and getRequiredSize.
        sp = orderBookTable.setupOrderBracketPanel(this, orderBookTable.getRowHeight() * 4);
        // Built last because it needs both the model and the column lists.
        view = new ColumnListSwitcher(orderBookModel, columnList, createExtendedColumnsList());
    }

    /**
     * Scrolls table to show added row.
     * Rows are sorted by time descending, so the newest one is at the top.
     */
    void scrollToLast() {
        // Value 0 is the top of the scroll range, where the descending time sort puts the newest
        // row.
        sp.getVerticalScrollBar().setValue(0);
    }

    /**
     * Returns the model for order book table.
     * @return the model for order book table
     */
    public OrderBookModel getTableModel() {
        return orderBookModel;
    }

    /**
     * Returns required size for the table.
     * @return the dimension for the table
     */
    public Dimension getRequiredSize() {
        Dimension tableDim = orderBookTable.getPreferredSize();
        Dimension headerDim = orderBookTable.getTableHeader().getPreferredSize();
        Dimension spDim = sp.getPreferredSize();
        Dimension vpDim = orderBookTable.getPreferredScrollableViewportSize();
        // The scroll pane's height beyond its viewport is added to the table and header heights;
        // for example a 200 table, a 20 header and an 84 pane with an 80 viewport give 224.
        return new Dimension(tableDim.width,
                tableDim.height + headerDim.height + spDim.height - vpDim.height);
    }

    @Override
    public String getTitle() {
        // Null when there is no current account summary, which selects the title format without a
        // name.
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        String time = CommonFormatters.formatDateTime(TradingTime.getMillis());
        if (as != null) {
            boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
            // Privacy mode swaps the display name for the secure name.
            String name = privacy ? as.getSecureGUIName() : as.getGUIName();
            return String.format(TITLE_FORMAT, name, time);
        } else {
            return String.format(TITLE_WO_NAME_FORMAT, time);
        }
    }

    @Override
    @NonNls
    public String getFileNameSuffix() {
        return "OrderBook";
    }

    @Override
    public long getFileTimestamp() {
        // Uses the wall clock at export time, not the trading time that getTitle uses.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // For an undefined account the export returns silently, so the exporter receives nothing.
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined()) {
            // no need to export order book for undefined account
            return;
        }
        EntityExporter.exportTable(EXPORT_CAPTION, orderBookTable, exporter);
    }

    @Override
    public boolean canExport() {
        // Ignores the account, so export can be offered for an undefined account, while exportTo
        // still returns early in that case.
        return orderBookTable.getRowCount() > 0;
    }

    /*
     * ========================= private methods =========================
     */

    SwitchableView getView() {
        return view;
    }

    private void checkTableColumnSet() {
        // The list is rebuilt because the permission check in createExtendedColumnsList depends on
        // the current account and user.
        TosColumnList extendedList = createExtendedColumnsList();
        view.setColumnList(1, extendedList);
        // The model gets whichever list the switcher currently shows, so a view on the basic list
        // keeps that list.
        orderBookModel.setColumnList(view.getCurrentColumn());
    }

    protected TosColumnList createExtendedColumnsList() {
        // The fixed spec first goes through columnsListModifier, then checkColumnsForPermissions
        // filters it for this context, and the result is resolved against the order book columns.
        return TosColumnListFactory.createColumnList(OrderBookEntityColumn.getColumns(cd),
            ExecutionEntityColumn.checkColumnsForPermissions(cd,
                columnsListModifier.apply("NOTES,MARKER,TIME:100,ORDER_ID,SPREAD:65,LEG_SIDE:30,LEG_QTY:45,LEG_POS_EFFECT:55,I.SYMBOL_SPC:50, I.EXPIRATION:45,I.STRIKE:40,I.TYPE:40,TAX_LOT:45,PRICE:75,INSTR:40,STATUS,DETAILS,<arrow>::F")));
    }

    /*
     * ========================== implementing PropertyListener ==========================
     */

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are compared by identity, and any other property is ignored.
        if (key == CurrentAccountProperty.KEY || key == UserPassportProperty.KEY)
            checkTableColumnSet();
    }
}
