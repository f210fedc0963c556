/*
 * Builds and keeps in sync a Swing form for editing one order, or for showing it read-only, held
 * in an OrderDataNode. The constructor fills the controls, lays them out under a collapsible panel
 * and then pulls every value from the order through refresh(). User edits are not written to the
 * order here: callers register OrderWizardViewListener or ActionListener callbacks, change the
 * order themselves and call refresh() or refreshPrice() again. Each refresh asks a freshly built
 * OrderEditingHelper which types, links, stop types, instructions and lifetimes are allowed, and
 * shows or hides controls to match. A mouse and action listener on the price controls switches an
 * unlocked price mode the moment the user starts editing a price.
 */
package com.fenvetro.tos.ui.user.ieditor.impl;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.controls.panel.VerticalLinePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeChangeListener;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.columns.LinkedQuantityMode;
import com.fenvetro.tos.ui.user.columns.LinkedQuantitySpinnerDropDown;
import com.fenvetro.tos.ui.user.columns.QuantityCellEditor;
import com.fenvetro.tos.ui.user.columns.QuantityComboBoxModel;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.columns.order.TosOrderEditingHelper;
import com.fenvetro.tos.ui.user.ieditor.OrderEditingModelHelper;
import com.fenvetro.tos.ui.user.ieditor.OrderWizardView;
import com.fenvetro.tos.ui.user.ieditor.OrderWizardViewListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorUtil;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.NonStrictLinkedQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.ui.user.util.OrderPriceModeIcons;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderPriceField;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OrderWizardViewImpl extends JPanel implements OrderWizardView {
    public static final String LIMIT_PRICE =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.LimitPrice", "Limit price:");
    public static final String LIMIT_OFFSET =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.LimitOffset", "Limit offset:");
    public static final String STOP_PRICE =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.StopPrice", "Stop price:");
    public static final String STOP_OFFSET =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.StopOffset", "Stop offset:");
    /**
     * Chooses the label text for a price control from the price field the helper reports;
     * refreshPriceImpl looks the field up here after a linked price mode may have turned an offset
     * field into a plain price field.
     */
    private static final Map<OrderPriceField, String> PRICE_FIELD_LABELS = CollectionUtils.asConstMap(CollectionUtils.asConstList(
        OrderPriceField.PRICE, OrderPriceField.PRICE_OFFSET,
        OrderPriceField.STOP_PRICE, OrderPriceField.STOP_PRICE_OFFSET),
        CollectionUtils.asConstList(LIMIT_PRICE, LIMIT_OFFSET, STOP_PRICE, STOP_OFFSET)
    );
    // scheme (fonts) for labels and values
    private static final ResourceGetter<LayoutSizeScheme> LABEL_LAYOUT_SIZE =
        new FixedResourceGetter<LayoutSizeScheme>(new LayoutSizeSchemeImpl(
            new FontSizeDimension(10.0f, null)
        ));
    /**
     * Value controls use a 14-point font scheme and labels a 10-point one; setupValue and
     * createLabel apply them.
     */
    private static final ResourceGetter<LayoutSizeScheme> VALUE_LAYOUT_SIZE =
        new FixedResourceGetter<LayoutSizeScheme>(new LayoutSizeSchemeImpl(
            new FontSizeDimension(14.0f, null)
        ));
    public static final String LIMIT_LINKED_TO =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.LimitLinkedTo", "Limit linked to:");
    public static final String STOP_TYPE =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.StopType", "Stop type:");
    public static final String STOP_LINKED_TO =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.StopLinkedTo", "Stop linked to:");
    public static final String CREATE_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.CreateOrder", "Create Order");
    public static final String ORDER =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.Order", "Order");
    public static final String SPECIAL_INSTRUCTION =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.SpecialInstruction", "Special instruction:");
    public static final String TIME_IN_FORCE =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.TimeInForce", "Time in force:");
    public static final String FOREX_FEED =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.ForexFeed", "Forex feed:");
    public static final String SIDE =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.Side", "Side:");
    public static final String QUANTITY =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.Quantity", "Quantity:");
    public static final String PRICE_RULES =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.PriceRules", "Price rules:");
    public static final String TAX_LOT_METHOD =
        LocalizerHook.getString_u("userbase.ieditor.impl.OrderWizardViewImpl.TaxLotMethod", "Tax lot method:");
    public static final String SET_TAX_LOT_METHOD_ON_TDA = LocalizerHook.getString_u(
        "userbase.ieditor.impl.OrderWizardViewImpl.SetDefaultTaxLotOnTda",
        "The default selection for tax lot method can be set on the Example Broker website."
    );
    /**
     * Context of the session, used for user properties, permissions, the instrument agent and
     * split-adjusted price values.
     */
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final OrderEditingHelperProvider editingHelperProvider = new OrderEditingHelperProvider();
    // direction
    private final TightOnSelectionComboBox<OrderSide> directionComboBox =
        UIName.set(new TightOnSelectionComboBox<OrderSide>(), "OrderWizardViewImpl.12");
    // quantity
    private final NonStrictLinkedQuantityUpDownModel spinnerModel;
    /**
     * Combined spinner and drop-down for a LinkedQuantity; refreshQuantities reconfigures its
     * model's step and bounds and replaces its list of preset quantities.
     */
    private final LinkedQuantitySpinnerDropDown<Number> qtyControl;
    // order type
    private final TightOnSelectionComboBox<OrderType> orderTypeComboBox =
        UIName.set(new TightOnSelectionComboBox<OrderType>(), "OrderWizardViewImpl.13");
    // tax lot method
    private final TightOnSelectionComboBox<TaxLotMethod> taxLotComboBox =
        UIName.set(new TightOnSelectionComboBox<TaxLotMethod>(), "OrderWizardViewImpl.14");
    // limit price
    private final JLabel limitPriceLabel = createLabel(LIMIT_OFFSET);
    /**
     * The raw cast lets a PriceUpDownModel back the generic spinner; refreshPriceImpl casts the
     * model back to PriceUpDownModel to set its step and range.
     */
    private final UpDownSpinner<Number, ?, ?> limitPriceControl =
        UIName.set(new UpDownSpinner<>((AbstractUpDownSpinnerModel) new PriceUpDownModel()), "OrderWizardViewImpl.4");
    /**
     * Shows the limit price mode through its icon rather than its selected state; the listeners
     * read the icon to find the current mode.
     */
    private final JCheckBox limitPriceModeCheckBox = UIName.set(new JCheckBox(), "OrderWizardViewImpl.24");
    // limit link
    private final JLabel limitLinkLabel = createLabel(LIMIT_LINKED_TO);
    private final TightOnSelectionComboBox<PriceLink> limitLinkComboBox =
        UIName.set(new TightOnSelectionComboBox<PriceLink>(), "OrderWizardViewImpl.15");
    // stop price
    private final CustomLabel stopPriceLabel = createLabel(STOP_OFFSET);
    private final UpDownSpinner<Number, ?, ?> stopPriceControl =
        UIName.set(new UpDownSpinner<>((AbstractUpDownSpinnerModel) new PriceUpDownModel()), "OrderWizardViewImpl.5");
    private final CustomCheckBox stopPriceModeCheckBox = UIName.set(new CustomCheckBox(), "OrderWizardViewImpl.21");
    // stop type
    private final JLabel stopTypeLabel = createLabel(STOP_TYPE);
    private final TightOnSelectionComboBox<StopType> stopTypeComboBox =
        UIName.set(new TightOnSelectionComboBox<StopType>(), "OrderWizardViewImpl.16");
    // stop link
    private final JLabel stopLinkLabel = createLabel(STOP_LINKED_TO);
    private final TightOnSelectionComboBox<PriceLink> stopLinkComboBox =
        UIName.set(new TightOnSelectionComboBox<PriceLink>(), "OrderWizardViewImpl.17");
    // TTLs
    private final CustomComboBox<OrderTTL> ttlsCombobox = UIName.set(new CustomComboBox<OrderTTL>(), "OrderWizardViewImpl.8");
    // special instructions
    private final CustomComboBox<OrderSpecialInstruction> specialInstructionsCombobox =
        UIName.set(new CustomComboBox<OrderSpecialInstruction>(), "OrderWizardViewImpl.20");
    // forex feed
    private final CustomComboBox<ForexFeed> forexFeedCombobox = UIName.set(new CustomComboBox<ForexFeed>(), "OrderWizardViewImpl.6");
    /**
     * The order being shown; the view reads it on each refresh and writes to it only in
     * syncPriceControlsWithOrder.
     */
    private final OrderDataNode order;
    private final boolean editable;
    /**
     * Rules set and quantity link seen at the last full quantity setup, so refreshQuantities can
     * skip rebuilding the spinner range and presets when neither has changed.
     */
    private OrderRulesSet prevType;
    private QuantityLink prevQtyLink;
    /**
     * Set between enter and leave while a price mode checkbox is toggled at the start of an edit,
     * so the refresh this triggers leaves the spinner's current value alone.
     */
    private final EventController unlocking = new EventController();
    /**
     * Created in addContent and used by refreshTitle, so it must exist before refresh() runs.
     */
    private DropDownPanel dropDownPanel;

    public OrderWizardViewImpl(ContextDescriptor cd, OrderDataNode order, boolean editable) {
        this.cd = cd;
        instrumentAgent = new InstrumentAgent(cd);
        this.order = order;
        this.editable = editable;
        // The quantity model starts at 0.0; its step and limits are set later by
        // refreshQuantities.
        spinnerModel = new NonStrictLinkedQuantityUpDownModel(0.0, new QuantityCellEditor.QuantityAcceptorImpl());
        qtyControl = UIName.set(new LinkedQuantitySpinnerDropDown<Number>(spinnerModel, new QuantityComboBoxModel()), "OrderWizardViewImpl.19");
        setupValue(qtyControl);
        // The order of these calls matters: init fills the combo boxes, layoutContent creates
        // dropDownPanel, and refresh needs that panel to set the title.
        init();
        layoutContent();
        refresh();
    }

    /**
     * Pulls every displayed value from the order, in a fixed order: enabling first, then
     * selections, quantity, title, combo models, link boxes and finally the price spinners, price
     * mode checkboxes and stop type.
     */
    @Override
    public void refresh() {
        OrderType orderType = order.getType();
        enableControls();
        // A zero or negative quantity shows as SELL; only a positive one shows as BUY.
        directionComboBox.setSelectedItem(order.getQuantity() > 0 ? OrderSide.BUY : OrderSide.SELL);
        orderTypeComboBox.setSelectedItem(orderType);
        // An order with no tax lot method on leg 0 is shown as DEFAULT.
        taxLotComboBox.setSelectedItem(order.getTaxLotMethod(0) != null ? order.getTaxLotMethod(0) : TaxLotMethod.DEFAULT);
        refreshQuantities();
        qtyControl.setSelectedItem(new LinkedQuantity(order.getQuantityOffset(), order.getQuantityLink()));
        // Sets the spinner's mode after the item so the mode button matches the quantity link of
        // the order.
        qtyControl.getSpinner().setSelectedMode(LinkedQuantityMode.resolve(order.getQuantityLink()));
        refreshTitle();
        refreshSpecialInstructions();
        refreshTtls();
        refreshForexFeed();
        // The limit link row takes visibility from whether the type has a limit price, and the
        // stop link row from whether it has a stop price; refreshLinkImpl may hide either further.
        refreshLinkImpl(limitLinkComboBox, OrderEditingModelHelper.getLimitOffset(), orderType.hasPrice(),
            limitLinkLabel);
        refreshLinkImpl(stopLinkComboBox, OrderEditingModelHelper.getStopOffset(order), orderType.hasStopPrice(),
            stopLinkLabel);
        refreshLimitPrice();
        refreshStopPrice();
        refreshLimitPriceMode();
        refreshStopPriceMode();
        refreshStopType();
    }

    /**
     * A new helper is built on every call, so each refresh sees the order's current type and legs.
     */
    private OrderEditingHelper getOrderEditingHelper() {
        return new TosOrderEditingHelper(cd, editingHelperProvider.getHelper(order));
    }

    private void enableControls() {
        OrderEditingHelper helper = getOrderEditingHelper();
        // Direction enabling depends only on the helper, while special instruction and forex feed
        // also need the view to be editable.
        directionComboBox.setEnabled(helper.isDirectionEditable(0));
        specialInstructionsCombobox.setEnabled(editable && helper.isSpecialInstructionEditable(0));
        forexFeedCombobox.setEnabled(editable && isForexFeedParameterAvailable());
    }

    /**
     * Refreshes only the price spinners: first any linked (non-manual) price whose mode checkbox
     * is selected is written from its control into the order, then both spinners are reloaded from
     * the order.
     */
    @Override
    public void refreshPrice() {
        syncPriceControlsWithOrder(true);
        refreshLimitPrice();
        refreshStopPrice();
    }

    @Override
    public void addDirectionChangeListener(OrderWizardViewListener<OrderSide> listener) {
        directionComboBox.addViewListener(listener);
    }

    public void addSpecialInstructionListener(ActionListener listener) {
        specialInstructionsCombobox.addActionListener(listener);
    }

    @Override
    public void addTtlListener(ActionListener listener) {
        ttlsCombobox.addActionListener(listener);
    }

    @Override
    public void addForexFeedListener(ActionListener listener) {
        forexFeedCombobox.addActionListener(listener);
    }

    @Override
    public void addOrderTypeListener(OrderWizardViewListener<OrderType> listener) {
        orderTypeComboBox.addViewListener(listener);
    }

    @Override
    public void addTaxLotListener(OrderWizardViewListener<TaxLotMethod> listener) {
        taxLotComboBox.addViewListener(listener);
    }

    @Override
    public void addQuantityListener(final OrderWizardViewListener<LinkedQuantity> listener) {
        qtyControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                LinkedQuantity newValue = (LinkedQuantity) qtyControl.getSelectedItem();
                if (newValue == null) {
                    return;
                }
                listener.dataChanged(newValue);
            }
        });
        // The mode change listener is only installed when the view is editable and the user may
        // place quantity-linked orders; otherwise the mode button is never active.
        if (editable && isAllowedQtyLinkOrders(cd)) {
            qtyControl.getSpinner().addModeChangeListener(new SpinnerModeChangeListener<LinkedQuantityMode>() {
                @Override
                public void spinnerModeChanged(CustomSpinner<?, ?> spinner, LinkedQuantityMode newValue, LinkedQuantityMode oldMode) {
                    if (newValue == null) {
                        return;
                    }
                    // On a mode switch the offset stored for the new link is reported with the
                    // sign of the order side: with a side multiplier of -1 and a stored offset of
                    // 5 the listener gets -5; a multiplier of 0 keeps the stored sign.
                    int sideMultiplier = order.getOrderSide().getMultiplier();
                    double storedQuantityOffset = order.getQuantityOffsetStoredValue(newValue.getQuantityLink());
                    if (sideMultiplier != 0) {
                        storedQuantityOffset = sideMultiplier * Math.abs(storedQuantityOffset);
                    }
                    LinkedQuantity newLQuantity = new LinkedQuantity(storedQuantityOffset, newValue.getQuantityLink());
                    listener.dataChanged(newLQuantity);
                }
            });
        }
    }

    @Override
    public void addLimitPriceListener(final OrderWizardViewListener<Double> listener) {
        addPriceListenerImpl(limitPriceControl, listener);
    }

    @Override
    public void addStopPriceListener(final OrderWizardViewListener<Double> listener) {
        addPriceListenerImpl(stopPriceControl, listener);
    }

    @Override
    public void addPriceModeListener(final OrderWizardViewListener<OrderPriceMode> listener) {
        limitPriceModeCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A checkbox whose icon matches no known mode is ignored.
                OrderPriceMode priceMode = OrderPriceModeIcons.findByIcon(limitPriceModeCheckBox.getIcon());
                if (priceMode == null) {
                    return;
                }
                OrderPriceMode newPriceMode = priceMode.getOpposite();
                if (newPriceMode != null) {
                    listener.dataChanged(newPriceMode);
                }
            }
        });
        stopPriceModeCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                OrderPriceMode priceMode = OrderPriceModeIcons.findByIcon(stopPriceModeCheckBox.getIcon());
                if (priceMode == null) {
                    return;
                }
                OrderPriceMode newPriceMode = priceMode.getOpposite();
                if (newPriceMode != null) {
                    listener.dataChanged(newPriceMode);
                }
            }
        });
    }

    @Override
    public void addLimitLinkListener(OrderWizardViewListener<PriceLink> listener) {
        limitLinkComboBox.addViewListener(listener);
    }

    @Override
    public void addStopLinkListener(OrderWizardViewListener<PriceLink> listener) {
        stopLinkComboBox.addViewListener(listener);
    }

    @Override
    public void addStopTypeListener(OrderWizardViewListener<StopType> listener) {
        stopTypeComboBox.addViewListener(listener);
    }

    /***************************************************
     ********* initialization
     ***************************************************/
    private void init() {
        // Shared setup runs first, then the editable or read-only item lists; the price lock
        // listeners are installed last, after the spinners have their child components.
        initCommon();
        if (editable) {
            initEditableView();
        } else {
            initUneditableView();
        }
        // add lock on edit on specified controls:
        addPriceControlEditListener(limitPriceControl, new PriceControlEditListener() {
            @Override
            public boolean shouldLockPrice() {
                // The limit price locks only when the order's price is not fixed and the limit
                // mode checkbox is shown.
                return !order.isPriceFixed() && limitPriceModeCheckBox.isVisible();
            }
        });
        addPriceControlEditListener(stopPriceControl, new PriceControlEditListener() {
            @Override
            public boolean shouldLockPrice() {
                if (order.isPriceFixed()) {
                    return false;
                }
                // The stop price locks when its own mode checkbox is shown; otherwise only a
                // STOPLIMIT order locks it, through the limit mode checkbox, when the stop price
                // has a manual or no link.
                if (stopPriceModeCheckBox.isVisible()) {
                    return true;
                }
                return order.getType() == OrderType.STOPLIMIT && limitPriceModeCheckBox.isVisible() &&
                    (order.getStopPriceLink() == null || order.getStopPriceLink() == PriceLink.MAN);
            }
        });
    }

    /**
     * Installs the lock listener on the component and, recursively, on every child present at the
     * time of the call, so the spinner's buttons and text field also start the lock.
     */
    private static void addPriceControlEditListener(Component component, PriceControlEditListener listener) {
        listener.installTo(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                addPriceControlEditListener(child, listener);
            }
        }
    }

    // prepare controls content and reaction
    private void initCommon() {
        // Renderers show each enum through its display name; the direction, type, tax lot, link
        // and stop type boxes get their items from initEditableView or initUneditableView, and the
        // other three boxes get their models here.
        directionComboBox.setRenderer(new SeahorseComboBoxRenderer<>(OrderSide::getGuiName));
        orderTypeComboBox.setRenderer(new SeahorseComboBoxRenderer<>(OrderType::getGuiName));
        taxLotComboBox.setRenderer(new SeahorseComboBoxRenderer<>(TaxLotMethod::getDescription));
        limitLinkComboBox.setRenderer(new SeahorseComboBoxRenderer<>(PriceLink::getGuiName));
        stopLinkComboBox.setRenderer(new SeahorseComboBoxRenderer<>(PriceLink::getGuiName));
        stopTypeComboBox.setRenderer(new SeahorseComboBoxRenderer<>(StopType::getLocalizedGuiName));
        specialInstructionsCombobox.setEnabled(editable);
        specialInstructionsCombobox.setModel(new DefaultComboBoxModel<>(OrderSpecialInstruction.values()));
        specialInstructionsCombobox.setSelectedItem(order.getSpecialInstruction());
        specialInstructionsCombobox.setRenderer(new SeahorseComboBoxRenderer<>(OrderSpecialInstruction::getLocalizedGuiName));
        ttlsCombobox.setEnabled(editable);
        // The TTL list is filled before its renderer is set; the renderer shows a single space for
        // a null TTL so the empty row keeps its height.
        refreshTtls();
        ttlsCombobox.setRenderer(new SeahorseComboBoxRenderer<OrderTTL>() {
            @Override
            public void setValue(OrderTTL value) {
                setText(value != null ? value.getLocalizedGuiName() : " ");
            }
        });
        forexFeedCombobox.setEnabled(editable);
        // Forex feed offers STANDARD and NBBO only when isForexFeedParameterAvailable holds,
        // otherwise the single UNDEFINED entry.
        forexFeedCombobox.setModel(new DefaultComboBoxModel<>(isForexFeedParameterAvailable() ?
            new ForexFeed[] {ForexFeed.STANDARD, ForexFeed.NBBO} : new ForexFeed[] {ForexFeed.UNDEFINED}));
        forexFeedCombobox.setSelectedItem(order.getForexFeed());
        forexFeedCombobox.setRenderer(new SeahorseComboBoxRenderer<>(ForexFeed::getGuiName));
    }

    // prepare editable content and reactions
    private void initEditableView() {
        // Editable items: both sides, every order type the helper allows, and the tax lot methods
        // from addTaxLotItems.
        directionComboBox.addItem(OrderSide.BUY);
        directionComboBox.addItem(OrderSide.SELL);
        OrderEditingHelper editingHelper = getOrderEditingHelper();
        for (OrderType orderType : editingHelper.getOrderTypes()) {
            orderTypeComboBox.addItem(orderType);
        }
        addTaxLotItems(taxLotComboBox);
        // The quantity control starts disabled when the order's quantity offset is exactly zero,
        // and enabled for any other value.
        boolean qtySpecified = order.getQuantityOffset() != 0d;
        qtyControl.setEnabled(qtySpecified);
    }

    private void addTaxLotItems(TightOnSelectionComboBox<TaxLotMethod> taxLotComboBox) {
        // The EnumSet drops duplicates and lists items in enum order, so the order's own method
        // appears once even when it is also an equity method.
        Set<TaxLotMethod> items = EnumSet.noneOf(TaxLotMethod.class);
        if (order.getTaxLotMethod(0) != null) {
            items.add(order.getTaxLotMethod(0));
        }
        items.addAll(TaxLotMethod.getEquityMethods());
        items.forEach(taxLotComboBox::addItem);
    }

    private void initUneditableView() {
        // Read-only view: each combo box holds just the order's current value, every price control
        // is disabled and the price mode checkboxes are hidden.
        OrderEditingHelper editingHelper = getOrderEditingHelper();
        OrderType orderType = order.getType();
        directionComboBox.addItem(order.getOrderSide());
        orderTypeComboBox.addItem(orderType);
        taxLotComboBox.addItem(order.getTaxLotMethod(0) != null ? order.getTaxLotMethod(0) : TaxLotMethod.DEFAULT);
        // uneditable
        qtyControl.setEnabled(false);
        limitPriceModeCheckBox.setVisible(false);
        stopPriceModeCheckBox.setVisible(false);
        limitPriceControl.setEnabled(false);
        // The stop price is shown only for a type with a stop price whose stop link is manual or
        // unset; a linked stop price stays hidden.
        boolean stopPriceVisible = orderType.hasStopPrice() &&
            (order.getStopPriceLink() == PriceLink.MAN || order.getStopPriceLink() == null);
        stopPriceLabel.setVisible(stopPriceVisible);
        stopPriceControl.setVisible(stopPriceVisible);
        stopPriceControl.setEnabled(false);
        limitLinkComboBox.addItem(order.getPriceLink());
        // Link boxes are shown only when the helper offers at least one link for that offset.
        boolean limitLinkVisible = !editingHelper.getPriceLinks(OrderEditingModelHelper.getLimitOffset()).isEmpty();
        limitLinkLabel.setVisible(limitLinkVisible);
        limitLinkComboBox.setVisible(limitLinkVisible);
        stopLinkComboBox.addItem(order.getStopPriceLink());
        boolean stopLinkVisible = !editingHelper.getPriceLinks(OrderEditingModelHelper.getStopOffset(order)).isEmpty();
        stopLinkLabel.setVisible(stopLinkVisible);
        stopLinkComboBox.setVisible(stopLinkVisible);
        stopTypeComboBox.addItem(order.getStopType());
    }

    // add listeners to the price controls

    private static void addPriceListenerImpl(final JSpinner priceControl, final OrderWizardViewListener<Double> listener) {
        // Passes each spinner change on as a double; the spinner value is expected to be a
        // FormattedValue, as refreshPriceImpl sets it.
        priceControl.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                FormattedValue newPrice = (FormattedValue) priceControl.getValue();
                listener.dataChanged(newPrice.doubleValue());
            }
        });
    }

    /***************************************************
     ********* refresh data in controls
     ***************************************************/
    // inner methods to refresh data in controls
    private static <T> void refreshComboBox(JComboBox<T> comboBox, Collection<T> items, T selectedItem) {
        // Repopulates a combo box without notifying its action listeners: they are removed first
        // and put back in their original order after the new selection is set, so a refresh is not
        // reported as a user choice.
        ActionListener[] listeners = comboBox.getActionListeners();
        for (ActionListener listener : listeners) {
            comboBox.removeActionListener(listener);
        }
        comboBox.removeAllItems();
        for (T item : items) {
            comboBox.addItem(item);
        }
        // Sets the selection through the model, so a selected item missing from the new list is
        // still held as the selection.
        comboBox.getModel().setSelectedItem(selectedItem);
        for (ActionListener listener : listeners) {
            comboBox.addActionListener(listener);
        }
    }

    private void refreshLimitPrice() {
        // The limit spinner, its label and the related controls are shown only for order types
        // with a limit price.
        boolean limitPriceVisible = order.getType().hasPrice();
        refreshPriceImpl(limitPriceControl, OrderEditingModelHelper.getLimitOffset(), limitPriceVisible, limitPriceLabel, limitPriceControl);
    }

    private void refreshStopPrice() {
        boolean stopPriceVisible = order.getType().hasStopPrice();
        // Unlike the other calls, the stop offset here also takes the editable flag into account.
        refreshPriceImpl(stopPriceControl, OrderEditingModelHelper.getStopOffset(order, editable), stopPriceVisible, stopPriceLabel);
    }

    /**
     * Shows or hides the spinner, label and related controls, then sets the label text, the step
     * and range, the value and, when editable, the colour of a price read from the order at the
     * given offset.
     */
    private void refreshPriceImpl(
        JSpinner priceControl, int offset, boolean visible, JLabel priceLabel, JComponent... relatedControls
    ) {
        for (JComponent control : relatedControls) {
            control.setVisible(visible);
        }
        priceLabel.setVisible(visible);
        priceControl.setVisible(visible);
        if (!visible) {
            if (editable) {
                stopPriceLabel.setLayoutSizeSchemeGetter(LABEL_LAYOUT_SIZE);
            }
            return;
        }
        OrderEditingHelper helper = getOrderEditingHelper();
        DoubleFormat doubleFormat = helper.getPriceFormat(offset);
        OrderPriceField priceField = helper.getPriceField(offset);
        // With no price field for this offset the spinner shows NaN and keeps its old label, range
        // and colour.
        if (priceField == null) {
            priceControl.setValue(Double.NaN);
            return;
        }
        PriceLink priceLink = helper.getPriceLink(offset);
        // A price with a manual or no link that is not fixed is drawn in the auto-price colour;
        // any other price uses the normal combo box colour.
        boolean shouldHighlight = (priceLink == PriceLink.MAN || priceLink == null) && !order.isPriceFixed();
        double newValue = OrderDataNodeEditingModel.getPrice(order, offset);
        // The price mode is read at the stop offset for STOP orders and at the limit offset
        // otherwise, and that one mode decides the labels of both spinners.
        int offsetToUseForPriceModeRetrieval = order.getType() == OrderType.STOP ?
            OrderEditingModelHelper.getStopOffset(order) : OrderEditingModelHelper.getLimitOffset();
        if (OrderDataNodeEditingModel.getPriceMode(order,
            offsetToUseForPriceModeRetrieval) == OrderPriceMode.LINKED){
            // In LINKED mode an offset field is labelled as the price: PRICE_OFFSET becomes PRICE,
            // and STOP_PRICE_OFFSET becomes STOP_PRICE unless the order is TRAILSTOPLIMIT. For
            // example, a linked limit offset reads "Limit price:" instead of "Limit offset:".
            priceField = priceField == OrderPriceField.PRICE_OFFSET ? OrderPriceField.PRICE : priceField;
            priceField = priceField == OrderPriceField.STOP_PRICE_OFFSET &&
                order.getType() != OrderType.TRAILSTOPLIMIT
                ? OrderPriceField.STOP_PRICE : priceField;
        }
        priceLabel.setText(PRICE_FIELD_LABELS.get(priceField));
        // An order with an alert field takes its step format from the spread format of the alert's
        // group; otherwise the helper's price format is used. The value itself is always formatted
        // with the helper's format.
        DoubleFormat format = order.getAlertField() != null ?
            SpreadUtil.getFormat(order.getAlertField().getFormatGroup(), (Composite) order) :
            doubleFormat;
        order.configurePriceExtentFor(format, (PriceUpDownModel) priceControl.getModel(), offset);
        // The price extent is first set from the format, then adjusted by PriceIncrementsUtil for
        // the order.
        PriceIncrementsUtil.adjustPriceExtent(cd, (PriceUpDownModel) priceControl.getModel(), order);
        // keep the control value untouched while unlocking
        if (!unlocking.busy()) {
            // The value is wrapped for split adjustment of the underlying instrument before it is
            // set on the spinner.
            FormattedValue fv = FormattedValue.getDouble(newValue, doubleFormat);
            fv = SplitFormattedValue.getSplitValue(cd, fv, order.getUnderlyingInstrument());
            priceControl.setValue(fv);
        }
        if (editable) {
            priceControl.setForeground(UIManager.getColor(shouldHighlight ?
                "OrderEditor.AutoPrice.Foreground" :
                "ComboBox.foreground"));
        }
    }

    private void refreshSpecialInstructions() {
        // Special instructions are only reloaded for orders where isNgOms holds; otherwise the
        // full list set in initCommon stays.
        if (!isSpecialInstructionParameterAvailable()) {
            return;
        }
        specialInstructionsCombobox.setModel(new DefaultComboBoxModel<>(new Vector<>(getOrderEditingHelper().getAllowedSpecialInstructions())));
        specialInstructionsCombobox.setSelectedItem(order.getSpecialInstruction());
    }

    private void refreshTtls() {
        // The TTL list is replaced with the lifetimes the user has permission for, and the order's
        // TTL is selected again.
        ttlsCombobox.setModel(new DefaultComboBoxModel<>(new Vector<>(CDUtil.getTTLsWithPermission(cd, getOrderEditingHelper()))));
        ttlsCombobox.setSelectedItem(order.getTTL());
    }

    private void refreshForexFeed() {
        if (!isForexFeedParameterAvailable()) {
            return;
        }
        forexFeedCombobox.setSelectedItem(order.getForexFeed());
    }

    /**
     * Fills and shows a link combo box for the given offset; in read-only mode the box keeps the
     * single item from initUneditableView.
     */
    private void refreshLinkImpl(JComboBox<PriceLink> comboBox, int offset, boolean visible,
        JComponent... relatedControls)
    {
        if (!editable) {
            return;
        }
        OrderEditingHelper helper = getOrderEditingHelper();
        List<PriceLink> links = helper.getPriceLinks(offset);
        // A list holding only BASE_ORDER_PRICE counts as no links, so the box hides; in a longer
        // list BASE_ORDER_PRICE is removed below before the others are shown.
        links = links != null && links.size() == 1 && links.get(0) == PriceLink.BASE_ORDER_PRICE ? null : links;
        visible &= (links != null && !links.isEmpty());
        // The link box is also hidden while the price at this offset is in LINKED price mode.
        visible = visible && OrderPriceMode.LINKED != OrderDataNodeEditingModel.getPriceMode(order, offset);
        for (JComponent control : relatedControls) {
            control.setVisible(visible);
        }
        comboBox.setVisible(visible);
        if (!visible) {
            return;
        }
        links.remove(PriceLink.BASE_ORDER_PRICE);
        refreshComboBox(comboBox, links, helper.getPriceLink(offset));
    }

    /**
     * Shows the mode checkbox with the icon of the current price mode only in an editable view,
     * for an eligible order type with a known mode; otherwise hides it. The checkbox icon is what
     * the listeners and oneEditingStarted read as the mode.
     */
    private void refreshPriceModeImpl(Set<OrderType> eligibleTypes, int offset, JCheckBox priceModeCheckBox) {
        if (!editable || !eligibleTypes.contains(order.getType())) {
            priceModeCheckBox.setVisible(false);
            return;
        }
        OrderPriceMode priceMode = OrderDataNodeEditingModel.getPriceMode(order, offset);
        if (priceMode == null) {
            priceModeCheckBox.setVisible(false);
            return;
        }
        priceModeCheckBox.setIcon(OrderPriceModeIcons.getIcon(priceMode));
        priceModeCheckBox.setVisible(true);
    }

    private void refreshLimitPriceMode() {
        // A limit price mode toggle applies to LOC, LIMIT, STOPLIMIT and TRAILSTOPLIMIT orders.
        Set<OrderType> typesWithLimitPriceMode = new HashSet<>(Arrays.asList(
            OrderType.LOC, OrderType.LIMIT, OrderType.STOPLIMIT, OrderType.TRAILSTOPLIMIT
        ));
        refreshPriceModeImpl(typesWithLimitPriceMode, OrderEditingModelHelper.getLimitOffset(), limitPriceModeCheckBox);
    }

    private void refreshStopPriceMode() {
        // A stop price mode toggle applies to STOP and STOPLIMIT orders.
        refreshPriceModeImpl(
            new HashSet<>(Arrays.asList(OrderType.STOP, OrderType.STOPLIMIT)),
            OrderEditingModelHelper.getStopOffset(order),
            stopPriceModeCheckBox
        );
    }

    private void refreshStopType() {
        // Stop type label and box appear only for order types with a stop price; the list is
        // reloaded only in the editable view.
        boolean visible = order.getType().hasStopPrice();
        stopTypeLabel.setVisible(visible);
        stopTypeComboBox.setVisible(visible);
        if (!visible) {
            return;
        }
        if (!editable) {
            return;
        }
        List<StopType> stopTypes = getOrderEditingHelper().getStopTypes(OrderEditingModelHelper.getStopOffset(order));
        refreshComboBox(stopTypeComboBox, stopTypes, order.getStopType());
    }

    private void refreshTitle() {
        // Needs dropDownPanel, which addContent creates.
        dropDownPanel.setText(order.getLocalizedGUIDescription(false, true));
    }

    private void refreshQuantities() {
        // AMOUNT orders show no quantity control; the mode button is shown only when the user may
        // also place quantity-linked orders.
        boolean hasQuantity = order.getType() != OrderType.AMOUNT;
        qtyControl.setVisible(hasQuantity);
        qtyControl.getSpinner().setModeButtonVisible(hasQuantity && isAllowedQtyLinkOrders(cd));
        if (!hasQuantity) {
            return;
        }
        List<QuantityLink> quantityLinks = getOrderEditingHelper().getQuantityLinks();
        // The mode button is disabled unless the helper offers more than one quantity link.
        boolean modeEnabled = quantityLinks != null && quantityLinks.size() > 1;
        qtyControl.getSpinner().setModeButtonDisabled(!modeEnabled);
        OrderEditingHelper editingHelper = getOrderEditingHelper();
        OrderRulesSet type = editingHelper.getOrderRulesSet();
        // The bounds and presets are rebuilt only when the rules set or quantity link changed
        // since the last rebuild.
        if (type == prevType && order.getQuantityLink() == prevQtyLink) {
            return;
        }
        double quantityExtent;
        double maxQuantity;
        // Position percent uses a step of 0.1 and the user's maximum for that rules set and link,
        // or 1.0 with no rules set. An order with no legs gets step 1 and Integer.MAX_VALUE as the
        // maximum.
        if (order.getQuantityLink() == QuantityLink.POSITION_PERCENT) {
            quantityExtent = 0.1;
            maxQuantity = type != null ? UserProperties.get(cd,
                editingHelper.getMaxQuantityProperty(type, order.getQuantityLink())) : 1.0;
        } else if (order.getLegsCount() <= 0) {
            quantityExtent = 1;
            maxQuantity = Integer.MAX_VALUE;
        } else {
            // Defaults by the first leg: an option gets step 1 and maximum 500, anything else step
            // 100 and maximum 50000. A rules set overrides them: CRYPTO_BIG steps by 0.1, CRYPTO
            // by 0.01, others by the user's quantity step, and the maximum always comes from user
            // properties.
            quantityExtent = order.getLeg(0).getInstrument().isOption() ? 1 : 100;
            maxQuantity = order.getLeg(0).getInstrument().isOption() ? 500 : 50000;
            if (type != null) {
                if (type == OrderRulesSet.CRYPTO_BIG) {
                    quantityExtent = 0.1;
                } else if (type == OrderRulesSet.CRYPTO) {
                    quantityExtent = 0.01;
                } else {
                    quantityExtent = UserProperties.get(cd, editingHelper.getQuantityStepProperty(type));
                }
                maxQuantity = UserProperties.get(cd,
                    editingHelper.getMaxQuantityProperty(type, order.getQuantityLink()));
            }
        }
        spinnerModel.setExtent(quantityExtent);
        spinnerModel.setMaximum(maxQuantity);
        // The range is symmetric, so a maximum of 500 gives -500 to 500 and covers both sides.
        spinnerModel.setMinimum(-maxQuantity);
        // The selection is saved before the items are removed so it can be restored afterwards.
        Object selectedItem = qtyControl.getSelectedItem();
        qtyControl.removeAllItems();
        if (editable) {
            List<Double> list = OrderEditorUtil
                .getMultipliedPredefinedQuantities(cd, order.getQuantityLink(), editingHelper);
            for (Double quantity : list) {
                // Presets above the maximum are skipped: with a maximum of 500, a preset of 1000
                // is left out and 100 is kept.
                if (TosMath.compare(maxQuantity, (double) quantity) != -1) { // maxQuantity >= quantity
                    qtyControl.addItem(new LinkedQuantity(quantity, order.getQuantityLink()));
                }
            }
        } else {
            // Read-only: the list holds only the previously selected item.
            qtyControl.setModel(new DefaultComboBoxModel<Number>(new Number[] {(Number) selectedItem}));
        }
        qtyControl.setSelectedItem(selectedItem);
        prevType = type;
        prevQtyLink = order.getQuantityLink();
    }

    private static boolean isAllowedQtyLinkOrders(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PLACE_QTY_LINK_ORDERS);
    }

    /**
     * Writes spinner values into the order for price controls that are visible and whose mode
     * checkbox is shown and selected. With offsetsOnly true only prices with a link other than
     * manual or none qualify; with false every price does.
     */
    private void syncPriceControlsWithOrder(boolean offsetsOnly) {
        OrderEditingHelper editingHelper = getOrderEditingHelper();
        PriceLink limitPriceLink = editingHelper.getPriceLink(OrderEditingModelHelper.getLimitOffset());
        PriceLink stopPriceLink = editingHelper.getPriceLink(OrderEditingModelHelper.getStopOffset(order));
        boolean shouldProcessLimit = !offsetsOnly ||
            (limitPriceLink != PriceLink.MAN && limitPriceLink != null);
        boolean shouldProcessStop = !offsetsOnly ||
            (stopPriceLink != PriceLink.MAN && stopPriceLink != null);
        if (limitPriceControl.isVisible() && shouldProcessLimit) {
            if (limitPriceModeCheckBox.isVisible() && limitPriceModeCheckBox.isSelected()) {
                OrderDataNodeEditingModel.setPrice(limitPriceControl.getModel().getValue().doubleValue(),
                    order, OrderEditingModelHelper.getLimitOffset());
            }
        }
        if (stopPriceControl.isVisible() && shouldProcessStop) {
            if (stopPriceModeCheckBox.isVisible() && stopPriceModeCheckBox.isSelected()) {
                OrderDataNodeEditingModel.setPrice(stopPriceControl.getModel().getValue().doubleValue(),
                    order, OrderEditingModelHelper.getStopOffset(order));
            }
        }
    }

    /***************************************************
     ********* layout
     ***************************************************/
    // configure layout of the panel
    private void layoutContent() {
        addContent();
    }

    // add components to the panel in desired layout
    private void addContent() {
        // Builds the panel: a side and quantity row, order type, prices, links and stop type, then
        // TIF with optional special instruction and forex feed, and finally the tax lot area when
        // permitted.
        setLayout(new BorderLayout());
        // main-content
        JPanel contentPanel = new VerticalLinePanel.FormLinePanel();
        contentPanel.setBorder(FormConst.createContainerGapBorder());
        // The collapsible panel is titled Create Order when editable and Order otherwise, and
        // starts expanded.
        dropDownPanel = UIName.set(new DropDownPanel(editable ? CREATE_ORDER : ORDER, null, contentPanel), "OrderWizardViewImpl.7");
        dropDownPanel.setExpanded(true);
        add(dropDownPanel, BorderLayout.CENTER);
        // direction and quantity
        addDirectionAndQuantityControls(contentPanel);
        // separator
        contentPanel.add(UIName.set(new JSeparator(JSeparator.HORIZONTAL), "OrderWizardViewImpl.9"));
        // combo boxes
        addComboBoxesPanel(contentPanel);
        // separator
        contentPanel.add(UIName.set(new JSeparator(JSeparator.HORIZONTAL), "OrderWizardViewImpl.10"));
        JPanel line = new HorizontalLinePanel.FormLinePanel();
        // tif
        addTifPanel(line);
        // The optional fields are added only if available when the panel is built; refresh does
        // not add them later.
        if (isSpecialInstructionParameterAvailable()) {
            addSpecialInstructionsPanel(line);
        }
        if (isForexFeedParameterAvailable()) {
            addForexFeedPanel(line);
        }
        contentPanel.add(line);
        UserPassport passport = UserPassportProperty.KEY.getValue(cd);
        addTaxLotPanel(contentPanel, passport);
        refreshTitle();
    }

    private void addSpecialInstructionsPanel(JPanel contentPanel) {
        contentPanel.add(createLabel(SPECIAL_INSTRUCTION));
        contentPanel.add(setupValue(specialInstructionsCombobox));
    }

    private void addTifPanel(JPanel contentPanel) {
        contentPanel.add(createLabel(TIME_IN_FORCE));
        contentPanel.add(setupValue(ttlsCombobox));
    }

    private void addForexFeedPanel(JPanel contentPanel) {
        contentPanel.add(createLabel(FOREX_FEED));
        contentPanel.add(setupValue(forexFeedCombobox));
    }

    private void addDirectionAndQuantityControls(JPanel contentPanel) {
        JPanel panel = new HorizontalLinePanel.FormLinePanel(
            createLabel(SIDE), setupValue(directionComboBox),
            createLabel(QUANTITY), qtyControl
        );
        contentPanel.add(panel);
    }

    private void addComboBoxesPanel(JPanel contentPanel) {
        JPanel comboBoxesPanel = new HorizontalLinePanel.FormLinePanel();
        comboBoxesPanel.add(createLabel(PRICE_RULES));
        comboBoxesPanel.add(setupValue(orderTypeComboBox));
        contentPanel.add(comboBoxesPanel);
        contentPanel.add(createPricesPanel());
        contentPanel.add(createLinksAndStopTypePanel());
    }

    private void addTaxComboBoxPanel(JPanel contentPanel) {
        // The balloon text is wrapped in html so it can wrap over several lines.
        InfoBalloonTip tip = UIName.set(new InfoBalloonTip(String.format("<html>%s</html>", SET_TAX_LOT_METHOD_ON_TDA)), "OrderWizardViewImpl.25");
        JPanel orderTypePanel = new HorizontalLinePanel.FormLinePanel(createLabel(TAX_LOT_METHOD), setupValue(
            taxLotComboBox));
        orderTypePanel.add(HintUtil.createLabelWithBalloon(tip));
        contentPanel.add(orderTypePanel);
    }

    private void addTaxMultilegPanel(JPanel contentPanel) {
        // Lays out one read-only tax lot row per leg: label and strut in columns 0 and 1, then leg
        // name, strut and a disabled box from column 2. For two legs the rows are 0 for the first
        // leg, 1 for a vertical strut and 2 for the second leg.
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "OrderWizardViewImpl.11");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(createLabel(TAX_LOT_METHOD), gbc);
        gbc.gridx++;
        panel.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
        gbc.gridx++;
        for (int i = 0; i < order.getLegsCount(); i++) {
            if (i != 0) {
                panel.add(SeahorseBox.createVerticalFormStrut(), gbc);
                gbc.gridy++;
            }
            panel.add(UIName.set(new JLabel(order.getLeg(i).getGuiName()), "OrderWizardViewImpl.2"), gbc);
            gbc.gridx++;
            panel.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
            gbc.gridx++;
            TightOnSelectionComboBox<String> fakeComboBox =
                UIName.set(new TightOnSelectionComboBox<String>(), "OrderWizardViewImpl.18");
            TaxLotMethod taxLotMethod = order.getLeg(i).getTaxLotMethod();
            // The box only shows text: the leg's tax lot description, or DEFAULT's when the leg
            // has none.
            fakeComboBox.addItem(taxLotMethod != null ? taxLotMethod.getDescription() : TaxLotMethod.DEFAULT.getDescription());
            fakeComboBox.setEnabled(false);
            panel.add(fakeComboBox, gbc);
            // Only the first row gets horizontal glue with weight 1, which pushes the whole grid
            // to the left.
            if (i == 0) {
                gbc.gridx++;
                gbc.weightx = 1;
                panel.add(Box.createHorizontalGlue(), gbc);
                gbc.weightx = 0;
            }
            gbc.gridx = 2;
            gbc.gridy++;
        }
        contentPanel.add(panel);
    }

    private JPanel createPricesPanel() {
        JPanel result = new HorizontalLinePanel.FormLinePanel();
        result.add(limitPriceLabel);
        result.add(setupValue(limitPriceControl));
        if (editable) {
            // Mode checkboxes are added only in the editable view.
            result.add(limitPriceModeCheckBox, "phantom");
        }
        result.add(stopPriceLabel);
        result.add(setupValue(stopPriceControl));
        if (editable) {
            result.add(stopPriceModeCheckBox);
        }
        return result;
    }

    private JPanel createLinksAndStopTypePanel() {
        JPanel result = new HorizontalLinePanel.FormLinePanel();
        result.add(limitLinkLabel);
        result.add(setupValue(limitLinkComboBox));
        result.add(stopLinkLabel);
        result.add(setupValue(stopLinkComboBox));
        result.add(stopTypeLabel);
        result.add(setupValue(stopTypeComboBox));
        return result;
    }

    private boolean isSpecialInstructionParameterAvailable() {
        return order.isNgOms();
    }

    private boolean isForexFeedParameterAvailable() {
        // Forex feed applies only to forex spreads whose NBBO symbol exists as an instrument with
        // traded status.
        if (!order.getSpread().isForex()) {
            return false;
        }
        String nbboSymbol = ForexFeed.NBBO.updateSymbol(order.getSymbol());
        Instrument nbboInst = instrumentAgent.getInstrument(nbboSymbol);
        return nbboInst != null && nbboInst.isTradedStatus();
    }

    private void addTaxLotPanel(JPanel contentPanel, UserPassport passport) {
        // Tax lot controls appear only with the tax lot permission: a selectable box for a
        // single-leg order, otherwise the read-only per-leg grid.
        if (passport.isAllowed(FeaturePermission.TAX_LOT_RELIEF_METHOD)) {
            if (order.getLegsCount() == 1) {
                addTaxComboBoxPanel(contentPanel);
            } else {
                addTaxMultilegPanel(contentPanel);
            }
        }
    }

    private static CustomLabel createLabel(String text) {
        // Labels are right-aligned and use the smaller label font.
        CustomLabel label = UIName.set(new CustomLabel(text), "OrderWizardViewImpl.3");
        label.setLayoutSizeSchemeGetter(LABEL_LAYOUT_SIZE);
        label.setHorizontalAlignment(CustomLabel.RIGHT);
        return label;
    }

    private static <T extends LayoutSizeAdjustable> T setupValue(T value) {
        // Returns its argument so it can be wrapped around a control passed straight to add.
        value.setLayoutSizeSchemeGetter(VALUE_LAYOUT_SIZE);
        return value;
    }

    /***************************************************
     ********* common locking listener
     ***************************************************/
    private abstract class PriceControlEditListener extends MouseAdapter implements ActionListener {
        /**
         * Starts a price lock on a mouse press, or on an action from a button in the price
         * control; subclasses decide when the lock applies.
         */
        public abstract boolean shouldLockPrice();

        public void installTo(Component component) {
            // Buttons such as spinner arrows report through action events; every other component
            // reports mouse presses.
            if (component instanceof AbstractButton) {
                ((AbstractButton) component).addActionListener(this);
            } else {
                component.addMouseListener(this); // this also covers spinners as listener is installed to components by addPriceControlEditListener
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            oneEditingStarted();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            oneEditingStarted();
        }

        /**
         * For each shown mode checkbox: writes all visible selected prices into the order, then,
         * if its icon says UNLOCKED, toggles the checkbox. The toggle fires the price mode
         * listener, and the unlocking flag keeps the refresh that follows from overwriting the
         * spinner value being edited.
         */
        private void oneEditingStarted() {
            if (!shouldLockPrice()) {
                return;
            }
            if (limitPriceModeCheckBox.isVisible()) {
                syncPriceControlsWithOrder(false);
                OrderPriceMode priceMode = OrderPriceModeIcons.findByIcon(limitPriceModeCheckBox.getIcon());
                if (priceMode == OrderPriceMode.UNLOCKED) {
                    unlocking.enter();
                    try {
                        limitPriceModeCheckBox.setSelected(!limitPriceModeCheckBox.isSelected());
                    } finally {
                        unlocking.leave();
                    }
                }
            }
            if (stopPriceModeCheckBox.isVisible()) {
                // The sync runs again here, so a STOPLIMIT with both checkboxes shown writes
                // prices before each toggle.
                syncPriceControlsWithOrder(false);
                OrderPriceMode priceMode = OrderPriceModeIcons.findByIcon(stopPriceModeCheckBox.getIcon());
                if (priceMode == OrderPriceMode.UNLOCKED) {
                    unlocking.enter();
                    try {
                        stopPriceModeCheckBox.setSelected(!stopPriceModeCheckBox.isSelected());
                    } finally {
                        unlocking.leave();
                    }
                }
            }
        }
    }

}
