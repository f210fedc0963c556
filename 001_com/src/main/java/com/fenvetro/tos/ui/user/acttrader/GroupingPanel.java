/*
 * Draws bracket groups in a narrow strip beside the active trader table and lets the user drag a
 * bracket of OCO orders to new rows so the orders are replaced. updateGroups rebuilds one shared
 * list of groups from the model's preview prices, its OCO preview prices and its working OCO
 * orders, placing each group at the centres of its table rows. The painter reads that list through
 * getGroups and getCachedGroups. Mouse events on the strip are moved into table coordinates and
 * passed to the painter, which calls back updateDraggingOrders during a drag and replaceGroup on
 * release. Both callbacks turn the pixel offset into a whole number of rows.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorStub;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderReplaceActionItem;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.toschart.core.groupingarea.BracketType;
import com.fenvetro.toschart.core.groupingarea.Group;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

/**
 * The <code>GroupingPanel</code> is a panel with dragging logic
 * that is responsible for showing and replacing order groups
 */
public class GroupingPanel extends JPanel
    implements EntityListListener<PriceStat>, PropertyListener, LAFAware, DraggingPainterContext
{
    private final ContextDescriptor cd;
    private final ActiveTraderTable table;
    private final JViewport viewport;
    private final ActiveTraderModel model;
    private final DraggingPainter painter;
    /**
     * Null until lookAndFeelUpdated is first called, so getChartLookAndFeel returns null before
     * then.
     */
    private ChartLookAndFeel chartLaf;
    /**
     * Rebuilt in place by updateGroups and returned as this same instance by getGroups and
     * getCachedGroups, so the painter sees each rebuild; all y values are table coordinates.
     */
    private final Collection<Group> groups = new ArrayList<>();
    /**
     * Number of bracket columns to reserve in the preferred width: working OCO groups plus
     * configured level groups, capped at the painter's maximum; preview groups are not counted.
     */
    private int groupsCount;
    /**
     * Panel-space y of the last forwarded mouse event, replayed by processViewPortOffsetChanged
     * and tableExpanded.
     */
    private int lastY;

    public GroupingPanel(ContextDescriptor cd, ActiveTraderTable table, JViewport viewport) {
        this.cd = cd;
        this.table = table;
        this.viewport = viewport;
        this.model = table.getActiveTraderModel();
        this.model.getEntityList().addEntityListListener(this);
        // updateGroups reads painter state (isDragging, getDraggedGroup, getMaxGroups), so the
        // painter must exist before the configuration listener below or the initial build can
        // trigger a rebuild.
        this.painter = new DraggingPainter(this, BracketType.LEFT, 6, 8, 3);

        cd.addAndFireListener(ATConfigurationModel.KEY, this);

        MouseInputAdapter listener = new MouseInputAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {processEvent(e);}

            @Override
            public void mouseDragged(MouseEvent e) {processEvent(e);}

            @Override
            public void mouseMoved(MouseEvent e) {processEvent(e);}
        };
        addMouseListener(listener);
        addMouseMotionListener(listener);
        // Rebuild when the pointer moves over, leaves or wheels the table, so brackets follow the
        // model's preview prices and the current row positions.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                updateGroups();
            }
        });
        table.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                updateGroups();
            }
        });
        table.addMouseWheelListener(new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                updateGroups();
            }
        });
        // Initial build, which also sets groupsCount and hence the preferred width.
        updateGroups();
    }

    /**
     * Example: with a view position y of 200 and a viewport location y of 30, a panel y of 50 is
     * forwarded as table y 220; the component, id, time, modifiers and x are kept unchanged.
     */
    private void processEvent(MouseEvent e) {
        lastY = e.getY(); // save y position of last mouse event
        // convert into event that can be processed by this correctly
        // that is sync table row and group
        e = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), convertPanelToTable(e.getY()), e.getClickCount(), e.isPopupTrigger());

        painter.processEvent(e);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy so the translation does not leak into the caller's Graphics; with the
        // numbers above the shift is -170, so table y 220 is drawn at panel y 50.
        g = g.create();
        g.translate(0, -convertPanelToTable(0));
        painter.paint((Graphics2D) g);
        g.dispose();
    }

    @Override
    public Dimension getPreferredSize() {
        // The strip is 0 wide when there are no groups; otherwise it is an indent on each side
        // plus one group width per column, e.g. indent 4, width 8 and 3 groups give 32 pixels.
        int width = groupsCount != 0 ? painter.getIndent() * 2 + painter.getGroupWidth() * groupsCount : 0;
        return new Dimension(width, 0);
    }

    /**
     * Replays a drag at the last panel y after the view offset changes, so the painter recomputes
     * a dragged group's position against the new scroll position.
     */
    public void processViewPortOffsetChanged() {
        // process fake mouse dragged event
        processEvent(new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, lastY, 1, false));
    }

    /**
     * Ignores the Graphics argument and returns the live list.
     */
    public Collection<Group> getGroups(Graphics g) {
        return groups;
    }

    /**
     * Groups are built in three passes: preview rows with at least two prices (id 0), the OCO
     * preview (id 0), and working OCO orders keyed by order group id. Prices and orders become row
     * indices through the model and then cell-centre y values; the TreeSet sorts them and merges
     * entries that map to the same row.
     */
    private void updateGroups() {
        // draggable groups
        double[][] prices = model.getPreviewPrices();
        groups.clear();
        if (prices != null) {
            OrderSide direction = model.getPreviewDirection();
            // Sell sets the first colour flag and buy the second; getOCO passes them the other way
            // round.
            GroupingColor color = GroupingColor.get(direction == OrderSide.SELL, direction == OrderSide.BUY);
            for (double[] priceRow : prices) {
                // A row with a single price has nothing to bracket and is skipped.
                if (priceRow.length > 1) {
                    SortedSet<Integer> coords = new TreeSet<>();
                    for (double price : priceRow) {
                        coords.add(getCellCenterYPosition(model.getRowIndex(price)));
                    }
                    groups.add(new GroupImpl(0, coords, color));
                }
            }
        }
        // OCO - only if exists
        GroupImpl oco = getOCO();
        if (oco != null) {
            groups.add(oco);
        }
        Map<Long, List<OrderData>> factorGroup = prepareOcoGroups();
        int orderGroups = 0;
        for (Map.Entry<Long, List<OrderData>> groupEntry : factorGroup.entrySet()) {
            long orderGroupId = groupEntry.getKey();
            List<OrderData> groupOrders = groupEntry.getValue();
            // Only groups of two or more OCO orders get a bracket and count toward groupsCount.
            if (groupOrders.size() > 1) {
                SortedSet<Integer> coords = new TreeSet<>();
                for (OrderData order : groupOrders) {
                    coords.add(getCellCenterYPosition(model.getRowIndex(order)));
                }
                // Reusing the painter's dragged instance keeps its delta across rebuilds; a fresh
                // GroupImpl would start at delta 0 and lose the drag offset.
                if (painter.isDragging() && painter.getDraggedGroup().getGroupId() == orderGroupId) {
                    // add cached group anyway
                    groups.add(painter.getDraggedGroup());
                } else {
                    groups.add(new GroupImpl(orderGroupId, coords, getGroupingColor(groupOrders)));
                }
                orderGroups++;
            }
        }
        // This local model is the configuration model and shadows the field; when there is no
        // configuration, it adds 0 level groups.
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        int modelGroupsCount = model != null ? model.getLevels().getGroupsCount() : 0;
        // Example: 2 OCO groups plus 3 configured groups with a maximum of 4 give 4 columns.
        int newGroupsCount = Math.min(orderGroups + modelGroupsCount, painter.getMaxGroups());
        setGroupsCount(newGroupsCount);
    }

    private void setGroupsCount(int newGroupsCount) {
        // An unchanged count skips the repaint; a changed count alters the preferred width, hence
        // the Util.trueRepaint call.
        if (newGroupsCount == groupsCount) {
            return;
        }
        this.groupsCount = newGroupsCount;
        Util.trueRepaint(this);
    }

    /**
     * Null when the model has no OCO preview prices; otherwise one group with id 0 over the rows
     * of those prices, coloured by the preview direction.
     */
    private GroupImpl getOCO() {
        double[] prices = model.getOCOPrices();
        if (prices == null) {
            return null;
        }
        OrderSide direction = model.getPreviewDirection();
        GroupingColor color = GroupingColor.get(direction == OrderSide.BUY, direction == OrderSide.SELL);
        SortedSet<Integer> coords = new TreeSet<>();
        for (double price : prices) {
            coords.add(getCellCenterYPosition(model.getRowIndex(price)));
        }
        return new GroupImpl(0, coords, color);
    }

    public ChartLookAndFeel getChartLookAndFeel() {
        return chartLaf;
    }

    public boolean isGroupShowing() {
        return true;
    }

    public boolean isHighlighted(Group group) {
        return false;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ATConfigurationModel.KEY) {
            updateGroups();
        }
    }

    ActiveTraderTable getActiveTraderTable() {
        return table;
    }

    ActiveTraderModel getActiveTraderModel() {
        return model;
    }

    JViewport getViewport() {
        return viewport;
    }

    /**
     * Only OCO orders are kept, grouped by order group id; non-OCO orders never form a bracket,
     * and replaceGroup only acts on ids found here.
     */
    private Map<Long, List<OrderData>> prepareOcoGroups() {
        // take only OCO orders and group by order group id
        return model.getAllOrders().stream()
                .filter(OrderData::isOCO)
                .collect(Collectors.groupingBy(OrderData::getOrderGroupId));
    }

    /**
     * A positive quantity sets the buy bit and a zero or negative quantity sets the sell bit; e.g.
     * +100 and -100 give mask 3, so both colour flags are true.
     */
    private static GroupingColor getGroupingColor(List<OrderData> orders) {
        int groupMask = 0;
        int buyMask = 1;
        int sellMask = 2;
        for (OrderData order : orders) {
            groupMask |= order.getQuantity() > 0 ? buyMask : sellMask;
        }
        return GroupingColor.get((groupMask & buyMask) > 0, (groupMask & sellMask) > 0);
    }

    /**
     * The y centre of column 0's cell for the given row, in table coordinates.
     */
    private int getCellCenterYPosition(int index) {
        Rectangle rect = table.getCellRect(index, 0, false);
        return (int) rect.getCenterY();
    }

    @Override
    public Collection<Group> getCachedGroups() {
        return groups; // cached order groups
    }

    @Override
    public void updateDraggingOrders(Group group) {
        if (group != null) {
            model.onDrag((int) group.getGroupId(), calculateDelta(group));
        }
    }

    @Override
    public boolean replaceGroup(Group group, boolean sendOrders) {
        if (group == null) {
            return false;
        }
        int delta = calculateDelta(group);
        model.stopDrag();
        Map<Long, List<OrderData>> ocoGroupsMap = prepareOcoGroups();
        List<OrderData> orders = ocoGroupsMap.get(group.getGroupId());
        /* in case, if delta != 0, makes replace, otherwise only stops drag. */
        if (delta != 0 && orders != null) {
            List<OrderDataNode> replacingOrders = new ArrayList<>();
            for (OrderData order : orders) {
                // getPrice turns the order's price and the row delta into the new price.
                double newPrice = model.getPrice(order, delta);
                OrderDataNode replacingOrder = OrderReplaceActionItem.getReplacingOrder(cd, newPrice, order);
                if (replacingOrder == null) {
                    return false;
                }
                replacingOrders.add(replacingOrder);
            }
            // With sendOrders false the replacements are only built, so the return value still
            // reports whether each one could be made.
            if (sendOrders) {
                confirmAndSendOrders(cd, replacingOrders);
            }
        }
        return true;
    }

    /**
     * Wraps the replacements as one OCO group and runs the confirm-and-send action through a stub
     * editor whose controller asks for confirmation unless auto-send is on.
     */
    private static void confirmAndSendOrders(ContextDescriptor cd, List<OrderDataNode> orders) {
        OrderGroupEntity orderGroup = new OrderGroupEntity(OrderGroupMarker.OCO, orders);
        OrderEditor orderEditorStub = new OrderEditorStub(orderGroup,
            () -> new GPOrderEditorControllerAdapter());
        ActionRegistry.executeAction(cd, OrderActionItem.CONFIRM_AND_SEND, orderGroup, orderEditorStub);
    }

    @Override
    public boolean hasY(int y) {
        y = convertTableToPanel(y);
        return y >= 0 && y < getHeight();
    }

    /**
     * Rounds the group's raw pixel offset, without the painter's shift, to whole rows. With a row
     * height of 20, an offset of 25 gives (25+10)/20 = 1. An offset of -15 gives -5/20 = 0,
     * because Java truncates toward zero; the low-border check then lowers it to -1, which rounds
     * to the nearest row.
     */
    private int calculateDelta(Group group) {
        int height = table.getRowHeight();
        int yDelta = ((GroupImpl) group).delta;
        // add step to fix rounding error
        int delta = (yDelta + height / 2) / height;
        // check for low border
        if (yDelta < -height / 2) {
            delta--;
        }
        return delta;
    }

    /**
     * Table y minus the scroll position plus the viewport's top gives panel y; this is the inverse
     * of convertPanelToTable.
     */
    private int convertTableToPanel(int y) {
        return y - viewport.getViewPosition().y + viewport.getLocation().y;
    }

    private int convertPanelToTable(int y) {
        return y + viewport.getViewPosition().y - viewport.getLocation().y;
    }

    /**
     * Converts the added rows to pixels (3 rows of 20 pixels give 60), lets the painter adjust,
     * then replays the last drag so a dragged group follows the new layout.
     */
    public void tableExpanded(int increment) {
        int pixels = increment * table.getRowHeight();
        painter.tableExpanded(pixels);
        processViewPortOffsetChanged();
    }

    public boolean isGroupDragging() {
        return painter.isDragging();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        this.chartLaf = new TosChartLookAndFeel(cd, laf);
    }

    @Override
    public void entityListChanged(EntityList<PriceStat> list, List<PriceStat> changedEntities) {
        updateGroups();
    }

    /**
     * A bracket over sorted table-space y values. delta is the raw drag offset in pixels set by
     * the painter; getTop, getBottom and getCoords report positions shifted by it plus the
     * painter's shift.
     */
    private class GroupImpl implements Group {

        private final long groupId;
        private final int top;
        private final int bottom;
        private final GroupingColor groupingColor;
        private final SortedSet<Integer> coords;
        private int delta;

        GroupImpl(long groupId, SortedSet<Integer> coords, GroupingColor groupingColor) {
            this.groupId = groupId;
            this.coords = coords;
            this.groupingColor = groupingColor;
            // An empty set yields 0 for both ends.
            this.top = coords.isEmpty() ? 0 : Collections.min(coords);
            this.bottom = coords.isEmpty() ? 0 : Collections.max(coords);
        }

        @Override
        public long getGroupId() {
            return groupId;
        }

        public int getTop() {
            return top + getDelta();
        }

        public int getBottom() {
            return bottom + getDelta();
        }

        public GroupingColor getGroupingColor() {
            return groupingColor;
        }

        public SortedSet<Integer> getCoords() {
            // Returns the stored set itself when the group is not dragged, and a shifted copy
            // otherwise.
            return delta != 0 ? createDraggedCoords() : coords;
        }

        @Override
        public void setDelta(int yDelta) {
            this.delta = yDelta;
        }

        private SortedSet<Integer> createDraggedCoords() {
            SortedSet<Integer> draggedCoords = new TreeSet<>();
            for (Integer coord : coords) {
                draggedCoords.add(coord + getDelta());
            }
            return draggedCoords;
        }

        /**
         * The painter's shift is added only when delta is nonzero, so groups that are not dragged
         * stay in place; a drag offset of exactly 0 also ignores the shift.
         */
        private int getDelta() {
            // while dragging, apply the painter's shift
            return delta == 0 ? 0 : (delta + painter.getShift());
        }
    }

    /**
     * Confirmation is asked for unless auto-send is enabled for the action's context.
     */
    private static class GPOrderEditorControllerAdapter extends OrderEditorControllerAdapter {
        @Override
        public boolean needOrderConfirmation(ActionContext actionContext) {
            return !OrderSetupPanel.isAutoSend(actionContext.getContextDescriptor());
        }
    }
}
