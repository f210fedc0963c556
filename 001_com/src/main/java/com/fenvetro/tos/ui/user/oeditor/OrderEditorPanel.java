/*
 * Builds the order-entry editor: a scrollable OrderEditorTable over a shared OrderEditorModel,
 * with a bottom bar for the group-mode selector, the lock toggle, the paste, save-template, delete
 * and send buttons, and a middle slot. That slot shows either the expected-price and
 * price-indicator panel or a red error line. Table and model changes run checkOrder, which calls
 * getFirstError, swaps the middle slot and enables the buttons; choices in the mode selector go
 * through processOrderGroupModeChange and setEditorMode, which cap how many orders the group
 * holds. PriceIndicatorController tracks one row, writes slider values into that order's price and
 * redraws the expected underlying price. Changes to account, user, user-property, pairs-trading
 * and on-demand context properties refresh the list of modes and the tradable state, and
 * TableEditingStrategy decides which cells can be edited.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.ExpectedPrice;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderGroupTemplateUtil;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.OneLineEmptyStatePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.PriceLabel;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingState;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.ActiveSymbolProvider;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.GrowingPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class OrderEditorPanel extends JPanel implements PropertyListener, OrderEditorListener, OrderEditorTable.GroupLockModel.Listener, OrderEditorTable.GroupMarkerChangeListener, ActionListener {

    private static final String CONFIRM_BUTTON_TEXT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.ConfirmButtonText", "Confirm and Send");
    private static final String ADVANCED_ORDER_LABEL_TEXT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.AdvancedOrderLabelText", "Advanced Order: ");
    private static final String PASTE_ORDER_TOOLTIP = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.PasteOrderTooltip", "Paste order from clipboard");
    private static final String MULTIPLE_UNDERLYINGS_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.MultipleUnderlyingsError", "Sorry, you can not save this template. Multiple underlyings are not allowed.");
    private static final String TEMPLATE_ON_EXERCISE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.TemplateOnExerciseError", "Sorry, you can not save a template with an exercise order.");
    private static final String LOCKED_GROUP_TOOLTIP = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.LockedGroupTooltip", "Order group is locked");
    private static final String NOT_LOCKED_GROUP_TOOLTIP = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.NotLockedGroupTooltip", "Order group is not locked");
    private static final String EXPECTED = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.Expected", "Expected ");
    private static final String PRICE = LocalizerHook.getString_u("userbase.oeditor.OrderEditorPanel.Price", " Price");

    /**
     * Column spec for the attached layout; each entry has the form name:number:F:F.
     * getActualColumns puts it at the front of the spec, with the optional TDA tail and
     * COMMON_TAIL after it.
     */
    @NonNls
    private static final String COMMON = "SPREAD:65:F:F," +
        OrderColumnCode.LEG_SIDE + ":35:F:F," +
        OrderColumnCode.LINKED_QTY + ":105:F:F," +
        OrderColumnCode.LEG_QTY + ":105:F:F,LEG_POS_EFFECT:50:F:F,I.SYMBOL_SPC:50:F:F," + "I.EXPIRATION:85:F:F,I.STRIKE:40:F:F,I.TYPE:50:F:F,LINK:90:F:F," +
        OrderColumnCode.LABELED_PRICE + ":105:F:F,PRICE_MODE:20:F:F,ORDER_TYPE:65:F:F," +
        OrderColumnCode.INSTR + ":40:F:F"
    ;

    /**
     * Detached counterpart of COMMON: it has SYMBOL where COMMON has I.SYMBOL_SPC, and several
     * numbers differ (SPREAD 50 instead of 65, I.TYPE 30 instead of 50, LINK 50 instead of 90).
     */
    @NonNls
    private static final String COMMON_DETACHED = "SPREAD:50:F:F," +
        OrderColumnCode.LEG_SIDE + ":35:F:F," +
        OrderColumnCode.LINKED_QTY + ":105:F:F," +
        OrderColumnCode.LEG_QTY + ":105:F:F,LEG_POS_EFFECT:50:F:F,SYMBOL:150:F:F,I.EXPIRATION:85:F:F,I.STRIKE:40:F:F,I.TYPE:30:F:F,LINK:50:F:F,"
        + OrderColumnCode.LABELED_PRICE + ":105:F:F,PRICE_MODE:20:F:F,ORDER_TYPE:65:F:F,"
        + OrderColumnCode.INSTR + ":40:F:F";

    /**
     * Appended last in every spec that getActualColumns builds, after the optional TDA tail.
     */
    @NonNls
    private static final String COMMON_TAIL = ",EXCHANGE:50:F:F," +
        OrderEntityColumn.DETAILS_COLUMN.getName() + ":14:F:F,<arrow>::F:F";

    /**
     * Inserted between the base spec and COMMON_TAIL only when isTDAOrderColumnsApplicable holds.
     */
    @NonNls
    private static final String TDA_ORDER_COLUMNS_TAIL = ",SPECIAL_INSTRUCTION:65:F:F";

    /**
     * Plain list of column names, with no numbers, handed to TosDefaultEditingStrategy when the
     * panel is not detached. LEG_QTY comes before LINKED_QTY here, the reverse of the display
     * spec.
     */
    @NonNls
    private static final String ORDER_EDIT_COLUMNS
            = "SPREAD,LEG_SIDE," + OrderColumnCode.LEG_QTY + "," +
            OrderColumnCode.LINKED_QTY + ",LEG_POS_EFFECT,I.SYMBOL_SPC,I.EXPIRATION,I.STRIKE,I.TYPE,LINK," +
            OrderColumnCode.LABELED_PRICE + ",PRICE_MODE,ORDER_TYPE," + OrderColumnCode.INSTR + ",SPECIAL_INSTRUCTION,EXCHANGE";

    /**
     * Detached version of ORDER_EDIT_COLUMNS, naming SYMBOL instead of I.SYMBOL_SPC.
     */
    @NonNls
    private static final String ORDER_EDIT_COLUMNS_DETACHED = "SPREAD,LEG_SIDE," + OrderColumnCode.LEG_QTY + "," +
        OrderColumnCode.LINKED_QTY + ",LEG_POS_EFFECT,SYMBOL,I.EXPIRATION,I.STRIKE,I.TYPE,LINK," +
        OrderColumnCode.LABELED_PRICE + ",PRICE_MODE,ORDER_TYPE," + OrderColumnCode.INSTR +
        ",SPECIAL_INSTRUCTION,EXCHANGE";

    /**
     * Height of the error label, given as a font-size factor through FontSizeDimension in
     * createErrorNotificationLabel.
     */
    private static final float ERROR_NOTIFICATION_HEIGHT_FS = 3f;
    private static final SimpleBackgroundPanelResourceGetter BOTTOM_COLOR_GETTER = new SimpleBackgroundPanelResourceGetter(ColorKey.D_105, ColorKey.B_236);
    /**
     * Spacing used for SeahorseEmptyBorder insets and horizontal struts in the bottom bar;
     * SMALL_GAP is the narrower inner inset between the delete and send buttons.
     */
    private static final float GAP = 0.4f;
    private static final float SMALL_GAP = 0.1f;
    /**
     * Saved as the origin branch of this editor through OrderOriginPathManager in the constructor.
     */
    private static final String BRANCH_NAME = "order_entry";
    /**
     * Splits a symbol into display parts. Each match is an optional leading -, +, * or :, followed
     * by letters, digits, slashes or dots. For example "ABC:XY" gives "ABC" and ":XY", and only
     * the second one gets the namespace colour.
     */
    private static final Pattern SYMBOL_PART_PATTERN = Pattern.compile("[-+*:]?[A-Za-z0-9/.]+");
    private static final SimpleComponentResourceGetter NAMESPACE_COLOR_GETTER = new SimpleComponentResourceGetter(ColorKey.D_126, ColorKey.D_132, ColorKey.B_208,
        ColorKey.B_232);
    /**
     * Public colour getter for a price with zero change; the expected-price label also starts with
     * it.
     */
    public static final ResourceGetter<ComponentColorScheme> NEUTRAL_PRICE = new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);

    private final ContextDescriptor cd;
    private final boolean detached;
    private final JButton saveTemplate;
    private final JButton lockTemplate;
    private final JButton deleteButton;
    private final JButton sendButton;
    private final JComboBox<String> modeSelector;
    private final JPanel expectedPriceSymbol; // additional expected price panel with symbol label
    private final CustomLabel expectedPrice;
    private final PriceIndicator priceIndicator;
    /**
     * True while the last checkOrder found a non-null error. It decides which component sits in
     * middleBottom, and it blocks both the send button and slider-driven price writes.
     */
    private boolean error;
    private final OrderEditorModel orderTableModel;
    private final OrderEditorTable orderTable;
    private final PriceIndicatorController indicatorController;
    /**
     * Shared with the table; the lock button flips it, and processOrderGroupModeChange unlocks it
     * when the user picks a new mode.
     */
    private final OrderEditorTable.GroupLockModel groupLockModel = new OrderEditorTable.GroupLockModel();
    private final JComponent nonTradableWarning;
    private final CustomLabel errorNotification;
    private final JPanel piPanel;
    /**
     * checkOrder puts either piPanel or errorNotification into the center of this panel, one at a
     * time.
     */
    private final JPanel middleBottom;
    /**
     * Set by updateTdaFlag from the first row's account. It is still false when modeSelector is
     * first filled in the constructor, so the reduced TDA list appears only after a later
     * resetOrderGroupModes.
     */
    private boolean isTdaMode;

    /**
     * Builds the column spec by concatenation. For example, an attached panel where the TDA check
     * fails gets COMMON + COMMON_TAIL; a detached one where it passes gets COMMON_DETACHED +
     * TDA_ORDER_COLUMNS_TAIL + COMMON_TAIL.
     */
    public static String getActualColumns(ContextDescriptor cd) {
        boolean detached = DetachedOrderEntryLayout.isDetachedFrame(cd);
        return (detached ? COMMON_DETACHED : COMMON) + (isTDAOrderColumnsApplicable(cd) ? TDA_ORDER_COLUMNS_TAIL : "") + COMMON_TAIL;
    }

    /**
     * Determines if the TDA order columns apply: the app runs in TDA mode or the user has green accounts.
     */
    private static boolean isTDAOrderColumnsApplicable(ContextDescriptor cd) {
        return Utils.isTDAMode(cd) || UserPassportProperty.lookup(cd).hasGreenAccounts();
    }

    /**
     * dropDown may be null; when it is given, it is collapsed after a send that leaves no orders
     * in the editor.
     */
    public OrderEditorPanel(ContextDescriptor parentCd, @Nullable DropDownPanel dropDown, OrderEditorModel model) {
        super(new BorderLayout());
        // Every listener and action below is registered on this derived descriptor, not on
        // parentCd.
        this.cd = new ContextDescriptor(parentCd);
        // Must be set before TableEditingStrategy is created below, because that inner class reads
        // detached in its constructor to choose its column list.
        this.detached = DetachedOrderEntryLayout.isDetachedFrame(parentCd);

        OrderOriginPathManager.saveOriginBranch(cd, BRANCH_NAME);

        // The DETACH action is registered only for users with the matching feature permission.
        if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.DETACH_ORDER_EDITOR)) {
            ActionRegistry.registerAction(cd, OrderActionItem.DETACH, OrderDetachActionItem.DETACH);
        }

        new FullQuoteAgent(cd);
        orderTableModel = model;
        EditingStrategy<OrderData> orderEditingStrategy = new TableEditingStrategy();
        orderTableModel.setEditingStrategy(orderEditingStrategy);

        // Account changes reach propertyFired, which recomputes the TDA flag and rebuilds the mode
        // list; a second account listener is added further down for the tradable check.
        cd.addListener(CurrentAccountProperty.KEY, this);

        OrderEditorTable editorTable = new OrderEditorTable(cd, orderTableModel, 4, 10, groupLockModel, detached);
        editorTable.switchToOrderEntryToolsLayout();
        orderTable = UIName.set(editorTable, "OrderEditorPanel.3");
        orderTable.setGroupMarkerChangeListener(this);
        // Row selection is turned off, but the selection model's anchor index is still what
        // PriceIndicatorController reads to pick its row.
        orderTable.setRowSelectionAllowed(false);
        orderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        orderTable.addEntityMouseListener(new InstructionsMouseListener(cd, true));
        orderTable.addChangeListener(this);
        // Sorting stays off because row 0 is treated as the first order: updateTdaFlag reads its
        // account, and the lock checks in TableEditingStrategy compare against it.
        orderTableModel.setSortingModel(null);

        indicatorController = new PriceIndicatorController();
        // The controller follows both selection changes and model changes, so its index stays
        // within the current row count.
        orderTable.getSelectionModel().addListSelectionListener(indicatorController);
        orderTableModel.addChangeListener(indicatorController);

        deleteButton = UIName.set(new JButton(Buttons.DELETE), "OrderEditorPanel.16");
        // This listener only rechecks the editor; the DELETE action itself comes from the action
        // provider installed on the button below.
        deleteButton.addActionListener(e -> checkOrder());
        lockTemplate = UIName.set(new FlatButton(), "OrderEditorPanel.1");
        lockTemplate.addActionListener(e -> groupLockModel.reverse());
        lockTemplate.setBorder(BorderFactory.createEmptyBorder());
        // The listener is set first, and the icon and tooltip are then applied once by hand, so
        // the button shows the state from the start.
        groupLockModel.setListener(this);
        onGroupLockModelUpdate();

        saveTemplate = UIName.set(new FlatButton(IconFontCharacter.SAVE_TEMPLATE), "OrderEditorPanel.4");
        saveTemplate.addActionListener(e -> saveTemplate());
        saveTemplate.setToolTipText(OrderGroupTemplateDialog.TITLE);
        sendButton = UIName.set(new GreenButton(CONFIRM_BUTTON_TEXT), "OrderEditorPanel.18");
        ActionController.install(deleteButton, new OrderEditorActionProvider(cd, OrderActionItem.DELETE, orderTable));
        ActionController.install(sendButton, new OrderEditorActionProvider(cd, OrderActionItem.CONFIRM_AND_SEND, orderTable));

        // A detached editor hides these two actions; createButtonsPanel also leaves out the delete
        // button in that layout.
        if (detached) {
            ActionRegistry.hideAction(cd, OrderActionItem.MOVE_TO_SAVED);
            ActionRegistry.hideAction(cd, OrderActionItem.DELETE);
        }

        // Filled while isTdaMode is still false, so every UI-visible marker is listed here, with
        // PAIR only when pairs trading is enabled.
        modeSelector = UIName.set(new JComboBox<>(getAvailableGroupModeItems()), "OrderEditorPanel.14");
        // actionPerformed reacts only to this command.
        modeSelector.setActionCommand("OrderEditor.Command.EditorMode");
        modeSelector.addActionListener(this);
        // A single space is also the text that updateIndicatorAndPrice writes when no price is
        // shown.
        expectedPrice = UIName.set(new CustomLabel(" "), "OrderEditorPanel.12");
        expectedPrice.setHorizontalAlignment(SwingConstants.CENTER);
        expectedPrice.setColorSchemeGetter(NEUTRAL_PRICE);
        // Order matters: createPriceIndicatorPanel adds expectedPriceSymbol and priceIndicator, so
        // both must exist first, and createPriceIndicator needs orderTable and
        // indicatorController.
        expectedPriceSymbol = createExpectedPriceSymbolLabel();
        priceIndicator = createPriceIndicator();
        piPanel = createPriceIndicatorPanel();
        middleBottom = UIName.set(new JPanel(new BorderLayout()), "OrderEditorPanel.21");
        middleBottom.setBorder(new SeahorseEmptyBorder(0, GAP, 0, GAP));
        // This call also registers a table-model listener that runs checkOrder, so
        // orderTableModel, the buttons and middleBottom must already be assigned.
        errorNotification = createErrorNotificationLabel();

        JScrollPane sp = UIName.set(new JScrollPane(orderTable.getContent(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "OrderEditorPanel.26");
        // The scroll unit is in pixels per arrow step.
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.setColumnHeaderView(orderTable.getTableHeader());
        sp.setBorder(BorderFactory.createEmptyBorder());
        nonTradableWarning = new OneLineEmptyStatePanel(cd);
        // addAndFireListener also runs checkIfTradable at once, so the warning and the send button
        // start in the right state; sendButton and nonTradableWarning must exist by now.
        cd.addAndFireListener(CurrentAccountProperty.KEY, key -> checkIfTradable());
        cd.addListener(OnDemandModeProperty.KEY, key -> checkIfTradable());
        add(sp, BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
        // Starts in single-order mode, which caps the table at one order. setSelectedItem on the
        // combo fires an action event, which re-enters processOrderGroupModeChange while
        // modeController is busy.
        setEditorMode(OrderGroupMarker.ALONE);
        orderTable.setOrderEditorController(new OrderEditorControllerAdapter() {
            @Override
            public void sendCompleted() {
                // Only when the send emptied the editor is it set back to single-order mode and
                // the drop-down collapsed.
                if (OrderEditorPanel.this.getOrders(true).isEmpty()) {
                    OrderEditorPanel.this.setEditorMode(OrderGroupMarker.ALONE);
                    if (dropDown != null) {
                        dropDown.setExpanded(false);
                    }
                }
            }
        });
        // These keys go to propertyFired; on-demand mode therefore has two listeners, this one and
        // the tradable check above.
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(PairsTradingState.KEY, this);
        cd.addListener(CurrentUserProperty.KEY, this);
    }

    /**
     * The warning shows when the account check holds, and the send button needs both no error and
     * a failing account check.
     */
    private void checkIfTradable() {
        nonTradableWarning.setVisible(SchwabAccountUtil.isCurrentAccountNonTradableOrSOMS(cd));
        sendButton.setEnabled(isSendButtonEnabled());
    }

    private JPanel createSouthPanel() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));
        panel.add(nonTradableWarning);
        panel.add(createBottomPanel());
        return panel;
    }

    /**
     * The separator spans the whole row (REMAINDER). The left controls and the buttons keep their
     * preferred width (weightx 0), while middleBottom takes all the extra width (weightx 1); the
     * buttons are anchored east.
     */
    private JPanel createBottomPanel() {
        CustomPanel bottom = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "OrderEditorPanel.11");
        bottom.setColorSchemeGetter(BOTTOM_COLOR_GETTER);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        bottom.add(UIName.set(new SegmentSeparator(SwingConstants.HORIZONTAL), "OrderEditorPanel.30"), gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        bottom.add(createLeftBottomControlsPanel(), gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        bottom.add(middleBottom, gbc);
        JPanel bPanel = createButtonsPanel();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.0;
        bottom.add(bPanel, gbc);
        return bottom;
    }

    private JPanel createLeftBottomControlsPanel() {
        GrowingPanel leftControlPanel = UIName.set(new GrowingPanel(new HorizontalLineLayout()), "OrderEditorPanel.5");
        leftControlPanel.setHeightGrowing(true);
        // The mode selector and its label appear only in the attached layout; the lock toggle and
        // the separator are always added.
        if (!detached) {
            JPanel orderModePanel = UIName.set(new JPanel(new BorderLayout()), "OrderEditorPanel.22");
            orderModePanel.add(UIName.set(new JLabel(ADVANCED_ORDER_LABEL_TEXT), "OrderEditorPanel.28"), BorderLayout.WEST);
            orderModePanel.add(modeSelector, BorderLayout.CENTER);
            modeSelector.setName("OrderEntry_AdvancedOrder");
            orderModePanel.setBorder(new SeahorseEmptyBorder(GAP, 1, GAP, 0));
            leftControlPanel.add(orderModePanel);
            leftControlPanel.add(SeahorseBox.createHorizontalStrut(GAP));
        }

        leftControlPanel.add(lockTemplate);
        leftControlPanel.add(SeahorseBox.createHorizontalStrut(GAP));
        leftControlPanel.add(UIName.set(new SegmentSeparator(SwingConstants.VERTICAL), "OrderEditorPanel.7"));
        return leftControlPanel;
    }

    private PriceIndicator createPriceIndicator() {
        PriceIndicator priceIndicator = UIName.set(new PriceIndicator(orderTable.getPriceIndicatorModel(), indicatorController, indicatorController),
            "OrderEditorPanel.2");
        priceIndicator.getSlider().setBorder(BorderFactory.createEmptyBorder());
        return priceIndicator;
    }

    private JPanel createButtonsPanel() {
        JPanel bPanel = UIName.set(new JPanel(new HorizontalLineLayout()), "OrderEditorPanel.13");
        bPanel.add(UIName.set(new SegmentSeparator(SwingConstants.VERTICAL), "OrderEditorPanel.8"));
        // Paste and delete appear only in the attached layout; save-template and send are always
        // present.
        if (!detached) {
            JButton pasteOrderButton = UIName.set(new FlatButton(IconFontCharacter.PASTE), "OrderEditorPanel.29");
            pasteOrderButton.setToolTipText(PASTE_ORDER_TOOLTIP);
            pasteOrderButton.addActionListener(new PasteOrderActionListener(cd, this));
            bPanel.add(pasteOrderButton);
            bPanel.add(UIName.set(new SegmentSeparator(SwingConstants.VERTICAL), "OrderEditorPanel.9"));
        }

        bPanel.add(saveTemplate);
        bPanel.add(UIName.set(new SegmentSeparator(SwingConstants.VERTICAL), "OrderEditorPanel.10"));
        if (!detached) {
            JPanel deleteButtonPanel = UIName.set(new JPanel(new BorderLayout()), "OrderEditorPanel.23");
            deleteButtonPanel.setBorder(new SeahorseEmptyBorder(GAP, GAP, GAP, SMALL_GAP));
            deleteButtonPanel.add(deleteButton, BorderLayout.CENTER);
            bPanel.add(deleteButtonPanel);
        }

        JPanel sendButtonPanel = UIName.set(new JPanel(new BorderLayout()), "OrderEditorPanel.24");
        sendButtonPanel.setBorder(new SeahorseEmptyBorder(GAP, SMALL_GAP, GAP, GAP));
        sendButtonPanel.add(sendButton, BorderLayout.CENTER);
        bPanel.add(sendButtonPanel);
        return bPanel;
    }

    private JPanel createPriceIndicatorPanel() {
        // GridLayout(0, 1) stacks the symbol row above the price text in one column, with the
        // indicator to the east.
        JPanel epp = UIName.set(new JPanel(new GridLayout(0, 1)), "OrderEditorPanel.6");
        epp.add(expectedPriceSymbol);
        epp.add(expectedPrice);
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "OrderEditorPanel.25");
        panel.add(epp, BorderLayout.CENTER);
        panel.add(priceIndicator, BorderLayout.EAST);
        return panel;
    }

    private CustomLabel createErrorNotificationLabel() {
        CustomLabel errorNotification = UIName.set(new CustomLabel(), "OrderEditorPanel.20");
        errorNotification.setColorSchemeGetter(ColoredCustomLabel.RED);
        errorNotification.setVerticalAlignment(SwingConstants.CENTER);
        errorNotification.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, ERROR_NOTIFICATION_HEIGHT_FS))));
        // Every table-model event reruns checkOrder, so the error line and the button states
        // follow each edit.
        orderTableModel.addTableModelListener(e -> checkOrder());
        return errorNotification;
    }

    /**
     * Uses the reduced TDA set only when the flag is on and the advanced-orders permission is
     * missing. The result is filtered to UI-visible markers, PAIR is dropped unless pairs trading
     * is enabled, and the full names come out in enum order. Unlike addPairGroupMarker, this does
     * not check on-demand mode.
     */
    private String[] getAvailableGroupModeItems() {
        boolean areAllModesAllowed = UserPassportProperty.isAllowed(cd, FeaturePermission.ADVANCED_ORDERS_FOR_GREEN_ACCOUNTS);

        Stream<OrderGroupMarker> markers = ((isTdaMode && !areAllModesAllowed) ?
                getTDAGroups().stream() :
                Arrays.stream(OrderGroupMarker.values())
        ).filter(OrderGroupMarker::isUIVisible);

        if (PairsTradingState.KEY.getValue(cd) != PairsTradingState.ENABLED) {
            markers = markers.filter(marker -> !OrderGroupMarker.PAIR.equals(marker));
        }

        return markers.map(OrderGroupMarker::getFullName).toArray(String[]::new);
    }

    private OrderGroupMarker getGroupMode() {
        // The combo holds full names, so the marker is recovered from the selected text.
        return OrderGroupMarker.fromFullName((String) modeSelector.getSelectedItem());
    }

    /**
     * The checks are independent ifs, so a key may trigger more than one branch;
     * CurrentAccountProperty also has the tradable listener registered in the constructor.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            indicatorController.updateIndicatorAndPrice();
        }
        if (key == PairsTradingState.KEY || key == OnDemandModeProperty.KEY) {
            addPairGroupMarker();
        }

        if (key == CurrentUserProperty.KEY || key == CurrentAccountProperty.KEY) {
            // The return value is ignored here; resetOrderGroupModes does nothing by itself when
            // the list is unchanged.
            updateTdaFlag();
            resetOrderGroupModes();
        }
    }

    /**
     * The account comes from the first row, or is null when the table is empty. The method returns
     * whether the flag flipped, so orderEditorDataChanged rebuilds the mode list only on a real
     * change.
     */
    private boolean updateTdaFlag() {
        boolean oldValue = isTdaMode;

        AccountKey accountKey = orderTableModel.getEntityList().isEmpty()
            ? null
            : orderTableModel.getEntity(0).getAccountKey();

        isTdaMode = Utils.isCurrentAccountGreen(cd, accountKey);

        return oldValue != isTdaMode;
    }

    /**
     * addItem appends PAIR at the end, not in enum order; removeItem leaves the combo unchanged
     * when the item is absent.
     */
    private void addPairGroupMarker() {
        if (PairsTradingState.KEY.getValue(cd) == PairsTradingState.ENABLED &&
                !OnDemandModeProperty.KEY.isOnDemand(cd)) {
            modeSelector.addItem(OrderGroupMarker.PAIR.getFullName());
        } else {
            modeSelector.removeItem(OrderGroupMarker.PAIR.getFullName());
        }
    }

    /**
     * Takes a snapshot of the current items and stops when they equal the freshly computed list,
     * which avoids needless rebuilds on every data change.
     */
    private void resetOrderGroupModes() {
        int currentItemCount = modeSelector.getItemCount();
        String[] currentGroupModeItems = new String[currentItemCount];

        for (int i = 0; i < currentItemCount; i++) {
            currentGroupModeItems[i] = modeSelector.getItemAt(i);
        }

        String selectedItem = (String) modeSelector.getSelectedItem();
        String[] availableGroupModeItems = getAvailableGroupModeItems();
        if (Arrays.equals(currentGroupModeItems, availableGroupModeItems)) {
            // skip processing in case when available group modes did not change
            return;
        }

        // The action listener is detached so that removeAllItems and each addItem do not trigger
        // processOrderGroupModeChange part way through the rebuild.
        modeSelector.removeActionListener(this);
        modeSelector.removeAllItems();

        boolean keepSelection = false;
        for (String item : getAvailableGroupModeItems()) {
            if (item.equals(selectedItem)) {
                keepSelection = true;
            }
            modeSelector.addItem(item);
        }

        // If the old selection survives, it is reselected and the editor mode stays as it was.
        // Otherwise the combo holds its first added item, and processOrderGroupModeChange applies
        // that one. For example, PAIR was selected and pairs trading got disabled, so the first
        // listed mode takes over.
        if (keepSelection) {
            modeSelector.setSelectedItem(selectedItem);
        } else {
            processOrderGroupModeChange();
        }

        modeSelector.addActionListener(this);
    }

    /**
     * Registers on the given descriptor, which shadows the field. The boolean chooses the opposite
     * variant (true) over the similar one (false), for both OCO and PAIR groups.
     */
    public void registerActions(ContextDescriptor cd) {
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_OCO_GROUP, new OrderGroupActionItem(this, false, OrderGroupType.OCO));
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_OPPOSITE_OCO_GROUP, new OrderGroupActionItem(this, true, OrderGroupType.OCO));
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_PAIR_GROUP, new OrderGroupActionItem(this, false, OrderGroupType.PAIR));
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_OPPOSITE_PAIR_GROUP, new OrderGroupActionItem(this, true, OrderGroupType.PAIR));
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_1ST_TRG_OCO_GROUP, new OrderTriggerActionItem(this));
        ActionRegistry.registerAction(cd, OrderActionItem.SHARE_ORDER_TEMPLATE, OrderActionItem.SHARE_ORDER_TEMPLATE_ACTION);
    }

    /**
     * Clears every current order before switching, so the new order cap is never below the number
     * of existing rows.
     */
    public void ensureModeSetAndClear(OrderGroupMarker mode) {
        orderTable.removeOrders(getOrders(true));
        setEditorMode(mode);
    }

    public OrderEditorTable getOrderEditor() {
        return orderTable;
    }

    /**
     * Callers that act on the orders (save, clear, after a send) pass true, while the validation
     * paths pass false.
     */
    private List<OrderDataNode> getOrders(boolean stopEdit) {
        return getOrderEditor().getOrderGroup(stopEdit).getOrders();
    }

    /**
     * Brackets setEditorMode, so that the combo action event it causes can be told apart from a
     * user's choice through busy().
     */
    private final EventController modeController = new EventController();

    /**
     * The try/finally makes sure leave runs even if the table rejects the cap or the marker, so
     * busy() cannot stay stuck.
     */
    public void setEditorMode(OrderGroupMarker mode) {
        modeController.enter();
        try {
            modeSelector.setSelectedItem(mode.getFullName());
            orderTable.setMaximumOrdersCount(getMaxOrderCountForMode(mode));
            orderTable.setGroupMarker(mode);
        } finally {
            modeController.leave();
        }
    }

    /**
     * ALONE allows 1 order and PAIR allows 2; every other marker allows up to 8.
     */
    private static int getMaxOrderCountForMode(OrderGroupMarker mode) {
        if (mode == OrderGroupMarker.ALONE) {
            return 1;
        } else if (mode == OrderGroupMarker.PAIR) {
            return 2;
        } else {
            return 8;
        }
    }

    /**
     * A marker change that starts in the table is mirrored back into the combo and the order cap.
     */
    @Override
    public void groupMarkerChanged() {
        setEditorMode(orderTable.getGroupMarker());
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("OrderEditor.Command.EditorMode")) {
            processOrderGroupModeChange();
        }
    }

    /**
     * Does nothing with no orders. The templating check runs before the exercise-order check, so a
     * group that fails both shows only the first message.
     */
    private void saveTemplate() {
        List<OrderDataNode> orders = getOrders(true);
        if (orders.isEmpty()) {
            return;
        }
        if (!OrderGroupTemplateUtil.isValidForTemplating(orders)) {
            Dialogs.showError(this, MULTIPLE_UNDERLYINGS_ERROR);
        } else if (orders.stream().anyMatch(o -> o.getType() == OrderType.EXERCISE)) {
            Dialogs.showError(this, TEMPLATE_ON_EXERCISE_ERROR);
        } else {
            OrderGroupTemplateDialog.show(cd, orderTable, saveTemplate);
        }
    }

    @Override
    public void onGroupLockModelUpdate() {
        // Icon and tooltip both follow the current lock state.
        lockTemplate.setIcon(SeahorseIconsCache.getIcon(groupLockModel.isLocked() ? IconFontCharacter.LOCK : IconFontCharacter.UNLOCK));
        lockTemplate.setToolTipText(groupLockModel.isLocked() ? LOCKED_GROUP_TOOLTIP : NOT_LOCKED_GROUP_TOOLTIP);
    }

    /**
     * Rechecks errors on every data change, and rebuilds the mode list only when the first row's
     * account changed the TDA flag.
     */
    public void orderEditorDataChanged() {
        checkOrder();

        if (updateTdaFlag()) {
            resetOrderGroupModes();
        }
    }

    /**
     * Any non-null result counts as an error, including the empty string. Each error pass puts the
     * label in the center again with new text; the price panel comes back only on the change from
     * error to no error.
     */
    private void checkOrder() {
        String info = getFirstError();
        if (info != null) {
            error = true;
            errorNotification.setText(info);
            middleBottom.remove(piPanel);
            // The incoming component is refreshed because it was out of the tree and may have
            // missed a look-and-feel change.
            LAFUtil.updateComponentTreeUI(errorNotification);
            middleBottom.add(errorNotification, BorderLayout.CENTER);
        } else if (error) {
            error = false;
            middleBottom.remove(errorNotification);
            LAFUtil.updateComponentTreeUI(piPanel);
            middleBottom.add(piPanel, BorderLayout.CENTER);
        }
        boolean orderExists = !getOrders(false).isEmpty();
        sendButton.setEnabled(isSendButtonEnabled());
        saveTemplate.setEnabled(orderExists);
        // Delete is never enabled when detached, and otherwise needs at least one order.
        deleteButton.setEnabled(!detached && orderExists);
        Util.trueRepaint(middleBottom);
    }

    private boolean isSendButtonEnabled() {
        return !error && !SchwabAccountUtil.isCurrentAccountNonTradableOrSOMS(cd);
    }

    /**
     * Runs the checks in order and returns the first hit: symbol validity, the marker's structure
     * check, empty group, prices (single mode only, first order), per-order group rules, then
     * OrderEditorUtil on the whole group. Null means the group can be sent.
     */
    private String getFirstError() {
        OrderGroupMarker marker = getGroupMode();
        List<OrderDataNode> orders = getOrders(false);

        String symbolError = verifyEditableSymbols(orders);
        if (symbolError != null) {
            return symbolError;
        }

        try {
            marker.verify(orders);
        } catch (InvalidStructureException e) {
            return e.getMessage();
        }

        // The empty-group case is reached only after the structure check passes; the empty string
        // makes error true with a blank label.
        if (orders.isEmpty()) {
            return "";
        }

        try {
            if (marker == OrderGroupMarker.ALONE) {
                orders.get(0).verifyPricesUI();
            }
        } catch (InvalidStructureException e) {
            return e.getMessage();
        }

        for (OrderDataNode order : orders) {
            String validationError = marker.isValidForGroup(order);
            if (validationError != null) {
                return validationError;
            }
        }

        return OrderEditorUtil.verifyAndGetFirstError(cd, new OrderGroupEntity(marker, orders));
    }

    /**
     * Returns the empty string at the first order whose instrument is not valid, and null
     * otherwise; for an empty list it returns null.
     */
    private static String verifyEditableSymbols(List<OrderDataNode> orders) {
        for (OrderDataNode order : orders) {
            if (!order.isValidInstrument()) {
                return "";
            }
        }
        return null;
    }

    public void requestFocusIntoSendButton() {
        sendButton.requestFocus();
    }

    /**
     * index is the row whose price the slider edits, or -1 until a selection or data change
     * provides one. The same object serves PriceIndicator as both its round strategy and its
     * change listener.
     */
    class PriceIndicatorController implements OrderEditorListener, PriceIndicator.RoundStrategy, ChangeListener, ListSelectionListener {
        private int index = -1;

        /**
         * Clamps the anchor down to the last row; for example, anchor 3 with 2 rows gives 1. A
         * negative result (no anchor or no rows) keeps the previous index.
         */
        public void valueChanged(ListSelectionEvent e) {
            int row = orderTable.getSelectionModel().getAnchorSelectionIndex();
            while (orderTable.getRowCount() <= row) {
                row--; // fallback
            }
            if (row < 0) {
                return;
            }
            index = row;
            updateIndicatorAndPrice();
        }

        @Override
        public void orderEditorDataChanged() {
            // Defaults to row 0 and clamps down. With an empty table, 0 becomes -1, which turns
            // off rounding and price writes.
            int row = (index < 0) ? 0 : index;
            while (orderTable.getRowCount() <= row) {
                row--; // fallback
            }
            index = row;
            updateIndicatorAndPrice();
        }

        /**
         * Writes the slider value into the order first, so that the redraw shows the new price.
         */
        public void stateChanged(ChangeEvent e) {
            updateOrderPriceFromPriceIndicator();
            updateIndicatorAndPrice();
        }

        /**
         * Rounds to the selected order's price increment; with no row it returns NaN.
         */
        public double round(double price) {
            if (index >= 0) {
                OrderDataNode order = orderTable.getEntity(index);
                return PriceIncrementsUtil.roundPrice(cd, order, price);
            } else {
                return Double.NaN;
            }
        }

        /**
         * Writes only with a row, a slider value and no error, and only for typed orders that
         * carry a price, are not AMOUNT, and whose price actually changes. It then fixes the price
         * and fires a list change, which reaches the model listeners such as checkOrder.
         */
        private void updateOrderPriceFromPriceIndicator() {
            if (index >= 0 && priceIndicator.hasValue() && !error) {
                OrderDataNode order = orderTable.getEntity(index);
                double newPrice = round(priceIndicator.getValue());
                if (order.getType().hasPrice() && order.getType() != OrderType.AMOUNT && order.getPrice() != newPrice) {
                    order.setPrice(newPrice);
                    if (!order.isPriceFixed())
                        order.setPriceFixed(true);
                    ((AbstractEntityList) orderTableModel.getEntityList()).fireEntityListChanged(null);
                }
            }
        }

        void updateIndicatorAndPrice() {
            // With no rows, or no row chosen, order is null and the labels are blanked.
            OrderDataNode order = (index >= 0 && orderTable.getRowCount() > 0) ? orderTable.getEntity(index) : null;
            if (order != null && !order.isValidInstrument()) {
                order = null;
            }
            if (order != null && !needHidePrice(order)) {
                OrderPricing.calculateExpectedUnderlyingPrice(cd, order);
                // Rounds to two decimals with half rounding upward; for example 12.346 becomes
                // floor(1234.6 + 0.5) / 100 = 12.35. A NaN value stays NaN.
                double price = Math.floor(order.getExpectedPrice() * 100 + 0.5) / 100;
                double priceDelta = Math.floor(order.getExpectedPriceDelta() * 100 + 0.5) / 100;
                setSymbolPanel(order.getUnderlyingSymbol());
                String message = Instrument.getFormat(DoubleFormatGroup.QUOTE, order.getUnderlyingInstrument()).format(price) + " (";
                // A NaN delta shows the order's expected message, or Numeric.N_A when there is
                // none, in place of the number.
                if (Double.isNaN(priceDelta)) {
                    message += (order.getExpectedMessage() == null) ? Numeric.N_A : order.getExpectedMessage();
                } else {
                    message += Instrument.getFormat(DoubleFormatGroup.NET_CHANGE, order.getUnderlyingInstrument()).format(priceDelta) +
                        (order.getExpectedMessage() == null ? "" : " " + order.getExpectedMessage());
                }
                message += ")";
                expectedPrice.setText(message);

                // The colour follows the sign of the rounded delta: text colour for NaN, down
                // below zero, up above zero, and neutral at exactly zero.
                if (Double.isNaN(priceDelta)) {
                    expectedPrice.setColorSchemeGetter(PriceLabel.TEXT_COLOR_GETTER);
                } else if (priceDelta < 0) {
                    expectedPrice.setColorSchemeGetter(PriceLabel.DOWN_PRICE_COLOR_GETTER);
                } else if (priceDelta > 0) {
                    expectedPrice.setColorSchemeGetter(PriceLabel.UP_PRICE_COLOR_GETTER);
                } else {
                    expectedPrice.setColorSchemeGetter(NEUTRAL_PRICE);
                }
            } else {
                setSymbolPanel(" ");
                expectedPrice.setText(" ");
            }
            // Runs in every case, and passes null when no price is shown.
            orderTableModel.updatePriceIndicator(order);
        }

        /**
         * Decides whether the expected price is hidden, based on
         * 1) the number of legs and the spread of the order
         * 2) value of Expected Price user property
         */
        private boolean needHidePrice(OrderDataNode order) {
            // A single-leg order whose spread is not SINGLE is always hidden, whatever the
            // property says. Otherwise NEVER_SHOWING hides every order, and SINGLE_ORDERS_ONLY
            // hides only orders with more than one leg.
            if (order.getLegsCount() <= 1 && order.getSpread() != Spread.SINGLE) {
                return true;
            }
            String propertyValue = UserProperties.get(cd, UserProperty.EXPECTED_PRICE);
            return ExpectedPrice.NEVER_SHOWING.getValue().equals(propertyValue) ||
                order.getLegsCount() > 1 && ExpectedPrice.SINGLE_ORDERS_ONLY.getValue().equals(propertyValue);
        }

        /**
         * Rebuilds the row on each call: "Expected ", one label for each pattern match, then "
         * Price". An empty symbol leaves the row empty.
         */
        private void setSymbolPanel(String symbol) {
            expectedPriceSymbol.removeAll();
            if (symbol.isEmpty()) {
                return;
            }

            symbol = FutureUtil.dropDefaultNamespace(symbol);

            expectedPriceSymbol.add(UIName.set(new NoMarginLabel(EXPECTED), "OrderEditorPanel.17"));
            Matcher matcher = SYMBOL_PART_PATTERN.matcher(symbol);
            while (matcher.find()) {
                CustomLabel label = UIName.set(new NoMarginLabel(matcher.group()), "OrderEditorPanel.19");
                if (isNamespacePart(matcher.group())) {
                    label.setColorSchemeGetter(NAMESPACE_COLOR_GETTER);
                }
                expectedPriceSymbol.add(label);
            }
            expectedPriceSymbol.add(UIName.set(new NoMarginLabel(PRICE), "OrderEditorPanel.27"));
        }

        /**
         * Parts from SYMBOL_PART_PATTERN that start with ':' are the ones given the namespace
         * colour.
         */
        private boolean isNamespacePart(String matchedSymbolPart) {
            return matchedSymbolPart.startsWith(String.valueOf(':'));
        }
    }

    /**
     * The lock toggle is hidden in single mode and the price panel is hidden in pair mode. The
     * group is unlocked only when no setEditorMode is under way, that is for a user's choice.
     */
    private void processOrderGroupModeChange() {
        OrderGroupMarker marker = getGroupMode();
        lockTemplate.setVisible(marker != OrderGroupMarker.ALONE);
        piPanel.setVisible(marker != OrderGroupMarker.PAIR);
        setEditorMode(marker);

        if (!modeController.busy()) {
            groupLockModel.setLocked(false);
        }

        checkOrder();
    }

    private static JPanel createExpectedPriceSymbolLabel() {
        return UIName.set(new JPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.CENTER, 0, 0)), "OrderEditorPanel.15");
    }

    /**
     * Publishes the provider's active symbols into ActiveSymbolsProperty on each data change; it
     * holds no reference to a panel.
     */
    public static class ActiveSymbolsWatcher implements OrderEditorListener {
        private final ContextDescriptor cd;
        private final ActiveSymbolProvider provider;

        public ActiveSymbolsWatcher(ContextDescriptor cd, ActiveSymbolProvider provider) {
            this.cd = cd;
            this.provider = provider;
        }

        public void orderEditorDataChanged() {
            ActiveSymbolsProperty.KEY.setActiveSymbols(cd, provider.getActiveSymbols());
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // piPanel may sit outside the component tree while the error label is shown, so it is
        // updated explicitly here.
        LAFAwareUtil.updateUIWhenNotInTree(piPanel);
    }

    /**
     * Every marker except INDEPENDENT and the two first-triggers-OCO markers, kept in enum order.
     */
    private static Collection<OrderGroupMarker> getTDAGroups() {
        List<OrderGroupMarker> list = new ArrayList<>(Arrays.asList(OrderGroupMarker.values()));
        list.remove(OrderGroupMarker.INDEPENDENT);
        list.remove(OrderGroupMarker.FIRST_TRIGGERS_2_OCO);
        list.remove(OrderGroupMarker.FIRST_TRIGGERS_3_OCO);
        return list;
    }

    class TableEditingStrategy extends TosDefaultEditingStrategy<OrderData> {

        public TableEditingStrategy() {
            // The column list is chosen from the enclosing panel's detached flag.
            super(detached ? ORDER_EDIT_COLUMNS_DETACHED : ORDER_EDIT_COLUMNS);
        }

        /**
         * Rules are checked in order and the first match decides. Rows are compared to row 0 by
         * identity, which relies on the model being unsorted.
         */
        @Override
        public boolean isCellEditable(EntityColumn<OrderData> entityColumn, OrderData entity, int offset) {
            if (entityColumn == OrderEntityColumn.SYMBOL) {
                return detached;
            }
            OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null;
            // A detached row with an invalid instrument allows edits only in the leg side,
            // quantity and linked-quantity columns.
            if (detached && node != null && !node.isValidInstrument() &&
                entityColumn != OrderEntityColumn.LEG_SIDE_COLUMN &&
                entityColumn != OrderEntityColumn.LINKED_QTY_COLUMN &&
                entityColumn != OrderEntityColumn.QTY_COLUMN) {
                return false; // Without a valid instrument only leg side, quantity and linked quantity are editable.
            }
            // With TIF locked, only the first row's TIF cell stays editable.
            if (entityColumn == OrderEntityColumn.TIF_COLUMN &&
                orderTableModel.isTtlLocked() &&
                orderTableModel.getEntity(0) != entity) {
                return false;
            }
            // Quantity locking applies only when a group template is present as well.
            if ((entityColumn == OrderEntityColumn.QTY_COLUMN || entityColumn == OrderEntityColumn.LINKED_QTY_COLUMN) &&
                orderTableModel.isQtyLockedApplied() &&
                orderTableModel.getEntity(0) != entity &&
                orderTable.hasOrderGroupTemplate()) {
                return false; // locked, but not first row -> not editable
            }
            if (entityColumn == OrderEntityColumn.LEG_POS_EFFECT) {
                // The offset must fall within the legs; for example, a two-leg order allows
                // offsets 0 and 1, but not 2.
                return offset < entity.getLegsCount() && FeaturePermissionUtil.isEditPositionEffectAllowed(cd);
            }

            final UserPassport passport = UserPassportProperty.lookup(cd);
            // Wraps the entity so that any permission check super makes is answered by the
            // passport looked up from this panel's context.
            OrderDataNode nodeWithPermissionCheck = new OrderDataNode(entity) {
                private static final long serialVersionUID = 0L;

                @Override
                public boolean isAllowed(Permission permission) {
                    return passport.isAllowed(permission);
                }
            };

            return super.isCellEditable(entityColumn, nodeWithPermissionCheck, offset);
        }
    }
}
