/*
 * Swing panel base for a single-order ticket that edits side, quantity, order type, prices, time
 * in force, cancel date, special instruction and exchange. updateState copies an order into the
 * controls while the ec guard is held, and the guard keeps those writes from being reported as
 * user edits. User edits arrive through actionPerformed or stateChanged and pass to
 * handleLocalChange and trackChanges, which recompute consistency, enable the review button and
 * notify ATChangeListeners. Combo boxes hold the localized label strings below, which static maps
 * translate to enums by reference lookup. Subclasses supply the allowed order types, the TTL and
 * exchange models, the symbol and the side controls.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.IntegerUpDownSpinnerModel;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.widgets.SideBorder;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ATEditorBase extends JPanel implements ActionProvider, ActionListener, ChangeListener {

    /**
     * Label constants double as combo-box items, and getKey, setOrderType and updateComboboxModel
     * compare them by reference, so every combo item must be one of these exact String instances,
     * not an equal copy.
     */
    protected static final String LIMIT = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Limit", "Limit");
    protected static final String AMOUNT = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Amount", "Amount");
    protected static final String MARKET = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Market", "Market");
    protected static final String STOP_MKT =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.StopMkt", "Stop Mkt");
    protected static final String STOP_LIMIT =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.StopLimit", "Stop Limit");
    protected static final String T_STOP_PERCENT =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.TStopPercent", "T-Stop %");
    protected static final String T_STOP_SHIFT =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.TStopShift", "T-Stop $");
    protected static final String DAY = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Day", "Day");
    protected static final String EXT_AM =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ExtAm", "Ext AM");
    protected static final String EXT_PM =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ExtPm", "Ext PM");
    protected static final String EXTENDED_HOURS =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ExtendedHours", "Extended hours");
    protected static final String EXTO =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ExtendedHoursOvernight", "Extended Overnight");
    protected static final String GTC = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Gtc", "GTC");
    protected static final String GTC_EXTENDED =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.GtcExtended", "GTC+Extended");
    protected static final String GTC_EXTO = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.GtcExtendedOvernight", "GTC+Extended Overnight");
    protected static final String MARKET_ON_CLOSE =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.MarketOnClose", "Mkt on close");
    protected static final String NONE =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.None", "None");
    protected static final String AON =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Aon", "AON");
    protected static final String FOC =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Foc", "FOK");
    protected static final String DNR =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Dnr", "DNR");
    protected static final String AON_DNR =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.AonDnr", "AON/DNR");

    protected static final String AUTO =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Auto", "Auto");
    protected static final String NASDAQ =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Nasdaq", "NSDQ (INET)");
    protected static final String ARCA =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Arca", "ARCA");
    protected static final String ISEX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Isex", "ISEX");
    protected static final String CBOE =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Cboe", "CBOE");
    protected static final String AMEX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Amex", "AMEX");
    protected static final String PHLX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Phlx", "PHLX");
    protected static final String PACX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Pacx", "PACX");
    protected static final String BOSX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Bosx", "BOSX");
    protected static final String IEX =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Iex", "IEX");
    protected static final String BATS =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Bats", "BATS");
    protected static final String EDGX =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Edgx", "EDGX");
    protected static final String NYSE =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Nyse", "NYSE");
    protected static final String C2 =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.C2", "C2");
    protected static final String MEMX =
            LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Memx", "MEMX");


    private static final String BUY = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Buy", "Buy");
    private static final String SELL = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Sell", "Sell");
    private static final String PRICE = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Price", "Price:");
    private static final String ACT_PRICE =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ActPrice", "Act price:");
    private static final String DATE = LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.Date", "Date:");
    private static final String REVIEW_ORDER =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.ReviewOrder", "Review Order");
    private static final String STOP_PARAM =
        LocalizerHook.getString_u("userbase.oeditor.ATEditorBase.StopParam", "Stop param.:");

    /**
     * Display order for special instructions, used by OSI_COMPARATOR; an instruction missing from
     * this list gets index -1 and sorts before NONE.
     */
    protected static final List<OrderSpecialInstruction> INSTRUCTION_ORDER = Arrays.asList(
        OrderSpecialInstruction.NONE,
        OrderSpecialInstruction.ALL_OR_NONE,
        OrderSpecialInstruction.DO_NOT_REDUCE,
        OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE,
        OrderSpecialInstruction.FILL_OR_KILL
    );

    protected static final Comparator<OrderSpecialInstruction> OSI_COMPARATOR =
        Comparator.comparingInt(INSTRUCTION_ORDER::indexOf);

    /**
     * Both trailing-stop labels map to TRAILSTOP, so a reverse lookup of TRAILSTOP returns
     * whichever label sorts first, and setOrderType picks the label itself.
     */
    protected static final Map<String, OrderType> ORDER_TYPES = asMap(
        new String[]{LIMIT, AMOUNT,           MARKET,           STOP_MKT,      STOP_LIMIT,    T_STOP_PERCENT,  T_STOP_SHIFT},
        new OrderType[]{ OrderType.LIMIT, OrderType.AMOUNT, OrderType.MARKET, OrderType.STOP, OrderType.STOPLIMIT, OrderType.TRAILSTOP,OrderType.TRAILSTOP}
    );
    /**
     * MARKET_ON_CLOSE maps to null: getOrderTTL returns null when it is chosen, and getKey(null)
     * finds it, which is how updateState offers it by adding null to the TTL list.
     */
    protected static final Map<String, OrderTTL> ORDER_TTLS = asMap(
            new String[]{DAY,       EXTENDED_HOURS, EXTO, GTC, GTC_EXTENDED, GTC_EXTO, EXT_AM, EXT_PM, MARKET_ON_CLOSE},
            new OrderTTL[]  {OrderTTL.DAY, OrderTTL.EXT,   OrderTTL.EXTO,   OrderTTL.GTC, OrderTTL.GTC_EXT, OrderTTL.GTC_EXTO,   OrderTTL.AM, OrderTTL.PM, null}
    );
    protected static final Map<String, OrderSpecialInstruction> ORDER_SPECIAL_INSTRUCTIONS = asMap(
            new String[]   {NONE,                       AON,                             FOC,                     DNR,                            AON_DNR},
            new OrderSpecialInstruction[]{OrderSpecialInstruction.NONE, OrderSpecialInstruction.ALL_OR_NONE, OrderSpecialInstruction.FILL_OR_KILL, OrderSpecialInstruction.DO_NOT_REDUCE, OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE}
    );
    /**
     * Some labels differ from the enum names they map to, for example AUTO to BEST, PACX to PSE
     * and BOSX to BOX.
     */
    private static final Map<String, Exchange> ORDER_EXCHANGES = asMap(
        new String[]{AUTO, NASDAQ, ARCA, ISEX, CBOE, AMEX, PHLX, PACX, BOSX, IEX, BATS, EDGX, NYSE, C2, MEMX},
        new Exchange[]{Exchange.BEST, Exchange.NASDAQ, Exchange.ARCA, Exchange.ISE, Exchange.CBOE, Exchange.AMEX,
                Exchange.PHLX, Exchange.PSE, Exchange.BOX, Exchange.IEX, Exchange.BATS, Exchange.EDGX, Exchange.NYSE,
                Exchange.C2, Exchange.MEMX}
    );

    /**
     * One-pixel dark-gray line on the right edge only, for subclasses to apply.
     */
    protected static final Border BORDER_RIGHT = SideBorder.create(Color.DARK_GRAY, new Insets(0, 0, 0, 1));

    protected final ContextDescriptor cd;

    /**
     * Held while updateState writes into the controls; while it is busy, stateChanged drops
     * spinner events and checkAndHandle defers action events.
     */
    protected final EventController ec = new EventController();
    /**
     * Held while an order-type change reformats the price spinner, so stateChanged does not report
     * that rewrite as a PRICE edit.
     */
    private final EventController changingOrderType = new EventController();

    protected ButtonGroup bgDirection;
    protected JRadioButton rbBuy;
    protected JRadioButton rbSell;
    protected UpDownSpinner<Integer, SpinnerModeInterface, IntegerUpDownSpinnerModel> udcQuantity;
    protected JComboBox<?> cbOrderType;
    protected JLabel lblActualPrice;
    protected JLabel lblPrice;
    protected UpDownTableCellSpinner<?, ?, ?> udcPrice;
    protected UpDownTableCellSpinner<?, ?, ?> udcActualPrice;
    protected JComboBox<String> cbTTL;
    protected JLabel dateLabel;
    protected DatePickerSpinner dateControl;
    protected JComboBox<String> cbInstructions;
    protected JComboBox<String> cbExchanges;
    protected JButton btnReviewOrder;

    /**
     * Kept separately so updateState can change the quantity step, the maximum and the clamp.
     */
    private IntegerUpDownSpinnerModel quantityModel;

    private final List<ATChangeListener> listeners = new ArrayList<>();

    /**
     * Last result of isConsistent; trackChanges adds the CONSISTENT field only when this value
     * flips.
     */
    protected boolean consistent;
    /**
     * handleLocalChange ignores every source until setAsCurrentEditor sets this.
     */
    private boolean isActive;
    /**
     * Starts true and is reset to true whenever updateState receives no single-leg order; isArmed
     * also checks the editor preference.
     */
    private boolean armed = true;

    /**
     * initComponents and layoutComponents run inside this constructor, so subclass overrides, and
     * the abstract getAllowedOrderTypes called from initComponents, execute before the subclass's
     * own fields are initialized.
     */
    protected ATEditorBase(ContextDescriptor cd) {
        super(new GridBagLayout());
        this.cd = cd;
        initComponents();
        layoutComponents();
    }

    protected void initComponents() {
        rbBuy = UIName.set(new JRadioButton(BUY), "ATEditorBase.11");
        rbSell = UIName.set(new JRadioButton(SELL), "ATEditorBase.12");
        bgDirection = new ButtonGroup();
        bgDirection.add(rbBuy);
        bgDirection.add(rbSell);
        rbBuy.addActionListener(this);
        rbSell.addActionListener(this);

        // The spinner reports edits through stateChanged as QUANTITY changes; updateState later
        // replaces the step and the maximum.
        quantityModel = new IntegerUpDownSpinnerModel(100, 0, Integer.MAX_VALUE, 0);
        udcQuantity = UIName.set(new UpDownSpinner<>(quantityModel), "ATEditorBase.13");
        udcQuantity.addChangeListener(this);

        // Items come from the subclass hook, called here during construction.
        cbOrderType = UIName.set(new JComboBox<>(getAllowedOrderTypes()), "ATEditorBase.3");
        cbOrderType.addActionListener(this);

        // Initial items only; updateState replaces this model with the instructions the helper
        // allows.
        cbInstructions = UIName.set(new JComboBox<>(new String[]{NONE, AON, FOC, DNR, AON_DNR}), "ATEditorBase.8");
        cbInstructions.addActionListener(this);

        lblPrice = UIName.set(new JLabel(PRICE), "ATEditorBase.14");
        lblActualPrice = UIName.set(new JLabel(ACT_PRICE), "ATEditorBase.1");
        // Both price spinners step by 0.01 with a floor of 0, which isConsistent relies on when it
        // treats 0 as missing.
        FormattedPriceUpDownModel priceModel = new FormattedPriceUpDownModel(0);
        priceModel.setExtent(.01);
        priceModel.setMinimum(0);
        udcPrice = UIName.set(new UpDownTableCellSpinner<>(priceModel), "ATEditorBase.5");
        udcPrice.addChangeListener(this);
        FormattedPriceUpDownModel actualPriceModel = new FormattedPriceUpDownModel(0);
        actualPriceModel.setExtent(.01);
        actualPriceModel.setMinimum(0);
        udcActualPrice = UIName.set(new UpDownTableCellSpinner<>(actualPriceModel), "ATEditorBase.2");
        udcActualPrice.addChangeListener(this);

        // Initial items only; updateOrderTTLModel and updateState swap in other models, which may
        // include labels such as EXTO that are absent here.
        cbTTL = UIName.set(new JComboBox<>(new String[]{DAY,  EXT_AM, EXT_PM, EXTENDED_HOURS,  GTC,  GTC_EXTENDED, MARKET_ON_CLOSE}), "ATEditorBase.15");
        cbTTL.addActionListener(this);
        dateLabel = UIName.set(new JLabel(DATE), "ATEditorBase.4");
        dateControl = UIName.set(new DatePickerSpinner(), "ATEditorBase.9");

        // Cancel-date range runs from the start of today to the end of today plus six months;
        // updateState also uses that maximum when an order has no cancel time.
        Calendar helper = Timing.LOCAL.getCalendar();
        helper.setTimeInMillis(Timing.LOCAL.today().day_end);
        helper.add(Calendar.MONTH, 6);
        dateControl.setTiming(Timing.LOCAL);
        dateControl.setMinimumDate(Timing.LOCAL.today().day_start);
        dateControl.setMaximumDate(helper.getTimeInMillis());
        // Date changes take the same deferred path as combo-box actions, so a change made during
        // updateState is handled after it finishes.
        dateControl.addChangeListener(e -> checkAndHandle(dateControl));

        btnReviewOrder = UIName.set(new JButton(REVIEW_ORDER), "ATEditorBase.7");
        // Stays disabled until trackChanges finds the fields consistent.
        btnReviewOrder.setEnabled(false);
        // This panel is the ActionProvider, so the button's action gets its context from
        // getActionContext.
        ActionController.install(btnReviewOrder, this);

        cbExchanges = UIName.set(new JComboBox<>(), "ATEditorBase.6");
        cbExchanges.addActionListener(this);
    }

    /**
     * Every single-argument add wraps the component in its own panel that stretches in both
     * directions; other add overloads are not overridden here and add without wrapping.
     */
    @Override
    public Component add(Component comp) {
        JPanel p = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ATEditorBase.16");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        p.add(comp, gbc);
        return super.add(p);
    }

    protected void layoutComponents() {
        actionPerformed(new ActionEvent(cbOrderType, ActionEvent.ACTION_PERFORMED, cbOrderType.getActionCommand()));
        // Shows the date controls only when the initially selected TTL is a GTC kind.
        updateDateControls();
    }

    /**
     * Returns at once when called re-entrantly, because ec is already held; leave runs in finally,
     * so an exception still releases the guard.
     */
    public void updateState(OrderDataNode order, OrderEditingHelper helper) {
        if (ec.busy()) {
            return;
        }

        ec.enter();
        try {
            enableControls(order, helper);
            // Only a non-null order with exactly one leg is copied in; null or multi-leg input
            // takes the reset branch.
            if (order != null && order.getSpread().getLegsCount() == 1) {
                setOrderType(order);
                // Step and maximum come from user properties chosen by the helper's rules set; the
                // casts require those properties to hold Integer values.
                quantityModel.setExtent((Integer) UserProperties.get(cd,
                        helper.getQuantityStepProperty(helper.getOrderRulesSet())));
                quantityModel.setMaximum((Integer) UserProperties.get(cd,
                        helper.getMaxQuantityProperty(helper.getOrderRulesSet())));
                // set side and eff pos
                updateSideAndPosEffectControls(order);

                // set quantity
                if (!isInFocus(udcQuantity)) {
                    // The spinner holds only the magnitude, with the side kept in the radio
                    // buttons; it is not overwritten while the user is typing in it.
                    udcQuantity.setValue(Math.abs(order.getQuantity()));
                }
                // set symbol
                setSymbol(order.getSymbol());
                // Activation price comes from the order's labeled price at index 1; the main price
                // uses index 0, or for a trailing stop the absolute value of helper.getPrice(1).
                udcActualPrice.setValue(OrderEntityColumn.getLabeledPrice(cd, order, 1, false).getPrice());
                if (!isInFocus(udcPrice)) {
                    (udcPrice).setValue((order.getType() == OrderType.TRAILSTOP)
                            ? Double.valueOf(Math.abs(helper.getPrice(1)))
                            : OrderEntityColumn.getLabeledPrice(cd, order, 0, false).getPrice());
                    udcPrice.repaint();
                    // Reformats the new price as a percent or a price, matching the order type
                    // selected just before.
                    updatePriceControls();
                }
                // A copy, so adding the null entry below leaves the helper's collection unchanged.
                List<OrderTTL> ttls = new ArrayList<>(CDUtil.getTTLsWithPermission(cd,helper));
                // Null stands for the Mkt-on-close label (see ORDER_TTLS), offered only for stock
                // orders of type MOC or MARKET.
                if (order.getSpread() == Spread.STOCK && (order.getType() == OrderType.MOC || order.getType() == OrderType.MARKET))
                    ttls.add(null);
                updateComboboxModel(cbTTL, getStringModel(ttls, ORDER_TTLS));
                // A cancel time of 0 means none was set, so the date falls back to the picker's
                // maximum; the picker is written only when the date differs, to avoid a needless
                // change event.
                Date newDate = order.getCancelTime() != 0 ? new Date(order.getCancelTime()) : (dateControl.getMaximumDate());
                if (newDate.compareTo(dateControl.getDate()) != 0) {
                    dateControl.setDate(newDate);
                }
                // Keeps the order's TTL when it is allowed; otherwise the first allowed entry is
                // selected.
                if (ttls.contains(order.getTTL())) {
                    setOrderTTL(order);
                } else {
                    resetSelection(cbTTL);
                }

                List<OrderSpecialInstruction> specialInstructions = new ArrayList<>(helper.getAllowedSpecialInstructions());
                // Sorted into INSTRUCTION_ORDER so the combo order stays fixed regardless of
                // helper order.
                specialInstructions.sort(OSI_COMPARATOR);

                updateComboboxModel(cbInstructions, getStringModel(specialInstructions, ORDER_SPECIAL_INSTRUCTIONS));
                if (specialInstructions.contains(order.getSpecialInstruction())) {
                    setSpInst(order.getSpecialInstruction());
                } else {
                    resetSelection(cbInstructions);
                }

                // Exchanges keep the helper's order; any exchange without a label in
                // ORDER_EXCHANGES is dropped from the combo.
                List<Exchange> exchanges = helper.getExchanges();
                updateComboboxModel(cbExchanges, getStringModel(exchanges, ORDER_EXCHANGES));
                if (exchanges.contains(order.getExchange())) {
                    setExchange(order);
                } else {
                    resetSelection(cbExchanges);
                }
            } else {
                // Without a single-leg order, the stock quantity settings apply and every control
                // returns to its empty or first-item state.
                quantityModel.setExtent((Integer) UserProperties.get(cd, TradingUserProperty.STOCK_QUANTITY_STEP));
                quantityModel.setMaximum((Integer) UserProperties.get(cd, TradingUserProperty.STOCK_MAX_QUANTITY));
                armed = true; //always reset 'armed'
                clearDirectionSelection();
                udcQuantity.setValue(0);
                setSymbol(null);
                udcPrice.setValue(0d);
                udcActualPrice.setValue(0d);
                resetSelection(cbOrderType);
                updateOrderTTLModel();
                updatePriceControls();
                resetSelection(cbTTL);
                resetSelection(cbInstructions);
                updateOrderExchangeModel();
                resetSelection(cbExchanges);
            }
            // Clamps after a lower maximum was set: a value of 500 with a new maximum of 100
            // becomes 100.
            if (quantityModel.getValue() > quantityModel.getMaximum()) {
                quantityModel.setValue(quantityModel.getMaximum());
            }
            // Date visibility follows whichever TTL ended up selected above.
            updateDateControls();
        } finally {
            ec.leave();
        }
    }

    /**
     * With no order or a multi-leg order everything stays enabled; for a single leg the helper
     * decides whether type and direction of leg 0 are editable.
     */
    protected void enableControls(OrderDataNode order, OrderEditingHelper helper) {
        boolean singleLeg = order != null && order.getSpread().getLegsCount() == 1;
        cbOrderType.setEnabled(!singleLeg || helper.isOrderTypeEditable(0));
        rbBuy.setEnabled(!singleLeg || helper.isDirectionEditable(0));
        rbSell.setEnabled(!singleLeg || helper.isDirectionEditable(0));
    }

    public OrderSide getOrderSide() {
        // Null when neither button is selected, for example after clearDirectionSelection, and
        // isConsistent then fails.
        return rbBuy.isSelected() ? OrderSide.BUY : rbSell.isSelected() ? OrderSide.SELL : null;
    }

    public PositionEffect getPositionEffect() {
        // This base returns OPENING for every state.
        return PositionEffect.OPENING;
    }

    public double getQuantity() {
        return ((Number) udcQuantity.getValue()).doubleValue();
    }

    public abstract String getSymbol();

    public OrderType getOrderType() {
        // Translates the selected label back to its enum through ORDER_TYPES.
        String s = (String) cbOrderType.getSelectedItem();
        return ORDER_TYPES.get(s);
    }

    public boolean isTrailingStopPercent() {
        // Reference comparison, so it is true only when the selected item is the T_STOP_PERCENT
        // instance itself.
        return cbOrderType.getSelectedItem() == T_STOP_PERCENT;
    }

    public double getPrice() {
        // Sign encodes side: 12.5 with Buy selected returns 12.5, while with Sell, or with no
        // side, it returns -12.5.
        double value = ((Number) udcPrice.getValue()).doubleValue();
        return (getOrderSide() == OrderSide.BUY ? value : -value);
    }

    public double getActualPrice() {
        return ((Number) udcActualPrice.getValue()).doubleValue();
    }

    public OrderTTL getOrderTTL() {
        String s = (String) cbTTL.getSelectedItem();
        return ORDER_TTLS.get(s);
    }

    public long getCancelTime() {
        // Reads the picker whether or not a GTC kind is selected.
        return dateControl.getDate().getTime();
    }

    public OrderSpecialInstruction getSpInst() {
        String s = (String) cbInstructions.getSelectedItem();
        return ORDER_SPECIAL_INSTRUCTIONS.get(s);
    }

    public Exchange getExchange() {
        String s = (String) cbExchanges.getSelectedItem();
        return ORDER_EXCHANGES.get(s);
    }

    /**
     * MARKET needs no price, STOP needs only the activation price, STOPLIMIT needs both prices,
     * and LIMIT, AMOUNT or TRAILSTOP need only the main price; each price must exceed 0.
     */
    public boolean isConsistent() {
        OrderType orderType = getOrderType();
        Number price, price1;
        boolean priceConsistent = orderType == OrderType.MARKET || orderType == OrderType.STOP  ||
                ((price = (Number) udcPrice.getValue()) != null && price.doubleValue() > 0);
        boolean actPriceConsistent = (orderType != OrderType.STOP && orderType != OrderType.STOPLIMIT) ||
                ((price1 = (Number) udcActualPrice.getValue()) != null && price1.doubleValue() > 0);
        Integer quantity;
        // A side, a positive quantity and a non-null symbol are also required.
        return getOrderSide() != null &&
                (quantity = udcQuantity.getValue()) != null && quantity > 0 &&
                getSymbol() != null && priceConsistent && actPriceConsistent;
    }

    /**
     * Listeners run in registration order; there is no duplicate check, so a listener added twice
     * is notified twice.
     */
    public void addATChangeListener(ATChangeListener listener) {
        listeners.add(listener);
    }

    public boolean isArmed() {
        // Also requires the preferred order editor property to be the SNAP_TICKET value, compared
        // by reference.
        return armed &&
                UserProperties.get(cd, UserProperty.PREFERRED_ORDER_EDITOR) == UserProperty.SNAP_TICKET;
    }

    public void setArmed(boolean b) {
        armed = b;
    }

    /**
     * A ButtonGroup cannot deselect all of its buttons directly, so a throwaway button is added,
     * selected to clear the others, and removed, leaving both Buy and Sell unselected.
     */
    protected void clearDirectionSelection() {
        JRadioButton tmp = UIName.set(new JRadioButton(), "ATEditorBase.10");
        bgDirection.add(tmp);
        tmp.setSelected(true);
        bgDirection.remove(tmp);
    }

    /**
     * Both trailing-stop labels map to one enum, so the stop price link's percent flag chooses the
     * label; selection is written only when it changes, and the resulting combo action is deferred
     * while updateState holds ec.
     */
    protected void setOrderType(OrderDataNode order) {
        String type = getKey(order.getType(), ORDER_TYPES);
        if (order.getType() == OrderType.TRAILSTOP) {
            type = order.getStopPriceLink().isPercent() ? T_STOP_PERCENT : T_STOP_SHIFT;
        }
        if (type != null && cbOrderType.getSelectedItem() != type) {
            cbOrderType.getModel().setSelectedItem(type);
        }
    }

    protected void setOrderTTL(OrderDataNode order) {
        // Stock MOC orders show the Mkt-on-close label; others use the reverse lookup of their
        // TTL.
        Object newSelection = order.getSpread() == Spread.STOCK && order.getType() == OrderType.MOC
                ? MARKET_ON_CLOSE : getKey(order.getTTL(), ORDER_TTLS);
        if (newSelection != cbTTL.getSelectedItem()) {
            cbTTL.getModel().setSelectedItem(newSelection);
        }
    }

    /**
     * During updateState the handling is queued through Threads.invokeLater and false is returned;
     * otherwise the change is handled now and its result returned.
     */
    private boolean checkAndHandle(Object src) {
        if (ec.busy()) {
            Threads.invokeLater(() -> handleLocalChange(src));
            return false;
        } else {
            return handleLocalChange(src);
        }
    }

    /**
     * Returns this so activation can be chained.
     */
    protected ATEditorBase setAsCurrentEditor() {
        isActive = true;
        return this;
    }

    protected void setInactive() {
        isActive = false;
    }

    /**
     * Returns true only for a recognized, enabled source while the editor is active; disabled
     * sources, an inactive editor and unknown sources return false with no event.
     */
    protected boolean handleLocalChange(Object src) {
        if (!isEnabled(src) || !isActive) {
            return false;
        }

        if (src == cbOrderType) {
            changingOrderType.enter();
            OrderType orderType = getOrderType();
            // Price spinner appears for LIMIT, STOPLIMIT and TRAILSTOP, and the activation price
            // for STOP and STOPLIMIT, so STOPLIMIT shows both and MARKET neither.
            boolean showPrice = orderType == OrderType.LIMIT || orderType == OrderType.STOPLIMIT || orderType == OrderType.TRAILSTOP;
            boolean showActualPrice = orderType == OrderType.STOPLIMIT || orderType == OrderType.STOP;
            updatePriceControls();
            lblPrice.setVisible(showPrice);
            udcPrice.setVisible(showPrice);
            lblActualPrice.setVisible(showActualPrice);
            udcActualPrice.setVisible(showActualPrice);
            // When the TTL model had to be replaced, the event reports ORDER_TTL together with
            // ORDER_TYPE.
            boolean ttlUpdated = updateOrderTTLModel();
            updateOrderExchangeModel();
            trackChanges(ttlUpdated ? EnumSet.of(ATChangeEvent.Field.ORDER_TYPE, ATChangeEvent.Field.ORDER_TTL) : EnumSet.of(ATChangeEvent.Field.ORDER_TYPE));
            repaint();
            changingOrderType.leave();
        } else if (src == rbBuy || src == rbSell) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.DIRECTION));
        } else if (src == cbTTL || src == dateControl) {
            // A TTL or date change can switch the date controls on or off before listeners hear of
            // it.
            updateDateControls();
            trackChanges(EnumSet.of(ATChangeEvent.Field.ORDER_TTL));
        } else if (src == cbInstructions) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.SP_INST));
        } else if (src == cbExchanges) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.EXCHANGE));
        } else {
            return false;
        }
        return true;
    }

    protected boolean isEnabled(Object src) {
        // Non-component sources always count as enabled.
        return !(src instanceof Component) || ((Component) src).isEnabled();
    }

    protected void trackChanges(EnumSet<ATChangeEvent.Field> fields) {
        // Local value shadows the field; the review button follows the current result on every
        // call, while CONSISTENT is added to the set only on a flip, mutating the set the caller
        // passed in.
        boolean consistent = isConsistent();
        if (this.consistent != consistent) {
            fields.add(ATChangeEvent.Field.CONSISTENT);
            this.consistent = consistent;
        }
        btnReviewOrder.setEnabled(consistent);
        fireChangeEvent(new ATChangeEvent(this, fields));
    }

    protected void fireChangeEvent(ATChangeEvent e) {
        // Delivery is synchronous, on the calling thread, in registration order.
        for (ATChangeListener listener : listeners) {
            listener.modelChanged(e);
        }
    }

    protected void updatePriceControls() {
        OrderType type = getOrderType();
        // Trailing stops label the field as a stop parameter.
        lblPrice.setText(type == OrderType.TRAILSTOP ? STOP_PARAM : PRICE);
        // Rewrites the current value through the percent format for trailing-percent stops and the
        // price format otherwise; callers in the order-type path hold changingOrderType so this
        // rewrite is not reported as a PRICE edit.
        udcPrice.getModel().setValue(
                FormattedValue.getDouble(((Number) udcPrice.getModel().getValue()).doubleValue(),
                    isTrailingStopPercent() ? DoubleFormat.PERCENT : DoubleFormat.PRICE)
        );
    }

    protected void updateDateControls() {
        OrderTTL ttl = getOrderTTL();
        // Null TTL, from Mkt-on-close or an empty combo, hides the date controls like any non-GTC
        // TTL.
        boolean gtc = ttl != null && ttl.isGTC();
        dateLabel.setVisible(gtc);
        dateControl.setVisible(gtc);
    }


    protected boolean updateOrderTTLModel() {
        // Returns true when the subclass model differed and was installed.
        return updateComboboxModel(cbTTL, switchOrderTTLModel());
    }

    protected void updateOrderExchangeModel() {
        updateComboboxModel(cbExchanges, switchOrderExchangeModel());
    }

    protected void setSpInst(OrderSpecialInstruction instruction) {
        // Reference comparison avoids reselecting the same label and firing a needless action.
        String s = getKey(instruction, ORDER_SPECIAL_INSTRUCTIONS);
        if (cbInstructions.getSelectedItem() != s) {
            cbInstructions.getModel().setSelectedItem(s);
        }
    }

    protected void setExchange(OrderDataNode order) {
        String s = getKey(order.getExchange(), ORDER_EXCHANGES);
        if (cbExchanges.getSelectedItem() != s) {
            cbExchanges.setSelectedItem(s);
        }
    }

    /**
     * Called from initComponents during construction, so it must not rely on subclass fields.
     */
    protected abstract Object[] getAllowedOrderTypes();
    protected abstract void updateSideAndPosEffectControls(OrderDataNode order);
    protected abstract DefaultComboBoxModel<String> switchOrderTTLModel();
    protected abstract DefaultComboBoxModel<String> switchOrderExchangeModel();
    protected abstract void setSymbol(String symbol);

    @Override
    public void actionPerformed(ActionEvent e) {
        // All combo and radio actions go through checkAndHandle, so actions during updateState are
        // deferred rather than dropped.
        checkAndHandle(e.getSource());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Unlike actions, spinner changes during updateState are dropped entirely, and this path
        // does not check isActive.
        if (ec.busy()) {
            return;
        }
        Object src = e.getSource();
        if (src == udcQuantity) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.QUANTITY));
        } else if (src == udcActualPrice) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.ACT_PRICE));
        } else if (src == udcPrice && !changingOrderType.busy()) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.PRICE));
        }
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        OrderEditor editor = OrderEditor.ORDER_EDITOR.getValue(cd);
        // Reason compared with ACTION_CURSOR selects which order group the editor supplies.
        return new ActionContext(cd, ActionGroup.ORDER, OrderActionItem.REVIEW_ORDER,
                editor.getOrderGroup(reason != ACTION_CURSOR).getOrders(), editor, me);
    }

    /**
     * Throws on mismatched lengths; a TreeMap is used, so iteration, and therefore getKey's first
     * match, follows string order of the labels, and a repeated label keeps the later value.
     */
    private static <K, V> Map<K, V> asMap(K[] keys, V[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Cannot build map with " +
                keys.length + " key(s) and " + values.length + " value(s)");
        }
        Map<K, V> map = new TreeMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Keeps the input order and drops values that have no label; for ORDER_TTLS, [DAY, null, GTC]
     * becomes [Day, Mkt on close, GTC].
     */
    private static DefaultComboBoxModel<String> getStringModel(Collection<?> objects, Map<String, ?> map) {
        List<String> list = new ArrayList<>();
        for (Object o : objects) {
            String key = getKey(o, map);
            if (key != null) {
                list.add(key);
            }
        }
        return new DefaultComboBoxModel<>(list.toArray(new String[0]));
    }

    private static void resetSelection(JComboBox<?> cb) {
        ComboBoxModel model = cb.getModel();
        // An empty model gets a null selection.
        model.setSelectedItem(model.getSize() > 0 ? model.getElementAt(0) : null);
    }

    /**
     * Models are compared item by item by reference; when they match, the old model and its
     * selection stay and false is returned.
     */
    private static boolean updateComboboxModel(JComboBox<String> cb, DefaultComboBoxModel<String> model) {
        ComboBoxModel oldModel = cb.getModel();
        boolean sameModel = (model.getSize() == oldModel.getSize());
        if (sameModel) {
            for (int i = 0; i < model.getSize(); i++) {
                if ((oldModel.getElementAt(i) != model.getElementAt(i))) {
                    sameModel = false;
                    break;
                }
            }
        }
        if (!sameModel) {
            // The old selection carries over when it is in the new model, otherwise the first item
            // is used: old [Day, GTC] with GTC chosen and new [Day, GTC, Ext AM] keep GTC and
            // return true.
            Object selectedItem = oldModel.getSelectedItem();
            if (model.getIndexOf(selectedItem) != -1) {
                model.setSelectedItem(selectedItem);
            } else if (model.getSize() > 0) {
                model.setSelectedItem(model.getElementAt(0));
            }
            cb.setModel(model);
        }
        return !sameModel;
    }

    /**
     * Linear reverse lookup by reference, returning the first match in the map's key order, or
     * null when no entry holds the value.
     */
    private static <V> String getKey(V v, Map<String, ? extends V> map) {
        for (Map.Entry<String, ? extends V> entry : map.entrySet()) {
            if (entry.getValue() == v) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean isInFocus(UpDownSpinner<?, ?, ?> spinner) {
        // Requires the spinner's editor to be a JSpinner.DefaultEditor, since the cast fails
        // otherwise; only focus on its text field counts.
        return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().hasFocus();
    }

}
