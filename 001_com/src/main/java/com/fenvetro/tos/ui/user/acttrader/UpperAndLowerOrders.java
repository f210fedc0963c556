/*
 * Stacks a transparent overlay above the Active Trader table (header, viewport and grouping panel)
 * and on it paints, for each order column, pills for orders whose prices lie above or below the
 * visible price range, each pill row marked by a small vertical arrow. While painting, the shared
 * painter records a position for each pill in upperAndLower, and getActionContext hit-tests mouse
 * events against those positions, so clicks always match the most recent paint. Pixel sizes come
 * from lookAndFeelUpdated, and nothing is painted until it has run and set chartLaf. Price-stat
 * list changes and drawInvisibleOrders trigger repaints; during a screenshot the overlay paints
 * nothing.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;
import com.fenvetro.toschart.widgets.icons.BaseOrderArrow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings("serial")
public class UpperAndLowerOrders extends JPanel implements EntityListListener<PriceStat>, LAFAware {
    @NonNls
    private static final OrderPainter PAINTER = new OrderPainter() {
        @Override
        public ActiveTraderRendererDirection getDirection(OrderSide side) {
            // BUY and SELL get their preview directions; any other side falls to MIXED.
            switch (side) {
                case SELL:
                    return ActiveTraderRendererDirection.PRV_SELL;
                case BUY:
                    return ActiveTraderRendererDirection.PRV_BUY;
                default:
                    return ActiveTraderRendererDirection.MIXED;
            }
        }
    };
    /**
     * Sizes in font-size units, turned into pixels in lookAndFeelUpdated so they scale with the
     * current font.
     */
    private static final float ARROW_SIDE_FS = 1.5f;
    private static final float GAP_FS = 0.2f;

    /**
     * Hit regions for the pills drawn in the last paint, in the overlay's coordinates; cleared and
     * refilled on each paint.
     */
    private final List<PriceStat.OrdersPosition> upperAndLower = new ArrayList<>();
    private final ActiveTraderTable table;
    private final JViewport viewport;
    private final ActiveTraderModel activeTraderModel;
    private final JPanel headerAndViewport;
    private final JPanel viewportAndGrouping;
    private final JComponent transparentTopPanel;

    /**
     * Stays null until lookAndFeelUpdated runs, and the overlay skips painting while it is null.
     */
    private ChartLookAndFeel chartLaf;
    private int orderPillHeightPx;
    private int arrowXOffsetPx;
    private int arrowSidePx;
    private int arrowHeightPx;
    private int gapPx;

    /**
     * While true, paintUpperAndLower returns at once, so the overlay is left out of screenshots
     * and upperAndLower keeps its previous contents.
     */
    private boolean inScreenshotProcess;

    public UpperAndLowerOrders(GroupingPanel groupingPanel) {
        super(null);
        table = groupingPanel.getActiveTraderTable();
        PAINTER.setTable(table);
        viewport = groupingPanel.getViewport();
        activeTraderModel = groupingPanel.getActiveTraderModel();

        transparentTopPanel = UIName.set(new JComponent() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The null check keeps painting from running before sizes and colours exist,
                // because every pixel field is still zero until lookAndFeelUpdated runs.
                if (chartLaf != null)
                    paintUpperAndLower((Graphics2D) g);
            }

            // lets mouse events pass through to the components below
            @Override
            public boolean contains(int x, int y) {
                return false;
            }
        }, "UpperAndLowerOrders.1");
        transparentTopPanel.setOpaque(false);

        headerAndViewport = UIName.set(new JPanel(new BorderLayout()), "UpperAndLowerOrders.2");
        headerAndViewport.add(table.getTableHeader(), BorderLayout.NORTH);
        headerAndViewport.add(viewport, BorderLayout.CENTER);

        viewportAndGrouping = UIName.set(new JPanel(new BorderLayout()), "UpperAndLowerOrders.3");
        viewportAndGrouping.add(headerAndViewport, BorderLayout.CENTER);
        viewportAndGrouping.add(groupingPanel, BorderLayout.WEST);

        // Swing paints the child with the lower index last, so adding the overlay first keeps it
        // drawn above the table.
        add(transparentTopPanel);
        add(viewportAndGrouping);
    }

    public JPanel getHeaderAndViewport() {
        return headerAndViewport;
    }

    public void onScreenshotProcessStateChange(ScreenshotBuilder.ProcessState processState) {
        inScreenshotProcess = (processState == ScreenshotBuilder.ProcessState.START);
    }

    /**
     * The two children overlap fully, so returning false makes Swing repaint the siblings together
     * instead of assuming children never overlap.
     */
    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    @Override
    public void doLayout() {
        // With a null layout, both children get the whole panel, so the overlay's coordinates
        // match the table area underneath it.
        Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());

        viewportAndGrouping.setBounds(bounds);
        transparentTopPanel.setBounds(bounds);
    }

    protected ActionContext getActionContext(ContextDescriptor cd, MouseEvent e,
        ActiveTraderModel activeTraderModel, ActionReason actionReason)
    {
        // Pill positions were recorded in the overlay's coordinate space while painting, so the
        // event is converted into that space before matching.
        e = SwingUtilities.convertMouseEvent(this, e, transparentTopPanel);
        // The first position that matches wins; if none matches, the method returns null.
        for (PriceStat.OrdersPosition position : upperAndLower) {
            if (position.isMatch(e.getPoint())) {
                return position.getContextByOrderPosition(cd, e, e.getPoint(), activeTraderModel, actionReason);
            }
        }
        return null;
    }

    protected void drawInvisibleOrders() {
        transparentTopPanel.repaint();
    }

    /**
     * Paints the buy preview pill and then the sell pill, skipping any with an empty message, and
     * returns x moved past each pill drawn; x is returned unchanged when the table needs no
     * preview.
     */
    private int paintPreview(Graphics2D g, int x, int y, ValueRange range, ActiveTraderColumn.Code code) {
        if (!table.isPreviewNeeded())
            return x;

        String msgBuy = activeTraderModel.getPreviewMessage(range, OrderSide.BUY, code);
        if (!msgBuy.isEmpty())
            x += PAINTER.paintOrder(g, ActiveTraderRendererDirection.PRV_BUY, x, y, msgBuy);
        String msgSell = activeTraderModel.getPreviewMessage(range, OrderSide.SELL, code);
        if (!msgSell.isEmpty())
            x += PAINTER.paintOrder(g, ActiveTraderRendererDirection.PRV_SELL, x, y, msgSell);
        return x;
    }

    private void paintUpperAndLower(Graphics2D g) {
        if (inScreenshotProcess)
            return;
        // Cleared on every paint, so old pill positions from a previous scroll or resize cannot
        // match a click.
        upperAndLower.clear();
        // PAINTER is static, so it is bound to this panel's table again before each paint in case
        // another instance rebound it since construction.
        PAINTER.setTable(table);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        TableColumnModel columnModel = table.getColumnModel();
        for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
            final ActiveTraderColumn column = (ActiveTraderColumn) table.getEntityColumn(columnIndex);
            if (column.getCode().isOrderColumn()) {
                // Each order column's pills start 20 px right of that column's header left edge.
                paintOrders(g, table.getTableHeader().getHeaderRect(columnIndex).x + 20, column.getCode());
            }
        }
    }

    private void paintOrders(Graphics2D g, int x, ActiveTraderColumn.Code code) {
        // The upper arrow sits gapPx below the header and the pills start arrowHeightPx under it;
        // for example, gap 2, header 20 and arrow height 6 put the arrow at y 22 and the pills at
        // y 28.
        int upperArrowY = gapPx + table.getTableHeader().getHeight();
        int upperY = upperArrowY + arrowHeightPx;
        int upperX = x;

        double topVisiblePrice = ActiveTraderTablePanel.getTopVisiblePrice(table, viewport);
        // Marks the index at which this group's positions start, so the entry at pos is the first
        // pill added for the group and is used for the hover test.
        int pos = upperAndLower.size();
        Point mousePosition = GlobalMouseTracker.getMousePosition(this);
        // Drawn only if we have right data
        List<OrderData> upperOrders = Double.isNaN(topVisiblePrice) ? Collections.<OrderData>emptyList() :
            table.adjustUpperLowerDraggingOrders(
                activeTraderModel.getOrdersByPrice(topVisiblePrice, Double.MAX_VALUE, code));
        ValueRange upperRange = new ValueRange(topVisiblePrice, Integer.MAX_VALUE);

        // A NaN top price means no visible rows to measure from, so neither the preview nor any
        // order is drawn above.
        if (!Double.isNaN(topVisiblePrice))
            upperX = paintPreview(g, upperX, upperY, upperRange, code);
        if (!upperOrders.isEmpty()) {
            PAINTER.paintOrders(g, upperX, upperY, upperOrders, mousePosition, upperAndLower);
            ActiveTraderRendererDirection direction;
            // When a preview pill moved upperX, the arrow takes the preview's colour: buy if a buy
            // preview message exists, else sell. Otherwise it uses the orders' direction,
            // highlighted when the mouse is over the first pill.
            if (upperX != x) {
                direction = getDirection(upperRange, code);
            } else {
                direction = getDirection(upperOrders);
                if (mousePosition != null && upperAndLower.get(pos).isMatch(mousePosition))
                    direction = PAINTER.highlightDirection(direction);
            }
            Color arrowBackground = chartLaf.getOrderPillBackgroundColor(direction);
            BaseOrderArrow.VERTICAL.paint(g, arrowBackground, x + arrowXOffsetPx, upperArrowY,
                arrowSidePx, arrowHeightPx, false);
        }

        // Reset so the lower group's hover test reads its own first pill, not one from the upper
        // group.
        pos = upperAndLower.size();
        // The lower arrow hugs the bottom edge and the pills sit one pill height above it; for
        // example, height 400, gap 2 and arrow height 6 give an arrow at y 392 and pills at y 392
        // minus the pill height.
        int lowerArrowY = getHeight() - gapPx - arrowHeightPx;
        int lowerY = lowerArrowY - orderPillHeightPx;
        int lowerX = x;

        double bottomVisiblePrice = ActiveTraderTablePanel.getBottomVisiblePrice(table, viewport);
        // Orders priced from -1 up to the bottom visible price, that is, those below the visible
        // rows.
        List<OrderData> lowerOrders = Double.isNaN(bottomVisiblePrice) ? Collections.<OrderData>emptyList() :
            table.adjustUpperLowerDraggingOrders(
                activeTraderModel.getOrdersByPrice(-1, bottomVisiblePrice, code));
        ValueRange lowerRange = new ValueRange(0, bottomVisiblePrice);

        if (!Double.isNaN(bottomVisiblePrice))
            lowerX = paintPreview(g, lowerX, lowerY, lowerRange, code);
        if (!lowerOrders.isEmpty()) {
            PAINTER.paintOrders(g, lowerX, lowerY, lowerOrders, mousePosition, upperAndLower);
            ActiveTraderRendererDirection direction;
            if (lowerX != x) {
                direction = getDirection(lowerRange, code);
            } else {
                direction = getDirection(lowerOrders);
                if (mousePosition != null && upperAndLower.get(pos).isMatch(mousePosition))
                    direction = PAINTER.highlightDirection(direction);
            }
            Color arrowBackground = chartLaf.getOrderPillBackgroundColor(direction);
            BaseOrderArrow.VERTICAL.paint(g, arrowBackground, x + arrowXOffsetPx, lowerArrowY,
                arrowSidePx, arrowHeightPx, true);
        }
    }

    private static ActiveTraderRendererDirection getDirection(List<OrderData> orders) {
        boolean haveBuy = false;
        for (OrderData order : orders) {
            // Active Trader pills show one leg per order, so a multi-leg order stops painting with
            // an exception.
            if (order.getLegsCount() != 1)
                throw new IllegalStateException("multi leg order in AT? " + order);
            haveBuy = (order.getLeg(0).getOrderSide() == OrderSide.BUY);
        }
        if (haveBuy)
            return ActiveTraderRendererDirection.PRV_BUY;
        return ActiveTraderRendererDirection.PRV_SELL;
    }

    /**
     * Gives buy when a non-empty buy preview message exists for the range, and sell in every other
     * case, including a null message.
     */
    private ActiveTraderRendererDirection getDirection(ValueRange range, ActiveTraderColumn.Code code) {
        String msgBuy = activeTraderModel.getPreviewMessage(range, OrderSide.BUY, code);
        if (msgBuy != null && !msgBuy.isEmpty())
            return ActiveTraderRendererDirection.PRV_BUY;
        return ActiveTraderRendererDirection.PRV_SELL;
    }

    @Override
    public void entityListChanged(EntityList<PriceStat> priceStats, List<PriceStat> changedEntities) {
        // Any change in price stats repaints this whole panel, so the overlay pills and their
        // recorded positions follow the new prices.
        Util.trueRepaint(this);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        PAINTER.lookAndFeelUpdated(laf);
        // Colours for pill backgrounds and arrows come from this chart look and feel, built again
        // on each look-and-feel change.
        this.chartLaf = new TosChartLookAndFeel(null, laf);
        OrderPillSizeScheme orderPillSizeScheme = (
            (TosControlsSizeScheme) laf.getControlsSizeScheme()).getOrderPillSizeScheme();

        Graphics2D g = GraphicsPrimitives.createMockGraphics(laf.getFontResolver()
            .resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        // Pill height is measured on a mock Graphics with the default font, because no real
        // Graphics exists outside painting; the lower pill row's y depends on it.
        orderPillHeightPx = PAINTER.calcPillDimension(g, ActiveTraderRendererDirection.MIXED,
            "<ignored>", false).height;
        arrowSidePx = LAFUtil.convertFontSizeToPixels(laf, ARROW_SIDE_FS);
        // The arrow is half as tall as it is wide, using integer division; for example, a side of
        // 13 px gives a height of 6 px.
        arrowHeightPx = arrowSidePx / 2;
        arrowXOffsetPx = LAFUtil.convertFontSizeToPixels(laf, orderPillSizeScheme.getBorderRadiusFs());
        gapPx = LAFUtil.convertFontSizeToPixels(laf, GAP_FS);
    }
}
