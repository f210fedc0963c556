/*
 * Builds an order setup panel with a parent-order-type selector and, when requested, a quantity
 * control, an auto-send checkbox and a time-in-force combo, and keeps each of them in step with
 * values held in the context descriptor under the static keys. When the instrument resolver
 * reports an instrument, updateParentOrder rebuilds the order-type list for that instrument's rule
 * set and writes ORDER_TYPE_KEY, which propertyFired then reflects back into the combo. A user
 * selection travels the other way through updateOrderType, under an EventController guard that
 * stops the echo. configure and storeConfiguration move the same values to and from Preferences,
 * and the CONTROLS_CONFIGURED and ORDER_CONFIGURED flags limit loading to once per descriptor.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.TotalAccountHandlingStrategy;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.SimpleTemplateWithOrderType;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * The Order setup panel provides controls to configure orders.
 * Widgets in this panel: parent order, qty, TIF, auto send.
 */
public class OrderSetupPanel extends JPanel implements PropertyListener {
    /**
     * Values live in the descriptor, not the panel, so every instance and nested control built on
     * the same descriptor reads and writes the same auto-send, TIF, order type and instrument.
     */
    public static final BooleanKey AUTO_SEND_KEY;
    public static final PropertyKey<OrderTTL> TIF_KEY;
    public static final PropertyKey<OrderType> ORDER_TYPE_KEY;

    public static final PropertyKey<Instrument> INSTRUMENT;

    /**
     * Once-only flags checked by configure and by the nested configure methods, so preferences are
     * applied a single time per descriptor even when configure is called again.
     */
    public static final BooleanKey ORDER_CONFIGURED;
    public static final BooleanKey CONTROLS_CONFIGURED;
    public static final OrderTTL DEFAULT_TTL;

    private static final OrderType DEFAULT_ORDER_TYPE = OrderType.LIMIT;

    static {
        AUTO_SEND_KEY = new BooleanKey();
        TIF_KEY = new PropertyKey<>();
        ORDER_TYPE_KEY = new AlwaysFirePropertyKey<>(false);
        INSTRUMENT = new PropertyKey<>();
        ORDER_CONFIGURED = new BooleanKey();
        CONTROLS_CONFIGURED = new BooleanKey();
        DEFAULT_TTL = OrderTTL.DAY;
    }

    private static final Node<Boolean> OS_AUTO = Node.ofBoolean("OS_AUTO");
    @NonNls
    private static final String OS_TIF = "OS_TIF";
    private static final Node<OrderType> ORDER_TYPE_LABEL = Node.ofEnum("ORDER_TYPE", OrderType.class);

    private static final String AUTO_MODE_NAME = LocalizerHook.getString_u(
        "userbase.acttrader.OrderSetupPanel.AutoModeName", "AUTO");
    private static final String AUTO_SEND_TOOLTIP = LocalizerHook.getString_u(
        "userbase.acttrader.OrderSetupPanel.AutoSendTooltip", "Click here to enable or disable Order Auto Send");

    public static final String PARENT_ORDER = LocalizerHook.getString_u("userbase.acttrader.OrderSetupPanel.ParentOrder", "Parent Order:");
    public static final String TIF = LocalizerHook.getString_u("userbase.acttrader.OrderSetupPanel.Tif", "TIF:");

    private final ContextDescriptor cd;
    private final AutoSendCheckbox autoSend;
    private final TIFComboBox tif;
    private final QtyControl qtyControl;

    private final ATConfigurationPanel configurationPanel;
    private final JComboBox<OrderType> parentOrderComboBox;

    private final InstrumentResolver instrumentResolver;
    private final EventController ec = new EventController();
    /**
     * Reacts only to SELECTED, so the DESELECTED event for the previous item is ignored. The
     * listener is kept in a field so updateParentOrderComboBox can detach and reattach this same
     * instance.
     */
    private final ItemListener itemListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            updateOrderType((OrderType) e.getItem());
        }
    };
    /**
     * Holds a single entry and is disabled and hidden by the constructor; updateParentOrder gives
     * it the parent combo's preferred size.
     */
    private final JComboBox<String> autoModeComboBox = UIName.set(new JComboBox<>(new String[]{AUTO_MODE_NAME}), "OrderSetupPanel.4");
    private final JPanel parentOrderPanel;

    private final boolean withControls;

    /**
     * Starts as UNDEFINED, so the first instrument whose rule set differs forces the order-type
     * list to be built.
     */
    private OrderRulesSet prevRulesSet = OrderRulesSet.UNDEFINED;

    // Default order type, depending instument
    private boolean orderTypeChecked;
    /**
     * Default of the previously handled instrument; updateParentOrder compares it with the current
     * ORDER_TYPE_KEY before overwriting it.
     */
    private OrderType defaultOrderType;

    private JPanel tifPanel;

    private final BasicComboRenderer orderTypeRenderer = new BasicComboRenderer() {
        @Override
        protected Object convert(Object value) {
            if (value == null) {
                return null;
            }
            // Shows the type's GUI name instead of its toString; a null value passes through
            // unchanged.
            return ((OrderType) value).getGuiName();
        }
    };

    public OrderSetupPanel(ContextDescriptor cd) {
        this(cd, true);
    }

    /**
     * When withControls is false, qtyControl, autoSend, tif and tifPanel stay null, and every
     * method that uses them checks withControls first. Listeners are registered only after the
     * combo and panels exist, because addAndFireListener calls propertyFired at once, and the
     * ORDER_TYPE_KEY and VISIBLE branches touch parentOrderComboBox, parentOrderPanel and
     * configurationPanel.
     */
    public OrderSetupPanel(ContextDescriptor cd, boolean withControls) {
        this.cd = cd;
        this.withControls = withControls;
        setLayout(new BorderLayout());

        if (withControls) {
            qtyControl = new QtyControl(cd, QtyControl.QtyControlType.NO_BUTTONS_WITH_CAPTION);
            autoSend = new AutoSendCheckbox(cd);
            tif = new TIFComboBox(cd);
        } else {
            qtyControl = null;
            autoSend = null;
            tif = null;
        }

        this.parentOrderComboBox = UIName.set(new JComboBox<>(), "OrderSetupPanel.1");
        parentOrderComboBox.addItemListener(itemListener);

        autoModeComboBox.setEnabled(false);
        autoModeComboBox.setVisible(false);

        parentOrderPanel = createParentOrderPanel();

        if (withControls) {
            this.tifPanel = createTifPanel(tif);
            this.configurationPanel = UIName.set(new ATConfigurationPanel(cd, qtyControl.getComponent(),
                autoSend, tifPanel, parentOrderPanel), "OrderSetupPanel.6");
        } else {
            this.configurationPanel = UIName.set(new ATConfigurationPanel(cd, parentOrderPanel), "OrderSetupPanel.5");
        }
        add(configurationPanel, BorderLayout.NORTH);
        add(createStrutPanel(), BorderLayout.CENTER);

        cd.addListener(UserProperties.KEY, this);
        cd.addAndFireListener(ORDER_TYPE_KEY, this);

        // Note: add listener, that track instument.
        this.instrumentResolver = new GuiInstrumentResolver(cd, this::updateParentOrder, true);

        cd.addListener(ATConfigurationModel.KEY, this);
        cd.addAndFireListener(ActiveTraderGadget.VISIBLE, this);
    }

    private JPanel createParentOrderPanel() {
        // With MigLayout hidemode 3, the hidden auto-mode combo takes no space, so it leaves no
        // gap after the parent order combo.
        JPanel panel = UIName.set(new JPanel(new MigLayout("insets 0, gap 5 0, hidemode 3")), "OrderSetupPanel.2");
        panel.add(UIName.set(new JLabel(PARENT_ORDER), "OrderSetupPanel.7"), "");
        panel.add(parentOrderComboBox, "");
        panel.add(autoModeComboBox, "");
        return panel;
    }

    private static JPanel createStrutPanel() {
        JPanel panel = UIName.set(new JPanel(), "OrderSetupPanel.9");
        // Zero height and a 450-pixel preferred width: placed in CENTER, it only widens the panel.
        panel.setPreferredSize(new Dimension(450, 0));
        return panel;
    }

    // Note in this case parent order combo box related to instument.
    private void updateParentOrder(Instrument instrument) {
        // A null instrument is replaced with the one saved in INSTRUMENT on the previous call; if
        // there is none, nothing changes.
        if (instrument == null) {
            // Fall back to the last instrument stored in the context
            instrument = INSTRUMENT.getValue(cd);
        }
        if (instrument == null) {
            return;
        }

        OrderRulesSet rulesSet = getOrderRulesSet(instrument);

        OrderType currentDefaultOrderType = getDefaultOrderType(cd, instrument);

        // Rebuilds when the rule set changed, or when the current type still equals the old
        // default, meaning the user has not picked another. Example: the default was LIMIT and
        // ORDER_TYPE_KEY is LIMIT, so switching to an instrument of the same rule set resets it to
        // the new default. If the user chose STOP, it is kept.
        if (prevRulesSet != rulesSet || defaultOrderType == ORDER_TYPE_KEY.getValue(cd)) {
            OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(Util.getPlatformMode(cd));
            List<OrderType> items = editingHelper.getOrderTypes(rulesSet);

            updateParentOrderComboBox(items);
            autoModeComboBox.setPreferredSize(parentOrderComboBox.getPreferredSize());

            OrderType orderType;
            // Example: configure stored MARKET before the first instrument arrived, so the first
            // rebuild keeps MARKET. Every later rebuild uses the new instrument's template
            // default.
            if (!orderTypeChecked) {
                orderType = ORDER_TYPE_KEY.getValue(cd);
                orderType = (orderType == null) ? currentDefaultOrderType : orderType;
                orderTypeChecked = true;
            } else {
                orderType = currentDefaultOrderType;
            }
            // propertyFired handles this write, since updateOrderType did not make it, and selects
            // the type in the rebuilt combo.
            ORDER_TYPE_KEY.setValue(cd, orderType);
        }

        defaultOrderType = currentDefaultOrderType;
        prevRulesSet = rulesSet;
        // Saved so later calls with a null instrument can fall back to it; TIFComboBox also
        // listens to this key to reapply its selection.
        INSTRUMENT.setValue(cd, instrument);
    }

    /**
     * PRODUCT is mapped to FUTURE, so product instruments get the futures order types; any other
     * rule set is returned as OrderRulesSet.valueOf gives it.
     */
    public static OrderRulesSet getOrderRulesSet(Instrument instrument) {
        OrderRulesSet orderRulesSet = OrderRulesSet.valueOf(instrument);
        if (orderRulesSet == OrderRulesSet.PRODUCT) {
            orderRulesSet = OrderRulesSet.FUTURE;
        }
        return orderRulesSet;
    }

    private void updateParentOrderComboBox(List<OrderType> items) {
        // Detached while the model is replaced, so selection changes from the new model do not
        // reach updateOrderType; updateParentOrder sets the order type explicitly right after.
        parentOrderComboBox.removeItemListener(itemListener);
        parentOrderComboBox.setModel(new DefaultComboBoxModel<>(new Vector<>(items)));
        parentOrderComboBox.setRenderer(orderTypeRenderer);
        parentOrderComboBox.addItemListener(itemListener);
    }

    // Order type of the default order template for the instrument's underlying type.
    private static OrderType getDefaultOrderType(ContextDescriptor cd, Instrument instrument) {
        // The option flag comes from the instrument itself, while the type used for the template
        // lookup comes from its underlying, with PRODUCT mapped to FUTURE as in getOrderRulesSet.
        // Example: an option whose underlying is a PRODUCT looks up the FUTURE template with
        // option set to true. Only a SimpleTemplateWithOrderType carries an order type; any other
        // template yields LIMIT.
        boolean option = instrument.getType() == InstrumentType.OPTION;

        InstrumentType instrumentType = instrument.getUnderlyingInstrument().getType();
        if (instrumentType == InstrumentType.PRODUCT) {
            instrumentType = InstrumentType.FUTURE;
        }
        OrderGroupTemplateInterface orderGroupTemplate = SymbolOrderActionItem.getOrderGroupTemplate(cd, instrumentType, option);
        return orderGroupTemplate instanceof SimpleTemplateWithOrderType
                ? ((SimpleTemplateWithOrderType) orderGroupTemplate).getOrderType()
                : DEFAULT_ORDER_TYPE;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            // Do not update if UserProperties are not yet filled
            if (UserProperties.KEY.getValue(cd) == null) {
                return;
            }
            updateParentOrder(instrumentResolver.getInstrument());
        } else if (key == ORDER_TYPE_KEY) {
            // Busy means the write came from updateOrderType, so the combo already shows that
            // value and is not set again.
            if (ec.busy()) {
                return;
            }
            OrderType orderType = ORDER_TYPE_KEY.getValue(cd);
            // A null type is not applied, so the combo keeps its current selection.
            if (orderType != null) {
                parentOrderComboBox.setSelectedItem(orderType);
            }
        } else if (key == ActiveTraderGadget.VISIBLE) {
            // While the gadget is visible, the parent order selector is hidden; getOrderType
            // likewise ignores the stored type in that state.
            boolean atVisible = ActiveTraderGadget.VISIBLE.getValue(cd);
            parentOrderPanel.setVisible(!atVisible);
            Util.trueLayout(configurationPanel);
        }
    }

    /**
     * ec.enter and ec.leave enclose the write, which is the same guard the ORDER_TYPE_KEY branch
     * of propertyFired checks with ec.busy before touching the combo.
     */
    private void updateOrderType(OrderType orderType) {
        ec.enter();
        ORDER_TYPE_KEY.setValue(cd, orderType);
        ec.leave();
    }

    /**
     * Usable without a panel. A missing type, or any type while ActiveTraderGadget.VISIBLE is
     * true, resolves to the template default for the current symbol. Example: stored STOP with the
     * gadget visible returns the template's type, or LIMIT.
     */
    public static OrderType getOrderType(ContextDescriptor cd) {
        OrderType orderType = ORDER_TYPE_KEY.getValue(cd);
        if (orderType == null) {
            return getDefaultOrderType(cd);
        }
        return ActiveTraderGadget.VISIBLE.getValue(cd) ? getDefaultOrderType(cd) : orderType;
    }

    /**
     * Only the first symbol of a composite is used. A null symbol, an empty parse result or an
     * unknown instrument all give LIMIT.
     */
    private static OrderType getDefaultOrderType(ContextDescriptor cd) {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol == null) {
            return DEFAULT_ORDER_TYPE;
        }

        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
        if (symbols.isEmpty()) {
            return DEFAULT_ORDER_TYPE;
        }

        symbol = symbols.get(0);
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        return instrument == null
                ? DEFAULT_ORDER_TYPE
                : getDefaultOrderType(cd, instrument);
    }

    /**
     * Static so other panels can lay out the TIF label and a combo of their own in the same way.
     */
    public static JPanel createTifPanel(JComboBox<OrderTTL> tif) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout(5, 0)), "OrderSetupPanel.8");
        panel.add(UIName.set(new JLabel(TIF), "OrderSetupPanel.3"), BorderLayout.WEST);
        panel.add(tif, BorderLayout.CENTER);
        return panel;
    }

    public void storeConfiguration(Preferences node) {
        configurationPanel.storeConfiguration(node);
        if (withControls) {
            autoSend.storeConfiguration(node);
            tif.storeConfiguration(node);
            qtyControl.storeConfiguration(node);
        }
        OrderType orderType = ORDER_TYPE_KEY.getValue(cd);
        if (orderType != null) {
            // Do not store order type for empty symbol.
            if (SymbolProperty.KEY.getValue(cd) == null) {
                node.remove(ORDER_TYPE_LABEL.getName());
            } else {
                node.put(ORDER_TYPE_LABEL, orderType);
            }
        }
    }

    public void configure(Preferences node) {
        // CONTROLS_CONFIGURED is set only after the three nested calls, because each of them
        // returns early once the flag is true.
        if (withControls && !CONTROLS_CONFIGURED.getValue(cd)) {
            autoSend.configure(node);
            tif.configure(node);
            qtyControl.configure(node);
            CONTROLS_CONFIGURED.setValue(cd, true);
        }

        // The order part has its own flag, so it is loaded once even if the controls part was
        // loaded by another instance or was skipped.
        if (ORDER_CONFIGURED.getValue(cd)) {
            return;
        }
        configurationPanel.configure(node);

        OrderType type = node.get(ORDER_TYPE_LABEL);
        if (type != null) {
            ORDER_TYPE_KEY.setValue(cd, type);
        }

        ORDER_CONFIGURED.setValue(cd, true);
    }

    public void setControlsVisibility(boolean autoSendVisible, boolean tifVisible, boolean qtyVisible) {
        if (withControls) {
            autoSend.setVisible(autoSendVisible);
            // The whole TIF panel is toggled, not the combo alone, so its label hides with it.
            tifPanel.setVisible(tifVisible);
            qtyControl.getComponent().setVisible(qtyVisible);
        }
    }

    /**
     * Binds the key to the descriptor, then seeds it with false; tifInit does the same for TIF
     * with DAY.
     */
    public static void autoSendInit(ContextDescriptor cd) {
        cd.bind(AUTO_SEND_KEY);
        AUTO_SEND_KEY.setValue(cd, false);
    }

    public static void tifInit(ContextDescriptor cd) {
        cd.bind(TIF_KEY);
        TIF_KEY.setValue(cd, DEFAULT_TTL);
    }

    public static Boolean isAutoSend(ContextDescriptor cd) {
        return AUTO_SEND_KEY.getValue(cd);
    }

    /**
     * Provides checkbox to set/unset auto-send.
     */
    public static class AutoSendCheckbox extends JCheckBox implements TradeAction {
        private static final String TEXT = LocalizerHook.getString_u("userbase.acttrader.AutoSendCheckbox.Text", "auto send");

        private final ContextDescriptor cd;
        private final EventController ec = new EventController();

        public AutoSendCheckbox(ContextDescriptor cd) {
            super(TEXT);
            this.cd = cd;

            setFocusPainted(false);
            setToolTipText(AUTO_SEND_TOOLTIP);

            // Mirrors the key into the checkbox, except while act is publishing the checkbox's own
            // state.
            cd.addAndFireListener(AUTO_SEND_KEY, key -> {
                if (ec.busy()) {
                    return;
                }
                setSelected(AUTO_SEND_KEY.getValue(cd));
            });

            addActionListener(e -> act());
        }

        private void act() {
            ec.enter();
            AUTO_SEND_KEY.setValue(cd, isSelected());
            ec.leave();
        }

        @Override
        public void tradeAction(ShortcutKey shortcutKey) {
            // setSelected does not fire action listeners, so the shortcut toggles the box and then
            // calls act to publish the new state.
            setSelected(!isSelected());
            act();
        }

        public void configure(Preferences node) {
            if (CONTROLS_CONFIGURED.getValue(cd)) {
                return;
            }
            // Applies the saved state and publishes it right away, so the key matches the
            // checkbox.
            setSelected(node.get(OS_AUTO));
            AUTO_SEND_KEY.setValue(cd, isSelected());
        }

        public void storeConfiguration(Preferences node) {
            node.put(OS_AUTO, isSelected());
        }
    }

    /**
     * Provides TIF combo box to set default time-in-force value in active symbol context.
     */
    public static class TIFComboBox extends JComboBox<OrderTTL> implements PropertyListener {
        private final EventController ec = new EventController();

        private final ContextDescriptor cd;

        /**
         * Symbol, TIF and instrument fire immediately. The symbol branch fills the list first,
         * with nothing to restore since the combo is still empty, and the TIF branch then selects
         * the stored value. Account, order type and UserProperties wait for real changes.
         */
        public TIFComboBox(ContextDescriptor cd) {
            this.cd = cd;
            cd.addAndFireListener(SymbolProperty.KEY, this);
            cd.addAndFireListener(TIF_KEY, this);
            cd.addAndFireListener(INSTRUMENT, this);
            cd.addListener(CurrentAccountProperty.KEY, this);
            cd.addListener(ORDER_TYPE_KEY, this);
            cd.addListener(UserProperties.KEY, this);
            addActionListener(e -> act());
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            if (key == TIF_KEY || key == INSTRUMENT) {
                updateSelection();
            } else if (key == CurrentAccountProperty.KEY || key == UserProperties.KEY) {
                adjustTifIfNeeded();
            } else if (key == SymbolProperty.KEY || key == ORDER_TYPE_KEY) {
                // Captured before updateItems clears the list, so it can be restored afterwards.
                OrderTTL lastSelectedItem = (OrderTTL) getSelectedItem();

                updateItems();

                boolean isForex = SymbolUtil.isForexSymbol(SymbolProperty.KEY.getValue(cd));
                // Forex symbols disable the combo and force GTC; that selection fires the action
                // listener, which publishes GTC through act.
                setEnabled(!isForex);

                if (isForex) {
                    setSelectedItem(OrderTTL.GTC);
                } else if (lastSelectedItem != null) {
                    // Futures market orders allow only DAY
                    updateFutureMarketTif();

                    // Restore the selected item if possible, otherwise publish the item the list fell back to
                    setSelectedItem(lastSelectedItem);
                    // If the old item is missing from the new list, the combo keeps the list's
                    // fallback, and act publishes it. Example: a futures market order with GTC
                    // selected leaves only DAY, so DAY is written to TIF_KEY.
                    if (getSelectedItem() != lastSelectedItem) {
                        act();
                    }
                }
            }
        }

        /**
         * Skipped while this combo is writing or rebuilding its own list; a null TIF is ignored,
         * leaving the current selection.
         */
        private void updateSelection() {
            if (ec.busy()) {
                return;
            }
            OrderTTL value = TIF_KEY.getValue(cd);
            if (value == null) {
                return;
            }
            setSelectedItem(value);
        }

        /**
         * Returns while busy, so the intermediate selections raised by removeAllItems and addItem
         * are never published. While SystemContext.ROOT reports no connection, the combo changes
         * but TIF_KEY does not.
         */
        private void act() {
            if (ec.busy()) {
                return;
            }
            ec.enter();
            if (SystemContext.ROOT.isConnected(cd)) {
                TIF_KEY.setValue(cd, (OrderTTL) getSelectedItem());
            }
            ec.leave();
        }

        public void configure(Preferences node) {
            if (CONTROLS_CONFIGURED.getValue(cd)) {
                return;
            }
            // A missing entry falls back to DAY's string form; the parsed value is then checked
            // against the current account by adjustTifIfNeeded.
            OrderTTL tif = OrderTTL.findCompatible(node.get(OS_TIF, DEFAULT_TTL.toString()));
            TIF_KEY.setValue(cd, tif);
            adjustTifIfNeeded();
        }

        public void storeConfiguration(Preferences node) {
            if (getSelectedItem() != null) {
                node.put(OS_TIF, String.valueOf(getSelectedItem()));
            }
        }

        /**
         * A TIF in TDA_ONLY_VALUES is reset to DAY when the current account is not green under the
         * ALWAYS_ORANGE strategy, and the key is updated too. The list is then rebuilt from
         * permissions and the result is selected.
         */
        public void adjustTifIfNeeded() {
            OrderTTL tif = TIF_KEY.getValue(cd);
            if (tif == null) {
                return;
            }
            if (!Utils.isCurrentAccountGreen(cd, TotalAccountHandlingStrategy.ALWAYS_ORANGE)
                && OrderTTL.TDA_ONLY_VALUES.contains(tif)) {
                TIF_KEY.setValue(cd, DEFAULT_TTL);
                tif = DEFAULT_TTL;
            }
            updateItems();
            setSelectedItem(tif);
        }

        /**
         * Builds the list from the TTLs CDUtil allows for this descriptor; it is guarded so that
         * each list change is not written back through act.
         */
        private void updateItems() {
            ec.enter();
            removeAllItems();
            for (OrderTTL ttl : CDUtil.getTTLsWithPermission(cd)) {
                addItem(ttl);
            }
            ec.leave();
        }

        /**
         * Futures symbols with a MARKET order type replace the permitted list with DAY alone; it
         * runs after updateItems so this narrower list is the one left.
         */
        private void updateFutureMarketTif() {
            boolean isFuture = SymbolUtil.isFuturesSymbol(SymbolProperty.KEY.getValue(cd));
            boolean isMarketOrder = (ORDER_TYPE_KEY.getValue(cd) == OrderType.MARKET);
            if (isFuture && isMarketOrder) {
                ec.enter();
                removeAllItems();
                addItem(OrderTTL.DAY);
                ec.leave();
            }
        }
    }
}
