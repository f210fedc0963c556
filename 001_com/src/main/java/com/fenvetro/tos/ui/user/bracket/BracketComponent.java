/*
 * Draws bracket lines, marks, arrows and icons in a narrow strip beside a TosNodeTable to show how
 * order rows are grouped into unions. Table, sorting and look-and-feel changes, layout passes and
 * mouse moves over the table all trigger rebuild. Rebuild maps each OrderData to its first row,
 * groups the orders with GroupStructureIndex, refills the static canvas and then calls
 * rebuildOutline for the hover layer. Pixel sizes and line colour are set only in
 * lookAndFeelUpdated, so they stay zero until that runs. The rectangles of the hovered union go to
 * the OutlinedRectsListener, which receives null when no union is hovered.
 */
package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

/*
 * We use {@link ComplexPaint} that glues together several paintable objects: {@link IconPaint} and {@link MarkPaint} and
 * {@link BracketPaint} a composition {@link ComplexPaint} of two {@code BracketPaint}.
 *
 *  ComplexPaint
 *  ┌──────────────────────────────────────────────────────────────────────────────────────┐
 *  │  ComplexPaint                                                                        │
 *  │ ┌───────────────────────────────────────┐┌───────────────────────┐                   │
 *  │ │                                       ││                       │                   │
 *  │ │  BracketPaint                         ││ BracketPaint          │                   │
 *  │ │ ┌─────────────┐   IconPaint        ┌──┴┐┌─────────────────────┐│                   │
 *  │ │ │             │   ┌──────────┐     │ ┌┐│                       │                   │
 *  │ │ ├─┐ MarkPaint│   │x          │     ├─┤  ├─┐ MarkPaint          │                   │
 *  │ │ │ └────────── │ ──  ──        │───  │ └┘ └──────────  ──        │                   │
 *  │ │ │             │   └──────────┘     │                       │                   │
 *  │ │ └─────────────┘                    │                       │                   │
 *  │ └───────────────────────────────────────┘└───────────────────────┘                   │
 *  └───────────────────────────────────────────────────────────────────────────────────────┘
 *
 */
public class BracketComponent<T extends OrderBookEntity> extends JLabel implements
    EntityListListener<T>, SortingModelListener<T>, LAFAware
{
    public static final String RESET_SORTING_TOOLTIP = LocalizerHook.getString_u(
        "userbase.bracket.BracketComponent.ResetSortingTooltip", "Reset sorting");

    public static final ResourceGetter<Color> LINE_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_116, ColorKey.B_207);

    /**
     * These sizes are in font-size units; lookAndFeelUpdated converts them to pixels for
     * defaultWidth, markWidth and firstColGap.
     */
    public static final float FS_DEFAULT_WIDTH = 1.6f;
    public static final float FS_MARK_WIDTH = 0.4f;
    public static final float FS_FIRST_COL_GAP = 0.8f;

    /* ------------- Listener ------------- */

    public interface OutlinedRectsListener {
        /**
         * Receives the row rectangles of the hovered union after each outline rebuild, or null
         * when no known union is under the mouse.
         */
        void setOutlinedRects(Collection<Rectangle> rects);
    }

    protected final TosNodeTable<T> table;

    private final OutlinedRectsListener outlinedRectsListener;
    private final JComponent structureIconComponent;

    /**
     * Holds the first table row of each order and is refilled by rebuild. Every position helper
     * and the row comparator read it, so they work only for orders found in the latest rebuild.
     */
    private final Map<OrderData, Integer> orderToRow = new HashMap<>();
    /**
     * Maps each order to its union, including unions with no group type, so that hovering any
     * member can be outlined.
     */
    private final Map<OrderData, OrderUnion<OrderData>> orderToUnion = new HashMap<>();
    private final Comparator<OrderData> orderToRowComparator;

    /**
     * Holds the order in the table row under the mouse, as set by the mouse listener; null when
     * the pointer is outside any order row.
     */
    private OrderData mouseOverOrder;

    /**
     * True when every union and every group covers one contiguous run of rows. Full bracket
     * structure is then drawn instead of hover-only outlines.
     */
    private boolean showStructure;
    private boolean hideBrackets;

    /**
     * canvas holds the static structure and is replaced in rebuild; dynamicCanvas holds only the
     * hover bracket and is replaced in rebuildOutline.
     */
    private ComplexPaint canvas = new ComplexPaint(0);
    private ComplexPaint dynamicCanvas = new ComplexPaint(0);

    private final Icon bracesIcon;
    private final Icon triggerIcon;
    private final Icon arrowIcon;

    private Color lineColor;
    private int thickness;
    private int markWidth;
    private int firstColGap;
    private int defaultWidth;

    public BracketComponent(TosNodeTable<T> table, OutlinedRectsListener outlinedRectsListener) {
        this.table = table;
        this.outlinedRectsListener = outlinedRectsListener;

        // Orders compare by their first row, so a list sorted with this comparator runs top to
        // bottom in table order.
        orderToRowComparator = Comparator.comparing(orderToRow::get);

        // One listener tracks pointer moves and exits on the table itself, not on this strip.
        MouseInputAdapter mouseListener = new BracketPanelMouseListener();
        table.addMouseListener(mouseListener);
        table.addMouseMotionListener(mouseListener);

        // Any change to the entity list or to the sorting triggers a full rebuild.
        table.getModel().getEntityList().addEntityListListener(this);
        table.getModel().getSortingModel().addSortingModelListener(this);

        bracesIcon = TosIconFactory.createLinkBracketIcon();
        triggerIcon = TosIconFactory.createBracesKeyIcon();
        arrowIcon = TosIconFactory.createNarrowIconEastIcon();

        // This label reports this component's current width as its preferred width, and a click on
        // it turns table sorting off.
        structureIconComponent = UIName.set(new JLabel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension prefSize = super.getPreferredSize();
                prefSize.width = BracketComponent.this.getWidth();
                return prefSize;
            }
        }, "BracketComponent.1");

        structureIconComponent.setToolTipText(RESET_SORTING_TOOLTIP);
        structureIconComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                table.getModel().getSortingModel().setSorting(null, SortingMode.OFF);
            }
        });

        // This runs before any look-and-feel update, so all sizes are still zero here;
        // lookAndFeelUpdated rebuilds again with real sizes.
        rebuild();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width drops to zero when no brackets are needed, and height follows the table so the
        // rows line up.
        return new Dimension(hideBrackets ? 0 : getDefaultWidth(), table.getPreferredSize().height);
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public JComponent getStructureIconComponent() {
        return structureIconComponent;
    }

    /* ------------- View ------------- */

    @Override
    protected void paintComponent(Graphics g) {
        SeahorseUIHints.tuneGraphics(g);
        super.paintComponent(g);
        Color oldColor = g.getColor();
        g.setColor(lineColor);

        // The static structure is painted before the hover bracket, both in lineColor, and the
        // previous colour is restored afterwards.
        canvas.paint(g);
        dynamicCanvas.paint(g);

        g.setColor(oldColor);
    }

    /* ------------- Listening ------------- */

    @Override
    public void entityListChanged(EntityList<T> entityList, List<T> list) {
        rebuild();
    }

    @Override
    public void sortingChanged(SortingModel<T> sortingModel) {
        rebuild();
    }

    /**
     * Hook for extra unions to track and draw besides those from GroupStructureIndex; the default
     * adds none. A non-empty result also keeps the brackets visible.
     */
    protected Set<OrderUnion<OrderData>> getNonOcoOrderGroupUnions() {
        return Collections.emptySet();
    }

    public OrderUnion<OrderData> getOrderUnion(OrderData member) {
        return orderToUnion.get(member);
    }

    private void setHideBrackets(boolean hideBrackets) {
        // Repaints only when the flag actually changes, but the structure icon's visibility is set
        // on every call.
        if (this.hideBrackets != hideBrackets) {
            this.hideBrackets = hideBrackets;
            Util.trueRepaint(this);
        }
        structureIconComponent.setVisible(!hideBrackets);
    }

    /* ------------- Drawing ------------- */

    private void rebuild() {
        orderToRow.clear();
        List<OrderData> data = new ArrayList<>();

        // Stepping by entity length visits each multi-row entity once, at its first row. Entities
        // that are not orders are skipped but still advance the row.
        for (int row = 0; row < table.getRowCount(); row += table.getEntityLength(row)) {
            OrderBookEntity entity = table.getEntity(row);
            if (entity instanceof OrderData) {
                OrderData order = (OrderData) entity;
                data.add(order);
                orderToRow.put(order, row);
            }
        }

        Set<OrderUnion<OrderData>> nonOcoOrderGroupUnions = getNonOcoOrderGroupUnions();
        GroupStructureIndex<OrderData> index = new GroupStructureIndex<>(data);

        // Brackets hide when there are neither order groups nor extra unions, and the early return
        // then skips the canvas and outline rebuild.
        setHideBrackets(!index.hasOrderGroups() && nonOcoOrderGroupUnions.isEmpty());
        if (hideBrackets) {
            return;
        }

        List<OrderUnion<OrderData>> unions = index.getUnions();

        // combine OCO groups and other order unions to have all rows in one list, so we can find mouse over rows
        // in OCO groups as well.
        if (!nonOcoOrderGroupUnions.isEmpty()) {
            List<OrderUnion<OrderData>> allUnions = new ArrayList<>(unions.size() + nonOcoOrderGroupUnions.size());
            allUnions.addAll(unions);
            allUnions.addAll(nonOcoOrderGroupUnions);
            unions = allUnions;
        }

        // The mode must be settled before painting, because it decides between full brackets and
        // per-order icons below.
        setStructureState(unions);

        orderToUnion.clear();
        // A fresh canvas sized to the current thickness replaces the old one, so nothing from the
        // previous layout is kept.
        canvas = new ComplexPaint(thickness);
        for (OrderUnion<OrderData> union : unions) {

            // Membership is recorded before the group-type check, so skipped unions can still be
            // outlined on hover.
            for (OrderData order : union.getAll()) {
                orderToUnion.put(order, union);
            }

            // skip unions whose orders have no order group type
            if (union.getGroups().get(0).get(0).getOrderGroupType().equals(OrderGroupType.NONE)) {
                continue;
            }

            // The trigger bracket sits in the outer first column, and group brackets use the inner
            // second column.
            BracketPaint triggerBracket = new BracketPaint(calcFirstColX(), markWidth, thickness, arrowIcon);

            boolean triggerOrderAvailable = union.getTriggerOrder() != null;
            if (triggerOrderAvailable) {
                // The trigger icon is placed at the trigger order's row in both modes, but its
                // mark is added only in structure mode.
                canvas.addIcon(this, triggerIcon, getIconPosition(union.getTriggerOrder(), triggerIcon));
                if (isShowStructure()) {
                    triggerBracket.addMark(getMarkYPosition(union.getTriggerOrder()));
                }
            }

            for (List<OrderData> group : union.getGroups()) {
                Icon groupOrderIcon = bracesIcon;

                if (isShowStructure()) {
                    // Sorted in place so that the first and last entries are the top and bottom
                    // orders of the group.
                    group.sort(orderToRowComparator);

                    if (triggerOrderAvailable) {
                        // One arrow per group, at the vertical middle of the group's span, links
                        // the trigger bracket to that group.
                        triggerBracket.addArrow(getMarkYPosition(group));
                    }

                    // A single-order group gets only an icon; larger groups also get a bracket
                    // from the centre of the top order to the centre of the bottom one.
                    if (group.size() > 1) {
                        Rectangle topRect = getOrderFirstColumnRect(group.get(0));
                        Rectangle bottomRect = getOrderFirstColumnRect(group.get(group.size() - 1));

                        BracketPaint bracket = new BracketPaint(calcSecondColX(), markWidth, thickness, arrowIcon);
                        bracket.addMark(topRect.y + topRect.height / 2);
                        bracket.addMark(bottomRect.y + bottomRect.height / 2);

                        canvas.addPaintable(bracket);
                    }

                    // In structure mode one icon per group sits at the middle of its span;
                    // otherwise each order gets its own icon.
                    canvas.addIcon(this, groupOrderIcon, getIconPosition(group, groupOrderIcon));
                } else {
                    for (OrderData order : group) {
                        canvas.addIcon(this, groupOrderIcon, getIconPosition(order, groupOrderIcon));
                    }
                }
            }

            // Without a trigger order this bracket receives no marks or arrows, so its paint draws
            // nothing.
            canvas.addPaintable(triggerBracket);
        }

        rebuildOutline();
    }

    /**
     * Columns are measured from the right edge. With thickness 2, markWidth 8 and firstColGap 13,
     * the second column sits 12 px in and the first 25 px in, so a defaultWidth of 26 gives x 14
     * and x 1.
     */
    private int calcSecondColGap() {
        return thickness * 2 + markWidth;
    }

    private int calcFirstColGap() {
        return calcSecondColGap() + firstColGap;
    }

    private int calcSecondColX() {
        return getDefaultWidth() - calcSecondColGap();
    }

    private int calcFirstColX() {
        return getDefaultWidth() - calcFirstColGap();
    }

    /**
     * Rebuilds only the hover layer from mouseOverOrder and orderToUnion, then notifies the
     * listener and repaints.
     */
    private void rebuildOutline() {
        Collection<Rectangle> selectedRectangles = null;
        dynamicCanvas = new ComplexPaint(thickness);
        OrderUnion<OrderData> union;

        // union is assigned inside the condition and read only when the hovered order belongs to a
        // known union.
        if (mouseOverOrder != null && (union = orderToUnion.get(mouseOverOrder)) != null) {
            selectedRectangles = getOutline(union, true);

            // in full structural unions we have structure built by icon, we need outline it only with bracket
            if (!isShowStructure() && selectedRectangles.size() > 1) {
                // The bracket joins the separate row blocks with a mark at the trigger order and
                // an arrow at every member order.
                BracketPaint bracket = new BracketPaint(calcFirstColX(), markWidth, thickness, arrowIcon);

                if (union.getTriggerOrder() != null) {
                    bracket.addMark(getMarkYPosition(union.getTriggerOrder()));
                }

                for (List<OrderData> group : union.getGroups()) {
                    for (OrderData order : group) {
                        bracket.addArrow(getMarkYPosition(order));
                    }
                }

                dynamicCanvas.addPaintable(bracket);
            }
        }

        // Null is passed when no union is hovered.
        outlinedRectsListener.setOutlinedRects(selectedRectangles);
        repaint();
    }

    private void setStructureState(List<OrderUnion<OrderData>> unions) {
        // if all orders are colapsed then not show structure but outlines
        boolean showStructure = true;
        for (OrderUnion<OrderData> union : unions) {
            // A union, or any of its groups, that covers more than one separate block of rows
            // turns structure mode off, because a single bracket could not span it.
            if (getOutline(union, true).size() > 1) {
                showStructure = false;
                break;
            }

            for (List<OrderData> orders : union.getGroups()) {
                if (getOutline(orders, true).size() > 1) {
                    showStructure = false;
                    break;
                }
            }
        }

        setShowStructure(showStructure);
    }

    private void setShowStructure(boolean showStructure) {
        this.showStructure = showStructure;
    }

    private boolean isShowStructure() {
        return showStructure;
    }

    private Collection<Rectangle> getOutline(OrderUnion<OrderData> union, boolean full) {
        return getOutline(union.getAll(), full);
    }

    /**
     * With full false, returns one rectangle from the centre of the first order's first-column
     * cells to the centre of the last order's. With full true, merges rows into full-width
     * rectangles: an order starting right where the previous one ended extends the current
     * rectangle, and otherwise a new one begins. Orders at row 0 (length 2) and row 2 give one
     * rectangle, and another at row 5 starts a second. The list passed in is sorted in place.
     */
    private Collection<Rectangle> getOutline(List<OrderData> unionOrders, boolean full) {
        // sort to have rects ordered
        unionOrders.sort(orderToRowComparator);

        if (!full) {
            Rectangle topRect = getOrderFirstColumnRect(unionOrders.get(0));
            Rectangle bottomRect = getOrderFirstColumnRect(unionOrders.get(unionOrders.size() - 1));
            return Collections.singleton(getUIUnion(topRect, bottomRect));
        }

        List<Rectangle> outline = new ArrayList<>();
        Rectangle lastRect = null;

        int nextRow = -1;
        int lastColumn = table.getColumnCount() - 1;

        for (OrderData order : unionOrders) {
            int row = orderToRow.get(order);
            int entityLength = table.getEntityLength(row);
            if (nextRow != row) {
                if (lastRect != null) {
                    outline.add(lastRect);
                }
                lastRect = table.getCellRect(row, 0, false);
            }

            // Extends the rectangle to the bottom-right cell of the entity, so it covers all of
            // its rows and columns.
            lastRect = lastRect.union(table.getCellRect(row + entityLength - 1, lastColumn, false));
            nextRow = row + entityLength;
        }

        if (lastRect != null) {
            outline.add(lastRect);
        }

        return outline;
    }

    private Point getIconPosition(List<OrderData> orders, Icon icon) {
        return getIconPosition(getSingleGroupOutline(orders), icon);
    }

    private Point getIconPosition(OrderData order, Icon icon) {
        return getIconPosition(getOrderFirstColumnRect(order), icon);
    }

    private Point getIconPosition(Rectangle rect, Icon icon) {
        // Centres the icon horizontally on the second-column line and vertically in rect. For a
        // rect at y 10 with height 40 and a 16-pixel icon, y is 22.
        int x = calcSecondColX() - icon.getIconWidth() / 2 + thickness / 2;
        int y = rect.y + (rect.height - icon.getIconHeight()) / 2;
        return new Point(x, y);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // Rebuilds after layout because every position comes from the current table cell
        // rectangles.
        rebuild();
    }

    /**
     * Expects the non-full outline to be exactly one rectangle and throws IllegalStateException
     * otherwise.
     */
    private Rectangle getSingleGroupOutline(List<OrderData> orders) {
        Collection<Rectangle> outline = getOutline(orders, false);
        if (outline != null && outline.size() == 1) {
            return outline.iterator().next();
        }

        throw new IllegalStateException("Group outline must be continuous");
    }

    private int getMarkYPosition(List<OrderData> orders) {
        return getMarkYPosition(getSingleGroupOutline(orders));
    }

    private int getMarkYPosition(OrderData order) {
        return getMarkYPosition(getOrderFirstColumnRect(order));
    }

    private static int getMarkYPosition(Rectangle rect) {
        return rect.y + rect.height / 2;
    }

    /**
     * Spans the first-column cells of all rows the order's entity occupies, trimmed to run between
     * the centres of its top and bottom rows.
     */
    private Rectangle getOrderFirstColumnRect(OrderData order) {
        int row = orderToRow.get(order);
        Rectangle rect1 = table.getCellRect(row, 0, false);
        Rectangle rect2 = table.getCellRect(row + table.getEntityLength(row) - 1, 0, false);
        return getUIUnion(rect1, rect2);
    }

    /**
     * Puts the upper rectangle first, unions the two and trims half of each height, so the result
     * runs from the centre of the upper rectangle to the centre of the lower. Rectangles at y 0
     * and y 40, both 20 high, give y 10 and height 40; the same rectangle passed twice gives
     * height 0.
     */
    private static Rectangle getUIUnion(Rectangle rect1, Rectangle rect2) {
        if (rect1.y > rect2.y) {
            Rectangle tmp;
            tmp = rect1;
            rect1 = rect2;
            rect2 = tmp;
        }
        Rectangle result = rect1.union(rect2);
        result.y += rect1.height / 2;
        result.height -= rect1.height / 2 + rect2.height / 2;

        return result;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Icons are refreshed first, then colour and pixel sizes, and rebuild runs last so the
        // canvas uses the new sizes.
        LAFAwareUtil.updateIfNeeded(triggerIcon, laf);
        LAFAwareUtil.updateIfNeeded(bracesIcon, laf);
        LAFAwareUtil.updateIfNeeded(arrowIcon, laf);

        lineColor = LAFUtil.resolve(laf, LINE_COLOR_GETTER);
        defaultWidth = LAFUtil.convertFontSizeToPixels(laf, FS_DEFAULT_WIDTH);
        thickness = LAFUtil.convertFontSizeToPixels(laf, 0.1F);
        markWidth = LAFUtil.convertFontSizeToPixels(laf, FS_MARK_WIDTH);
        firstColGap = LAFUtil.convertFontSizeToPixels(laf, FS_FIRST_COL_GAP);

        rebuild();
    }

    private class BracketPanelMouseListener extends MouseInputAdapter {
        @Override
        public void mouseMoved(MouseEvent e) {
            if (table != null) {
                // Each move recomputes the hovered order and runs a full rebuild, not just
                // rebuildOutline.
                mouseOverOrder = getMouseOverOrder(e.getPoint());
                rebuild();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            mouseOverOrder = null;
            rebuild();
        }

        /**
         * Returns the order whose row is under the point, or null for a point outside every row or
         * over an entity that is not an order.
         */
        private OrderData getMouseOverOrder(Point mouseOverPoint) {
            if (mouseOverPoint != null) {
                int row = table.rowAtPoint(mouseOverPoint);
                if (row != -1) {
                    OrderBookEntity entity = table.getEntity(row);
                    if (entity instanceof OrderData) {
                        return (OrderData) entity;
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

}
