/*
 * Shows spread scan results in a table and lets the user pin rows so they survive later scans and
 * selective clears. All rows live in entityList: spreadsChanged replaces its contents, and the two
 * header-menu actions trim it. On each rebuild the model's rebuildEntities sorts a copy of it with
 * pinned nodes first. spreadsQuotesUpdated keeps the same nodes, stops the placeholder animation
 * and asks the table to refresh. As an Exportable it hands the table to EntityExporter, and it
 * reports itself exportable only while rows are shown.
 */
package com.fenvetro.tos.ui.user.spreads;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.spreads.SpreadsListener;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.util.LongHashSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NonNls;

public class SpreadResultsPanel extends JPanel implements SpreadsListener, Exportable, ActionListener {
    /**
     * Comma-separated column spec handed to TosColumnListFactory; each entry starts with a column
     * code, followed by colon-separated settings for that column.
     */
    @NonNls
    private static final String COLUMN_LIST = "SPREAD:65," +
        "LEG_SIDE:20," +
        "LEG_QTY:25," +
        "I.SYMBOL_SPC:50," +
        "I.EXPIRATION:50," +
        "I.STRIKE:45," +
        "I.TYPE:40," +
        OrderColumnCode.MARK_PRICE + ":35," +
        "PROFIT_PROB:65," +
        "MAX_PROFIT:40," +
        "PL_MARGIN:40," +
        "FRONT_VOL:40," +
        "BACK_VOL:40," +
        "VOL_DIFF:40," +
        "SPREAD_DELTA:40," +
        "PIN::F," +
        "<arrow>:20:F:F";

    private static final String CLEAR_SELECTED = LocalizerHook.getString_u("userbase.spreads.SpreadResultsPanel.ClearSelected", "Clear selected");
    private static final String CLEAR_ALL = LocalizerHook.getString_u("userbase.spreads.SpreadResultsPanel.ClearAll", "Clear all (incl. pinned)");
    private static final String ORDERS = LocalizerHook.getString_u("userbase.spreads.SpreadResultsPanel.Orders", "Orders");
    private static final String SPREAD_HACKER_ON = LocalizerHook.getString_u("userbase.spreads.SpreadResultsPanel.SpreadHackerOn", "Spread Hacker on ");
    private static final String SPREAD_HACKER_FILENAME_SUFFIX = LocalizerHook.getString_u("userbase.spreads.SpreadResultsPanel.SpreadHacker", "SpreadHacker");

    private final TosNodeTable<OrderDataNode> table;
    /**
     * Single source of rows for the model; every update in this class replaces or re-fires this
     * list rather than editing the table directly.
     */
    private final ArrayEntityList<OrderDataNode> entityList = new ArrayEntityList<OrderDataNode>();
    private final JPopupMenu headerMenu = UIName.set(new JPopupMenu(), "SpreadResultsPanel.3");
    private final ContextDescriptor cd;

    public SpreadResultsPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        TosColumnList columnList = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(), COLUMN_LIST);
        TosNodeTableModel<OrderDataNode> model = new TosNodeTableModel<OrderDataNode>(cd, entityList, columnList) {
            // Copies the list so that sorting never reorders entityList itself. Pinned nodes are
            // grouped ahead of the rest, and the current column sort, which may be null, orders
            // each group.
            @Override
            protected List<OrderDataNode> rebuildEntities(Comparator<? super OrderDataNode> comparator) {
                EntityList<OrderDataNode> entityList = getEntityList();
                List<OrderDataNode> entities = new ArrayList<OrderDataNode>(entityList);

                Collections.sort(entities, new PinnedLessComparator(comparator));

                return entities;
            }
        };
        // The editing strategy receives only the PIN column code.
        model.setEditingStrategy(new TosDefaultEditingStrategy("PIN"));
        ArrowColumn.setStandardArrowHeader(model);

        table = UIName.set(new ConfigurableNodeTable<OrderDataNode>(cd, ActionGroup.ORDER, model) {
            // Height is one row height per model row plus the top and bottom insets, so three
            // 20-pixel rows with no insets give 60. Width stays whatever the superclass computes.
            @Override
            public Dimension getPreferredSize() {
                Insets insets = getInsets();
                Dimension prefSize = super.getPreferredSize();
                int height = getModel().getRowCount() * getRowHeight() + insets.top + insets.bottom;
                return new Dimension(prefSize.width, height);
            }

            // Reporting the full preferred size makes the viewport ask for room for every row, so
            // the results area grows with the number of rows.
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }
        }, "SpreadResultsPanel.2");
        OrderEntityColumnUtil.configureTable(table);
        table.getTableHeader().setReorderingAllowed(false);

        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTableHeader header = (JTableHeader) e.getComponent();
                int column = header.columnAtPoint(e.getPoint());
                // columnAtPoint returns -1 when the click falls outside every column, and
                // getEntityColumn below needs a real index.
                if (column == -1)
                    return;

                TosNodeTable<?> table = (TosNodeTable<?>) header.getTable();
                // Opens the menu on any click on the arrow column, or on a right-button click
                // elsewhere without the left button held. overrideActiveArea anchors the popup to
                // the clicked column's header rectangle.
                if (table.getEntityColumn(column) instanceof ArrowColumn||
                    (SwingUtilities.isRightMouseButton(e) && !SwingUtilities.isLeftMouseButton(e))) {
                    PointOfInterestResolver.overrideActiveArea(header, header.getHeaderRect(column));
                    LAFUtil.updateComponentTreeUI(headerMenu);
                    SeahorsePopupUtil.popup(headerMenu, header);
                }
            }
        });

        // JPopupMenu.add(String) creates an item whose default action command is this same string
        // instance, which actionPerformed matches by reference.
        headerMenu.add(CLEAR_SELECTED).addActionListener(this);
        headerMenu.add(CLEAR_ALL).addActionListener(this);

        JScrollPane sp = UIName.set(new JScrollPane(
            ViewWithTrailingIconFactory.wrapWithProgress(cd, table),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "SpreadResultsPanel.1");
        // The viewport holds the progress wrapper rather than the table, so the table's header is
        // installed here by hand.
        sp.setColumnHeaderView(table.getTableHeader());
        add(sp, BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        // Uses trading time for the title, while getFileTimestamp uses the local system clock.
        return SPREAD_HACKER_ON + CommonFormatters.formatDateTime(TradingTime.getMillis());
    }

    @Override
    public String getFileNameSuffix() {
        return SPREAD_HACKER_FILENAME_SUFFIX;
    }

    @Override
    public long getFileTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable(ORDERS, table, exporter);
    }

    @Override
    public boolean canExport() {
        return table.getModel().getRowCount() > 0;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Matches against the menu constants by reference. Clear all drops pinned nodes too.
        if (e.getActionCommand() == CLEAR_ALL) {
            entityList.setEntities(Collections.<OrderDataNode>emptyList());
            return;
        }

        if (e.getActionCommand() == CLEAR_SELECTED) {
            if (table.getRowCount() <= 0)
                return;

            // Selected indices are view row numbers, checked against the same loop index i below.
            LongHashSet delRows = new LongHashSet();
            for (int row : table.getSelectedRows()) {
                delRows.add(row);
            }
            List<OrderDataNode> newEntities = new ArrayList<OrderDataNode>();
            OrderDataNode lastEntity = null;  // consecutive rows may share one entity; keep it only once
            for (int i = 0; i < table.getRowCount(); i++) {
                OrderDataNode orderDataNode = table.getEntity(i);
                if (lastEntity == orderDataNode)
                    continue;
                // An entity is dropped only when this row is selected and the entity is unpinned.
                // lastEntity moves only when an entity is kept, so an unpinned entity shown on
                // rows 0 and 1 with only row 0 selected is still kept when row 1 is reached.
                if (!delRows.contains(i) || orderDataNode.isPinned()) {
                    newEntities.add(orderDataNode);
                    lastEntity = orderDataNode;
                }
            }
            entityList.setEntities(newEntities);
        }
    }

    /**
     * Firing a change with the same nodes makes the model rebuild and redraw them with fresh
     * values.
     */
    public void spreadsQuotesUpdated() {
        TosPlaceholderStatusKeyUtil.stopAnimation(cd);
        entityList.fireEntityListChanged(null);
    }

    /**
     * The new list is the incoming spreads in their given order, followed by previously pinned
     * nodes that are not among them. Unpinned old nodes are dropped.
     */
    public void spreadsChanged(Collection<OrderDataNode> spreads) {
        List<OrderDataNode> newNodesList = new ArrayList<OrderDataNode>();
        List<OrderDataNode> pinnedList = new ArrayList<OrderDataNode>();
        for (OrderDataNode node : entityList) {
            if (node.isPinned())
                pinnedList.add(node);
        }
        for (OrderDataNode node : spreads) {
            newNodesList.add(node);
            // remove uses equals, so a pinned node that reappears in the new scan is added only
            // once.
            pinnedList.remove(node);
        }
        // For example, old [A pinned, B, C pinned] and new [D, C] give [D, C, A]. rebuildEntities
        // then shows pinned C and A ahead of D.
        newNodesList.addAll(pinnedList);
        entityList.setEntities(newNodesList);
    }

    public void clear() {
        entityList.setEntities(Collections.<OrderDataNode>emptyList());
    }

    private static class PinnedLessComparator implements Comparator<OrderDataNode> {
        private final Comparator<? super OrderDataNode> comparator;

        private PinnedLessComparator(Comparator<? super OrderDataNode> comparator) {
            this.comparator = comparator;
        }

        @Override
        public int compare(OrderDataNode o1, OrderDataNode o2) {
            // pinned rows sort before unpinned ones; otherwise the given comparator decides
            int e1 = o1.isPinned() ? 1 : 0;
            int e2 = o2.isPinned() ? 1 : 0;
            // When exactly one node is pinned, e2 - e1 is -1 if o1 is the pinned one, so it sorts
            // first. With a null comparator, nodes with equal pin state compare as 0, so
            // Collections.sort keeps their list order.
            return (e1 + e2) == 1 ? e2 - e1 : (comparator != null ? comparator.compare(o1, o2) : 0);
        }
    }
}
