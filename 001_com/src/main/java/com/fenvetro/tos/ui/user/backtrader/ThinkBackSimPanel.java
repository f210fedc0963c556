/*
 * Shows simulated historical trades grouped into one collapsible dropdown per underlying symbol,
 * under a shared header table whose laid-out column widths each dropdown copies. Orders come in
 * through addOrders, are marked historical and go to their symbol's dropdown, which is created on
 * demand in sorted position. removeOrders drops a dropdown again once it is empty. The P/L date
 * spinner and the context's ThinkBackState drive each other: choosing a date writes the state, and
 * the state listener writes the date back. The tri-state title checkbox pushes its state to every
 * dropdown, and the column layout and the dropdowns persist under a TRADES preferences node.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ActiveSymbolProvider;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

/**
 * Serves as an OrderEditor whose order group is the union of all dropdown entity lists, and as an
 * ActiveSymbolProvider whose symbols are the keys of the dropdowns that currently exist.
 */
public class ThinkBackSimPanel extends StaticSection implements
        PropertyListener, ConfigurableLayout, OrderEditor, ActiveSymbolProvider
{
    @NonNls
    private static final String LAYOUT_NAME = "ThinkBackSimPanel";

    /**
     * Upper bound on the total number of orders across all dropdowns; addOrders refuses a whole
     * batch that would exceed it, so 48 existing plus 3 new is rejected while 48 plus 2 is
     * accepted.
     */
    private static final int ORDER_LIMIT = 50;

    @NonNls
    private static final String COLUMNS_KEY = "COLUMNS";

    @NonNls
    private static final String TRADES_KEY = "TRADES";

    private static final String TITLE = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.Title", "Backtrades ");

    private static final String PL_DATE_TEXT = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.PlDateText", "P/L Date:");

    private static final String DELETE_ALL_BACKTRADES_TEXT = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.DeleteAllBacktradesText", "Delete all backtrades");

    /**
     * Column entries shared by the default and configurable specs, each written as code:width; the
     * string ends with a separator so both specs can append more entries directly.
     */
    @NonNls
    private static final String COMMON_COLUMNS = "SPREAD:60, " +
        "LEG_SIDE:40, " +
        "LEG_QTY:40, " +
        "I.SYMBOL_SPC:60, " +
        " I.EXPIRATION:50, " +
        "I.STRIKE:40, " +
        "I.TYPE:40, " +
        "SIMULATION_TIME:60, " +
        OrderColumnCode.PRICE + ":50, " +
        OrderColumnCode.PRICE_MODE + ":10, " +
        "SIM_DELTA:50, " +
        "SIM_THETA:50, " +
        "SIMULATION_PL:80, ";

    /**
     * The default layout puts SIMULATION_VIEW_PL first and DELETE and the arrow column last;
     * loadConfiguration falls back to this spec when a stored layout breaks that shape.
     */
    @NonNls
    private static final String DEFAULT_COLUMNS = "SIMULATION_VIEW_PL:20:F:F, " + COMMON_COLUMNS + "DELETE::F:F," +
        "<arrow>::F:F";

    /**
     * Columns offered in the customize dialog: the shared set plus the extra Greek columns that
     * the default layout does not show.
     */
    @NonNls
    private static final String CONFIGURABLE_COLUMNS = COMMON_COLUMNS + "SIM_GAMMA:50, " +
        "   SIM_RHO:50, " +
        "SIM_VEGA:50";

    private static final String CUSTOMIZE_BACKTRADES = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.CustomizeBacktrades", "Customize Backtrades");

    private static final String CANNOT_SET_DATE_IN_THE_FUTURE = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.CannotSetDateInTheFuture", "You can not set a date in the future");

    private static final String BACKTRADES_LIMIT_MESSAGE = LocalizerHook.getString_u("userbase.backtrader.ThinkBackSimPanel.BacktradesLimitMessage", "You are allowed to have at most %d backtrades");

    @NonNls
    private static final String DELETE = "DELETE";

    @NonNls
    private static final String DROPDOWN_PREFIX = "DROPDOWN_";

    @NonNls
    private static final String SIMULATION_VIEW_PL = "SIMULATION_VIEW_PL";

    /**
     * Tri-state title checkbox that reflects, and when clicked sets, the check state of every
     * symbol dropdown.
     */
    private final SpecialCheckBox active;

    private final ContextDescriptor cd;

    private final TosColumnList columnList = TosColumnListFactory.createColumnList();

    /**
     * Table used only for its header; its model holds one placeholder row, and after layout its
     * column widths are copied into each dropdown.
     */
    private final TosNodeTable<OrderDataNode> headerTable;

    /**
     * Container of the dropdowns; addOrders inserts into it at the symbol's sorted position.
     */
    private final JPanel panelList = UIName.set(new PanelList(), "ThinkBackSimPanel.3");

    private final JPanel tradesPanel = UIName.set(new PanelList(), "ThinkBackSimPanel.4");

    private final DatePickerSpinner plDate;

    /**
     * Set while the title checkbox pushes its state into the dropdowns, so that
     * updateActiveCheckbox returns early during that loop.
     */
    private final EventController ec = new EventController();

    /**
     * Maps underlying symbol to its dropdown; being insertion-ordered, iteration and stored
     * preferences follow creation order, not the sorted order on screen.
     */
    private final Map<String, SymbolOrdersDropdown> dropdownMap = new LinkedHashMap<String, SymbolOrdersDropdown>();

    private final JPopupMenu headerMenu;

    /**
     * Notified through fireDataChanged after every add, remove, delete-all and configuration load.
     */
    private final List<OrderEditorListener> listeners = new ArrayList<OrderEditorListener>();

    /**
     * Handed unchanged to every dropdown this panel creates.
     */
    private final OrderEditorListener orderChangeListener;

    /**
     * Steps run in dependency order: the context and its ThinkBackState exist before listeners are
     * added, headerMenu exists before createHeaderTable attaches it, and plDate exists before
     * propertyFired can set it.
     */
    public ThinkBackSimPanel(ContextDescriptor parentCD, OrderEditorListener orderChangeListener) {
        // Custom header size scheme
        super((String) null);
        // Rebuilds the look-and-feel header size scheme, keeping border thickness, height and both
        // border flags but passing 0 for the two remaining values, and wraps it as a dropdown
        // panel scheme.
        setSizeSchemeGetter(new SingleResourceGetter(laf -> {
            HeaderSizeScheme sizeScheme = laf.getControlsSizeScheme().getHeaderSizeScheme();
            HeaderSizeScheme newSizeScheme = new HeaderSizeSchemeImpl(sizeScheme.getBorderThickness(),
                sizeScheme.getHeight(), 0, 0, sizeScheme.isDrawTopBorder(), sizeScheme.isDrawBottomBorder());
            return new DropDownPanelSizeSchemeImpl(newSizeScheme, false);
        }));

        this.orderChangeListener = orderChangeListener;
        // Table panel and config support
        cd = new ContextDescriptor(parentCD);
        ThinkBackLayout.registerActions(cd);

        // Add table panel config node
        ConfigurationPoint.registerChildComponent(cd, this);
        // Binds ThinkBackState in this panel's own context and resets it to its initial value, so
        // the date shown follows this context.
        cd.bind(ThinkBackState.KEY);

        ThinkBackState.setInitial(cd);

        headerMenu = createHeaderMenu();

        // Pl Date
        plDate = createPLDate();

        // Only the header component of the table is placed in the panel; its placeholder row is
        // never shown.
        headerTable = createHeaderTable();
        tradesPanel.add(headerTable.getTableHeader());

        tradesPanel.add(UIName.set(new JScrollPane(panelList) {
            @Override
            public boolean isValidateRoot() {
                // do not prevent panelList revalidate up to the table
                return false;
            }
        }, "ThinkBackSimPanel.1"));

        // Active
        active = UIName.set(new SpecialCheckBox(TITLE), "ThinkBackSimPanel.9");
        // The new checkbox state is pushed to every dropdown inside enter/leave, with finally
        // ensuring leave runs even if a dropdown throws; the recompute afterwards then sets the
        // checkbox to the real aggregate of the dropdowns.
        active.addActionListener(e -> {
            ec.enter();
            try {
                for (SymbolOrdersDropdown dropdown : dropdownMap.values())
                    dropdown.setSymbolCheckState(active.getState());
            } finally {
                ec.leave();
            }
            updateActiveCheckbox();
        });

        setTitle(createTitle());
        setContent(tradesPanel);

        // Any width change of the dropdown area has to reach the header table and through it every
        // dropdown's columns.
        panelList.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateColumnWidths();
            }
        });


        cd.addAndFireListener(ThinkBackState.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);

        // Starts with the default layout until configure loads a stored one.
        columnList.loadColumnList(OrderEntityColumn.getColumns(), DEFAULT_COLUMNS);
        // The watcher registered here is called on each fireDataChanged, alongside any listeners
        // added later.
        addChangeListener(new OrderEditorPanel.ActiveSymbolsWatcher(cd, this));
    }

    /**
     * Keeps the column widths of the symbol tables in sync with the header after layout.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        updateColumnWidths();
    }

    public void updateActiveCheckbox() {
        // This can be called from outside
        if (ec.busy())
            return;

        // Aggregates the dropdown states: cleared if all are cleared, selected if all are
        // selected, otherwise third; with no dropdowns both flags stay true and cleared wins, and
        // two selected plus one cleared gives the third state.
        boolean allSelected = true;
        boolean allCleared = true;
        for (SymbolOrdersDropdown dropdown : dropdownMap.values()) {
            SpecialCheckBox.State symbolState = dropdown.getState();
            allSelected &= symbolState == SpecialCheckBox.State.STATE_SELECTED;
            allCleared &= symbolState == SpecialCheckBox.State.STATE_CLEARED;
        }

        SpecialCheckBox.State state = allCleared ? SpecialCheckBox.State.STATE_CLEARED :
            (allSelected ? SpecialCheckBox.State.STATE_SELECTED : SpecialCheckBox.State.STATE_THIRD);
        active.setState(state);
    }

    public void setDate(Date date) {
        plDate.setDate(date);
    }

    /**
     * The menu has a single customize item and is opened from the header table through
     * TableHeaderMenuListener.
     */
    private JPopupMenu createHeaderMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "ThinkBackSimPanel.8");
        ColumnListConfigurator.createCustomizeItem(menu)
            .addActionListener(e -> customizeTable());
        return menu;
    }

    /**
     * The dialog edits a copy built from the stored spec of the live list; the result is then
     * loaded back into the live list and the widths are pushed to the dropdowns again.
     */
    protected void customizeTable() {
        // Create copy of current ColumnList and load it with state from current TosColumnList
        TosColumnList list = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(),
                columnList.storeColumnList());

        // Show customizer dialog
        ColumnListConfigurator columnListConfigurator = UIName.set(new ColumnListConfigurator(DetachedFrame.lookup(cd), CUSTOMIZE_BACKTRADES),
                "ThinkBackSimPanel.11");
        columnListConfigurator.configure(list, OrderEntityColumn.getColumns(),
                DEFAULT_COLUMNS, CONFIGURABLE_COLUMNS, headerTable.getTableHeader());

        // Store changed column list
        columnList.loadColumnList(OrderEntityColumn.getColumns(), list.storeColumnList());

        updateColumnWidths();
    }

    private DatePickerSpinner createPLDate() {
        DatePickerSpinner plDate = UIName.set(new DatePickerSpinner(), "ThinkBackSimPanel.2");
        // Caps the spinner at the moment of creation; thinkBackDateUpdated checks again against
        // the server's current day.
        plDate.setMaximumDay(new Date());
        plDate.addChangeListener(e -> thinkBackDateUpdated());
        return plDate;
    }

    /**
     * Compares server day ids: a later day than today shows a message and is clamped to today. The
     * chosen day is written to ThinkBackState as its think-back time of day, and propertyFired
     * then sets the spinner to that day's GMT noon.
     */
    protected void thinkBackDateUpdated() {
        int day_id;
        if (TimeDef.SERVER.getByTime(plDate.getDate().getTime()).day_id > TimeDef.SERVER.today().day_id) {
            JOptionPane.showMessageDialog(this, CANNOT_SET_DATE_IN_THE_FUTURE);
            day_id = TimeDef.SERVER.today().day_id;
        } else {
            day_id = TimeDef.SERVER.getByTime(plDate.getDate().getTime()).day_id;
        }
        ThinkBackState.setValue(cd, ThinkBackState.thinkBackTimeOfDay(TimeDef.SERVER.getById(day_id)));
    }

    /**
     * Collapses every dropdown and resets the think-back state, but keeps all orders.
     */
    @Override
    public void reset() {
        for (SymbolOrdersDropdown dropdown : dropdownMap.values()) {
            dropdown.setExpanded(false);
        }
        ThinkBackState.setInitial(cd);
    }

    private JComponent createTitle() {
        // Delete all button
        JButton deleteAllButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.BIG_CLOSE)),
            "ThinkBackSimPanel.10");
        deleteAllButton.setToolTipText(DELETE_ALL_BACKTRADES_TEXT);
        deleteAllButton.addActionListener(e -> deleteSimTrades());
        
        // The date picker sits on the left of the title, and the delete-all button and the expand
        // label sit on the right; the wrapper then puts the active checkbox before the whole
        // title.
        Component[] leftComponents = {
            UIName.set(new LabeledComponent(PL_DATE_TEXT, plDate), "ThinkBackSimPanel.5")};

        Component[] rightComponents = {deleteAllButton, TitlePanel.createExpandLabel(tradesPanel)}; 
        
        // Title Panel
        JComponent titlePanel = UIName.set(new DefaultTitlePanel(leftComponents, rightComponents), "ThinkBackSimPanel.6");
        JPanel wrapper = UIName.set(new JPanel(new BorderLayout(0, 0)), "ThinkBackSimPanel.7");
        wrapper.add(active, BorderLayout.WEST);
        wrapper.add(titlePanel, BorderLayout.CENTER);
        return wrapper;
    }

    /**
     * Removes and disposes each dropdown while iterating, then clears the map in one step so the
     * map is not changed during iteration. The delete-all button uses it without confirmation, and
     * loadConfiguration uses it before rebuilding.
     */
    private void deleteSimTrades() {
        for (SymbolOrdersDropdown dropdown : dropdownMap.values()) {
            panelList.remove(dropdown);
            dropdown.dispose();
        }
        dropdownMap.clear();
        revalidate();
        fireDataChanged();
    }

    private TosNodeTable<OrderDataNode> createHeaderTable() {
        // A single placeholder node is enough because only the header is shown; sorting is
        // disabled so header clicks do not reorder anything.
        TosNodeTableModel<OrderDataNode> model = new TosNodeTableModel<OrderDataNode>(cd,
                new ArrayEntityList(Collections.singleton(new OrderDataNode(new OrderData(1)))), columnList);
        model.setSortingModel(null);

        ArrowColumn.setStandardArrowHeader(model);

        TosNodeTable<OrderDataNode> table = UIName.set(new ConfigurableNodeTable<OrderDataNode>(cd, ActionGroup.ORDER, model),
            "ThinkBackSimPanel.12");
        table.setRowSelectionAllowed(false);
        // Reordering and resizing are turned off because the widths come from updateColumnWidths
        // and are copied to the dropdowns; the layout changes only through the customize dialog.
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(headerMenu));

        return table;
    }

    private void updateColumnWidths() {
        // The width is that of the dropdown area, or of the whole panel while that area is still 0
        // wide. The height of 0 is enough because only the column layout is used, and doLayout
        // spreads the width over the columns before each dropdown copies them.
        headerTable.setSize(panelList.getWidth() > 0 ? panelList.getWidth() : getWidth(), 0);
        headerTable.doLayout();

        for (SymbolOrdersDropdown dd : dropdownMap.values()) {
            dd.synchronizeColumnWidths(headerTable);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ThinkBackState.KEY) {
            long plTime = ThinkBackState.KEY.getTime(cd);
            // A time of 0 means no think-back time is set, so today's server day is shown;
            // otherwise the spinner shows GMT noon of the server day containing the stored time.
            if (plTime == 0) {
                setDate(new Date(TimeDef.SERVER.today().getGMTNoon()));
            } else {
                setDate(new Date(TimeDef.SERVER.getByTime(plTime).getGMTNoon()));
            }
        } else if (key == SymbolProperty.KEY) {
            // A symbol change expands the matching dropdown; a null symbol or one without a
            // dropdown is ignored.
            String symbol = SymbolProperty.KEY.getValue(cd);
            if (symbol != null) {
                SymbolOrdersDropdown dropdown = dropdownMap.get(symbol);
                if (dropdown != null) {
                    dropdown.setExpanded(true);
                }
            }
        }
    }

    @Override
    public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
        // Concatenates every dropdown's entity list in map order; stopEditingFirst is not used.
        List<OrderDataNode> trades = new ArrayList<OrderDataNode>();
        for (SymbolOrdersDropdown dropdown : dropdownMap.values()) {
            EntityList<OrderDataNode> el = dropdown.getAgent().getEntityList();
            trades.addAll(el);
        }

        return new OrderGroupEntity(trades);
    }

    private int countExistingOrders() {
        int result = 0;
        for(SymbolOrdersDropdown dropdown : dropdownMap.values()) {
            result += dropdown.getAgent().getEntityList().size();
        }
        return result;
    }

    @Override
    public void addOrders(OrderGroupEntity orders) {
        // The limit check covers the whole batch before anything is added, so either all orders
        // are added or none are.
        if (countExistingOrders() + orders.getOrders().size() > ORDER_LIMIT) {
            JOptionPane.showMessageDialog(this, String.format(BACKTRADES_LIMIT_MESSAGE, ORDER_LIMIT));
            return;
        }

        boolean timeSwitched = false;
        for (OrderDataNode order : orders.getOrders()) {
            // Only the first order's close time becomes the think-back time, even when a batch
            // holds orders with different close times.
            if (!timeSwitched) {
                ThinkBackState.setValue(cd, order.getCloseTime());
                timeSwitched = true;
            }

            order.setHistorical(true);
            String symbol = order.getUnderlyingSymbol();
            SymbolOrdersDropdown dropdown = dropdownMap.get(symbol);
            if (dropdown == null) {
                // need to get binary search index in list of all existed dropdowns
                List<String> existedBacktradeSymbols = new ArrayList<>(dropdownMap.keySet());
                Collections.sort(existedBacktradeSymbols);
                // binarySearch returns -(insertionPoint)-1 for a missing key, so Math.abs(index)-1
                // is the insertion point: with AAPL and MSFT present, IBM gives -2 and is inserted
                // at position 1.
                int index = Collections.binarySearch(existedBacktradeSymbols, symbol);
                assert index < 0 : "Tries to create new drop down panel for the backtrade symbol that already " +
                    "exists (" + symbol + ")";

                dropdownMap.put(symbol, dropdown = SymbolOrdersDropdown.create(cd, symbol, columnList,
                    orderChangeListener, this));

                panelList.add(dropdown, Math.abs(index) - 1);
                revalidate();
            }

            dropdown.getAgent().addEntity(order);
            // Expands the dropdown on every added order, including dropdowns that already existed.
            dropdown.setExpanded(true);
        }
        fireDataChanged();
    }

    @Override
    public void removeOrders(Collection<OrderDataNode> orders) {
        for (OrderDataNode order : orders) {
            // Orders whose symbol has no dropdown are skipped; a dropdown whose last order is
            // removed is taken out of the panel and the map and disposed.
            SymbolOrdersDropdown dropdown = dropdownMap.get(order.getUnderlyingSymbol());
            if (dropdown != null) {
                dropdown.getAgent().removeEntity(order);
                if (dropdown.getAgent().getEntityList().isEmpty()) {
                    panelList.remove(dropdown);
                    dropdownMap.remove(order.getUnderlyingSymbol());
                    dropdown.dispose();
                    revalidate();
                }
            }
        }
        // Fires once after the whole collection, even if no order was found.
        fireDataChanged();
    }

    @Override
    public void addChangeListener(OrderEditorListener listener) {
        listeners.add(listener);
    }

    private void fireDataChanged() {
        for (OrderEditorListener listener : listeners) {
            listener.orderEditorDataChanged();
        }
    }

    @Override
    public OrderGroupMarker getGroupMarker() {
        // No group marker exists for backtrades, so null is returned to callers.
        return null;
    }

    @Override
    public OrderEditor.OrderEditorController getOrderEditorController() {
        // A new adapter is returned on every call.
        return new OrderEditorControllerAdapter();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Drops the whole TRADES subtree first so that dropdowns deleted since the last save leave
        // no stale nodes, then writes the columns and one DROPDOWN_ child per symbol.
        node.node(TRADES_KEY).removeNode();
        node = node.node(TRADES_KEY);

        node.put(COLUMNS_KEY, columnList.storeColumnList());
        for (Map.Entry<String, SymbolOrdersDropdown> entry : dropdownMap.entrySet()) {
            entry.getValue().storeConfiguration(node.node(DROPDOWN_PREFIX + entry.getKey()));
        }
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        node = node.node(TRADES_KEY);
        // The stored layout is replaced by the defaults if DELETE is not second to last, if the
        // last column is movable, or if the stored spec text lacks SIMULATION_VIEW_PL.
        columnList.loadColumnList(OrderEntityColumn.getColumns(), node.get(COLUMNS_KEY, DEFAULT_COLUMNS));
        if(!DELETE.equals(this.columnList.get(this.columnList.size()-2).getName()) || this.columnList.isMovable(this.columnList.size()-1))
            this.columnList.loadColumnList(OrderEntityColumn.getColumns(), DEFAULT_COLUMNS);
        if(!this.columnList.storeColumnList().contains(SIMULATION_VIEW_PL))
            this.columnList.loadColumnList(OrderEntityColumn.getColumns(), DEFAULT_COLUMNS);
        
        String dropDownPrefix = DROPDOWN_PREFIX;

        // Clears the current dropdowns, which also fires a change, before rebuilding them from the
        // stored nodes.
        deleteSimTrades();
        // Only children with the dropdown prefix are read, and each is appended in the order
        // childrenNames returns, not sorted as addOrders would place it.
        for (String child : node.childrenNames()) {
            if (!child.startsWith(dropDownPrefix))
                continue;

            String symbol = child.substring(dropDownPrefix.length());
            SymbolOrdersDropdown dropdown = SymbolOrdersDropdown.create(cd, symbol, columnList,
                orderChangeListener,  this);
            dropdownMap.put(symbol, dropdown);
            panelList.add(dropdown);
            dropdown.configure(node.node(child));
        }
        revalidate();
        fireDataChanged();
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    @Override
    public Set<String> getActiveSymbols() {
        // The view is read-only but backed by the map, so it reflects dropdowns added or removed
        // later.
        return Collections.unmodifiableSet(dropdownMap.keySet());
    }
}
