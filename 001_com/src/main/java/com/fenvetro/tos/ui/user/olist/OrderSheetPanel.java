/*
 * Shows public orders in a sortable table under a row of filter controls, and lets the table be
 * exported. The constructor builds a status context for the placeholder text and progress
 * indicator, then the controls, then the table and its scroll pane, and only then registers with a
 * PublicOrderAgent. Incoming order lists are kept only when they answer the filter the controls
 * currently hold. reset() puts back the placeholder text, resets the controls and empties the
 * table.
 */
package com.fenvetro.tos.ui.user.olist;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.orders.PublicOrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.PublicOrderListener;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * The <code>OrderSheetPanel</code> is an user interface panel, which
 * contains data of the public orders and administration controls.
 */
class OrderSheetPanel extends JPanel implements PublicOrderListener, Exportable {

    /**
     * Column codes in display order, most with a width after a colon; TosColumnListFactory turns
     * this into the column list together with OrderEntityColumn.getColumns().
     */
    @NonNls
    private static final String ORDER_COLUMNS =
        "TIME_PLACED:100,SPREAD:65,LEG_SIDE:30,LEG_QTY:45," +
            "I.SYMBOL_SPC:50,I.EXPIRATION:45,I.STRIKE:40,I.TYPE:40," +
            OrderColumnCode.LINK_LABELED_PRICE + ":75," +
            OrderColumnCode.MARK_PRICE + ":45," +
            OrderColumnCode.INSTR + ":45," +
            "STATUS:80," +
            "DETAILS," +
            "<arrow>::F";

    private static final String INIT_PLACEHOLDER_TEXT =
        LocalizerHook.getString_u("userbase.olist.OrderSheetPanel.InitPlaceholderText", "Press Refresh to see spreads");

    private static final String TITLE =
        LocalizerHook.getString_u("userbase.olist.OrderSheetPanel.Title", "Public Orders");

    private final OSheetControls controls;

    /**
     * Backing data of the table model; setEntities replaces its whole content and the table shows
     * whatever it holds.
     */
    private final ArrayEntityList<OrderDataNode> orderList = new ArrayEntityList<OrderDataNode>();

    private final TosNodeTable<OrderDataNode> table;

    /**
     * Carries the placeholder text and progress state; the controls get this same descriptor, so
     * they can drive what the table area shows.
     */
    protected final ContextDescriptor statuscd;

    /**
     * Creates new panel.
     *
     * @param cd context descriptor to use
     */
    OrderSheetPanel(ContextDescriptor cd) {
        // Must be set before createOSheetControls runs, because that method passes statuscd to the
        // controls.
        this.statuscd = new ContextDescriptor(cd);

        PublicOrderAgent publicOrderAgent = new PublicOrderAgent(cd);

        // The placeholder key is bound before setInitialText writes the first text into it.
        TosPlaceholderStatusKeyUtil.bind(statuscd, true);
        setInitialText();

        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // Called from the constructor, so an override runs before a subclass's own field
        // initializers and may rely only on cd and statuscd.
        controls = createOSheetControls(cd);
        add(controls, gbc);

        // init table stuff
        TosColumnList columnList = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(), ORDER_COLUMNS);
        table = UIName.set(new ConfigurableNodeTable<OrderDataNode>(cd, ActionGroup.ORDER,
            new TosNodeTableModel<OrderDataNode>(cd, orderList, columnList)), "OrderSheetPanel.2");
        // configure renders and other
        OrderEntityColumnUtil.configureTable(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Default order is newest first by time placed.
        table.getSortingModel().setSorting(OrderEntityColumn.getColumns().get("TIME_PLACED"), SortingMode.DESC);
        // Column order stays as listed in ORDER_COLUMNS.
        table.getTableHeader().setReorderingAllowed(false);
        table.addEntityMouseListener(new InstructionsMouseListener(new ContextDescriptor(cd)));

        // The viewport holds the progress wrapper rather than the table, and with no horizontal
        // scrollbar the columns must share the visible width.
        JScrollPane sp = UIName.set(new JScrollPane(
            ViewWithTrailingIconFactory.wrapWithProgress(statuscd, table),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "OrderSheetPanel.1");
        sp.getVerticalScrollBar().setUnitIncrement(10);
        // JTable only installs its own header when it is the viewport view; here it is wrapped, so
        // the header is added by hand.
        sp.setColumnHeaderView(table.getTableHeader());
        sp.setBorder(BorderFactory.createEmptyBorder());

        // The scroll pane takes all remaining space below the controls row.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(sp, gbc);

        // Connect itself as listener of the public orders
        publicOrderAgent.setListener(this);
    }


    public String getTitle() {
        return TITLE;
    }

    @NonNls
    public String getFileNameSuffix() {
        return "PublicOrders";
    }

    public long getFileTimestamp() {
        // Each call returns the current time, so two calls during one export can differ.
        return System.currentTimeMillis();
    }

    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable(TITLE, table, exporter);
    }

    public boolean canExport() {
        // Export is offered only while the table has at least one row.
        return table.getRowCount() > 0;
    }

    /**
     * @param orderFilter public order filter instance
     */
    public void setViewFilter(PublicOrderFilter orderFilter) {
        controls.setViewFilter(orderFilter);
    }

    /**
     * @return public order that this panel is waiting for.
     */
    public PublicOrderFilter getViewFilter() {
        return controls.getCurrentFilter();
    }

    /**
     * Receive update about public orders data.
     *
     * @param orderFilter    public order filter instance
     * @param orderDataNodes public order data list
     */
    public void publicOrdersListChanged(PublicOrderFilter orderFilter, Collection<OrderDataNode> orderDataNodes) {
        // if panel is waiting for different order or id's are different, skip this update
        PublicOrderFilter waited_filter = controls.getCurrentFilter();
        // Both conditions must hold: an update whose filter is equal but whose getResults value
        // differs by == is dropped, as is any update for another filter.
        if (orderFilter.equals(waited_filter) && orderFilter.getResults() == waited_filter.getResults()) {
            setEntities(orderDataNodes);
        }
    }

    protected void setEntities(Collection<OrderDataNode> orderDataNodes) {
        // Replaces the full list rather than merging, so an empty collection clears the table.
        orderList.setEntities(orderDataNodes);
    }

    protected OSheetControls createOSheetControls(ContextDescriptor cd) {
        return UIName.set(new OSheetControls(cd, statuscd), "OrderSheetPanel.3");
    }

    public void reset() {
        setInitialText();
        controls.reset();
        // The controls are reset before the list is emptied, and the placeholder text is restored
        // first.
        setEntities(Collections.<OrderDataNode>emptyList());
    }

    private void setInitialText() {
        TosPlaceholderStatusKeyUtil.setText(statuscd, INIT_PLACEHOLDER_TEXT);
    }
}
