/*
 * Builds the central Active Trader ladder. It assembles the model, the table, the viewport helper,
 * the grouping panel, the order sub-panel and a marker overlay, and puts a column on the right
 * with the customize button, the zoom buttons and the scroll bar. The scroll bar runs from 0 to 99
 * and maps to a normalized row position. When the value reaches either end, the model's step range
 * grows by a tenth and the view is placed back near the rows it showed before. Zooming reads the
 * price at the center first and, in a deferred task, scrolls to the closest remaining price.
 * Listeners tie resizes, price-column clicks and screenshot state to re-centering and to redrawing
 * invisible orders.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.OutsideMarkersPanel;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.dnd.DnDUtil;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Central panel of Active Trader Window. Layers the outside markers panel over the order panels,
 * and encapsulates them together with zoom controls and scroll bar.
 */
public class ActiveTraderTablePanel extends JPanel implements Zoomable {
    /**
     * Owns the viewport and scroll bar; the anonymous subclass from createViewportHelper reads
     * subPanel, activeTraderModel and groupingPanel, which are assigned later in the constructor.
     */
    private final ScrollableViewportHelper viewportHelper;
    private final ActiveTraderTable table;
    /**
     * Built over the model's entity list; createTable reads this field directly, and destroy shuts
     * it down.
     */
    private final NodeTableModel<PriceStat> tableModel;
    private final ActiveTraderModel activeTraderModel;
    private final PriceColumnScrolling scrolling;

    private final UpperAndLowerOrders subPanel;
    private final ZoomControl zoomControl;
    private final JPanel scrollPanel;
    private final GroupingPanel groupingPanel;

    /**
     * Constructs panel.
     */
    public ActiveTraderTablePanel(ContextDescriptor cd, ModelReinitListener modelReinitListener, TosColumnList columnList) {
        super(new BorderLayout());
        // create model before table
        activeTraderModel = new ActiveTraderModel(cd, modelReinitListener);

        // The helper must exist before the table, because createTable adds the helper's wheel
        // listener to the table header.
        viewportHelper = createViewportHelper();
        // Assigned before createTable, since the overridable createTable passes this field, not a
        // parameter, to ActiveTraderTable.
        this.tableModel = new TosNodeTableModel<>(cd, activeTraderModel.getEntityList(), columnList);
        this.table = createTable(cd, viewportHelper, activeTraderModel, columnList);
        // The preview is given the table and viewport before the table is installed as the
        // viewport's view.
        activeTraderModel.getPreview().setup(table, viewportHelper.getViewport());
        viewportHelper.setView(table);

        scrolling = new PriceColumnScrolling(viewportHelper, table);

        groupingPanel = UIName.set(new GroupingPanel(cd, table, viewportHelper.getViewport()), "ActiveTraderTablePanel.8");
        // The grouping panel is wrapped by the upper/lower orders panel, which becomes the lower
        // layer.
        subPanel = UIName.set(new UpperAndLowerOrders(groupingPanel), "ActiveTraderTablePanel.1");
        OutsideMarkersPanel outsideMarkersPanel = UIName.set(new OutsideMarkersPanel(table, viewportHelper.getViewport()), "ActiveTraderTablePanel.4");

        // The markers panel is added first, so it holds index 0, which Swing paints above
        // subPanel; LayeredPanel gives both the full bounds.
        LayeredPanel centerPanel = new LayeredPanel();
        centerPanel.add(outsideMarkersPanel);
        centerPanel.add(subPanel);

        // The zoom control gets this panel as its Zoomable target.
        zoomControl = new ZoomControl(this);
        // TODO: refactor initialization from here and below
        scrollPanel = createScrollPanel(table.getCustomizeMenu(), zoomControl, viewportHelper.getScrollBar());
        add(centerPanel, BorderLayout.CENTER);
        add(scrollPanel, BorderLayout.EAST);
        // The order tag key is bound in the context before its value is set to the ladder tag
        // string.
        cd.bind(ActiveTraderActionItem.ORDER_TAG);
        ActiveTraderActionItem.ORDER_TAG.setValue(cd, OrderTag.AT_LADDER.getTagString());
        // Runs last because the listeners need table, zoomControl, subPanel and viewportHelper to
        // be assigned.
        installListeners(cd, modelReinitListener);

    }

    /**
     * Cleans up internal resources related to the panel resources for good.
     */
    public void destroy() {
        // Only the table model is shut down here; the listeners added in installListeners stay
        // registered.
        tableModel.shutdown();
    }

    /**
     * May be overridden to provide alternative scroll panel arrangement.
     */
    protected JPanel createScrollPanel(JPopupMenu customizePopupMenu, ZoomControl zoomControl, JScrollBar scrollBar) {
        CustomPanel scrollPanel = UIName.set(new CustomPanel(new BorderLayout()), "ActiveTraderTablePanel.2");

        // The scroll bar fills the center and the customize and zoom controls sit above it in the
        // north slot.
        scrollPanel.add(scrollBar, BorderLayout.CENTER);
        // Top panel -----------------------------------------------
        JPanel topControls = UIName.set(new JPanel(new VerticalLineLayout()), "ActiveTraderTablePanel.5");
        final FlatDropDownButton customizeButton = UIName.set(new FlatDropDownButton(TosIconFactory.getTableHeaderCustomizeIcon()), "ActiveTraderTablePanel.6");
        customizeButton.setSizeSchemeGetter(ZoomControl.ZOOM_BUTTON_SIZE_SCHEME_GETTER);
        customizeButton.setColorSchemeGetter(ZoomControl.ZOOM_BUTTON_COLOR_SCHEME_GETTER);
        customizeButton.setToolTipText(Settings.CUSTOMIZE_MENU_ITEM);
        customizeButton.setPopupMenu(customizePopupMenu);
        customizeButton.setFocusable(false);
        
        CustomPanel customizationPanel = UIName.set(new CustomPanel(new BorderLayout()), "ActiveTraderTablePanel.3");
        customizationPanel.add(customizeButton);
        // The same dimension, built from the factor 1.2 and the look-and-feel's table header
        // height, is passed as all three sizes, so the button cell follows the header height.
        customizationPanel.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> {
            float headerHeight = laf.getControlsSizeScheme().getTableHeaderSizeScheme().getHeaderHeight();
            FontSizeDimension dimension = new FontSizeDimension(1.2f, headerHeight);
            return new LayoutSizeSchemeImpl(dimension, dimension, dimension);
        }));

        topControls.add(customizationPanel);
        // Zoom controls are stacked vertically under the customize button, in the order the zoom
        // control returns them.
        for (final JComponent control : zoomControl.getZoomControls()) {
            topControls.add(control);
        }
        scrollPanel.add(topControls, BorderLayout.NORTH);
        return scrollPanel;
    }

    public ActiveTraderModel getActiveTraderModel() {
        return activeTraderModel;
    }

    public ZoomControl getZoomControl() {
        return zoomControl;
    }

    public GroupingPanel getGroupingPanel() {
        return groupingPanel;
    }

    public JPanel getTableAndHeaderPanel() {
        return subPanel.getHeaderAndViewport();
    }

    public JPanel getScrollPanel() {
        return scrollPanel;
    }

    public void drawInvisibleOrders() {
        subPanel.drawInvisibleOrders();
    }

    @Override
    public void zoomIn() {
        // The center price is read before zooming because zooming changes which prices the rows
        // hold; re-centering is deferred, and a NaN center leaves the scroll position unchanged.
        final double priceAtCenter = getPriceAtCenter();
        activeTraderModel.zoomIn();
        centerAtPrice(priceAtCenter);
    }

    @Override
    public void zoomOut() {
        final double priceAtCenter = getPriceAtCenter();
        activeTraderModel.zoomOut();
        centerAtPrice(priceAtCenter);
    }

    @Override
    public void zoomReset() {
        activeTraderModel.zoomReset();
        // Reset centers on the 0-th price instead of keeping the previous center price.
        Threads.invokeLater(viewportHelper::centerView);
    }

    /**
     * Rebuilds table data to reflect new data, and centers the view.
     */
    public void rebuildAndCenter() {
        // Nothing is rebuilt while the panel is off screen.
        if (!isShowing()) {
            return;
        }
        // Re-applies the current zooming steps to the model before centering the view.
        activeTraderModel.setZoomingSteps(activeTraderModel.getZoomingSteps()); // TODO: is this needed?
        viewportHelper.centerView();
    }

    public boolean isOrderDragging() {
        // True while either a grouped order drag or a table drag is in progress.
        return groupingPanel.isGroupDragging() || table.isDragging();
    }

    public void centerView() {
        viewportHelper.centerView();
    }

    /**
     * May be overridden to provide viewport helper with extended functionality.
     */
    protected ScrollableViewportHelper createViewportHelper() {
        return new ScrollableViewportHelper() {
            @Override
            protected void onPositionChange(int scrollOffset) {
                // Redraws invisible orders, repositions the order preview, then tells the grouping
                // panel about the new offset.
                subPanel.drawInvisibleOrders();
                final OrderPreview preview = activeTraderModel.getPreview();
                final Point lastMousePoint = preview.getLastMousePosition();
                //Fix size of order preview panel when mouse is not moving on AT during content scrolling
                final Point lastViewPoint = preview.getLastViewPosition();
                if (lastMousePoint != null) {
                    // Moves the last mouse point from the old view position to the new offset; for
                    // example, mouse y 300, old view y 1000 and offset 1040 give y 340. The old
                    // view position is expected to be non-null whenever a mouse point is.
                    final Point point = new Point(lastMousePoint.x, lastMousePoint.y - lastViewPoint.y + scrollOffset);
                    preview.drawOrderPreview(point);
                }
                groupingPanel.processViewPortOffsetChanged();
            }

            @Override
            public void centerView() {
                // Position 0 puts the 0-th price in the middle of the view.
                setScrollBarPosition(0);
            }
        };
    }

    /**
     * May be overridden to provide table with extended functionality.
     */
    protected ActiveTraderTable createTable(ContextDescriptor cd, ScrollableViewportHelper viewportHelper,
                                            ActiveTraderModel activeTraderModel, TosColumnList columnList)
    {
        ActiveTraderTable table = UIName.set(new ActiveTraderTable(cd, tableModel, activeTraderModel) {
            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
                // A hit on an upper or lower order takes precedence over the table's own context.
                ActionContext upperLowerOrdersAction = clickOnUpperLowerOrders(me);
                if (upperLowerOrdersAction != null) {
                    return upperLowerOrdersAction;
                }
                return super.getActionContext(me, actionReason);
            }
        }, "ActiveTraderTablePanel.7");
        // Wheel scrolling over the header scrolls the ladder; the table's drop targets are then
        // cleared.
        table.getTableHeader().addMouseWheelListener(viewportHelper.getMouseWheelListener());
        DnDUtil.clearTableDropTargets(table);
        return table;
    }

    protected void installListeners(ContextDescriptor cd, ModelReinitListener modelReinitListener) {
        {
            // add centering by scrollbar click
            MouseListener autoCenterMouseListener = new ActiveTraderAutoCenterMouseListener(cd);
            // One listener instance serves both the table and the scroll bar.
            table.addMouseListener(autoCenterMouseListener);
            viewportHelper.getScrollBar().addMouseListener(autoCenterMouseListener);
        }
        {
            // add centering by scrolling over zoom buttons
            zoomControl.getZoomIn().addMouseWheelListener(viewportHelper.getMouseWheelListener());
            zoomControl.getZoomReset().addMouseWheelListener(viewportHelper.getMouseWheelListener());
            zoomControl.getZoomOut().addMouseWheelListener(viewportHelper.getMouseWheelListener());
        }
        // subPanel receives entity list changes from the model.
        activeTraderModel.getEntityList().addEntityListListener(subPanel);

        // re-centrize on table resize
        table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // re-init table model and center at first model reinit.
                // Until model is reinited, table height remains 0
                if (table.getHeight() != 0) {
                    // On Swing thread, non-0 height means table size is fully changed
                    modelReinitListener.onModelReinitOrTableResize();
                }
                // The view position is checked on every resize, including those that leave the
                // height at 0.
                viewportHelper.checkViewPosition();
            }
        });
        // setup table listeners
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint returns -1 outside any column, and such clicks are ignored.
                int columnIndex = table.columnAtPoint(e.getPoint());
                if (columnIndex < 0) {
                    return;
                }
                // Every column is assumed to be an ActiveTraderColumn; a click on the price column
                // rebuilds and re-centers.
                ActiveTraderColumn column = (ActiveTraderColumn) table.getEntityColumn(columnIndex);
                if (column.getCode() == ActiveTraderColumn.Code.PRICE) {
                    rebuildAndCenter();
                }
            }
        });
        viewportHelper.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // A viewport resize changes which orders fall outside the view, so they are
                // redrawn.
                subPanel.drawInvisibleOrders();
            }
        });
        // Every scroll bar adjustment is checked for reaching an end; expandTableIfNeeded ignores
        // changes made while the thumb is being dragged.
        viewportHelper.getScrollBar().addAdjustmentListener(e -> expandTableIfNeeded());
        // Screenshot state changes are passed to subPanel with the key's current value.
        cd.addListener(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY,
                key -> subPanel.onScreenshotProcessStateChange(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY.getValue(cd)));
    }
    
    @Override
    public Dimension getPreferredSize() {
        // table is null until the constructor assigns it, so calls made earlier fall back to the
        // default size.
        return table != null ? table.getPreferredSize() : super.getPreferredSize();
    }

    /**
     * @return price in the table center
     */
    private double getPriceAtCenter() {
        // Uses the row at the middle of the visible rectangle; -1 there yields NaN.
        Rectangle visible = table.getVisibleRect();
        Point center = new Point(visible.x + visible.width / 2, visible.y + visible.height / 2);
        int row = table.rowAtPoint(center);
        if (row == -1) {
            return Double.NaN;
        }
        return table.getEntity(row).price();
    }

    public static double getTopVisiblePrice(ActiveTraderTable table, JViewport viewport) {
        // Takes the row after the one under the viewport's top-left point; a -1 from rowAtPoint
        // becomes row 0.
        final int topVisibleRow = table.rowAtPoint(viewport.getViewPosition()) + 1;
        final ActiveTraderModel activeTraderModel = table.getActiveTraderModel();
        final double topVisiblePrice;
        // NaN when the model is empty or the next row lies past the last entity.
        if (topVisibleRow >= activeTraderModel.getEntityCount() || activeTraderModel.getEntityCount() == 0) {
            topVisiblePrice = Double.NaN;
        } else {
            PriceStat entry = table.getEntity(Math.max(topVisibleRow, 0));
            topVisiblePrice = entry.price();
        }
        return topVisiblePrice;
    }

    public static double getBottomVisiblePrice(ActiveTraderTable table, JViewport viewport) {
        // Uses the row at the viewport's bottom edge; -1 or an index past the end is clamped to
        // the last row.
        int bottomVisibleRow = table.rowAtPoint(new Point(0, viewport.getViewPosition().y + viewport.getHeight()));
        if (bottomVisibleRow < 0 || bottomVisibleRow > table.getRowCount() - 1) {
            bottomVisibleRow = table.getRowCount() - 1;
        }
        ActiveTraderModel activeTraderModel = table.getActiveTraderModel();
        final double bottomVisiblePrice;
        // An empty model yields NaN before any entity is read.
        if (activeTraderModel.getEntityCount() == 0) {
            bottomVisiblePrice = Double.NaN;
        } else {
            PriceStat entry = table.getEntity(bottomVisibleRow);
            bottomVisiblePrice = entry.price();
        }
        return bottomVisiblePrice;
    }

    /**
     * Scrolls table so that price is in the center.
     */
    private void centerAtPrice(final double priceAtCenter) {
        // NaN means no row was at the center, so the scroll position is left unchanged.
        if (Double.isNaN(priceAtCenter)) {
            return;
        }
        Threads.invokeLater(() -> {
            PriceStat closest = null;
            int index = -1;
            int currentIndex = 0;
            for (PriceStat priceStat : activeTraderModel.getEntityList()) {
                // Linear scan for the entry nearest the target price; the strict comparison keeps
                // the earlier entry on ties.
                if (closest == null || Math.abs(closest.price() - priceAtCenter) > Math.abs(priceStat.price() - priceAtCenter)) {
                    closest = priceStat;
                    index = currentIndex;
                }
                currentIndex++;
            }
            if (closest == null) {
                return;
            }
            // Converts the list index into a position relative to the 0-th price; with stepsUp 50,
            // index 60 gives position 10.
            setScrollBarPosition(index - activeTraderModel.getStepsUp());
        });
    }

    /**
     * Scrolls table to position specified in rows, with 0 meaning the 0-th price
     * is in middle of view.
     */
    private void setScrollBarPosition(double position) {
        // Need to clamp inner scroll position so that table occupied by the price levels (including closed markets)
        // was the maximum which could be shown in full.
        // position is measured relatively the middle of the table occupied exclusively by levels of prices
        final ActiveTraderModel model = table.getActiveTraderModel();
        // With stepsUp 50, stepsDown -50 and 20 rows, top is -40 and bottom is 40, so the position
        // stays at least half a view inside the price levels.
        final double top = -model.getStepsUp() + table.getNumRows() / 2.0;
        final double bottom = -model.getStepsDown() - table.getNumRows() / 2.0;
        position = Math.max(position, top);
        position = Math.min(position, bottom);
        // Continuing the example, position 10 normalizes to (10 + 40) / 80 = 0.625, which becomes
        // scroll value round(61.875) = 62.
        double normalizedPosition = (position - top) / (bottom - top);

        // scroll value should be from 0 to 99
        int scrollBarPosition = (int) Math.round(normalizedPosition * 99);
        JScrollBar scrollBar = viewportHelper.getScrollBar();
        // setValue notifies adjustment listeners, including expandTableIfNeeded, so a value of 0
        // or 99 here can trigger a further expansion.
        if (scrollBar.getValue() != scrollBarPosition) {
            scrollBar.setValue(scrollBarPosition);
        }
        // The helper receives the exact fraction rather than the rounded scroll value.
        viewportHelper.setPosition(normalizedPosition);
    }

    /**
     * Expands table data if at the end of it.
     */
    private void expandTableIfNeeded() {
        final JScrollBar scrollBar = viewportHelper.getScrollBar();
        // Expansion waits until the user releases the thumb.
        if (scrollBar.getValueIsAdjusting()) {
            return;
        }
        if (scrollBar.getValue() == 0) {
            final int oldStepsUp = activeTraderModel.getStepsUp();
            // Grows the range by a tenth of its span; with stepsUp 50 and stepsDown -50 the
            // increment is 10, and a span under 10 steps gives 0, so nothing grows.
            final int increment = (oldStepsUp - activeTraderModel.getStepsDown()) / 10;
            activeTraderModel.setStepsUp(oldStepsUp + increment);
            Threads.invokeLater(() -> {
                groupingPanel.tableExpanded(increment);
                // Rows were added above, so the view is placed at the old top edge: -50 + 10 - 0.5
                // = -40.5 against the new top of -50.
                setScrollBarPosition(-oldStepsUp + table.getNumRows() / 2.0 - 0.5);
                // Grouping panel and scrolling are told how many rows were added above; the
                // downward case notifies neither.
                scrolling.tableExpanded(increment);
            });
        }
        if (scrollBar.getValue() == 99) {
            final int oldStepsDown = activeTraderModel.getStepsDown();
            // Grows downward by a tenth of the span; for example stepsDown -50 becomes -60, and
            // the view is placed at 50 - 10 + 0.5 = 40.5.
            activeTraderModel.setStepsDown(oldStepsDown + (oldStepsDown - activeTraderModel.getStepsUp()) / 10);
            Threads.invokeLater(() -> setScrollBarPosition(-oldStepsDown - table.getNumRows() / 2.0 + 0.5));
        }
    }

    private ActionContext clickOnUpperLowerOrders(MouseEvent me) {
        //if order is selected
        //I convert event location because I want to get top selected order (not a line) under mouse cursor position
        me = SwingUtilities.convertMouseEvent(table, me, subPanel);
        // The context is always built with the MENU reason, whatever reason the table was asked
        // for.
        return subPanel.getActionContext(table.getContextDescriptor(), me, activeTraderModel, ActionReason.MENU);
    }

    private static class LayeredPanel extends JPanel {
        public LayeredPanel() {
            // A null layout manager; doLayout sizes the children itself.
            super(null);
        }

        @Override
        public void doLayout() {
            // Each child gets the panel's full bounds, so the layers overlap exactly.
            Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
            for (final Component component : getComponents()) {
                component.setBounds(bounds);
            }
        }
    }
}
