/*
 * Edits a group of orders as table rows, hosts pair-trading price and condition controls, a
 * quantity ratio and an optional quote string in a manually laid out content panel, and refreshes
 * linked quantities when the current account changes. Orders enter through addOrders, which may
 * clear existing rows, caps the count, marks every row with the current group marker, adds the new
 * rows through the model's editor entity agent, injects trigger order providers and sets the quote
 * subscription; removeOrders undoes this and repairs trigger ids. getOrderGroup takes a snapshot
 * of the rows as an OrderGroupEntity and, for a two-order pair group, writes a
 * PairTradingCondition into both orders. The group marker, the GroupLockModel, both templates and
 * the lazily created trigger provider are state shared by these paths, and PairListener keeps the
 * pair template and controls current on every model change.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.DetachableInstrumentHolder;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderTemplateLeg;
import com.fenvetro.tos.orders.template.OrderTemplateRecord;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteAgent;
import com.fenvetro.tos.ui.user.columns.ButtonAndTextColumnHeader;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.InstructionsCellRenderer;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.QuantityCellEditor;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.util.DefaultTriggerOrderProvider;
import com.fenvetro.tos.ui.user.pairstrading.PriceControl;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.TriggerOrderProvider;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.ui.user.util.slide.orderentry.SymbolSelectorRendererEditor;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.OrderPriceField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderEditorTable extends TosNodeTableWithEditableHeader<OrderDataNode> implements PropertyListener,
        AccountListener, ConfigurableLayout, OrderEditor {

    /**
     * Returned by getLayoutName so the configuration layer can tell this table's layout apart.
     */
    @NonNls
    private static final String LAYOUT_NAME = "ORDER_EDITOR_TABLE";

    /**
     * Localized captions: TRIGGER_AT is drawn to the left of the pair condition panel, QUANTITY to
     * the left of the ratio value, and LIMIT_EXCEEDED gets maxOrdersCount for its %s in addOrders.
     */
    private static final String TRIGGER_AT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorTable.TriggerAt", "Trigger At: ");
    private static final String QUANTITY = LocalizerHook.getString_u("userbase.oeditor.OrderEditorTable.Quantity", "Quantity: ");
    private static final String LIMIT_EXCEEDED = LocalizerHook.getString_u("userbase.oeditor.OrderEditorTable.LimitExceeded", "You are allowed to have at most %s orders in current mode.");

    /**
     * Quote agent for this context; subscribeOrders hands it the rows to subscribe, and
     * prepareEditor asks it for the instrument class that feeds the expiration and strike lists.
     */
    protected final HistoricalFullQuoteAgent agent;

    /**
     * Right padding kept free in editable quantity cells; prepareRenderer adds the row height
     * minus one, so a 20-pixel row gets an empty right border of 20 + 20 - 1 = 39 pixels.
     */
    private static final int UPDOWN_BTN_COMPONENT_WIDTH = 20;

    /**
     * Lock flag shared with callers; when it is set, addOrders drops the current rows before
     * adding new ones, and setGroupMarker always sets it.
     */
    private final GroupLockModel groupLockModel;

    /**
     * No cap by default; setMaximumOrdersCount trims existing rows and addOrders trims incoming
     * ones against it.
     */
    private int maxOrdersCount = Integer.MAX_VALUE;
    /**
     * Current grouping of the rows; it changes only through setGroupMarker, which re-marks every
     * row.
     */
    private OrderGroupMarker groupMarker = OrderGroupMarker.ALONE;
    private OrderEditorController controller;

    /**
     * orderGroupTemplate is taken from each group passed to addOrders; pairTemporaryTemplate is
     * built by PairListener for a locked-quantity pair of two rows and is what getOrderGroup
     * returns in pair mode.
     */
    private OrderGroupTemplate orderGroupTemplate;
    private OrderGroupTemplate pairTemporaryTemplate;
    private final OrderEditorModel model;

    /**
     * Supplies the price and condition written into pair trading conditions; its panels are
     * visible only while the table is pair-marked.
     */
    private final PriceControl pairPriceControl;
    private final JLabel triggerAtLabel;
    private final JPanel panel;

    private final JLabel ratioLabel;
    private final JLabel ratioValue;

    /**
     * Created only when quoteStringShown is true and stays null otherwise.
     */
    private QuoteStringWrapper quoteStringWrapper;

    private GroupMarkerChangeListener gmcListener;

    /**
     * Reentrancy guard for setGroupMarker: a call made while one is already running is ignored.
     */
    private final EventController ec = new EventController();

    /**
     * Icon returned by getValueAt for the details column.
     */
    private final Icon setupIcon;
    private final boolean quoteStringShown;

    /**
     * Created on first use by getTriggerOrderProvider through the overridable
     * createTriggerOrderProvider and reused for every later injection.
     */
    @Nullable
    private TriggerOrderProvider triggerOrderProvider;

    /**
     * Using for switch to possibility arrange the columns of the table
     */
    private OrderEditorTableLayout tableLayout;

    public OrderEditorTable(ContextDescriptor cd, OrderEditorModel model, int displayedRows) {
        // Equal minimum and maximum give the table a fixed visible height.
        this(cd, model, displayedRows, displayedRows);
    }

    public OrderEditorTable(ContextDescriptor cd, OrderEditorModel model, int minDisplayedRows, int maxDisplayedRows) {
        // Starts with a new, unlocked GroupLockModel and no quote string.
        this(cd, model, minDisplayedRows, maxDisplayedRows, new GroupLockModel(), false);
    }

    public OrderEditorTable(ContextDescriptor cd, OrderEditorModel model, int minDisplayedRows, int maxDisplayedRows,
            GroupLockModel groupLockModel, boolean quoteStringShown)
    {
        super(cd, ActionGroup.ORDER, model);

        this.model = model;
        this.groupLockModel = groupLockModel;
        this.quoteStringShown = quoteStringShown;
        agent = new HistoricalFullQuoteAgent(cd);
        OrderEntityColumnUtil.configureTable(this);

        // The initial viewport height is minDisplayedRows rows, for example 3 rows of 20 pixels
        // give 60; the adjuster registered next keeps the height between the minimum and maximum
        // row counts as rows come and go.
        setPreferredScrollableViewportSize(new Dimension(0, minDisplayedRows * getRowHeight()));
        model.addTableModelListener(Util.createTableHeightAdjuster(OrderEditorTable.this, minDisplayedRows, maxDisplayedRows));

        // The TIF header button toggles the model's ttl lock; the header is repainted so that
        // getTifColumnIcon is asked for the new linked or unlinked icon.
        ButtonAndTextColumnHeader.ButtonListener ttlListener = table -> {
            ((OrderEditorModel) getModel()).invertTtlLock();
            Util.trueRepaint(table.getTableHeader());
        };
        ButtonAndTextColumnHeader.addEventListeners(OrderEntityColumn.TIF_COLUMN, this, ttlListener);

        // The quantity header button toggles the quantity lock and also fires a data change,
        // because quantity cells and the quantity editor read that lock.
        ButtonAndTextColumnHeader.ButtonListener qtyListener = table -> {
            ((OrderEditorModel) getModel()).invertQtyLocked();
            Util.trueRepaint(table.getTableHeader());
            getModel().fireTableDataChanged();
        };
        ButtonAndTextColumnHeader.addEventListeners(OrderEntityColumn.QTY_COLUMN, this, qtyListener);
        // One listener serves both quantity columns, so either header toggles the same lock.
        ButtonAndTextColumnHeader.addEventListeners(OrderEntityColumn.LINKED_QTY_COLUMN, this, qtyListener);

        // Registered after the height adjuster; PairListener rebuilds the temporary pair template
        // and the pair controls after every model change.
        model.addTableModelListener(new PairListener());

        pairPriceControl = UIName.set(new PriceControl(cd, new PriceControl.Listener() {
            @Override
            public void onPriceUpdate(double price) {
                // Only in pair mode: getOrderGroup(false) is called for its side effect of writing
                // the new price into both orders' PairTradingCondition, and the data change then
                // repaints the rows.
                if (pairPriceControl.isVisible()) {
                    getOrderGroup(false);
                    model.fireTableDataChanged();
                }
            }
        }), "OrderEditorTable.3");

        triggerAtLabel = UIName.set(new JLabel(TRIGGER_AT), "OrderEditorTable.2");
        ratioLabel = UIName.set(new JLabel(QUANTITY), "OrderEditorTable.1");
        ratioValue = UIName.set(new JLabel(""), "OrderEditorTable.4");
        // Must run after the three labels exist, because it sets their visibility and the ratio
        // text.
        updatePairPriceControl();

        // The table is the first child of the content panel; ContentPanel.doLayout positions every
        // child by hand.
        panel = new ContentPanel();
        panel.add(OrderEditorTable.this);
        panel.add(pairPriceControl.getConditionPanel());
        panel.add(pairPriceControl.getPricePanel());
        panel.add(triggerAtLabel);
        panel.add(ratioLabel);
        panel.add(ratioValue);
        // Must follow the panel's creation, because the wrapper is added to the panel.
        if (quoteStringShown)
            initializeQuoteStringWrapper(cd);

        addAccountListener(cd);

        setupIcon = InstructionsCellRenderer.createSetupIcon();
        // Registers this table with the configuration point so its layout can be stored and
        // loaded.
        ConfigurationPoint.registerChildComponent(cd, this);
    }

    /**
     * Switches current table to possibility arrange the columns of the table
     */
    public void switchToOrderEntryToolsLayout() {
        // Without the permission tableLayout stays null, and configuration loading and storing,
        // doLayout and the column refresh in addOrders fall back to default behaviour.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.ORDER_EDITOR_TABLE_SMART_COLUMNS)) {
            tableLayout = new OrderEditorTableLayout(this);
        }
    }

    /**
     * Loads user configuration
     */
    public void loadConfiguration(Preferences node) {
        // Does nothing until switchToOrderEntryToolsLayout has created a layout.
        if (tableLayout != null) {
            tableLayout.loadConfiguration(node);
        }
    }

    /**
     * Stores user configuration
     */
    @Override
    public void storeConfiguration(Preferences node) {
        if (tableLayout != null) {
            tableLayout.storeConfiguration(node);
        }
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    @Override
    public void doLayout() {
        // When a smart layout exists it computes the column widths instead of the default JTable
        // layout.
        if (tableLayout != null) {
            tableLayout.layoutColumnWidths();
        } else {
            super.doLayout();
        }
    }

    public TableColumn getResizingColumn() {
        // Null when the table has no header; otherwise the header's column being resized.
        return getTableHeader() == null ? null : getTableHeader().getResizingColumn();
    }


    private void addAccountListener(ContextDescriptor cd) {
        // Two sources: a change of the current account property reaches propertyFired, and the
        // agent, filtered to the account that matches the current account key, reaches
        // accountChanged.
        cd.addListener(CurrentAccountProperty.KEY, this);
        new SingleAccountAgent(cd, account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
                .setListener(this);
    }

    private boolean isDetached() {
        return DetachedOrderEntryLayout.isDetachedFrame(cd);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // On an account switch the rows are prepared again for the new context before the linked
        // quantities are recomputed.
        if (key == CurrentAccountProperty.KEY) {
            OrderEditorUtil.prepareOrders(cd, getOrderEditorModel().getEntityList());
            updatePredictedQuantityOfLinkedQtyOrders();
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only a hard reset of the current account triggers the recomputation; other accounts and
        // soft updates are ignored.
        if (hardReset && CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())) {
            updatePredictedQuantityOfLinkedQtyOrders();
        }
    }

    private void updatePredictedQuantityOfLinkedQtyOrders() {
        List<OrderDataNode> orders = getOrderEditorModel().getEntityList();
        Account account = AccountAgent.getCurrentAccount(cd);
        // Nothing to compute without a current account or without rows.
        if (account == null || orders.isEmpty()) {
            return;
        }
        Collection<OrderDataNode> affectedOrders = OrderEditorUtil.updatePredictedQuantityOfLinkedQtyOrders(account, orders);
        // Only the rows whose predicted quantity changed are reported to the model, wrapped in a
        // new list.
        if (!affectedOrders.isEmpty()) {
            getOrderEditorModel().entityListChanged(new ArrayEntityList<>(affectedOrders), null);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        EntityColumn<?> _column = getEntityColumn(column);
        if (OrderEntityColumn.DETAILS_COLUMN.getName().equals(_column.getName())) {
            // Rows with an offset above zero never get the icon, and in a detached window neither
            // do rows with an invalid instrument.
            if (getOffset(row) > 0 || (isDetached() && !isValidInstrument(row))) { // Validate instrument in detach window
                return null;
            }
            OrderDataNode node = getEntity(row);
            Point mousePosition = GlobalMouseTracker.getMousePosition(this);
            // -1 when the pointer is outside the table, so no row counts as hovered.
            int hoveredRow = mousePosition == null ? -1 : rowAtPoint(mousePosition);
            // The icon shows on the hovered row or on any row whose order needs the details icon;
            // every other row gets null.
            return hoveredRow != row && !OrderEntityColumnUtil.needDetailsIcon(node) ? null : setupIcon;
        } else if ("<arrow>".equals(_column.getName()) && isDetached() && !isValidInstrument(row)) {
            return "";
        }
        return super.getValueAt(row, column);
    }

    @Override
    public boolean isCellHoverable(int row, int column) {
        EntityColumn<?> _column = getEntityColumn(column);
        if (OrderEntityColumn.DETAILS_COLUMN.getName().equals(_column.getName())) {
            // Matches the checks in getValueAt so cells that show nothing cannot be hovered
            // either.
            if (isDetached() && !isValidInstrument(row))  // Disable hover in detach window
                return false;
        } else if ("<arrow>".equals(_column.getName())) {
            if (isDetached() && !isValidInstrument(row)) // Disable hover in detach window
                return false;
        }
        return super.isCellHoverable(row, column);
    }

    private boolean isValidInstrument(int row) {
        OrderDataNode order = getEntity(row);
        // A missing entity counts as an invalid instrument.
        return order != null && order.isValidInstrument();
    }

    protected OrderEditorModel getOrderEditorModel() {
        return (OrderEditorModel) getModel();
    }

    public void setMaximumOrdersCount(int max_orders_count) {
        // Rows are collected from the end down to index max_orders_count; with 5 rows and a
        // maximum of 3 the loop takes indices 4 and 3, and a maximum of 0 takes every row.
        maxOrdersCount = max_orders_count;
        Collection<OrderDataNode> orders = new ArrayList<OrderDataNode>();
        EntityList<OrderDataNode> entities = getOrderEditorModel().getEntityList();
        int i = entities.size();
        while (--i >= max_orders_count)
            orders.add(entities.get(i));
        removeOrders(orders);
    }

    public OrderGroupEntity getOrderGroup(boolean stop_editing_first) {
        // Committing an open cell edit first lets the snapshot include the edited value.
        if (stop_editing_first && isEditing())
            editingStopped(new ChangeEvent(this));
        // The copy holds the model's own row objects, so changes made to them below reach the
        // table.
        ArrayList<OrderDataNode> orders = new ArrayList<OrderDataNode>(getOrderEditorModel().getEntityList());
        // calculate pair trading
        if (isPairMarked() && orders.size() == 2) {
            CompositeSymbol.Builder symbol = new CompositeSymbol.Builder();
            PairTradingCondition ptc = orders.get(0).getPairTradingCondition();
            for (OrderData order : orders) {
                // A row with more or fewer than one leg discards the condition, so a new one is
                // built below.
                if (order.getLegsCount() != 1) {
                    ptc = null;
                    break;
                }
                symbol.add(order.getLeg(0).getInstrument().getSymbol(), order.getQuantity());
            }
            // The first order's condition is kept, cloned with the control's current price and
            // condition, only if it matches the composite symbol; otherwise a new one is built
            // with zero-valued holders, quantities and ids, taking only price and condition from
            // the control.
            if (ptc != null && ptc.isCorresponding(symbol))
                ptc = ptc.cloneAndSetPriceAndCondition(pairPriceControl.getPrice(), pairPriceControl.getCondition());
            else
                ptc = new PairTradingCondition(
                        new DetachableInstrumentHolder(0),
                        new DetachableInstrumentHolder(0),
                        0, 0, 0L, 0L, pairPriceControl.getPrice(), pairPriceControl.getCondition());
            // The same condition object goes into both orders, which are then marked as a pair.
            for (OrderData order : orders)
                order.setPairTradingCondition(ptc);
            OrderGroupMarker.PAIR.markOrders(orders);
            // In pair mode the temporary template is returned, which is null unless PairListener
            // has built it for a locked-quantity pair.
            return new OrderGroupEntity(pairTemporaryTemplate, getGroupMarker(), orders,
                groupLockModel.isLocked());
        }
        return new OrderGroupEntity(orderGroupTemplate, getGroupMarker(), orders,
            groupLockModel.isLocked());
    }

    public void addOrders(OrderGroupEntity group) {
        if (isEditing()) {
            editingStopped(new ChangeEvent(this));
        }
        // The group's template replaces the current one even if some of its orders are rejected
        // below.
        orderGroupTemplate = group.getOrderGroupTemplate();
        List<OrderDataNode> orders = group.getOrders();
        // The control is unlocked on every add; for a pair group whose first order has a
        // condition, the fixed price and side are applied later on the UI queue.
        pairPriceControl.setLocked(false);
        if (group.getMarker() == OrderGroupMarker.PAIR && !orders.isEmpty()) {
            PairTradingCondition ptc = orders.get(0).getPairTradingCondition();
            if (ptc != null) {
                Threads.invokeLater(() -> {
                        pairPriceControl.setFixedPrice(ptc.getPrice());
                        // Side is the first order's BUY flag XOR whether its first leg instrument
                        // is a different object from the condition's first instrument; a SELL
                        // order on the condition's second instrument gives false ^ true, so buy.
                        pairPriceControl.setIsBuy(
                            (orders.get(0).getOrderSide() == OrderSide.BUY) ^
                            (orders.get(0).getLeg(0).getInstrument() != ptc.getFirstInstrument()));
                });
            }
        }
        // Both preparation steps run on every incoming order, including ones rejected afterwards.
        OrderEditorUtil.prepareOrders(cd, group.getOrders());
        OrderEditorUtil.prepareLinkedQuantityOrders(cd, group.getOrders());

        // A copy, so rejected orders can be dropped while the original list is iterated.
        List<OrderDataNode> newNodes = new ArrayList<>(orders);

        // The check uses the table's marker before clearIfNecessary runs, so it reflects the
        // current group, not the incoming one.
        if (isPairMarked()) {
            String errorMessage = null;
            for (OrderDataNode order : orders) {
                // Every order in pair mode is forced to MARKET; orders that fail pair validation
                // are dropped, and only the last error message is shown.
                if (order.getType() != OrderType.MARKET) {
                    order.setType(OrderType.MARKET);
                }
                String validationError = OrderGroupMarker.PAIR.isValidForGroup(order);
                if (validationError != null) {
                    newNodes.remove(order);
                    errorMessage = validationError;
                }
            }

            if (errorMessage != null) {
                Dialogs.showWarningLater(SwingUtilities.getWindowAncestor(OrderEditorTable.this), errorMessage);
            }
        }

        // Must run before the size check, because it may remove every existing row.
        clearIfNecessary(group);

        int size = getOrderEditorModel().getEntityList().size();
        // With a cap of 1, existing rows are removed and only the last incoming order is kept, for
        // example 3 new give subList(2, 3); otherwise a warning is shown and the first max minus
        // size are kept, for example cap 4, 3 rows and 3 new keep 1, and never fewer than zero.
        if (size + newNodes.size() > maxOrdersCount) {
            if (maxOrdersCount == 1) {
                removeOrders(getOrderGroup(true).getOrders());
                newNodes = newNodes.subList(Math.max(newNodes.size() - 1, 0), newNodes.size());
            } else {
                Dialogs.showWarningLater(SwingUtilities.getWindowAncestor(OrderEditorTable.this), String.format(LIMIT_EXCEEDED, maxOrdersCount));
                newNodes = newNodes.subList(0, Math.max(maxOrdersCount - size, 0));
            }
        }
        // The combined list, existing rows followed by the kept new ones, is marked as one group
        // so ids and links span old and new rows.
        List<OrderDataNode> all_orders = new ArrayList<OrderDataNode>(getOrderGroup(false).getOrders());
        OrderEditorUtil.matchOrderAccounts(all_orders, group.getOrders());
        all_orders.addAll(newNodes);
        getGroupMarker().markOrders(all_orders, getIdProvider(), true);
        // Only the new rows are added through the agent, but trigger providers are injected across
        // the whole combined list.
        getOrderEditorModel().getEditorEntityAgent().addEntities(newNodes);
        injectBaseOrderProviders(all_orders);
        // Only the new rows are passed to the quote subscription.
        subscribeOrders(newNodes, true);
        if (tableLayout != null) {
            tableLayout.updateColumnList();
        }
    }

    protected void clearIfNecessary(OrderGroupEntity group) {
        // A locked table drops all its rows before taking a new group.
        if (groupLockModel.isLocked())
            removeOrders(getOrderGroup(true).getOrders());
        // A group with a different non-null marker also clears the table and adopts that marker;
        // setGroupMarker sets the lock, which is then overwritten with the group's own lock state.
        if (group.getMarker() != null && group.getMarker() != getGroupMarker()) {
            removeOrders(getOrderGroup(true).getOrders());
            setGroupMarker(group.getMarker());
            groupLockModel.setLocked(group.isLocked());
        }
    }

    /**
     * Default id source for marking orders; subclasses may supply another.
     */
    protected OrderGroupIdProvider getIdProvider() {
        return OrderGroupIdProvider.DEFAULT;
    }

    public void removeOrders(Collection<OrderDataNode> orders) {
        if (isEditing()) {
            editingStopped(new ChangeEvent(this));
        }

        List<OrderDataNode> nodes = new ArrayList<OrderDataNode>(orders);
        // Only requested orders that are actually in the table are removed from the agent.
        nodes.retainAll(getOrderGroup(false).getOrders());

        // updating trigger order id
        Set<Long> removedOrderIds = new HashSet<Long>();
        for (OrderDataNode removedOrder : orders) {
            removedOrderIds.add(removedOrder.getOrderId());
        }
        // previousOrderId tracks the last surviving order walked so far, 0 before the first one.
        long previousOrderId = 0;
        for (OrderDataNode order : getOrderGroup(false).getOrders()) {
            if (removedOrderIds.contains(order.getOrderId()))
                continue;
            if (order.getTriggerOrderId() == 0) {
                previousOrderId = order.getOrderId();
                continue;
            }
            if (!removedOrderIds.contains(order.getTriggerOrderId())) {
                previousOrderId = order.getOrderId();
                continue;
            }
            // A surviving order triggered by a removed one: outside OTO_CHAIN its trigger is
            // cleared; in a chain it is relinked to the previous survivor, so removing B from A,
            // B, C makes C triggered by A.
            if (getOrderGroup(false).getMarker() != OrderGroupMarker.OTO_CHAIN) {
                order.setTriggerOrderId(0);
            } else {
                order.setTriggerOrderId(previousOrderId);
                previousOrderId = order.getOrderId();
            }
        }

        // Providers are injected again over the remaining rows, and the subscription call with
        // false passes an empty list.
        getOrderEditorModel().getEditorEntityAgent().removeEntities(nodes);
        injectBaseOrderProviders(getOrderGroup(false).getOrders());
        subscribeOrders(nodes, false);

        // Runs only when the table is now empty while it was locked.
        if (getOrderEditorModel().getEntityList().isEmpty() && groupLockModel.isLocked()) {
            groupLockModel.setLocked(false);
            setGroupMarker(OrderGroupMarker.ALONE);
        }
    }

    @Override
    public void addChangeListener(OrderEditorListener listener) {
        getOrderEditorModel().addChangeListener(listener);
    }

    protected void subscribeOrders(Collection<OrderDataNode> orders, boolean subscribe) {
        // false passes an empty list instead of the given orders.
        agent.setSubscription(subscribe ? orders : Collections.<OrderDataNode>emptyList());
    }

    public void resubscribeOrders() {
        EntityList<OrderDataNode> orders = getOrderEditorModel().getEntityList();
        // Passes every current row to the quote subscription again.
        subscribeOrders(orders, true);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        EntityColumn<OrderDataNode> col = getEntityColumn(column);
        int offset = getOffset(row);
        OrderDataNode ord = getEntity(row);
        if ("PRICE".equals(col.getName()) || "LABELED_PRICE".equals(col.getName())) {
            // For prices that are not fixed, in a PRICE or STOP_PRICE field at this offset, the
            // foreground alternates between two UI colors by the parity of blink_price_counter; a
            // counter of 3 picks Foreground2.
            OrderPriceField priceField = OrderEditingModel.getInstance(ord).getPriceField(offset);
            if (!ord.isPriceFixed() && (priceField == OrderPriceField.PRICE || priceField == OrderPriceField.STOP_PRICE))
                comp.setForeground(
                    ord.blink_price_counter % 2 == 0 ?
                        UIManager.getColor("OrderEditor.AutoPrice.Foreground") :
                        UIManager.getColor("OrderEditor.AutoPrice.Foreground2"));
        }
        else if (OrderColumnCode.LEG_QTY.name().equals(col.getName()) || OrderColumnCode.LINKED_QTY.name().equals(col.getName())) {
            // Quantity cells are right-aligned, and editable ones get the right border that keeps
            // text clear of the up and down buttons.
            if (comp instanceof JLabel) {
                ((JLabel) comp).setHorizontalAlignment(SwingConstants.RIGHT);
                if (getOrderEditorModel().getEditingStrategy().isEditableColumn(col)) {
                    ((JComponent) comp).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, UPDOWN_BTN_COMPONENT_WIDTH + getRowHeight() - 1));
                }
            }
        }
        else if ("LEG_SIDE".equals(col.getName()) || "I.EXPIRATION".equals(col.getName())
                 || "I.STRIKE".equals(col.getName()) || "I.TYPE".equals(col.getName()) || "LEG_POS_EFFECT".equals(col.getName()))
        {
            // These descriptive columns are left-aligned.
            if (comp instanceof JLabel)
                ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
        }
        return comp;
    }

    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component comp = super.prepareEditor(editor, row, column);
        TableCellRenderer renderer = getCellRenderer(row, column);
        // The editor takes its colors from the renderer for the same cell, so the cell does not
        // change color while it is being edited.
        Component maskComp = super.prepareRenderer(renderer, row, column);
        matchColors(maskComp, comp);

        OrderDataNode node = getEntity(row);
        EntityColumn<?> col = getEntityColumn(column);

        // The helper chosen for this order supplies the lists that fill the combo editors below.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editingHelper = provider.getHelper(node);

        if ("I.EXPIRATION".equals(col.getName())) {
            clearComboBoxItems(comp);
            // The instrument class looked up by underlying symbol and close time can be null,
            // which dropDefaultNamespace accepts.
            InstrumentClass instrumentClass = agent.getInstrumentClass(node.getUnderlyingSymbol(), node.getCloseTime());
            List<ExpirationDate> dates = editingHelper.getExpirationDates(instrumentClass);
            List<ExpirationDate> allDates = new ArrayList<>();
            if (dates != null)
                allDates.addAll(dropDefaultNamespace(dates, instrumentClass));
            // The current value is rebuilt as an ExpirationDate and added if missing, so the
            // selected item is always in the sorted list.
            FormattedValue value = (FormattedValue) getValueAt(row, column);
            ExpirationDate expiration = new ExpirationDate(value.longValue(), value.toString(),
                    value.getExpirationStyle(), value.getSettlementType(), value.getFormatDetails());
            if (!allDates.contains(expiration))
                allDates.add(expiration);
            Collections.sort(allDates);
            for (ExpirationDate date : allDates) {
                addComboBoxItem(comp, date);
            }
            setSelectedComboBoxItem(comp, expiration);
        }

        else if ("I.STRIKE".equals(col.getName())) {
            clearComboBoxItems(comp);
            // Same pattern as expirations: the cell's current strike is added if the helper does
            // not list it, then the list is sorted.
            List<Strike> strikes = editingHelper.getStrikes(agent.getInstrumentClass(node.getUnderlyingSymbol(), node.getCloseTime()));
            List<Strike> allStrikes = new ArrayList<>();
            if (strikes != null) {
                allStrikes.addAll(strikes);
            }
            FormattedValue formattedValue = (FormattedValue) getValueAt(row, column);
            Strike strike = new Strike(formattedValue.doubleValue(), formattedValue.getDoubleFomat());
            if (!allStrikes.contains(strike)) {
                allStrikes.add(strike);
            }
            Collections.sort(allStrikes);
            for (Strike strike_ : allStrikes) {
                addComboBoxItem(comp, strike_);
            }
            setSelectedComboBoxItem(comp, strike);
        }

        else if ("I.TYPE".equals(col.getName())) {
            clearComboBoxItems(comp);
            // Option types are listed by localized name and selected by the cell's current value.
            List<OptionType> types = editingHelper.getOptionTypes();
            types.forEach((type) -> {
                addComboBoxItem(comp, type.getLocalizedGuiName());
            });
            setSelectedComboBoxItem(comp, getValueAt(row, column));
        }

        else if ("SPECIAL_INSTRUCTION".equals(col.getName())) {
            clearComboBoxItems(comp);
            // Allowed instructions are shown by localized name in sorted order, and the node's own
            // instruction is selected.
            editingHelper.getAllowedSpecialInstructions().stream()
                    .map(OrderSpecialInstruction::getLocalizedGuiName)
                    .sorted()
                    .forEach((guiName) -> {
                        addComboBoxItem(comp, guiName);
                    });
            setSelectedComboBoxItem(comp, node.getSpecialInstruction().getLocalizedGuiName());
        }

        else if (OrderColumnCode.EXCHANGE.name().equals(col.getName())) {
            clearComboBoxItems(comp);
            UserPassport passport = UserPassportProperty.lookup(cd);
            // Exchanges are filtered through the user passport's permission check.
            List<Exchange> exchanges = editingHelper.getExchanges(passport::isAllowed);
            if (exchanges != null) {
                for (Object exchange : exchanges) {
                    addComboBoxItem(comp, exchange);
                }
            }
            setSelectedComboBoxItem(comp, getValueAt(row, column));
        }
        else if (OrderEntityColumn.LINKED_QTY_COLUMN.getName().equals(col.getName())) {
            ((QuantityCellEditor) editor).prepareEditor(cd, editingHelper, node.getQuantityLink(), node, model.isQtyLocked());
        }
        else if (OrderEntityColumn.QTY_COLUMN.getName().equals(col.getName())) {
            ((QuantityCellEditor) editor).prepareEditor(cd, editingHelper, null, node, model.isQtyLocked());
        }
        else if ("SPREAD".equals(col.getName())) {
            clearComboBoxItems(comp);
            List<String> comboBoxValues = editingHelper.getSpreads().stream()
                    .map(Spread::getLocalizedGuiName)
                    .collect(Collectors.toList());
            // When the helper offers no spreads, the combo holds just the current value, so it is
            // never empty.
            if (comboBoxValues.isEmpty()) {
                comboBoxValues = Collections.singletonList((String)getValueAt(row, column));
            }
            comboBoxValues.forEach((value) -> {
                addComboBoxItem(comp, value);
            });
            setSelectedComboBoxItem(comp, getValueAt(row, column));
        }
        return comp;
    }

    @Override
    public void setupSymbolSelector(String symbol) {
        TableColumn column = findColumn(OrderColumnCode.SYMBOL.name());
        // Does nothing if the symbol column is absent or already has the selector; one object
        // serves as both renderer and editor.
        if (column == null || column.getCellEditor() instanceof SymbolSelectorRendererEditor) {
            return;
        }

        SymbolSelectorRendererEditor rendererEditor = new SymbolSelectorRendererEditor(cd, this, symbol);
        column.setCellRenderer(rendererEditor);
        column.setCellEditor(rendererEditor);
    }

    @NotNull
    private static List<ExpirationDate> dropDefaultNamespace(@NotNull List<ExpirationDate> dates,
        @Nullable InstrumentClass instrumentClass)
    {
        // Dates are returned unchanged when there is no instrument class or no future-option
        // roots.
        if (instrumentClass == null) {
            return dates;
        }
        Instrument baseInstrument = instrumentClass.getBaseInstrument();
        Set<String> roots = instrumentClass.getInstruments().stream()
                .filter(Instrument::isFutureOption)
                .map(Instrument::getOptionRoot)
                .collect(Collectors.toSet());
        if (roots.isEmpty()) {
            return dates;
        }

        // Only dates whose GUI value equals a future-option root get a new label from FutureUtil;
        // time, style, settlement and format details are kept.
        return dates.stream().map(date -> {
            String guiValue = date.getGuiValue();
            if (!roots.contains(guiValue)) {
                return date;
            }
            return new ExpirationDate(date.getTime(), FutureUtil.dropDefaultNamespace(baseInstrument, guiValue),
                date.getExpirationStyle(), date.getSettlementType(), date.getFormatDetails());
        }).collect(Collectors.toList());
    }

    private static void clearComboBoxItems(Component comp) {
        // Like the other two combo helpers, this does nothing when the editor component is not a
        // JComboBox.
        if (!(comp instanceof JComboBox)) {
            return;
        }
        JComboBox comboBox = (JComboBox) comp;
        comboBox.removeAllItems();
    }

    private static void addComboBoxItem(Component comp, Object item) {
        if (!(comp instanceof JComboBox)) {
            return;
        }
        JComboBox comboBox = (JComboBox) comp;
        comboBox.addItem(item);
    }

    private static void setSelectedComboBoxItem(Component comp, Object item) {
        if (!(comp instanceof JComboBox)) {
            return;
        }
        JComboBox comboBox = (JComboBox) comp;
        comboBox.setSelectedItem(item);
    }

    /**
     * Copies background and foreground only.
     */
    public static void matchColors(Component source, Component target) {
        target.setBackground(source.getBackground());
        target.setForeground(source.getForeground());
    }

    public PriceIndicatorModel getPriceIndicatorModel() {
        return getOrderEditorModel().getPriceIndicatorModel();
    }

    public OrderGroupMarker getGroupMarker() {
        return groupMarker;
    }

    public void setGroupMarker(OrderGroupMarker groupMarker) {
        // Nested calls made while this runs, for example from the marker listener, are ignored.
        if (!ec.busy()) {
            try {
                ec.enter();
                // Evaluated before the field changes, so it is true only when switching from
                // another marker to PAIR.
                boolean gettingPairMarked = !isPairMarked() && groupMarker == OrderGroupMarker.PAIR;

                this.groupMarker = groupMarker;
                List<OrderDataNode> orders = getOrderGroup(false).getOrders();
                // Every current row is marked again with the new marker and the table's id
                // provider.
                groupMarker.markOrders(orders, getIdProvider());
                for (OrderDataNode order : orders) {
                    getOrderEditorModel().getEntityList().replaceEntity(order, order);
                }
                // Any marker change locks the group.
                groupLockModel.setLocked(true);
                injectBaseOrderProviders(orders);
                if (gmcListener != null) {
                    gmcListener.groupMarkerChanged();
                }
                // Entering pair mode turns the quantity lock on if it is off.
                if (gettingPairMarked && !model.isQtyLocked()) {
                    model.invertQtyLocked();
                }
            } finally {
                ec.leave();
            }
        }
    }

    /**
     * Notified after every marker change made through setGroupMarker.
     */
    public interface GroupMarkerChangeListener {
        void groupMarkerChanged();
    }

    public void setGroupMarkerChangeListener(GroupMarkerChangeListener listener) {
        gmcListener = listener;
    }

    public void setOrderEditorController(OrderEditorController controller) {
        this.controller = controller;
    }

    public OrderEditorController getOrderEditorController() {
        return controller;
    }

    public Icon getTifColumnIcon() {
        if (isDetached()) {
            EntityList<OrderDataNode> orders = ((OrderEditorModel) getModel()).getEntityList();
            // In a detached window, no icon is shown while the table is empty or any row has an
            // invalid instrument.
            if (orders.isEmpty() || orders.stream().anyMatch(o -> !o.isValidInstrument())) {
                return null;
            }
        }
        // Both column icons appear only when a quantity column is editable; the ttl lock picks
        // linked or unlinked.
        boolean isEditable = getModel().getEditingStrategy().isEditableColumn(OrderEntityColumn.QTY_COLUMN) ||
            getModel().getEditingStrategy().isEditableColumn(OrderEntityColumn.LINKED_QTY_COLUMN);
        if (!isEditable) {
            return null;
        }
        return model.isTtlLocked() ? TosIconFactory.createLinkedIcon() : TosIconFactory.createUnlinkedIcon();
    }

    public Icon getQtyColumnIcon() {
        OrderGroupTemplate template = getOrderGroup(false).getOrderGroupTemplate();
        // && binds tighter than ||: the icon applies in pair mode, or with a template, more than
        // one row and a row count equal to its order count; a two-order template with two rows
        // qualifies, one row does not.
        if (template != null && getModel().getEntityList().size() != 1 && getModel().getEntityList().size() == template.getOrdersCount()
            || isPairMarked()) {
            boolean isEditable = getModel().getEditingStrategy().isEditableColumn(OrderEntityColumn.QTY_COLUMN)
                || getModel().getEditingStrategy().isEditableColumn(OrderEntityColumn.LINKED_QTY_COLUMN);
            OrderEditorModel model = (OrderEditorModel) getModel();
            if (!isEditable) {
                return null;
            }
            return model.isQtyLocked() ? TosIconFactory.createLinkedIcon() : TosIconFactory.createUnlinkedIcon();
        }
        return null;
    }

    public void updateQuoteStringWrapper(SymbolSelector symbolSelector) {
        EntityList<OrderDataNode> orders = model.getEntityList();
        // Uses only the first row; does nothing on an empty table.
        if (orders.isEmpty())
            return;
        quoteStringWrapper.updateView(symbolSelector.getState(), orders.get(0));
    }

    private void initializeQuoteStringWrapper(ContextDescriptor cd) {
        quoteStringWrapper = new QuoteStringWrapper(cd);
        panel.add(quoteStringWrapper);
        // Invalidates the quote string whenever the table is resized.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                quoteStringWrapper.invalidate();
            }
        });
    }

    /**
     * Holds one listener, which is notified on every set or reverse even when the value does not
     * change.
     */
    public static class GroupLockModel {

        private boolean isLocked;
        private Listener listener;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void reverse() {
            isLocked = !isLocked;
            update();
        }

        private void update() {
            if (listener != null) {
                listener.onGroupLockModelUpdate();
            }
        }

        public boolean isLocked() {
            return isLocked;
        }

        public void setLocked(boolean value) {
            isLocked = value;
            update();
        }

        public interface Listener {
            void onGroupLockModelUpdate();
        }
    }

    /**
     * Creates {@link TriggerOrderProvider}
     *
     * @return created {@link TriggerOrderProvider}
     */
    @NotNull
    protected TriggerOrderProvider createTriggerOrderProvider() {
        // Overridable factory used once by getTriggerOrderProvider.
        return new DefaultTriggerOrderProvider(this);
    }

    /**
     * Injects {@link TriggerOrderProvider} into orders.
     *
     * @param orders list of orders.
     */
    void injectBaseOrderProviders(@NotNull List<OrderDataNode> orders) {
        TriggerOrderProvider triggerOrderProvider = getTriggerOrderProvider();
        // The provider is initialised with the whole list before being attached to each order.
        triggerOrderProvider.init(orders);
        orders.forEach(order -> order.setTriggerOrderProvider(triggerOrderProvider));
    }

    /**
     * Returns trigger order provider
     *
     * @return trigger order provider
     */
    @NotNull
    private TriggerOrderProvider getTriggerOrderProvider() {
        // Lazily created once, then shared by all orders.
        if (triggerOrderProvider == null) {
            triggerOrderProvider = createTriggerOrderProvider();
        }
        return triggerOrderProvider;
    }

    private void updatePairPriceControl() {
        CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
        Instrument firstIns = null;
        int step = 0;
        Instrument secondIns = null;
        PairTradingCondition ptc;
        // cost1 and cost2 hold first and second quantities; quantExactRatio stays NaN unless a
        // usable pair condition is found.
        double cost, cost1 = Double.NaN, cost2 = Double.NaN, quantExactRatio = Double.NaN;
        for (OrderData order : model.getEntityList()) {
            // Rows with invalid instruments are skipped and do not advance step.
            if (order instanceof OrderDataNode) {
                OrderDataNode node = (OrderDataNode) order;
                if (!node.isValidInstrument())
                    continue;
            }
            ptc = order.getPairTradingCondition();
            // Without a condition, legs fill the first and then the second instrument slot in
            // order, taking each leg's quantity.
            if (ptc == null)
                for (OrderLeg leg : order.getLegs()) {
                    if (firstIns == null) {
                        cost1 = leg.getQuantity();
                        firstIns = leg.getInstrument();
                    } else if (secondIns == null) {
                        cost2 = leg.getQuantity();
                        secondIns = leg.getInstrument();
                    }
                }
            else {
                // The first order with a condition ends the walk; if both its quantities are
                // nonzero, the ratio is the order quantity over the first quantity at step 0, or
                // over the second at step 1.
                cost1 = ptc.getFirstQuantity();
                cost2 = ptc.getSecondQuantity();
                if (cost1 != 0 && cost2 != 0) {
                    firstIns = ptc.getFirstInstrument();
                    secondIns = ptc.getSecondInstrument();
                    if (step == 0) {
                        cost = order.getQuantity();
                        quantExactRatio = cost / cost1;
                    } else if (step == 1) {
                        cost = order.getQuantity();
                        quantExactRatio = cost / cost2;
                    }
                }
                break;
            }
            step++;
        }
        // The composite symbol lists only the slots that were filled.
        if (firstIns != null && !Double.isNaN(cost1))
            builder.add(firstIns.getSymbol(), cost1);
        if (secondIns != null && !Double.isNaN(cost2))
            builder.add(secondIns.getSymbol(), cost2);
        pairPriceControl.updateSymbol(builder.toString());
        // All pair controls and labels are shown only while pair-marked.
        boolean isPairMarked = isPairMarked();
        pairPriceControl.getPricePanel().setVisible(isPairMarked);
        pairPriceControl.getConditionPanel().setVisible(isPairMarked);
        triggerAtLabel.setVisible(isPairMarked);

        ratioLabel.setVisible(isPairMarked);
        ratioValue.setVisible(isPairMarked);
        // With first quantity 100, second -50 and a 200-lot first order, the ratio is 2 and the
        // text reads 2×(100:50), because the second quantity is shown negated.
        if (Double.isNaN(quantExactRatio))
            ratioValue.setText(Numeric.N_A);
        else
            ratioValue.setText((int) Math.round(quantExactRatio) + "\u00d7" + "(" + (int) Math.round(cost1) + ":"
                    + (int) Math.round(-cost2) + ")");
    }

    private class PairListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            // The template is built once for a pair-marked, quantity-locked table with exactly two
            // rows; while these hold, an existing template is kept.
            if (isPairMarked() && model.isQtyLocked() && pairTemporaryTemplate == null
                    && model.getEntityList().size() == 2) {
                List<OrderData> orders = new ArrayList<OrderData>(model.getEntityList());
                AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
                // Each record pairs one order with the first order and a zero-valued STOCK
                // template leg.
                OrderTemplateRecord firstRecord = OrderTemplateRecord.createOrderTemplateRecord(
                        new OrderTemplateContextImpl(cd, accountKey), orders.get(0), orders.get(0),
                        new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 0));
                OrderTemplateRecord secondRecord = OrderTemplateRecord.createOrderTemplateRecord(
                        new OrderTemplateContextImpl(cd, accountKey), orders.get(1), orders.get(0),
                        new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 0));
                pairTemporaryTemplate = ComplexOrderGroupTemplate.prepareTemplate(getGroupMarker(),
                        Arrays.asList(firstRecord, secondRecord));
            } else if (!isPairMarked() || !model.isQtyLocked() || model.getEntityList().size() != 2) {
                pairTemporaryTemplate = null;
            }
            // Runs after every model change, whichever branch was taken.
            updatePairPriceControl();
        }
    }

    /**
     * The panel that holds the table and its pair and quote controls.
     */
    public JComponent getContent() {
        return panel;
    }

    /**
     * Delegates scrolling to the table but reports a height that includes the extra controls.
     */
    private class ContentPanel extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            Dimension size = OrderEditorTable.this.getPreferredScrollableViewportSize();
            // Adds one row height for the quote string when it is shown.
            return new Dimension(size.width, size.height + (quoteStringShown ? getQuoteStringHeight() : 0));
        }


        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return OrderEditorTable.this.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return OrderEditorTable.this.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return OrderEditorTable.this.getScrollableTracksViewportWidth();
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return OrderEditorTable.this.getScrollableTracksViewportHeight();
        }

        @Override
        public void doLayout() {
            // The table is placed at the top at its preferred height, and every other control is
            // placed just below it.
            int preferredHeight = OrderEditorTable.this.getPreferredSize().height;
            OrderEditorTable.this.setBounds(0, 0, getBounds().width, preferredHeight);
            int x = 0;
            TableColumn priceColumn = null, quantityColumn = null, linkColumn = null;
            int conditionX = 0, priceX = 0, ratioX = 0, symbolX = 0;
            // Column widths are summed in view order to find each column's left edge; widths 80
            // SYMBOL, 40 LEG_QTY, 60 LINK, 70 LABELED_PRICE give x positions 0, 80, 120 and 180.
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn column = OrderEditorTable.this.getColumnModel().getColumn(i);
                if (column.getIdentifier().toString().equals(OrderColumnCode.LABELED_PRICE.name())) {
                    priceColumn = column;
                    priceX = x;
                }
                if (column.getIdentifier().toString().equals(OrderColumnCode.LEG_QTY.name()) ||
                        column.getIdentifier().toString().equals(OrderColumnCode.LINKED_QTY.name()))
                {
                    quantityColumn = column;
                    ratioX = x;
                }
                if (column.getIdentifier().toString().equals(OrderColumnCode.LINK.name())) {
                    linkColumn = column;
                    conditionX = x;
                }
                if (column.getIdentifier().toString().equals(OrderColumnCode.SYMBOL.name())) {
                    symbolX = x;
                }
                x += column.getWidth();
            }
            JPanel conditionPanel = pairPriceControl.getConditionPanel();
            JPanel pricePanel = pairPriceControl.getPricePanel();
            // Without the price or link column the pair controls get empty bounds; otherwise the
            // price and condition panels line up under their columns and the trigger label ends
            // where the link column starts.
            if (priceColumn == null || linkColumn == null) {
                conditionPanel.setBounds(0, 0, 0, 0);
                pricePanel.setBounds(0, 0, 0, 0);
                triggerAtLabel.setBounds(0, 0, 0, 0);
            } else {
                pricePanel.setBounds(priceX, OrderEditorTable.this.getPreferredSize().height, priceColumn.getWidth(),
                        pricePanel.getPreferredSize().height);
                conditionPanel.setBounds(conditionX, OrderEditorTable.this.getPreferredSize().height, linkColumn.getWidth(),
                        conditionPanel.getPreferredSize().height);
                triggerAtLabel.setBounds(conditionX - triggerAtLabel.getPreferredSize().width,
                        OrderEditorTable.this.getPreferredSize().height, triggerAtLabel.getPreferredSize().width,
                        pairPriceControl.getPricePanel().getPreferredSize().height);
            }

            // The ratio label ends where the quantity column starts, and the value spans that
            // column.
            if (quantityColumn == null) {
                ratioLabel.setBounds(0, 0, 0, 0);
                ratioValue.setBounds(0, 0, 0, 0);
            } else {
                ratioLabel.setBounds(ratioX - ratioLabel.getPreferredSize().width, OrderEditorTable.this.getPreferredSize().height,
                                     ratioLabel.getPreferredSize().width, pairPriceControl.getPricePanel().getPreferredSize().height);
                ratioValue.setBounds(ratioX, OrderEditorTable.this.getPreferredSize().height, quantityColumn.getWidth(),
                                     pairPriceControl.getPricePanel().getPreferredSize().height);
            }

            // The quote string runs from the symbol column to the panel's right edge, one row
            // high.
            if (quoteStringShown)
                quoteStringWrapper.setBounds(symbolX, OrderEditorTable.this.getHeight(),
                                             getWidth() - symbolX, getQuoteStringHeight());
            else if (quoteStringWrapper != null)
                quoteStringWrapper.setBounds(0, 0, 0, 0);
        }

        @Override
        public Dimension getPreferredSize() {
            // Preferred height is the table, plus the price panel, plus one row for the quote
            // string when it is shown.
            Dimension preferredSize = OrderEditorTable.this.getPreferredSize();
            return new Dimension(preferredSize.width, preferredSize.height +
                pairPriceControl.getPricePanel().getPreferredSize().height + (quoteStringShown ? getQuoteStringHeight() : 0));
        }

        private int getQuoteStringHeight() {
            return getRowHeight();
        }
    }

    boolean hasOrderGroupTemplate() {
        // True if either the added group's template or the temporary pair template is set.
        return orderGroupTemplate != null || pairTemporaryTemplate != null;
    }

    public OrderGroupTemplate getOrderGroupTemplate() {
        return orderGroupTemplate;
    }

    public boolean isPairMarked() {
        // Pair mode is defined solely by the current group marker.
        return getGroupMarker() == OrderGroupMarker.PAIR;
    }
}
