/*
 * Shows the user's order book as a collapsible panel, with a second Strategies tab only when the
 * covered call rolling permission is granted. The constructor picks a model: one for a detached
 * order entry frame, otherwise the regular one. It builds the orders table in a child context,
 * wraps it in tabs or not, then builds the title bar with the show-mode combo, counter label, view
 * switcher, cancel button and menu. The panel listens to the orders table's entity list and
 * recounts working orders, filled orders and fills on every change. tabbedPane stays null without
 * the permission, and every method that uses it checks for that.
 */
package com.fenvetro.tos.ui.user.obook;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyViewActionItem;
import com.fenvetro.tos.ui.user.ccroller.orderbook.StrategyOrderBookPanel;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderBookEntityColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.CancelOrdersMenuAction;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.ui.user.util.switcher.ButtonViewSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.CompositeSwitchableView;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.ui.user.util.switcher.ViewSwitcher;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OrderBookPanel extends ConfigurableDropDownPanel
    implements EntityListListener<OrderBookEntity>, ConfigurableLayout, RegularOrderBookPanelModel.ExpandableOrderPanel,
    DetachableComponent
{
    @NonNls
    private static final String LAYOUT_NAME = "OrderBookPanel";
    @NonNls
    private static final String ORDER_COLUMNS =
        "NOTES," + "MARKER," + "TIME,ORDER_ID,DESCRIPTION,STATUS,DETAILS,<arrow>:9:F:F";

    /**
     * Index of the selected tab, defaulting to 0; storeConfiguration writes it and
     * loadConfiguration reads it back.
     */
    private static final Node<Integer> SELECTED_TAB_PROPERTY = Node.ofInteger("SELECTED_TAB", 0);

    private static final String ORDER_AND_STRATEGY_BOOK_TITLE = LocalizerHook.getString_u(
        "userbase.obook.OrderBookPanel.OrderAndStrategyBookTitle", "Order and Strategy Book");
    private static final String ORDERS_TITLE = LocalizerHook.getString_u(
        "userbase.obook.OrderBookPanel.OrdersTitle", "Orders");
    private static final String STRATEGIES_TITLE = LocalizerHook.getString_u(
        "userbase.obook.OrderBookPanel.StrategiesTitle", "Strategies");
    public static final String ORDER_BOOK_TITLE = LocalizerHook.getString_u(
        "userbase.obook.OrderBookPanel.OrderBookTitle", "Order Book");
    private static final String ORDERS_MODE_LABEL = LocalizerHook.getString_u(
            "userbase.obook.OrderBookPanel.OrdersModeLabel", "Orders: ");
    /**
     * These four formats let "filled order" and "fill" each be singular or plural on their own;
     * every one takes the working, filled and fills counts in that order.
     */
    private static final String WORKING_ORDER_FILL = LocalizerHook
            .getString_u("userbase.obook.OrderBookPanel.WorkingOrderFill",
                    " %1$s working, %2$s filled order, %3$s total fill");
    private static final String WORKING_ORDERS_FILL = LocalizerHook
            .getString_u("userbase.obook.OrderBookPanel.WorkingOrdersFill",
                    " %1$s working, %2$s filled orders, %3$s total fill");
    private static final String WORKING_ORDER_FILLS = LocalizerHook
            .getString_u("userbase.obook.OrderBookPanel.WorkingOrderFills",
                    " %1$s working, %2$s filled order, %3$s total fills");
    private static final String WORKING_ORDERS_FILLS = LocalizerHook
            .getString_u("userbase.obook.OrderBookPanel.WorkingOrdersFills",
                    " %1$s working, %2$s filled orders, %3$s total fills");

    private static final String BRANCH_NAME = "order_book";

    private ViewSwitcher viewSwitcher;

    /**
     * Holds the GUI names of the model's show modes; it is created in createTitle, so it is null
     * until the constructor reaches that step.
     */
    private JComboBox<String> showOrdersMode;
    
    private final OrderBookPanelModel model;
    private final JLabel counterLabel =
        UIName.set(new FlatLabel(), "OrderBookPanel.1");

    private final OrderBookTablePanel ordersPanel;
    /**
     * Set only when covered call rolling is allowed; it stays null otherwise.
     */
    private JTabbedPane tabbedPane;

    private static TosColumnList getOrderColumnList(ContextDescriptor cd,
        Map<String, TosEntityColumn<OrderBookEntity>> columns)
    {
        return TosColumnListFactory.createColumnList(columns, getOrderColumnListInfo(cd));
    }

    private static TosColumnList getOrderColumnList(ContextDescriptor cd,
        Map<String, TosEntityColumn<OrderBookEntity>> columns, Function<String, String> columnListModifier)
    {
        return TosColumnListFactory.createColumnList(columns, getOrderColumnListInfo(cd, columnListModifier));
    }

    public static TosColumnList getOrderColumnList(ContextDescriptor cd) {
        return getOrderColumnList(cd, OrderBookEntityColumn.getColumns(cd));
    }

    public static TosColumnList getOrderColumnList(ContextDescriptor cd, Function<String, String> columnListModifier) {
        return getOrderColumnList(cd, OrderBookEntityColumn.getColumns(cd), columnListModifier);
    }

    private static String getOrderColumnListInfo(ContextDescriptor cd) {
        return getOrderColumnListInfo(cd, Function.identity());
    }

    /**
     * The modifier is applied first, so ExecutionEntityColumn adjusts the already modified list
     * for this context.
     */
    private static String getOrderColumnListInfo(ContextDescriptor cd, Function<String, String> columnListModifier) {
        String columns = columnListModifier.apply(ORDER_COLUMNS);
        return ExecutionEntityColumn.checkColumnsForDisplayPositionEffect(cd, columns);
    }

    /**
     * Removes every "TIME," occurrence from the full column info; a TIME token without a trailing
     * comma would survive.
     */
    public static String getOrderColumnListInfoNoTime(ContextDescriptor cd) {
        return getOrderColumnListInfo(cd).replace("TIME,", "");
    }

    public static String getOrderColumnListInfoNoMarker(ContextDescriptor cd) {
        return getOrderColumnListInfo(cd).replace("MARKER,", "");
    }

    public OrderBookPanel(ContextDescriptor cd) {
        this(cd, false);
    }

    /**
     * The same permission check picks the superclass configuration key here and, below, decides
     * whether the strategies tab exists, so the key and the layout always match.
     */
    public OrderBookPanel(ContextDescriptor cd, boolean detached) {
        super(cd, null, UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING) ?
            "ORDER_AND_STRATEGY_BOOK" : "ORDER_BOOK");
        // A detached order entry frame gets its own model; every other context gets the regular
        // model, which is given this panel.
        model = DetachedOrderEntryLayout.isDetachedFrame(cd)? new DetachedOEOrderBookPanelModel() :
            new RegularOrderBookPanelModel(cd, this);

        // The tables get a copy of cd with the origin branch saved on it, so the branch is
        // recorded for the child context and not for cd itself.
        ConfigurationPoint.registerChildComponent(cd, this);
        ContextDescriptor child_cd = new ContextDescriptor(cd);
        OrderOriginPathManager.saveOriginBranch(child_cd, BRANCH_NAME);
        ordersPanel = UIName.set(new OrderBookTablePanel(child_cd, model.getColumnsListModifier()),
            "OrderBookPanel.6");
        // Listening begins before the constructor's final updateCounters call, so every later
        // change to the list refreshes the label.
        ordersPanel.getTableModel().getEntityList().addEntityListListener(this);

        JComponent content;
        String buttonText;
        SwitchableView switchableView;
        if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING)) {
            RollingStrategyViewActionItem.registerOrderAction(child_cd);

            StrategyOrderBookPanel strategiesPanel =
                UIName.set(new StrategyOrderBookPanel(child_cd),
                    "OrderBookPanel.3");
            // The strategies panel copies the orders panel's preferred size so both tabs ask for
            // the same space.
            strategiesPanel.setPreferredSize(ordersPanel.getPreferredSize());
            tabbedPane = UIName.set(new JTabbedPane(),
                "OrderBookPanel.11");
            tabbedPane.addTab(ORDERS_TITLE, ordersPanel);
            tabbedPane.addTab(STRATEGIES_TITLE, strategiesPanel);

            content = tabbedPane;
            buttonText = ORDER_AND_STRATEGY_BOOK_TITLE;
            // The composite view lets the single switch button drive the views of both tables
            // together.
            switchableView = new CompositeSwitchableView(ordersPanel.getView(), strategiesPanel.getView());
        } else {
            content = ordersPanel;
            buttonText = ORDER_BOOK_TITLE;
            switchableView = ordersPanel.getView();
        }

        setContent(content);
        setButtonText(buttonText);
        // createTitle reads the model's mode list and the table's current mode, so model and
        // ordersPanel must be set before this call.
        createTitle(cd, detached, switchableView);
        // Fills the label for the rows already loaded, since the listener fires only on later
        // changes.
        updateCounters();
    }
    
    private void createTitle(ContextDescriptor cd, boolean detached, SwitchableView switchableView) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), 
            "OrderBookPanel.5");

        showOrdersMode = UIName.set(new LabeledFlatComboBox<>(getShowOrdersModeItems(), ORDERS_MODE_LABEL),
            "OrderBookPanel.9");
        // The combo starts on the table's current mode, and the listener is added only afterwards,
        // so this initial selection never reaches showModeChanged.
        showOrdersMode.setSelectedItem(ordersPanel.getTableModel().getShowMode().getGuiName());
        showOrdersMode.addItemListener(this::showModeChanged);
        JPanel orderFilterPanel = UIName.set(new JPanel(new BorderLayout()), 
        	"OrderBookPanel.4");
        orderFilterPanel.add(showOrdersMode, BorderLayout.CENTER);
        titlePanel.addToTheLeft(orderFilterPanel);

        titlePanel.addToTheLeft(counterLabel);

        JButton switchButton = UIName.set(new FlatButton(),
            "OrderBookPanel.2");
        viewSwitcher = ButtonViewSwitcher.install(cd, switchableView, switchButton, SwingUtilities.VERTICAL);
        titlePanel.addToTheRight(switchButton);

        JButton cancelButton = UIName.set(new FlatButton(Buttons.CANCEL), "OrderBookPanel.10");
        // The cancel action is given this panel and the original context, not the child context.
        cancelButton.addActionListener(new CancelOrdersMenuAction(this, cd));
        titlePanel.addToTheRight(cancelButton);

        if (detached)
            titlePanel.addToTheRight(TitlePanel.createPinLabel(cd));

        MenuButton menuButton = UIName.set(new MenuButton(), "OrderBookPanel.7");
        menuButton.addGroup(TitlePanel.createDetachMenuItem(cd, this));
        // DynamicExportable makes print and export follow whichever tab is selected when they run,
        // not the tab selected now.
        menuButton.addAllGroups(new PrintExport(cd, this, menuButton, new DynamicExportable()).getAllMenuItemGroups());
        titlePanel.addToTheRight(menuButton);

        setTitle(titlePanel);
    }

    @NotNull
    private String[] getShowOrdersModeItems() {
        return model.getShowOrdersModes().stream()
                .map(OrderBookMode::getGuiName)
                .toArray(String[]::new);
    }

    private void showModeChanged(ItemEvent e) {
        // Changing a combo selection fires DESELECTED for the old item and SELECTED for the new
        // one; only SELECTED switches the table mode, so the mode is set once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            OrderBookMode showMode = OrderBookMode.fromGuiName((String) e.getItem());
            ordersPanel.getTableModel().setShowMode(showMode);
        }
    }

    @Override
    public OrderBookPanel detachComponent(ContextDescriptor cd) {
        OrderBookPanel content = UIName.set(new OrderBookPanel(cd, true),
            "OrderBookPanel.8");
        content.setExpanded(true);
        content.setStaticMode(true);
        if (tabbedPane != null && content.tabbedPane != null)
            content.tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex());

        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT,
            ActionGroup.ORDER, 518);

        DetachedFrame frame = DetachedFrame.lookup(cd);
        frame.setContentLayoutName("ORDER BOOK");

        Dimension reqSize = getRequiredSize();
        // A collapsed panel showing fewer than 4 rows gets 110 more pixels of height; for example,
        // a required height of 200 becomes 310.
        if (!isExpanded() && ordersPanel.getTableModel().getRowCount() < 4)
            reqSize.height += 110;
        // The width is the larger of the required and current widths; a required 500 with a
        // current 640 gives 640.
        frame.setBoundsOver(true, this, new Dimension(
            Math.max(reqSize.width, getWidth()), // use current width if bigger
            reqSize.height
        ));

        frame.setTitleParameters(ORDER_BOOK_TITLE, true);
        return content;
    }

    private Dimension getRequiredSize() {
        // With tabs, the first tab's header height is added above the table; a 400x300 table with
        // a 24 px header gives 400x324, which is then combined with the panel header height.
        Dimension ordersTableDim = ordersPanel.getRequiredSize();
        Dimension contentDim;
        if (tabbedPane == null) {
            contentDim = ordersTableDim;
        } else {
            // tab header height as reported by the L&F
            int tabHeight = tabbedPane.getUI().getTabBounds(tabbedPane, 0).height;
            contentDim = new Dimension(ordersTableDim.width, tabHeight + ordersTableDim.height);
        }
        Dimension headerRequiredSize = new Dimension(0, getHeaderHeight());

        return Util.sumTitleAndContentRequiredSize(headerRequiredSize, contentDim);
    }

    @Override
    public void expandAndScroll() {
        setExpanded(true);

        // Scroll to the latest order
        ordersPanel.scrollToLast();
    }

    @Override
    public void entityListChanged(EntityList<OrderBookEntity> list, List<OrderBookEntity> changedEntities) {
        updateCounters();
    }

    private void updateCounters() {
        // Counts are rebuilt from scratch over the whole entity list on each change, so they never
        // drift from the table contents.
        int workingCount = 0, filledCount = 0, fillsCount = 0;
        for (OrderBookEntity entity : ordersPanel.getTableModel().getEntityList()) {
            if (entity instanceof OrderData) {
                OrderData order = (OrderData) entity;
                // An order counts as working unless it is cancelled or final.
                if (!(order.isCancel() || order.isFinal()))
                    workingCount++;
                // Any non-zero filled quantity marks the order as filled, whatever its status, so
                // one order can count as both working and filled.
                if (order.getFilledQuantity() != 0.0)
                    filledCount++;
            }
            // This is a separate check, not an else-branch, so each entity is tested against both
            // types.
            if (entity instanceof ExecutionData) {
                ExecutionData execution = (ExecutionData) entity;
                if (execution.getStatus() == ExecutionStatus.VALID && execution.getQuantity() != 0.0)
                    fillsCount++;
            }
        }
        // The label is blanked only when all three counts are zero.
        if (workingCount <= 0 && filledCount <= 0 && fillsCount <= 0)
            counterLabel.setText("");
        else {
            String format;
            // A count of 0 or 1 takes the singular wording; for example, filled 3 with fills 1
            // picks WORKING_ORDERS_FILL, and filled 1 with fills 5 picks WORKING_ORDER_FILLS.
            if (filledCount <= 1 && fillsCount <= 1)
                format = WORKING_ORDER_FILL;
            else if (filledCount > 1 && fillsCount <= 1)
                format = WORKING_ORDERS_FILL;
            else if (filledCount <= 1)
                format = WORKING_ORDER_FILLS;
            else
                format = WORKING_ORDERS_FILLS;
            counterLabel.setText(String.format(format, workingCount, filledCount, fillsCount));
        }
    }

    @Override
    public void configure(Preferences node) {
        // Only the view switcher state is restored here; the selected tab is restored in
        // loadConfiguration.
        viewSwitcher.configure(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Without tabs, 0 is stored, so the property is written in both layouts.
        node.put(SELECTED_TAB_PROPERTY, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);        
    }

    public void loadConfiguration(Preferences node) {
        // With empty preferences the combo falls back to the model's first mode, which fires
        // showModeChanged if a different mode was selected.
        if (node.isEmpty())
            showOrdersMode.setSelectedIndex(0);
        if (tabbedPane != null)
            tabbedPane.setSelectedIndex(node.get(SELECTED_TAB_PROPERTY));
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * Every call is forwarded to whichever exportable is current at the moment of the call, so
     * export and print always match the visible tab.
     */
    private class DynamicExportable implements Exportable {
        @Override
        public String getTitle() { return currentExportable().getTitle(); }
        @Override
        public String getFileNameSuffix() { return currentExportable().getFileNameSuffix(); }
        @Override
        public long getFileTimestamp() { return currentExportable().getFileTimestamp(); }
        @Override
        public void exportTo(Exporter exporter) { currentExportable().exportTo(exporter); }
        @Override
        public boolean canExport() { return currentExportable().canExport(); }

        private Exportable currentExportable() {
            // The selected tab component is cast to Exportable, so any component placed in the
            // tabs must implement it.
            if (tabbedPane != null)
                return (Exportable) tabbedPane.getSelectedComponent();
            return ordersPanel;
        }
    }
}
