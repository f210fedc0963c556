/*
 * Displays a price ladder of PriceStat rows for the active trader view and turns mouse positions
 * into action contexts for orders, symbol actions or order previews. The constructor creates one
 * drag-drop listener that is shared by this table and the ActiveTraderModel, registers order and
 * price mouse listeners, and attaches a customize popup to the header. It also subscribes to the
 * screenshot and study-marker properties. getActionContext filters events by visibility, drag
 * state, preview validity and mouse-down mode, then dispatches on the column code. Row colors mark
 * the average-price row, and the header shows a Ctrl-limit hint while a preview order with a stop
 * price is drawn.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.NodeTableHeader;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableHeaderRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryConfig;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyMarkersConfig;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutsPreview;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ActiveTraderTable extends TosNodeTableWithEditableHeader<PriceStat> implements PropertyListener, ActionProvider.MousePressedHandler {

    /**
     * Header renderer colors: the dark theme uses the scheme's own header renderer colors, while
     * the bright theme overrides only the foreground with palette color B_206. One shared instance
     * is returned for every sort order.
     */
    private static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_SCHEME_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getTableHeaderRendererColorScheme();
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightTableHeaderRendererColorScheme(laf.getColorScheme().getColorPalette()) {
                @Override
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_206);
                }
            };
        }
    };

    public static final String CUSTOMIZE_ACTIVE_TRADER =
        LocalizerHook.getString_u("userbase.acttrader.ActiveTraderTable.CustomizeActiveTrader",
                                  "Customize Active Trader");
    public static final String HOLD_DOWN_CTRL_TO_ISSUE_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.acttrader.ActiveTraderTable.HoldDownCtrlToIssueLimitOrder",
                                  "Hold down Ctrl to issue \"Limit\" order");

    @NonNls
    public static final String UI_CLASS_ID = "ActiveTraderTableUI";

    /**
     * Created in the constructor and registered as wheel, component, key, mouse and motion
     * listener, and also handed to the model. The drag helper methods below simply delegate to it.
     */
    private final ActiveTraderDragDropRowListener dragOrderListener;
    private final ActiveTraderModel activeTraderModel;
    private final JPopupMenu customizeMenu;
    /**
     * Set from outside through setDragging. While it is true, getActionContext returns null, so no
     * context or preview is produced mid-drag.
     */
    private boolean dragging;
    protected static final List<OrderData> NO_ORDERS = Collections.emptyList();
    /**
     * Cell of the most recent MOUSE_PRESSED seen by getActionContext; both stay -1 until the first
     * press. A MENU request on a size column that is not itself a press proceeds only when it
     * lands on this same cell.
     */
    private int lastPressedRow = -1;
    private int lastPressedColumn = -1;
    /**
     * Set by drawPreviewOrder, cleared by removePreviewOrder, and read by the header's doLayout to
     * decide whether the Ctrl-limit hint gets real bounds.
     */
    private boolean showCtrlLimitTooltip;

    public ActiveTraderTable(ContextDescriptor cd, NodeTableModel<PriceStat> nodeTableModel, ActiveTraderModel activeTraderModel) {
        super(cd, null, nodeTableModel);
        this.activeTraderModel = activeTraderModel;
        this.dragOrderListener = new ActiveTraderDragDropRowListener(cd, this);

        // Must run after dragOrderListener is assigned, because installListeners registers that
        // instance.
        installListeners();
        setRowSelectionAllowed(false);
        setColorSchemeGetter(createColorSchemeGetter());
        customizeMenu = createCustomizeMenu();
        getTableHeader().addMouseListener(new TableHeaderMenuListener(customizeMenu));
        // Both subscriptions route to propertyFired, which tells the two keys apart by identity.
        cd.addListener(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY, this);
        cd.addListener((PropertyKey) StudyMarkersConfig.SHOW_STUDY_MARKERS, this);

        // The model receives the same listener instance the table uses, so drag state seen by both
        // stays consistent.
        activeTraderModel.setDragDropRowListener(dragOrderListener);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before customizeMenu is assigned, so the field can
        // still be null on that first call.
        if (customizeMenu != null) {
            LAFUtil.updateComponentTreeUI(customizeMenu);
        }
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    public ActiveTraderModel getActiveTraderModel() {
        return activeTraderModel;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean isDragging) {
        this.dragging = isDragging;
    }

    public boolean containsDragging(List<OrderData> orders) {
        return dragOrderListener.containsDragging(orders);
    }

    public List<OrderData> adjustDraggingOrders(PriceStat priceStat) {
        return dragOrderListener.adjustDraggingOrders(priceStat);
    }

    public List<OrderData> adjustUpperLowerDraggingOrders(List<OrderData> ordersByPrice) {
        return dragOrderListener.adjustUpperLowerDraggingOrders(ordersByPrice);
    }

    /**
     * False when the context holds no ATConfigurationModel or its quantity is invalid;
     * getActionContext then yields no context at all.
     */
    public boolean isPreviewNeeded() {
        ATConfigurationModel atcm = ATConfigurationModel.KEY.getValue(cd);
        return atcm != null && atcm.isQtyValid();
    }

    /**
     * Fractional count of rows that fit in the visible area. For example, a visible height of 510
     * with a row height of 20 gives 25.5.
     */
    public double getNumRows() {
        return (double)getVisibleRect().height / getRowHeight();
    }

    protected ResourceGetter<TableColorScheme> createColorSchemeGetter() {
        return new ResourceGetter<TableColorScheme>() {
            @Override
            public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                final ColorScheme scheme = laf.getColorScheme();
                return new DarkTableColorScheme(laf.getColorPalette(),
                    scheme.getTableSelectionColorScheme(), scheme.getFocusColorScheme()) {
                    @Override
                    public Color getRowColor(int row) {
                        // A row the model reports as the average price gets a translucent palette
                        // color (alpha 0.18 here, 0.31 in the bright variant). Every other row
                        // keeps the base scheme color.
                        if (getActiveTraderModel().isAvgPrice(getEntity(row)))
                            return colorPalette.getColor(ColorKey.D_145, 0.18f);
                        return super.getRowColor(row);
                    }
                };
            }

            @Override
            public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                final ColorScheme scheme = laf.getColorScheme();
                return new BrightTableColorScheme(laf.getColorPalette(),
                    scheme.getTableSelectionColorScheme(), scheme.getFocusColorScheme()) {
                    @Override
                    public Color getRowColor(int row) {
                        if (getActiveTraderModel().isAvgPrice(getEntity(row)))
                            return colorPalette.getColor(ColorKey.B_226, 0.31f);
                        return super.getRowColor(row);
                    }
                };
            }
        };
    }

    /**
     * For the screenshot key, the new process state is pushed to each column whose renderer for
     * row 0 is an OrderColumnRenderer, so row 0 stands in for the whole column. Toggling study
     * markers forces a full repaint.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == ScreenshotBuilder.SCREENSHOT_PROCESS_KEY) {
            ScreenshotBuilder.ProcessState processState = ScreenshotBuilder.SCREENSHOT_PROCESS_KEY.getValue(cd);
            final int size = getColumnCount();
            for (int i = 0; i < size; i++) {
                final TableCellRenderer cellRenderer = getCellRenderer(0, i);
                if (cellRenderer instanceof OrderColumnRenderer) {
                    OrderColumnRenderer orderColumnRenderer = (OrderColumnRenderer)cellRenderer;
                    orderColumnRenderer.onScreenshotProcessStateChange(processState);
                }
            }
        } else if (key == StudyMarkersConfig.SHOW_STUDY_MARKERS) {
            Util.trueRepaint(this);
        }
    }

    public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
        if (!getVisibleRect().contains(me.getPoint()))
            return null;

        if (dragging)
            return null;

        if (!isPreviewNeeded())
            return null;

        // The row comes from the raw point and is used directly with getEntity. Out-of-market rows
        // end here with null.
        final int row = rowAtPoint(me.getPoint());

        if (getEntity(row).isOutFromMarket())
            return null;

        // columnAtPoint returns -1 past the last column; clamping to 0 makes such points act as
        // the first column.
        int columnIndex = Math.max(columnAtPoint(me.getPoint()), 0);
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            lastPressedRow = row;
            lastPressedColumn = columnIndex;
        }
        ActiveTraderColumn column = (ActiveTraderColumn)getEntityColumn(columnIndex);

        boolean isMousePressed = me.getID() == MouseEvent.MOUSE_PRESSED;
        boolean isMouseMoved = me.getID() == MouseEvent.MOUSE_MOVED;
        boolean isMouseDownMode = UserProperties.get(cd, UserProperty.AT_DOWN_WHILE_AUTO_SEND);

        // Without mouse-down mode, presses never produce a context; only other event types such as
        // moves, releases and clicks reach the column dispatch.
        if (!isMouseDownMode && isMousePressed)
            return null;
        // In mouse-down mode, any non-move event passes only when its press-ness matches
        // isSendImmediate. A press passes if send-immediate is true, and a release or click passes
        // if it is false; otherwise the XOR is true and null is returned.
        if (!isMouseMoved && isMouseDownMode && (isMousePressed ^ SymbolOrderActionItem.isSendImmediate(cd, me)))
            return null;

        if (column.getCode() == ActiveTraderColumn.Code.BIDSIZE || column.getCode() == ActiveTraderColumn.Code.ASKSIZE) {
            final PriceStat entry = getEntity(row);
            boolean isAsk = column.getCode() == ActiveTraderColumn.Code.ASKSIZE;
            // The ASKSIZE column yields the BID action key and the BIDSIZE column yields the ASK
            // key. isAsk is still passed to getOrderType to pick the order type.
            ActionKey key = isAsk ? SymbolActionItem.BID : SymbolActionItem.ASK;
            // Example: press on row 5, size column 2, then a menu request on row 6 is rejected.
            // The same request on row 5, column 2 proceeds.
            if (actionReason == ActionReason.MENU && !isMousePressed
                    && (row != lastPressedRow || columnIndex != lastPressedColumn)) {
                return null;
            }
            return ActiveTraderUtil.getOrderContext(cd, key, entry.getOrderType(isAsk, cd), entry.price(),
                    me, entry, activeTraderModel.getSymbolAndRef());
        } else if (column.getCode() == ActiveTraderColumn.Code.PRICE) {
            final PriceStat entry = getEntity(row);
            return new ActionContext(cd, ActionGroup.SYMBOL, null, entry, null, me);
        } else if (column.getCode().isOrderColumn()) {
            final PriceStat entry = getEntity(row);
            Point point = me.getPoint();
            Point cellPoint = getCellPoint(point);
            // The x offset within the cell selects which drawn order, if any, lies under the
            // pointer. Null means empty space and gives no context.
            PriceStat.OrdersPosition position = entry.findOrderPosition(column.getCode(), cellPoint.x);
            if (position == null)
                return null;
            return position.getContextByOrderPosition(cd, me, cellPoint, activeTraderModel, actionReason);
        } else {
            // Remaining columns ignore presses and defer every other event to the superclass
            // behaviour.
            if (isMousePressed)
                return null;
            return super.getActionContext(me, actionReason);
        }
    }

    public JPopupMenu getCustomizeMenu() {
        return customizeMenu;
    }

    public boolean isRowHighlighted(int row) {
        return getEntity(row).isHighlighted();
    }

    /**
     * The first item opens a column configurator over this table's column list, given all columns
     * plus the packed default and configurable sets. Three show-toggle items for the position
     * summary, study markers and crosshair sync follow it.
     */
    protected JPopupMenu createCustomizeMenu() {
        JPopupMenu customizeMenu = UIName.set(new JPopupMenu(), "ActiveTraderTable.4");
        ColumnListConfigurator.createCustomizeItem(customizeMenu).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ColumnListConfigurator configurator = UIName.set(new ColumnListConfigurator(
                    DetachedFrame.lookup(cd), CUSTOMIZE_ACTIVE_TRADER), "ActiveTraderTable.1");
                configurator.configure((TosColumnList)getModel().getColumnList(),
                    ActiveTraderColumn.getColumns(),
                    ConfiguredEntityColumn.pack(ActiveTraderColumn.DEFAULT_COLUMNS),
                    ConfiguredEntityColumn.pack(ActiveTraderColumn.CONFIGURABLE_COLUMNS),
                    getTableHeader());
            }
        });
        customizeMenu.add(PositionSummaryConfig.createShowItem(cd));
        customizeMenu.add(StudyMarkersConfig.createShowItem(cd));
        customizeMenu.add(AtAndChartCrosshairSyncConfig.createShowItem(cd));
        return customizeMenu;
    }

    /**
     * The drag listener and the order and price listeners all receive the same mouse and motion
     * events independently.
     */
    protected void installListeners() {
        addMouseWheelListener(dragOrderListener);
        addComponentListener(dragOrderListener);
        addKeyListener(dragOrderListener);
        addMouseListener(dragOrderListener);
        addMouseMotionListener(dragOrderListener);

        ActiveTraderOrderMouseListener orderListener = new ActiveTraderOrderMouseListener(this);
        addMouseMotionListener(orderListener);
        addMouseListener(orderListener);

        ActiveTraderPriceMouseListener priceListener = new ActiveTraderPriceMouseListener(this);
        addMouseMotionListener(priceListener);
        addMouseListener(priceListener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Runs before the rows are painted, so the dragging order's state is updated in time for
        // the row paint.
        dragOrderListener.paintDraggingOrder();
        super.paintComponent(g);
    }

    /**
     * Converts table coordinates to coordinates relative to the hovered cell. For example, point
     * (130,45) in a cell whose rect starts at (100,40) becomes (30,5).
     */
    protected Point getCellPoint(Point tablePoint) {
        int row = rowAtPoint(tablePoint);
        int columnIndex = columnAtPoint(tablePoint);
        Rectangle rect = getCellRect(row, columnIndex, false);
        Point cellPoint = new Point(tablePoint);
        cellPoint.translate(-rect.x, -rect.y);
        return cellPoint;
    }

    protected static ActionContext createContext(ContextDescriptor cd, MouseEvent me, ActionKey actionKey, Object data, Object dataContainer) {
        return new ActionContext(cd, ActionGroup.SYMBOL, actionKey, data, dataContainer, me);
    }

    /**
     * True when the row is the preview's base row, or the configuration includes it for the base
     * order direction over the current prices. In either case the preview price must not be out of
     * market.
     */
    protected boolean isWithPreview(PriceStat priceStat) {
        OrderPreview preview = activeTraderModel.getPreview();
        return (preview.isBasePreview(priceStat) || ATConfigurationModel.KEY.getValue(cd).
            isWithPreview(priceStat, activeTraderModel.getPrices(), preview.getBaseOrderDirection())) && !preview.isPriceOutOfMarket();
    }

    /**
     * Looks up the order drawn under a table point. Returns null when there is none or when the
     * point lies over that order's close icon, so close-icon hits are not treated as order hits.
     */
    @Nullable
    protected PriceStat.OrdersPosition getOrdersPosition(Point point) {
        PriceStat entry = null;
        Point cellPoint = null;
        ActiveTraderColumn atc = null;

        if (entry == null) {
            int column = columnAtPoint(point);
            int row = rowAtPoint(point);
            entry = getEntity(row);
            cellPoint = getCellPoint(point);
            atc = (ActiveTraderColumn) getEntityColumn(column);
        }
        PriceStat.OrdersPosition position = entry.findOrderPosition(atc.getCode(), cellPoint.x);
        if (position == null || position.isOverCloseIcon(cellPoint))
            return null;
        return position;
    }

    /**
     * The hint is wanted only when the previewed order type has a stop price. Revalidating the
     * header makes its doLayout run again with the new flag.
     */
    protected void drawPreviewOrder(MouseEvent me) {
        OrderType type = activeTraderModel.getPreview().drawOrderPreview(me.getPoint());
        showCtrlLimitTooltip = type != null && type.hasStopPrice();
        getTableHeader().revalidate();
    }

    protected void removePreviewOrder() {
        activeTraderModel.getPreview().removeOrderPreview();
        showCtrlLimitTooltip = false;
        getTableHeader().revalidate();
    }

    protected MouseListener createDefaultHeaderListener() {
        return null;
    }

    /**
     * The header hosts the Ctrl-limit hint as a child component overlaid at its top-left corner.
     */
    protected JTableHeader createDefaultTableHeader() {
        NodeTableHeader header = UIName.set(new NodeTableHeader(getColumnModel()) {
            private final JComponent hint = ShortcutsPreview.createHintComponent(HOLD_DOWN_CTRL_TO_ISSUE_LIMIT_ORDER);

            {
                hint.setBorder(new SeahorseEmptyBorder(0, 0.4f, 0, 0.4f));
                add(hint);
            }

            // Returning false tells Swing that children may overlap, which is needed because the
            // hint is painted on top of header cells.
            public boolean isOptimizedDrawingEnabled() {
                return false;
            }

            // The hint takes its preferred size only when the flag is set and the user's
            // shortcut-preview property is on. Otherwise zero bounds hide it without removing it.
            public void doLayout() {
                super.doLayout();
                if (showCtrlLimitTooltip && UserProperties.get(cd, UserProperty.SHORTCUT_PREVIEW))
                    hint.setBounds(0, 0, hint.getPreferredSize().width, hint.getPreferredSize().height);
                else
                    hint.setBounds(0, 0, 0, 0);
            }
        }, "ActiveTraderTable.2");

        header.setDefaultRenderer(UIName.set(new NodeTableHeaderRenderer() {
            protected ResourceGetter<ComponentColorScheme> getColorSchemeGetter(SortOrder sortOrder) {
                return HEADER_COLOR_SCHEME_GETTER;
            }

            // Reporting no sort order for every column, together with the fixed color getter,
            // keeps header rendering independent of any sorting state.
            protected SortOrder getColumnSortOrder(JTable table, int column) {
                return null;
            }
        }, "ActiveTraderTable.3"));

        return header;
    }

}
