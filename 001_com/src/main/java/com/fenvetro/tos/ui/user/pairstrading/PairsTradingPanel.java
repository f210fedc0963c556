/*
 * Builds and lays out a two-legged order ticket. Each side panel holds a symbol selector with its
 * description, a position indicator, a per-side quantity spinner and quotes. A lower strip holds a
 * trigger price control, one common quantity control and the Buy Pair and Sell Pair buttons. User
 * edits flow into PairsTradingModel through spinner change listeners and PriceControlListener, and
 * model events flow back through ModelListener, which also reruns updateState to enable the
 * buttons and show the model's validation message. Pressing a pair button asks the model for an
 * order group and passes it to the action framework to confirm and send. Layout is computed by
 * hand: the outer doLayout measures both side panels, each picking an arrangement, then records
 * the more compact choice on both.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.gui.widgets.RolloverMouseListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.RedButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.acttrader.IndicatorControlPanel;
import com.fenvetro.tos.ui.user.acttrader.QtyControl;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.IntegerUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

/**
 * Panel for trading a pair of symbols. It consists of two side panels (left and right), each containing a side
 * label, a symbol selector with description, a position indicator, a qty spinner and quotes, and a lower panel with
 * the common trigger price control, the common qty control and the "Buy Pair"/"Sell Pair" buttons.
 * <p>While the mouse is over an enabled pair button, the side labels show which side is bought and which is sold,
 * and the side backgrounds are switched to {@code BUY_SIDE_BACKGROUND_GETTER} and
 * {@code SELL_SIDE_BACKGROUND_GETTER}; otherwise {@code NORMAL_SIDE_BACKGROUND_GETTER} is used.
 * <p>{@code MAIN_BACKGROUND_GETTER}'s colours are used for this panel.
 */
public class PairsTradingPanel extends CustomPanel implements ConfigurableLayout {

    //#region colour scheme getters
    private static final SimpleBackgroundPanelResourceGetter NORMAL_SIDE_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_161, ColorKey.B_236);

    /**
     * Background used on the side that will be bought while the pointer rests on an enabled pair
     * button; set in TradePairButtonListener.onMouseEnter and replaced by the normal getter on
     * exit.
     */
    private static final SimpleBackgroundPanelResourceGetter BUY_SIDE_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_136, ColorKey.B_249);

    /**
     * Background used on the side that will be sold during the same rollover; it is always applied
     * to the panel opposite the buy panel.
     */
    private static final SimpleBackgroundPanelResourceGetter SELL_SIDE_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_160, ColorKey.B_237);

    /**
     * Background of the whole pairs panel, applied once at the end of the constructor.
     */
    private static final SimpleBackgroundPanelResourceGetter MAIN_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_231);
    //#endregion

    private static final SimpleColorGetter SIDE_BORDER_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201);
    /**
     * Outer border of the left side panel; it differs from RIGHT_SIDE_BORDER only in its last
     * width argument, and each SidePanel wraps it with a one-unit empty border inside.
     */
    private static final Border LEFT_SIDE_BORDER =
            new SeahorseMatteBorder(0.1f, 0, 0.1f, 0.1f, SIDE_BORDER_COLOR_GETTER);
    /**
     * Outer border of the right side panel, passed to its SidePanel and combined there with the
     * inner empty padding.
     */
    private static final Border RIGHT_SIDE_BORDER =
            new SeahorseMatteBorder(0.1f, 0, 0.1f, 0, SIDE_BORDER_COLOR_GETTER);

    /**
     * Sizes below are in font-size units; SidePanel.lookAndFeelUpdated converts them to pixels, so
     * they scale with the look-and-feel font size.
     */
    private static final float SMALL_GAP_FS = 0.5f;
    private static final float BIG_GAP_FS = 1f;
    /**
     * Fixed width of the label column in the SQUARED side layout, where side label and position
     * indicator share this column.
     */
    private static final float LABEL_COLUMN_WIDTH_FS = 7f;
    /**
     * Fixed width of the control column: the symbol selector and the spinner take this width in
     * the SQUARED and VERTICAL side layouts.
     */
    private static final float CONTROL_COLUMN_WIDTH_FS = 12f;
    /**
     * Font-size height given to the description label through its layout size scheme;
     * DESCRIPTION_OFFSET_FS is its left indent.
     */
    private static final float DESCRIPTION_HEIGHT_FS = 1.5f;
    private static final float DESCRIPTION_OFFSET_FS = 0.8f;

    /**
     * Side captions shown normally; during a pair-button rollover they are replaced by BUY_TEXT
     * and SELL_TEXT and restored on exit.
     */
    private static final String LEFT_SIDE_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.LeftSideText", "Left side:");
    private static final String RIGHT_SIDE_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.RightSideText", "Right side:");
    /**
     * Rollover captions; the label on the buy side gets BUY_TEXT and up-price colouring, the other
     * gets SELL_TEXT and down-price colouring.
     */
    private static final String BUY_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.BuyText", "BUY:");
    private static final String SELL_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.SellText", "SELL:");
    /**
     * Captions of the two pair buttons; each button's action and rollover behaviour is chosen by
     * the boolean given to its provider and listener.
     */
    private static final String BUY_PAIR_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.BuyPairText", "Buy Pair");
    private static final String SELL_PAIR_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.SellPairText", "Sell Pair");
    /**
     * Caption to the left of the trigger price control in the lower strip.
     */
    private static final String TRIGGER_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.TriggerText", "Trigger:");
    private static final String QTY_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTradingPanel.QtyText", "Qty:");

    /**
     * Context descriptor bound to this panel by ConfigurationPoint; the model, price control and
     * stored symbol and group all hang off it.
     */
    private final ContextDescriptor cd;
    // Symbol selectors and qty controls
    private final DescriptiveSymbolSelector leftSymbolSelector;
    /**
     * Selector for the sell leg; it works on the model's sell descriptor, while the left selector
     * works on the buy descriptor.
     */
    private final DescriptiveSymbolSelector rightSymbolSelector;
    /**
     * Per-side quantity spinner whose value is written to the model as the buy quantity; its
     * display text also shows the common quantity.
     */
    private final UpDownSpinner<Integer, SpinnerModeInterface, QuantityUpDownSpinnerModel> leftQtyControl;
    /**
     * Per-side quantity spinner feeding the model's sell quantity.
     */
    private final UpDownSpinner<Integer, SpinnerModeInterface, QuantityUpDownSpinnerModel> rightQtyControl;
    /**
     * Trigger price and condition editor; its edits reach the model through PriceControlListener
     * and model changes return through ModelListener.
     */
    private final PriceControl priceControl;
    /**
     * Holds symbols, quantities, price and condition for both legs, reports validation messages
     * and builds the order group.
     */
    private final PairsTradingModel model;
    /**
     * Enabled only while isInValidState returns true, as set in updateState.
     */
    private final JButton buyOrderButton, sellOrderButton;
    /**
     * Assigned in layoutControls rather than at declaration, so these references are null until
     * layoutControls has run.
     */
    private JPanel lowerPanel;
    private SidePanel leftPanel;
    private SidePanel rightPanel;
    private CustomLabel leftLabel;
    private CustomLabel rightLabel;
    /**
     * Common quantity control bound to the buy descriptor; its value appears as the multiplier
     * prefix in both spinners' text.
     */
    private final QtyControl quantity;
    /**
     * Shows the model's validation message below the lower strip; hidden when the message is null
     * or empty.
     */
    private final JLabel warning;

    /**
     * Creation order matters: the descriptor must be bound before the model is built,
     * QtyControl.init runs before a QtyControl is made, and quantity must exist before the
     * spinners because their display text reads it. The price control must exist before
     * addAndFireListener, which calls the lambda at once. layoutControls needs every control
     * created, and the action providers and rollover listeners attach only afterwards.
     */
    public PairsTradingPanel(ContextDescriptor parentCd) {
        // Binds a child descriptor to this panel for configuration; everything below uses the
        // bound cd rather than parentCd.
        this.cd = ConfigurationPoint.bind(parentCd, this);
        this.model = new PairsTradingModel(cd, SymbolProperty.KEY);
        this.model.addModelListener(new ModelListener());
        QtyControl.init(parentCd);
        // updateState is passed as a callback, so common-quantity edits re-validate the panel;
        // updateState tolerates being called before the buttons are assigned.
        this.quantity = new QtyControl(model.getBuyCd(), QtyControl.QtyControlType.NO_BUTTONS_WITHOUT_CAPTION,
                this::updateState);
        // Both spinners start at 1 with a range of 0 to Integer.MAX_VALUE and step 1, following
        // the (extent, min, max, initial) order of QuantityUpDownSpinnerModel's constructor.
        this.leftQtyControl =
                UIName.set(new UpDownSpinner<>(new QuantityUpDownSpinnerModel(1, 0, Integer.MAX_VALUE, 1)),
                        "PairsTradingPanel.4");
        this.rightQtyControl =
                UIName.set(new UpDownSpinner<>(new QuantityUpDownSpinnerModel(1, 0, Integer.MAX_VALUE, 1)),
                        "PairsTradingPanel.5");
        // Must run after both spinners are assigned, since it reads their models.
        addQtyListeners();
        this.leftSymbolSelector = UIName.set(new DescriptiveSymbolSelector(model.getBuyCd(),
                SymbolValidator.INSTRUMENT_AND_OPTIONS), "PairsTradingPanel.14");
        this.rightSymbolSelector = UIName.set(new DescriptiveSymbolSelector(model.getSellCd(),
                SymbolValidator.INSTRUMENT_AND_OPTIONS), "PairsTradingPanel.1");
        this.priceControl = UIName.set(new PriceControl(cd, new PriceControlListener()), "PairsTradingPanel.2");
        // Fires immediately with the current symbol, so the price control starts with the symbol
        // already held in cd, and updates again on every later symbol change.
        cd.addAndFireListener(SymbolProperty.KEY, key -> priceControl.updateSymbol(SymbolProperty.KEY.getValue(cd)));
        this.buyOrderButton = UIName.set(new GreenButton(BUY_PAIR_TEXT), "PairsTradingPanel.9");
        this.sellOrderButton = UIName.set(new RedButton(SELL_PAIR_TEXT), "PairsTradingPanel.11");
        this.warning = UIName.set(new JLabel(), "PairsTradingPanel.7");
        layoutControls();
        // The boolean chooses the order direction: true makes the Buy Pair button build buy orders
        // through model.createOrders.
        ActionController.install(buyOrderButton, new TradePairActionProvider(true), false, true);
        ActionController.install(sellOrderButton, new TradePairActionProvider(false), false, true);
        // The same boolean tells the rollover listener which side is shown as bought: true marks
        // the left panel as the buy side.
        buyOrderButton.addMouseListener(new TradePairButtonListener(true));
        sellOrderButton.addMouseListener(new TradePairButtonListener(false));
        // Spinner text includes the common quantity, so a change of the common quantity must
        // repaint both spinners even though their own values are unchanged.
        model.getBuyCd().addListener(QuantityUpDownModel.QTY_VALUE_KEY, key -> {
            leftQtyControl.repaint();
            rightQtyControl.repaint();
        });
        setColorSchemeGetter(MAIN_BACKGROUND_GETTER);
    }

    /**
     * Connects each spinner to the model: the left spinner's value becomes the buy quantity and
     * the right one's the sell quantity, both as doubles. Afterwards the same event is forwarded
     * to one shared listener from the model, so the model sees the new quantity before that
     * listener runs.
     */
    private void addQtyListeners() {
        ChangeListener qtyListener = model.createQtyListener();
        SpinnerModel leftQtyModel = leftQtyControl.getModel();
        SpinnerModel rightQtyModel = rightQtyControl.getModel();
        leftQtyModel.addChangeListener(e -> {
            model.setBuyQty(((Number) leftQtyModel.getValue()).doubleValue());
            qtyListener.stateChanged(e);
        });
        rightQtyModel.addChangeListener(e -> {
            model.setSellQty(((Number) rightQtyModel.getValue()).doubleValue());
            qtyListener.stateChanged(e);
        });
    }

    /**
     * Builds the four children in the order doLayout expects: left side panel, right side panel,
     * lower strip and warning label. The side labels are kept in fields because the rollover
     * listener rewrites their text and colours. Labels and indicator panels are wrapped so they
     * sit flush right within their cell.
     */
    private void layoutControls() {
        leftLabel = UIName.set(new KeyLabel(LEFT_SIDE_TEXT), "PairsTradingPanel.8");
        IndicatorControlPanel leftIndicatorPanel = UIName.set(new IndicatorControlPanel(model.getBuyCd(), true),
                "PairsTradingPanel.18");
        leftPanel = new SidePanel(wrapInRightAlignmentPanel(leftLabel), leftSymbolSelector, leftQtyControl,
                wrapInRightAlignmentPanel(leftIndicatorPanel), LEFT_SIDE_BORDER);
        add(leftPanel);
        rightLabel = UIName.set(new KeyLabel(RIGHT_SIDE_TEXT), "PairsTradingPanel.12");
        IndicatorControlPanel rightIndicatorPanel =
                UIName.set(new IndicatorControlPanel(model.getSellCd(), true), "PairsTradingPanel.15");
        rightPanel = new SidePanel(wrapInRightAlignmentPanel(rightLabel), rightSymbolSelector, rightQtyControl,
                wrapInRightAlignmentPanel(rightIndicatorPanel), RIGHT_SIDE_BORDER);
        add(rightPanel);
        // Tab pressed anywhere inside one symbol selector moves focus to the other selector's
        // input field, so Tab toggles between the two legs; other keys are ignored.
        KeyListener listener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_TAB) {
                    return;
                }
                Component source = e.getComponent();
                if (SwingUtilities.isDescendingFrom(source,
                        leftSymbolSelector.getSymbolSelectorOnly())) {
                    rightSymbolSelector.focusInputField();
                } else if (SwingUtilities.isDescendingFrom(source,
                        rightSymbolSelector.getSymbolSelectorOnly())) {
                    leftSymbolSelector.focusInputField();
                }
            }
        };
        leftSymbolSelector.addKeyListener(listener);
        rightSymbolSelector.addKeyListener(listener);
        // Add lower panel
        lowerPanel = UIName.set(new JPanel(new SeahorseFlowLayout(FlowLayout.CENTER, 1f, 1f)),
                "PairsTradingPanel.3");
        JPanel priceControlPanel = UIName.set(new JPanel(new SeahorseBorderLayout(SMALL_GAP_FS, 0)),
                "PairsTradingPanel.19");
        priceControlPanel.add(UIName.set(new KeyLabel(TRIGGER_TEXT), "PairsTradingPanel.10"), BorderLayout.WEST);
        priceControlPanel.add(priceControl, BorderLayout.CENTER);
        lowerPanel.add(priceControlPanel);
        JPanel qtyPanel = UIName.set(new JPanel(new SeahorseBorderLayout(SMALL_GAP_FS, 0)), "PairsTradingPanel.20");
        qtyPanel.add(UIName.set(new KeyLabel(QTY_TEXT), "PairsTradingPanel.6"), BorderLayout.WEST);
        qtyPanel.add(quantity.getComponent(), BorderLayout.CENTER);
        lowerPanel.add(qtyPanel);
        JPanel buttonPanel = UIName.set(new JPanel(new SeahorseBorderLayout(SMALL_GAP_FS, 0)),
                "PairsTradingPanel.21");
        buttonPanel.add(buyOrderButton, BorderLayout.WEST);
        buttonPanel.add(sellOrderButton, BorderLayout.CENTER);
        lowerPanel.add(buttonPanel);
        add(lowerPanel);
        // Add warning label
        warning.setHorizontalAlignment(SwingConstants.CENTER);
        // Bottom padding of one font-size unit; the warning's preferred height includes it, and
        // doLayout reserves that height only while the label is visible.
        warning.setBorder(new SeahorseEmptyBorder(0, 0, 1, 0));
        add(warning);
    }

    /**
     * Placing the component at EAST of a BorderLayout keeps its preferred width and pushes it to
     * the right edge of whatever width the side layout gives the wrapper.
     */
    private static JComponent wrapInRightAlignmentPanel(JComponent c) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "PairsTradingPanel.13");
        panel.add(c, BorderLayout.EAST);
        return panel;
    }

    /**
     * Configuration is restored through loadConfiguration, so both entry points read the node the
     * same way.
     */
    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
        priceControl.storeConfiguration(node);
        quantity.storeConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        SymbolSelector.restoreSymbolAndGroup(cd, node);
        priceControl.loadConfiguration(node);
        quantity.configure(node);
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "PAIR_TRADING_PANEL";
    }

    /**
     * Lays out top to bottom: the two side panels take the first height, the warning sits at the
     * bottom, and the lower strip gets what is left, never less than zero. Example: height 300,
     * side height 180 and a visible warning of 20 give the lower strip 100 pixels starting at y
     * 180.
     */
    @Override
    public void doLayout() {
        // getSidePanelHeight also makes each side panel pick and store its layout type, so it must
        // be called before the getLayoutType reads below.
        int sidePanelHeight = Math.min(getSidePanelHeight(getWidth()), getHeight());
        leftPanel.setBounds(0, 0, getWidth() / 2, sidePanelHeight);
        // The right panel takes the remainder, so an odd width such as 801 gives the left panel
        // 400 and the right panel 401.
        rightPanel.setBounds(getWidth() / 2, 0, getWidth() - getWidth() / 2, sidePanelHeight);

        LayoutType left = leftPanel.getLayoutType();
        LayoutType right = rightPanel.getLayoutType();
        // Both sides get the more compact of their two types, so a side that only fits VERTICAL
        // pulls the other to VERTICAL as well.
        LayoutType fit = LayoutType.fit(left, right);
        leftPanel.setLayoutType(fit);
        rightPanel.setLayoutType(fit);

        int warningHeight = warning.isVisible() ? warning.getPreferredSize().height : 0;
        int lowerPanelHeight = Math.max(getHeight() - sidePanelHeight - warningHeight, 0);
        lowerPanel.setBounds(0, sidePanelHeight, getWidth(), lowerPanelHeight);
        warning.setBounds(0, getHeight() - warningHeight, getWidth(), warningHeight);
    }

    /**
     * Side panels are measured at half the width inside this panel's insets, and the taller
     * requirement wins so both panels share one height.
     */
    private int getSidePanelHeight(int width) {
        Insets insets = getInsets();
        int availableWidth = width - insets.left - insets.right;
        return Math.max(leftPanel.getHeightForWidth(availableWidth / 2),
                rightPanel.getHeightForWidth(availableWidth / 2));
    }

    /**
     * Returns the largest argument, or 0 when none is given or all are negative.
     */
    private static int max(int... sizes) {
        int max = 0;
        for (int n : sizes) {
            max = Math.max(max, n);
        }
        return max;
    }

    /**
     * Preferred total height for a given width, adding the same three parts doLayout places: side
     * panels, the wrapped lower strip, and the warning only while visible.
     */
    public int getHeight(int width) {
        return getSidePanelHeight(width) + getHeightForFlowLayout(lowerPanel, width) +
                (warning.isVisible() ? warning.getPreferredSize().height : 0);
    }

    /**
     * Returns true only when the model reports a null message; an empty message hides the warning
     * yet still counts as invalid. It also refreshes the warning's text and visibility as a side
     * effect, so callers such as the action provider update the display when they check.
     */
    public boolean isInValidState() {
        // Guards calls made before the constructor has assigned these fields.
        if (model == null || priceControl == null) {
            return false;
        }
        String message = model.isValidState();
        warning.setVisible(message != null && !message.isEmpty());
        warning.setText(message);
        return message == null;
    }

    /**
     * Re-validates and enables or disables both pair buttons together, then makes both spinners
     * redisplay their values so the common-quantity prefix stays current.
     */
    public void updateState() {
        // Returns early for calls that arrive before the constructor assigns the buttons, such as
        // the QtyControl callback.
        if (buyOrderButton == null || sellOrderButton == null) {
            return;
        }
        boolean isValid = isInValidState();
        buyOrderButton.setEnabled(isValid);
        sellOrderButton.setEnabled(isValid);
        leftQtyControl.modelToView();
        rightQtyControl.modelToView();
    }

    public double getPrice() {
        return priceControl.getPrice();
    }

    public ConditionOperator getCondition() {
        return priceControl.getCondition();
    }

    /**
     * Simulates FlowLayout row wrapping to predict the height of target at the given width; the
     * target's layout must be a FlowLayout or the cast fails. A component starts a new row when it
     * is not first in its row and its width added to the row's x exceeds maxWidth. Example: insets
     * 0, gaps 10 and width 300 give maxWidth 280; widths 120, 100 and 90, all 20 high, put the
     * first two in one row (x 230) and wrap the third, so the height is 10 + 10 + 20 + 20 + 10 =
     * 70.
     */
    private static int getHeightForFlowLayout(JPanel target, int width) {
        FlowLayout layout = (FlowLayout) target.getLayout();
        int hGap = layout.getHgap();
        int vGap = layout.getVgap();
        Insets insets = target.getInsets();
        int maxWidth = width - (insets.left + insets.right + hGap * 2);
        int membersCount = target.getComponentCount();
        int x = 0;
        int y = insets.top + vGap;
        int rowHeight = 0;
        for (int i = 0; i < membersCount; i++) {
            Component m = target.getComponent(i);
            // Hidden components take no space, matching FlowLayout itself.
            if (m.isVisible()) {
                Dimension d = m.getPreferredSize();
                if ((x == 0) || ((x + d.width) <= maxWidth)) {
                    if (x > 0) {
                        x += hGap;
                    }
                    x += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                } else {
                    x = d.width;
                    y += vGap + rowHeight;
                    rowHeight = d.height;
                }
            }
        }
        // Adds the last row's height, the trailing vertical gap and the bottom inset; with no
        // visible components this is just both insets plus two vertical gaps.
        y += rowHeight + vGap + insets.bottom;
        return y;
    }

    //#region getters/setters
    public UpDownSpinner<Integer, SpinnerModeInterface, ? extends IntegerUpDownSpinnerModel> getLeftQty() {
        // Typed as the base spinner model so callers only see integer spinner behaviour, not the
        // common-quantity display.
        return leftQtyControl;
    }

    public UpDownSpinner<Integer, SpinnerModeInterface, ? extends IntegerUpDownSpinnerModel> getRightQty() {
        return rightQtyControl;
    }

    public PairsTradingModel getModel() {
        return model;
    }
    //#endregion

    private static enum LayoutType {
        /**
         * Side panel arrangements from widest to narrowest: one row with description and quotes
         * beneath, two label/control columns, or one stacked column.
         */
        VERTICAL, HORIZONTAL, SQUARED;

        /**
         * Returns the narrowest arrangement of the two: VERTICAL if either is VERTICAL, else
         * SQUARED if either is SQUARED, else HORIZONTAL.
         */
        public static LayoutType fit(LayoutType first, LayoutType second) {
            if (first == VERTICAL || second == VERTICAL) {
                return VERTICAL;
            }
            if (first == SQUARED || second == SQUARED) {
                return SQUARED;
            }
            return HORIZONTAL;
        }
    }

    /**
     * One leg's panel, laid out by hand according to the width it is given; pixel gaps and column
     * widths come from lookAndFeelUpdated, and until it runs they stay 0.
     */
    private static class SidePanel extends CustomPanel implements LAFAware {
        /**
         * Empty gap array for rows with a single component, since layoutRow requires exactly one
         * gap fewer than components.
         */
        private static final int[] GAPS = new int[0];
        private int smallGap, bigGap, labelColumnWidth, controlColumnWidth;
        private final JComponent sideLabel, symbolSelector, qty, position;
        /**
         * Set by getHeightForWidth and overwritten by setLayoutType from the outer doLayout; read
         * by the outer panel through getLayoutType.
         */
        private PairsTradingPanel.LayoutType layoutType;
        private final JPanel quotePanel;
        private final CustomLabel description;

        /**
         * Splits the descriptive selector into its bare selector and its description label so the
         * two can be placed in different rows. The quote and net-change controls use the
         * selector's own descriptor, so each side quotes its own symbol.
         */
        private SidePanel(JComponent sideLabel, DescriptiveSymbolSelector symbolSelector,
                          JComponent qty, JComponent position, Border outerBorder) {
            this.sideLabel = sideLabel;
            this.symbolSelector = symbolSelector.getSymbolSelectorOnly();
            this.qty = qty;
            this.position = position;
            this.description = symbolSelector.getDescriptionComponent();
            // Description shares the key-label colours and gets its fixed height and left indent
            // here, which changes its preferred size used by the layout.
            description.setColorSchemeGetter(KeyLabel.KEY_COLOR_SCHEME_GETTER);
            description.setBorder(new SeahorseEmptyBorder(0, DESCRIPTION_OFFSET_FS, 0, 0));
            description.setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(
                    new FontSizeDimension(null, DESCRIPTION_HEIGHT_FS))));
            ContextDescriptor cd = symbolSelector.getContextDescriptor();
            FullQuoteControl quote = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_MARK),
                    "PairsTradingPanel.16");
            FullQuoteControl netChange = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_MARK_NET_CHANGE),
                    "PairsTradingPanel.17");
            quotePanel = UIName.set(new JPanel(new SeahorseBorderLayout(SMALL_GAP_FS, 0)),
                    "PairsTradingPanel.22");
            quotePanel.add(quote, BorderLayout.WEST);
            quotePanel.add(netChange, BorderLayout.EAST);
            add(sideLabel);
            add(symbolSelector.getSymbolSelectorOnly());
            add(position);
            add(qty);
            add(description);
            add(quotePanel);
            // The one-unit empty border keeps content off the outer line; both borders count in
            // getInsets, which every size computation here subtracts.
            setBorder(new SeahorseCompoundBorder(outerBorder, new SeahorseEmptyBorder(1, 1, 1, 1)));
            setColorSchemeGetter(NORMAL_SIDE_BACKGROUND_GETTER);
        }

        /**
         * Converts the font-size constants to pixels whenever the look and feel changes, so the
         * gaps and column widths track the current font size.
         */
        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            smallGap = laf.getFontSizeResolver().convertFontSizeToPixels(SMALL_GAP_FS);
            bigGap = laf.getFontSizeResolver().convertFontSizeToPixels(BIG_GAP_FS);
            labelColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(LABEL_COLUMN_WIDTH_FS);
            controlColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(CONTROL_COLUMN_WIDTH_FS);
        }

        /**
         * Chooses a layout type for the given width, stores it, and returns the height that type
         * needs. HORIZONTAL needs the tallest of the four top controls plus the taller of
         * description and quotes; SQUARED needs two paired rows plus description and quotes;
         * VERTICAL sums all six with their gaps. The outer panel relies on the stored type being
         * set by this call.
         */
        public int getHeightForWidth(int width) {
            Insets insets = getInsets();
            layoutType = chooseLayoutType(width);
            if (layoutType == LayoutType.HORIZONTAL) {
                return max(
                        sideLabel.getPreferredSize().height,
                        symbolSelector.getPreferredSize().height,
                        position.getPreferredSize().height,
                        qty.getPreferredSize().height) + smallGap +
                        max(description.getPreferredSize().height, quotePanel.getPreferredSize().height) +
                        insets.top + insets.bottom;
            }
            if (layoutType == LayoutType.SQUARED) {
                return max(
                        sideLabel.getPreferredSize().height,
                        symbolSelector.getPreferredSize().height) + smallGap +
                        description.getPreferredSize().height + bigGap +
                        max(
                                position.getPreferredSize().height,
                                qty.getPreferredSize().height) + smallGap +
                        quotePanel.getPreferredSize().height + insets.top + insets.bottom;
            }
            if (layoutType == LayoutType.VERTICAL) {
                return sideLabel.getPreferredSize().height + smallGap +
                        symbolSelector.getPreferredSize().height + smallGap +
                        description.getPreferredSize().height + bigGap +
                        position.getPreferredSize().height + smallGap +
                        qty.getPreferredSize().height + smallGap +
                        quotePanel.getPreferredSize().height + insets.top + insets.bottom;
            }
            // Reached only if a new LayoutType value is added without a height rule here.
            throw new IllegalStateException("Unknown layout type");
        }

        public LayoutType getLayoutType() {
            return layoutType;
        }

        public void setLayoutType(LayoutType layoutType) {
            this.layoutType = layoutType;
        }

        /**
         * Chooses the type again from the actual width, then places rows top to bottom, each row
         * starting below the previous one's bottom plus a gap. SQUARED puts label and selector in
         * fixed columns, the description under the selector, position and spinner in the same
         * columns, and quotes right-aligned under the spinner. VERTICAL stacks all six, with
         * selector and spinner at the control column width and quotes aligned to the spinner's
         * right edge.
         */
        @Override
        public void doLayout() {
            Insets insets = getInsets();
            // to fit controls in current width
            LayoutType layoutType = chooseLayoutType(getWidth());
            // Right limit for every row; layoutRow clips widths so nothing passes it.
            int rightmostX = getWidth() - insets.right;
            Point rowEnd;
            if (layoutType == LayoutType.HORIZONTAL) {
                // Single row
                rowEnd = layoutRow(
                        insets.left, insets.top, rightmostX, SwingConstants.LEFT,
                        new int[]{smallGap, bigGap, smallGap},
                        new Integer[]{null, null, null, null},
                        sideLabel, symbolSelector,  position, qty);
                // Description and quotes share one row under the top row, spanning from the
                // selector's left edge to where the top row ended.
                layoutDescriptionPlusQuoteInRow(symbolSelector.getX(), rowEnd.x, rowEnd.y + smallGap);
            } else if (layoutType == LayoutType.SQUARED) {
                // Label and control columns
                // Row 1
                rowEnd = layoutRow(
                        insets.left, insets.top, rightmostX, SwingConstants.LEFT,
                        new int[]{smallGap},
                        new Integer[]{labelColumnWidth, controlColumnWidth},
                        sideLabel, symbolSelector);
                // Row 2: Description
                rowEnd = layoutRow(
                        symbolSelector.getX(), rowEnd.y + smallGap, rightmostX, SwingConstants.LEFT,
                        GAPS,
                        new Integer[]{null},
                        description);
                // Row 3
                rowEnd = layoutRow(
                        insets.left, rowEnd.y + bigGap, rightmostX, SwingConstants.LEFT,
                        new int[]{smallGap},
                        new Integer[]{labelColumnWidth, controlColumnWidth},
                        position, qty);
                // Row 4: Quote
                layoutRow(
                        qty.getX(), rowEnd.y + smallGap, qty.getX() + qty.getWidth(), SwingConstants.RIGHT,
                        GAPS,
                        new Integer[]{null},
                        quotePanel);
            } else if (layoutType == LayoutType.VERTICAL) {
                // Single column
                // Row 1
                rowEnd = layoutRow(
                        insets.left, insets.top, rightmostX, SwingConstants.LEFT,
                        GAPS, new Integer[]{null},
                        sideLabel);
                // Row 2
                rowEnd = layoutRow(
                        insets.left, rowEnd.y + smallGap, rightmostX, SwingConstants.LEFT,
                        GAPS, new Integer[]{controlColumnWidth},
                        symbolSelector);
                // Row 3: Description
                rowEnd = layoutRow(
                        insets.left, rowEnd.y + smallGap, rightmostX, SwingConstants.LEFT,
                        GAPS,
                        new Integer[]{null},
                        description);
                // Row 4
                rowEnd = layoutRow(
                        insets.left, rowEnd.y + bigGap, rightmostX, SwingConstants.LEFT,
                        GAPS, new Integer[]{null},
                        position);
                // Row 5
                rowEnd = layoutRow(
                        insets.left, rowEnd.y + smallGap, rightmostX, SwingConstants.LEFT,
                        GAPS, new Integer[]{controlColumnWidth},
                        qty);
                // Row 6 : Quote
                layoutRow(
                        insets.left, rowEnd.y + smallGap, qty.getX() + qty.getWidth(), SwingConstants.RIGHT,
                        GAPS,
                        new Integer[]{null},
                        quotePanel);
            } else {
                // Reached only if a new LayoutType value is added without a layout branch here.
                throw new IllegalStateException("Unknown layout type");
            }
        }

        /**
         * The label-plus-selector width and the position-plus-spinner width are compared with the
         * width inside the insets. Example with smallGap 5 and bigGap 10: label 60 and selector
         * 150 give 215, position 80 and spinner 90 give 175, a total of 400. Width 400 gives
         * HORIZONTAL, 300 gives SQUARED because each part fits alone, and 200 gives VERTICAL.
         */
        private LayoutType chooseLayoutType(int width) {
            Insets insets = getInsets();
            int availableWidth = width - insets.left - insets.right;
            int leftPartWidth = getRightPartWidthWhenHorizontal();
            int rightPartWidth = getLeftPartWidthWhenHorizontal();
            if (leftPartWidth + bigGap + rightPartWidth <= availableWidth) {
                return LayoutType.HORIZONTAL;
            }
            if (leftPartWidth <= availableWidth && rightPartWidth <= availableWidth) {
                return LayoutType.SQUARED;
            }
            return LayoutType.VERTICAL;
        }

        /**
         * Position indicator and spinner widths with the small gap between them, as placed side by
         * side in the single row.
         */
        protected int getLeftPartWidthWhenHorizontal() {
            return position.getPreferredSize().width + smallGap + qty.getPreferredSize().width;
        }

        /**
         * Side label and selector widths with the small gap between them, as placed side by side
         * in the single row.
         */
        protected int getRightPartWidthWhenHorizontal() {
            return sideLabel.getPreferredSize().width + smallGap + symbolSelector.getPreferredSize().width;
        }

        /**
         * Quotes take their preferred width at the right end of the row, capped at the row width;
         * the description fills what is left before a small gap, never below zero. Example: rowX
         * 70, rowEndX 400, quote width 120 and gap 5 give a description 205 wide at 70 and quotes
         * at 280. Both get the taller of the two heights.
         */
        private void layoutDescriptionPlusQuoteInRow(int rowX, int rowEndX, int rowY) {
            Dimension descriptionPrefSize = description.getPreferredSize();
            Dimension quotePrefSize = quotePanel.getPreferredSize();
            int height = Math.max(descriptionPrefSize.height, quotePrefSize.height);
            int quoteWidth = Math.min(quotePrefSize.width, rowEndX - rowX);
            int descriptionWidth = Math.max(rowEndX - rowX - quoteWidth - smallGap, 0);
            description.setBounds(rowX, rowY, descriptionWidth, height);
            quotePanel.setBounds(rowEndX - quoteWidth, rowY, quoteWidth, height);
        }

        /**
         * Places the components in one row and returns the point where the row ended: the x after
         * the last placement and rowY plus the tallest preferred height. LEFT fills from rowX
         * rightward, RIGHT from maxRowX leftward. A non-null preferredWidths entry replaces that
         * component's preferred width. Widths are clipped to the room left in the row and heights
         * to the room above the bottom inset.
         */
        private Point layoutRow(int rowX, int rowY, int maxRowX, int alignment, int[] gaps,
                                Integer[] preferredWidths, JComponent... components) {
            // Gaps sit between components, so there must be exactly one fewer gap than components.
            if (gaps.length != components.length - 1) {
                throw new IllegalArgumentException("Illegal gaps/components array size");
            }
            if (preferredWidths.length != components.length) {
                throw new IllegalArgumentException("Illegal preferredWidths/components array size");
            }
            int maxHeight = 0;
            for (JComponent component : components) {
                maxHeight = Math.max(maxHeight, component.getPreferredSize().height);
            }
            int x;
            if (alignment == SwingConstants.LEFT) {
                x = rowX;
                for (int i = 0; i < components.length; i++) {
                    int componentWidth = preferredWidths[i] != null ? preferredWidths[i] :
                            components[i].getPreferredSize().width;
                    int width = Math.min(componentWidth, maxRowX - x);
                    int height = Math.min(components[i].getPreferredSize().height,
                            getHeight() - getInsets().bottom - rowY);
                    // Centres shorter components in the row; a 20-pixel control in a row 24 high
                    // is placed 2 pixels down.
                    int y = rowY + (maxHeight - height) / 2;
                    components[i].setBounds(new Rectangle(x, y, width, height));
                    int gap = i < gaps.length ? gaps[i] : 0;
                    // Advances past the component and its gap, never beyond maxRowX, so later
                    // components get zero width rather than overflowing.
                    x = Math.min(x + width + gap, maxRowX);
                }
            } else if (alignment == SwingConstants.RIGHT) {
                // Right alignment walks the components backwards, using the gap that lies to the
                // left of each.
                x = maxRowX;
                for (int i = components.length - 1; i >= 0; i--) {
                    int componentWidth = preferredWidths[i] != null ? preferredWidths[i] :
                            components[i].getPreferredSize().width;
                    int width = Math.min(componentWidth, x - rowX);
                    int height = Math.min(components[i].getPreferredSize().height,
                            getHeight() - getInsets().bottom - rowY);
                    int y = rowY + (maxHeight - height) / 2;
                    int gap = i - 1 >= 0 ? gaps[i - 1] : 0;
                    // Moves left by the width but not past rowX. Example: a quote row limited to a
                    // spinner at x 100 and width 120 ends at 220, so quotes 90 wide start at x
                    // 130.
                    x = Math.max(x - width, rowX);
                    components[i].setBounds(new Rectangle(x, y, width, height));
                    x = Math.max(x - gap, rowX);
                }
            } else {
                throw new IllegalArgumentException("Unsupported alignment");
            }
            // For RIGHT alignment x is the left edge reached, not the right end.
            return new Point(x, rowY + maxHeight);
        }
    }

    /**
     * Pushes model changes into the controls; setting a control's value can fire its own listener
     * back into the model. Symbol changes and instrument resolution on either side re-validate the
     * panel.
     */
    private class ModelListener implements PairsTradingModel.Listener {

        @Override
        public void priceChanged() {
            priceControl.setPrice(model.getPrice());
        }

        @Override
        public void conditionChanged() {
            priceControl.setCondition(model.getCondition());
        }

        @Override
        public void buyQtyChanged() {
            // The buy quantity is shown in the left spinner and the sell quantity in the right
            // one, matching addQtyListeners.
            leftQtyControl.setValue(model.getBuyQty());
        }

        @Override
        public void sellQtyChanged() {
            rightQtyControl.setValue(model.getSellQty());
        }

        @Override
        public void symbolChanged() {
            updateState();
        }

        @Override
        public void instrumentResolved(OrderSide side) {
            updateState();
        }
    }

    /**
     * Carries price control edits into the model; a price change also re-validates the panel and
     * updates the buttons, while a condition change only updates the model.
     */
    private class PriceControlListener implements PriceControl.Listener {

        @Override
        public void onPriceUpdate(double price) {
            model.setPrice(price);
            updateState();
        }

        @Override
        public void onConditionUpdate(ConditionOperator condition) {
            model.setCondition(condition);
        }
    }

    /**
     * Builds the action for one pair button. When the panel is invalid it returns null and
     * produces no action. Otherwise it creates a fresh order group on each call and wraps it in a
     * confirm-and-send order action marked as a pair group, whose adapter returns that same group.
     */
    private class TradePairActionProvider implements ActionProvider {

        private final boolean isBuy;

        private TradePairActionProvider(boolean isBuy) {
            this.isBuy = isBuy;
        }

        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
            if (!isInValidState()) {
                return null;
            }
            OrderGroupEntity orders = model.createOrders(isBuy);
            return new ActionContext(cd, ActionGroup.ORDER, OrderActionItem.CONFIRM_AND_SEND, orders,
                    new OrderEditorAdapter() {
                        @Override
                        public OrderGroupMarker getGroupMarker() {
                            return OrderGroupMarker.PAIR;
                        }

                        @Override
                        public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
                            return orders;
                        }
                    }, me);
        }
    }

    /**
     * Rollover feedback for a pair button: on entry to an enabled button the side labels read BUY
     * and SELL in up and down price colours, and the side backgrounds switch to the buy and sell
     * getters. isLeftBuy picks which side is the buy side.
     */
    private class TradePairButtonListener extends RolloverMouseListener {
        private final boolean isLeftBuy;

        private TradePairButtonListener(boolean isLeftBuy) {
            this.isLeftBuy = isLeftBuy;
        }

        @Override
        protected void onMouseEnter(MouseEvent e) {
            if (!e.getComponent().isEnabled()) {
                return;
            }
            CustomPanel buyPanel;
            CustomPanel sellPanel;
            CustomLabel buyLabel;
            CustomLabel sellLabel;
            if (isLeftBuy) {
                buyPanel = leftPanel;
                sellPanel = rightPanel;
                buyLabel = leftLabel;
                sellLabel = rightLabel;
            } else {
                buyPanel = rightPanel;
                sellPanel = leftPanel;
                buyLabel = rightLabel;
                sellLabel = leftLabel;
            }
            // Sizes are captured before the text changes and then pinned as preferred sizes, so
            // swapping the caption does not change the label widths or move the layout.
            Dimension buyLabelSize = buyLabel.getSize();
            Dimension sellLabelSize = sellLabel.getSize();
            buyLabel.setText(BUY_TEXT);
            sellLabel.setText(SELL_TEXT);
            buyLabel.setPreferredSize(buyLabelSize);
            sellLabel.setPreferredSize(sellLabelSize);
            buyLabel.setColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getUpColorSchemeGetter());
            sellLabel.setColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getDownColorSchemeGetter());
            buyPanel.setColorSchemeGetter(BUY_SIDE_BACKGROUND_GETTER);
            sellPanel.setColorSchemeGetter(SELL_SIDE_BACKGROUND_GETTER);
        }

        /**
         * Restores captions, label colours and backgrounds even when the button is disabled.
         * Clearing the preferred size lets the labels size from their own text again.
         */
        @Override
        protected void onMouseExit(MouseEvent e) {
            leftLabel.setText(LEFT_SIDE_TEXT);
            rightLabel.setText(RIGHT_SIDE_TEXT);
            leftLabel.setPreferredSize(null);
            rightLabel.setPreferredSize(null);
            leftLabel.setColorSchemeGetter(KeyLabel.KEY_COLOR_SCHEME_GETTER);
            rightLabel.setColorSchemeGetter(KeyLabel.KEY_COLOR_SCHEME_GETTER);
            leftPanel.setColorSchemeGetter(NORMAL_SIDE_BACKGROUND_GETTER);
            rightPanel.setColorSchemeGetter(NORMAL_SIDE_BACKGROUND_GETTER);
        }
    }

    /**
     * Spinner model whose text shows the common quantity times the spinner's value, for example a
     * common quantity of 100 and a value of 2 read as 100 × 2 in that style. It reads quantity on
     * every display, so quantity must be assigned before the spinners are built.
     */
    private class QuantityUpDownSpinnerModel extends IntegerUpDownSpinnerModel {
        private static final long serialVersionUID = 5087121564872090725L;

        @Override
        public String valueToDisplay(Object value) throws ParseException {
            return quantity.getModel().getValue().intValue() + "\u00D7" + super.valueToDisplay(value);
        }

        /**
         * Arguments are forwarded unchanged in (extent, min, max, initial) order.
         */
        public QuantityUpDownSpinnerModel(int extent, int min, int max, int initial) {
            super(extent, min, max, initial);
        }
    }
}
