/*
 * Shows saved orders in an order editor table, groups them into brackets and mirrors them to a
 * user property as one serialized string. Edits made in this table through addOrders and
 * removeOrders change the local groups, normalize their orders and write the string back, caching
 * it in groupsAsString. Property changes arrive in syncPropertyFired, which rebuilds the table
 * only when the string differs from that cache. The groups set and the orderToGroup map are kept
 * in step with the table's own list of orders. A local id provider hands out negative ids below
 * every id already in that list, and a bracket column beside the table supplies outline rectangles
 * that are drawn over the rows.
 */
package com.fenvetro.tos.ui.user.oblotter;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderGroupsSerialization;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.bracket.BracketComponent;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.oeditor.SavedOrders;
import com.fenvetro.tos.ui.user.oeditor.util.SortIndependentTriggerOrderProvider;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.TriggerOrderProvider;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Table which has SavedOrdersBracketComponent and displays saved orders saved to user properties.
 */
public class SavedOrdersTable extends OrderEditorTable implements BracketComponent.OutlinedRectsListener, SavedOrders {

    @NonNls
    private static final String LAYOUT_NAME = "SAVED_ORDERS_TABLE";

    /**
     * Used by addOrdersLocally to mark incoming orders and refreshed after every add or remove, so
     * fresh ids stay below those already in the list.
     */
    private final UniqueIdProvider idProvider = new UniqueIdProvider();

    /**
     * Maps each saved order to the group it was added with. It is used to find a selected row's
     * group, to delete whole brackets and to put groups in row order for serialization.
     */
    private final Map<OrderData, OrderGroupEntity> orderToGroup = new HashMap<>();
    /**
     * Groups currently shown; these are what gets serialized and what getOrderGroups exposes.
     */
    private final Set<OrderGroupEntity> groups = new HashSet<>();
    private SavedOrdersBracketComponent bracketComponent;

    /**
     * Rectangles supplied by the bracket component; while null, paintComponent draws nothing
     * extra.
     */
    private Collection<Rectangle> outlines;
    /**
     * Last serialized form written or read. syncPropertyFired compares against it, so the property
     * event caused by this table's own write does not trigger a rebuild.
     */
    private String groupsAsString;

    public SavedOrdersTable(ContextDescriptor cd, OrderEditorModel model, int minDisplayedRows, int maxDisplayedRows) {
        super(cd, model, minDisplayedRows, maxDisplayedRows);

        // Every change of the saved-orders user property, including one written by this instance,
        // goes through syncPropertyFired.
        cd.addListener(SyncUserProperties.KEY, key -> syncPropertyFired());
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    @Override
    protected void subscribeOrders(Collection<OrderDataNode> orders, boolean subscribe) {
        // do nothing
    }

    /**
     * Fixed QUEUE marker, which setGroupMarker cannot change; addOrdersLocally uses it to mark
     * every incoming order with ids from idProvider.
     */
    @Override
    public OrderGroupMarker getGroupMarker() {
        return OrderGroupMarker.QUEUE;
    }

    @Override
    public void setGroupMarker(OrderGroupMarker groupMarker) {
        // do nothing
    }

    @Override
    protected String getColumnToolTip(int row, int column, MouseEvent me) {
        return null;
    }

    @Override
    public void removeOrders(Collection<OrderDataNode> orders) {
        // The remaining groups are normalized and serialized after the removal. The assignment to
        // groupsAsString is evaluated before setSavedOrders runs, so the echoed property event
        // finds an equal string and is skipped.
        removeOrdersLocally(orders);
        normalizeOrderGroups(groups);
        SyncUserProperties.setSavedOrders(cd,
            groupsAsString = OrderGroupsSerialization.groupsToString(getSortedGroups()));
    }

    @Override
    public void setOutlinedRects(Collection<Rectangle> outlinedRects) {
        outlines = outlinedRects;
        repaint();
    }

    /**
     * Sets up the separate bracket column related to this table.
     */
    public void setupOrderBracketComponent(JPanel parent) {
        // The bracket column sits left of the table inside the scrolled body, so both scroll
        // together. The header row is added to the parent outside the scroll pane and stays in
        // place.
        bracketComponent = UIName.set(new SavedOrdersBracketComponent(this), "SavedOrdersTable.1");

        JPanel header = UIName.set(new JPanel(new BorderLayout()), "SavedOrdersTable.3");
        header.add(bracketComponent.getStructureIconComponent(), BorderLayout.WEST);
        header.add(getTableHeader(), BorderLayout.CENTER);

        parent.setLayout(new BorderLayout());
        JPanel body = UIName.set(new JPanel(new BorderLayout()), "SavedOrdersTable.4");
        body.add(this, BorderLayout.CENTER);
        body.add(bracketComponent, BorderLayout.WEST);

        final JScrollPane scrollPane = UIName.set(new JScrollPane(body) {
            @Override
            public Dimension getPreferredSize() {
                // Height is the row count clamped to 4..8 rows: 2 rows give 4 * rowHeight, and 12
                // rows give 8 * rowHeight. Width adds the bracket column's default width to the
                // body's own width.
                int rows = Math.max(Math.min(getRowCount(), 8), 4);
                return new Dimension(super.getPreferredSize().width + bracketComponent.getDefaultWidth(),
                    rows * getRowHeight());
            }
        }, "SavedOrdersTable.2");
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        parent.add(scrollPane, BorderLayout.CENTER);
        parent.add(header, BorderLayout.NORTH);
    }

    @Override
    public Dimension getPreferredSize() {
        // Reports zero preferred width, so the table's width comes from the surrounding layout;
        // horizontal scrolling is turned off in setupOrderBracketComponent.
        return new Dimension(0, super.getPreferredSize().height);
    }

    /**
     * Removes orders only in SavedOrdersTable without propagating change to user properties.
     * Used with {@link #syncPropertyFired} method only.
     */
    public void removeOrdersLocally(Collection<OrderDataNode> orders) {
        // Removing one order removes its whole group, because every order of that group is
        // collected into toDelete. Orders with no group entry add nothing and stay in the table.
        Set<OrderDataNode> toDelete = new HashSet<>();
        for (OrderDataNode order : orders) {
            OrderGroupEntity orderGroup = orderToGroup.remove(order);
            if (orderGroup != null) {
                groups.remove(orderGroup);
                toDelete.addAll(orderGroup.getOrders()); // append all related brackets
            }
        }
        List<OrderDataNode> orderList = getOrderGroup(false).getOrders(); // all saved orders
        orderList.removeAll(toDelete);
        idProvider.refreshIds(orderList); // refresh ids in order to not conflict with other saved orders ids
        super.removeOrders(toDelete);
    }

    @Override
    protected Object getActionContextData(List<OrderDataNode> selected) {
        // Expects at least one selected row; only the first one counts. The result is that row's
        // group, or null when the row has none.
        return orderToGroup.get(selected.get(0));
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason action_reason) {
        ActionContext context = super.getActionContext(me, action_reason);
        // Only a context menu opened on a single selected order gets the bracket's union for that
        // order attached; every other case returns the base context unchanged.
        if (action_reason == ActionReason.MENU && bracketComponent != null && context != null) {
            List<Composite<?>> composites = context.getComposites();
            if (composites != null && composites.size() == 1) {
                Composite<?> composite = composites.get(0);
                if (composite instanceof OrderData) {
                    OrderUnion<OrderData> union = bracketComponent.getOrderUnion((OrderData) composite);
                    if (union != null)
                        return context.getCopyWithAdditionalData(union);
                }
            }
        }
        return context;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Outlines are drawn after the rows so they appear on top. The previous color is restored
        // so later painting on the same Graphics is unaffected.
        super.paintComponent(g);
        if (outlines != null) {
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("group_outline")); //$NON-NLS-1$
            Graphics2D g2 = (Graphics2D) g;
            for (Rectangle rect : outlines) {
                g2.draw(rect);
            }
            g.setColor(oldColor);
        }
    }

    @Override
    public void addOrders(OrderGroupEntity newGroup) {
        // normalize groups together so there will be no issues with same legs for different orders
        List<OrderGroupEntity> allGroups = new ArrayList<>(groups);
        // The copy only adds newGroup to the list being normalized; groups itself gains newGroup
        // later, in addOrdersLocally.
        allGroups.add(newGroup);
        normalizeOrderGroups(allGroups);

        addOrdersLocally(newGroup);
        SyncUserProperties.setSavedOrders(cd,
            groupsAsString = OrderGroupsSerialization.groupsToString(getSortedGroups()));
    }

    /**
     * Adds orders only in this SavedOrdersTable without propagating change to user properties.
     * Used with {@link #syncPropertyFired} method only.
     */
    public void addOrdersLocally(OrderGroupEntity group) {
        getGroupMarker().markOrders(group.getOrders(), getIdProvider()); // all orders should be marked
        // New orders are appended to the full saved list before ids are refreshed, so idProvider
        // starts below every id in both old and new orders.
        List<OrderDataNode> orders = getOrderGroup(false).getOrders();
        orders.addAll(group.getOrders());
        idProvider.refreshIds(orders);
        for (OrderDataNode order : group.getOrders()) {
            // Each order is flagged as saved and mapped to its group. A group marker, when
            // present, then marks the orders a second time.
            order.saved_order = true;
            orderToGroup.put(order, group);
        }
        groups.add(group);
        if (group.getMarker() != null)
            group.getMarker().markOrders(group.getOrders());
        // The table model receives the group only after the maps and ids are set up. Normalizing
        // all groups last brings the new orders into the same form as the existing ones.
        super.addOrders(group);
        normalizeOrderGroups(groups);
    }

    /**
     * Changes orders in place, always in four steps: sort legs, correct spread and type, correct
     * prices for the type, then normalize.
     */
    private static void normalizeOrderGroups(Collection<OrderGroupEntity> groups) {
        for (OrderGroupEntity group : groups) {
            for (OrderDataNode order : group.getOrders()) {
                // make all orders the same way, as they are in data model of table
                order.sortLegs();
                order.correctSpreadAndType();
                order.correctPricesByType();
                order.normalize();
            }
        }
    }

    /**
     * SavedOrders table doesn't have auto refresh.
     */
    @Override
    protected void clearIfNecessary(OrderGroupEntity group) {
        // do nothing
    }

    @Override
    protected OrderGroupIdProvider getIdProvider() {
        return idProvider;
    }

    @Override
    public Collection<OrderGroupEntity> getOrderGroups(boolean stopEditingFirst) {
        // With stopEditingFirst, getOrderGroup(true) is called only for its side effect. The
        // returned view is read-only but reflects later changes to groups.
        if (stopEditingFirst)
            getOrderGroup(true); // stop editing first
        return Collections.unmodifiableCollection(groups);
    }

    @Override
    public OrderGroupEntity getGroupByOrder(OrderData order) {
        return orderToGroup.get(order);
    }

    /**
     * Rebuild path: all current rows are removed locally, then the string is parsed into groups,
     * each order is wrapped in an OrderDataNode, and each group is added locally. Nothing is
     * written back from here.
     */
    public void syncPropertyFired() {
        String updated = SyncUserProperties.getSavedOrders(cd);
        // Objects.equals treats two nulls as equal, so an unset property with nothing cached also
        // leaves the table alone.
        if (!Objects.equals(groupsAsString, updated)) {
            groupsAsString = updated;
            removeOrdersLocally(getOrderGroup(true).getOrders());
            Collection<OrderGroup> updatedGroups = OrderGroupsSerialization.groupsFromString(updated);
            for (OrderGroup updatedGroup : updatedGroups) {
                List<OrderDataNode> orderDataNodes = new ArrayList<>(updatedGroup.getOrders().size());
                for (OrderData order : updatedGroup.getOrders()) {
                    orderDataNodes.add(new OrderDataNode(order));
                }
                addOrdersLocally(new OrderGroupEntity(updatedGroup.getMarker(), orderDataNodes));
            }
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    @NotNull
    protected TriggerOrderProvider createTriggerOrderProvider() {
        return new SortIndependentTriggerOrderProvider(this);
    }

    /**
     * Orders groups by the table's row order: each time the group changes between consecutive
     * rows, that group takes the next slot. Rows a1, a2, b1, where the a rows are in group A and
     * b1 is in B, give [A, B]. The array has one slot per group, so each group's rows are expected
     * to sit together.
     */
    private Collection<OrderGroupEntity> getSortedGroups() {
        // Returns early before the first row would be read.
        if (groups.isEmpty())
            return Collections.emptyList();
        OrderGroupEntity[] sortedGroups = new OrderGroupEntity[groups.size()];
        List<OrderDataNode> orders = getOrderGroup(true).getOrders();
        int i = 0;
        sortedGroups[i] = orderToGroup.get(orders.get(0));
        for (OrderDataNode order : orders) {
            OrderGroupEntity orderGroup = orderToGroup.get(order);
            if (sortedGroups[i] != orderGroup) {
                sortedGroups[++i] = orderGroup;
            }
        }
        return Arrays.asList(sortedGroups);
    }

    /**
     * Provides negative ids below those of the saved orders, so that new ids don't conflict with them.
     */
    private static class UniqueIdProvider implements OrderGroupIdProvider {
        /**
         * Starts at 0; refreshIds sets it to at most 0, and getNextId only lowers it or sets it to
         * -1, so it never rises above 0.
         */
        long id = 0;

        @Override
        public synchronized long getNextId() {
            // Decrements and returns the new value, so -3 gives -4. A positive result occurs only
            // when the value wraps past Long.MIN_VALUE, and it is replaced by -1.
            return (id -= 1) > 0 ? id = -1 : id;
        }

        public synchronized void refreshIds(List<OrderDataNode> orders) {
            // Resets to 0, then keeps the smallest order, trigger or group id. Ids -3, 7 and -1
            // give -3, so the next id is -4; a list with only positive ids leaves 0, so the next
            // id is -1.
            id = 0;
            for (OrderDataNode node : orders) {
                id = Math.min(id, node.getOrderId());
                id = Math.min(id, node.getTriggerOrderId());
                id = Math.min(id, node.getOrderGroupId());
            }
        }
    }

}
