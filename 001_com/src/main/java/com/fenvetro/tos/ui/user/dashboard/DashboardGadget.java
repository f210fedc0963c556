/*
 * Builds a trading dashboard cell for one symbol: a sell and a buy button showing live quotes, a
 * quantity editor with a list of predefined quantities, and labels for tick value and futures
 * margin. When the symbol property changes, setSymbol subscribes the quote agent to the symbol and
 * to any tick-value symbol. Each matching quote update, quantity edit or model change then goes
 * through updateData, which refreshes the buttons and labels. Each resize or look-and-feel change
 * picks one of three size layouts; in COMPACT the quantity and text panel moves into a popup
 * opened from a shortcut label. Button clicks turn a template order, built from the quote legs,
 * order type, time in force and quantity, into an action context.
 */
package com.fenvetro.tos.ui.user.dashboard;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PopupMenuMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderUtil;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.acttrader.QtyControl;
import com.fenvetro.tos.ui.user.acttrader.QtyControlListener;
import com.fenvetro.tos.ui.user.acttrader.SymbolInformation;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorUtil;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.CustomSpinnerComboBoxEditor;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.legacy.QuantitySpinner;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.ui.util.ColorUtil;
import com.fenvetro.tos.util.OrderEditingModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each listener interface feeds the same few refresh paths: property changes go to setSymbol,
 * updatePredefinedQuantities or the active-cell styling, and quote, editor and model events go to
 * updateData.
 */
public class DashboardGadget extends SymbolSelectorGadget
    implements PropertyListener, FullQuoteListener, CellEditorListener, ChangeListener
{
    /**
     * Instances from this factory are embedded (standalone false), so they take the shared
     * quantity model from the context and do not store quantity preferences.
     */
    public final static CoreSupportGadgetFactory<DashboardGadget> FACTORY = cd -> new DashboardGadget(cd, false);
    /**
     * %1$s receives a "#" plus hex color string and %2$s the displayed quantity; both are filled
     * in updateShortcut.
     */
    private final static String SHORTCUT_TEXT_TEMPLATE = LocalizerHook.getString_u("userbase.dashboard.DashboardGadget.ShortcutTextTemplate","<html><u>Qty: <font color=%1$s>%2$s</font></u></html>");
    private final static String QTY_LABEL = LocalizerHook.getString_u("userbase.dashboard.DashboardGadget.QtyLabel","Qty:");

    /**
     * Heights are in font-size units and become pixels through the resolver in calcMinimumSize and
     * calcDefaultHeight, so they scale with the font.
     */
    private final static float MINIMUM_HEIGHT_FS = 11;
    private final static float DEFAULT_HEIGHT_FS = 15;

    /**
     * Shared by the explain, margin, intraday icon and shortcut labels so the secondary text looks
     * the same everywhere.
     */
    private final static FontSettings SMALL_LABEL_FONT_SETTINGS = new FontSettings(new FontSize(0.9f));
    private final static ResourceGetter<ComponentColorScheme> SMALL_LABEL_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
    private final static ResourceGetter<Color> SHORTCUT_QUANTITY_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_113, ColorKey.B_202);
    private final static ResourceGetter<ComponentColorScheme> BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_132, ColorKey.B_232);
    /**
     * Background for the body while the cell is active; each anonymous scheme overrides only the
     * background color and keeps the rest of the panel scheme.
     */
    private final static ResourceGetter<ComponentColorScheme> ACTIVE_CELL_BACKGROUND_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.D_110, 0.8f);
                }
            };
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_210);
                }
            };
        }
    };
    private final static ResourceGetter<ComponentColorScheme> BORDERED_PANEL_BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_201);
    private final static ResourceGetter<Color> BORDERED_PANEL_BORDER_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_105, ColorKey.B_235);
    private final static ResourceGetter<Color> ACTIVE_CELL_BORDERED_PANEL_BORDER_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201);
    /**
     * Uses the same color keys as BACKGROUND_GETTER, so text drawn with it blends into the
     * background; the invisible "Qty:" twin balances the visible label so the drop-down stays
     * centered.
     */
    public final static SimpleForegroundLabelResourceGetter TRANSPARENT_FOREGROUND_GETTER
        = new SimpleForegroundLabelResourceGetter(ColorKey.D_132, ColorKey.B_232);

    private final static float BOTTOM_INSET = 1f;
    private final static float BOTTOM_INSET_IN_POPUP = 0.9f;
    private final static float TEXT_BOTTOM_INSET_ADJUSTMENT = 0.1f;
    private final static float TEXT_TOP_INSET_ADJUSTMENT = 0.3f;
    /**
     * Insets of the inner empty border of borderedPanel, in font-size units, applied in
     * updateActiveCellDependentStuff.
     */
    private final static float BORDERED_PANEL_INSET = 0.4f;
    private final static float BORDERED_PANEL_INSET_BOTTOM = 0.9f;
    /**
     * Insets around extendedView while it sits inside the popup in COMPACT layout.
     */
    private final static float POPUP_INSET = 1f;
    private final static float POPUP_INSET_BOTTOM = 0.79999995f;
    /**
     * Gap above the text panel and the shortcut label panel.
     */
    private final static float TEXT_VGAP = 0.39999998f;
    private final static float INTRADAY_MAGRIN_ICON_GAP = 0.2f;
    /**
     * Horizontal gap between the "Qty:" label, the drop-down and its transparent twin.
     */
    private final static float QUANTITY_LABEL_HGAP = 0.5f;
    /**
     * Top gap of extendedView when it sits under the buttons in NORMAL or WIDE layout.
     */
    private final static float BUTTON_TO_QUANTITY_VGAP = 1f;

    /**
     * Null until the symbol property is set; updateData treats null as "no quote" and clears the
     * buttons.
     */
    private String symbol;
    /**
     * Starts null, so the first setLayout call is never skipped by its equality check.
     */
    private Layout layout;

    private final FullQuoteAgent fullQuoteAgent;
    private final InstrumentAgent instrumentAgent;
    /**
     * Owned by this gadget when standalone, otherwise shared through the context; its change
     * events call stateChanged and so updateData.
     */
    private final QuantityUpDownModel model;
    private final DropDownWithSpinner qtyDropDown;
    private final QuantitySpinner qtySpinner;
    private final QtyControl qtyControl;

    private final DashboardButton sellButton;
    private final DashboardButton buyButton;

    private final CustomLabel explainLabel;
    private final CustomLabel marginReqLabel;
    private final CustomLabel intradayMarginIconLabel;
    private final CustomLabel shortcutLabel;

    private final JPanel content;
    private final CustomPanel body;
    private final CustomPanel borderedPanel;
    private final JPanel futureInfoPanel;
    private final JPanel shortcutLabelPanel;
    private final JPanel extendedView;
    /**
     * Holds extendedView in COMPACT layout and is opened by clicking shortcutLabel.
     */
    private final CustomPopupMenu extendedMenu;

    /**
     * May name a second symbol whose quotes are needed for tick value; setSymbol adds it to the
     * subscription.
     */
    private final TickValueCalculator tickValueCalculator;

    /**
     * Components are built before any listener is registered, because the listener callbacks touch
     * these components.
     */
    public DashboardGadget(ContextDescriptor parentCd, boolean standalone) {
        super(parentCd, GadgetType.DASHBOARD, standalone);

        instrumentAgent = new InstrumentAgent(cd);
        fullQuoteAgent = new FullQuoteAgent(cd);
        tickValueCalculator = new TickValueCalculator(fullQuoteAgent);
        // The quote listener is set before any subscription exists, so no update arrives before
        // the gadget can handle it.
        fullQuoteAgent.setListener(this);
        OrderOriginPathManager.saveOriginBranch(cd, "dashboard");

        sellButton = UIName.set(new DashboardButton(DashboardButton.Type.SELL), "DashboardGadget.22");
        buyButton = UIName.set(new DashboardButton(DashboardButton.Type.BUY), "DashboardGadget.7");

        // Standalone gadgets own their quantity model; embedded ones share the context's model, so
        // quantity edits reach the other users of that context.
        model = standalone ?
            QtyControl.createModel(false) :
            QuantityUpDownModel.KEY.getValue(cd);
        qtyControl = new QtyControl(cd, model,
            QtyControl.QtyControlType.NO_BUTTONS_WITHOUT_CAPTION, null);
        qtySpinner = qtyControl.getQty();
        // An invalid quantity disables both buttons, which also makes their action providers
        // return null.
        qtyControl.setQtyControlListener(new QtyControlListener() {
            @Override
            public void enableComponents(boolean valid) {
                sellButton.setEnabled(valid);
                buyButton.setEnabled(valid);
            }
        });
        // The drop-down's editor wraps the spinner, so typing edits the spinner value while the
        // list offers predefined quantities.
        qtyDropDown = UIName.set(new DropDownWithSpinner<>(new DefaultComboBoxModel<Double>(),
            new CustomSpinnerComboBoxEditor(qtySpinner)), "DashboardGadget.19");

        explainLabel = UIName.set(new CustomLabel(), "DashboardGadget.13");
        explainLabel.setColorSchemeGetter(SMALL_LABEL_COLOR_SCHEME_GETTER);
        explainLabel.setFontSettings(SMALL_LABEL_FONT_SETTINGS);
        explainLabel.setHorizontalAlignment(SwingConstants.CENTER);

        marginReqLabel = UIName.set(new CustomLabel(), "DashboardGadget.14");
        marginReqLabel.setColorSchemeGetter(SMALL_LABEL_COLOR_SCHEME_GETTER);
        marginReqLabel.setFontSettings(SMALL_LABEL_FONT_SETTINGS);

        intradayMarginIconLabel = UIName.set(new CustomLabel(), "DashboardGadget.15");
        intradayMarginIconLabel.setColorSchemeGetter(SMALL_LABEL_COLOR_SCHEME_GETTER);
        intradayMarginIconLabel.setFontSettings(SMALL_LABEL_FONT_SETTINGS);
        intradayMarginIconLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.INTRADAY_MARGIN, false));

        futureInfoPanel = UIName.set(new JPanel(new SeahorseFlowLayout(FlowLayout.CENTER, INTRADAY_MAGRIN_ICON_GAP, 0)), "DashboardGadget.2");
        futureInfoPanel.add(marginReqLabel);
        futureInfoPanel.add(intradayMarginIconLabel);

        JPanel textPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "DashboardGadget.4");
        textPanel.add(explainLabel);
        textPanel.add(futureInfoPanel); // future info is visible only if the symbol is future
        textPanel.setBorder(new SeahorseEmptyBorder(TEXT_VGAP, 0, 0, 0));

        extendedMenu = UIName.set(new CustomPopupMenu(), "DashboardGadget.6");
        // A zero vertical popup margin leaves spacing to the popup insets that setLayout puts on
        // extendedView.
        extendedMenu.setSizeSchemeGetter(new FixedResourceGetter(new PopupMenuMenuSizeSchemeImpl () {
            public float getPopupVerticalMargin() {
                return 0;
            }
        }));
        extendedMenu.setLayout(new BorderLayout());

        shortcutLabel = UIName.set(new CustomLabel(), "DashboardGadget.16");
        shortcutLabel.setColorSchemeGetter(SMALL_LABEL_COLOR_SCHEME_GETTER);
        shortcutLabel.setFontSettings(SMALL_LABEL_FONT_SETTINGS);
        // Only visible in COMPACT layout; a click opens the popup holding the quantity editor and
        // the info text.
        shortcutLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SeahorsePopupUtil.popup(extendedMenu, DashboardGadget.this.shortcutLabel);
            }
        });

        shortcutLabelPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)), "DashboardGadget.21");
        shortcutLabelPanel.setBorder(new SeahorseEmptyBorder(TEXT_VGAP, 0, 0, 0));
        shortcutLabelPanel.add(shortcutLabel);

        JPanel buttons = UIName.set(new JPanel(new HorizontalLineLayout(HorizontalAlign.CENTER)), "DashboardGadget.5");
        buttons.add(sellButton);
        buttons.add(buyButton);

        JPanel quantity = UIName.set(new JPanel(new SeahorseFlowLayout(FlowLayout.CENTER, QUANTITY_LABEL_HGAP, 0)), "DashboardGadget.10");
        quantity.add(UIName.set(new JLabel(QTY_LABEL, SwingConstants.RIGHT), "DashboardGadget.17"));
        quantity.add(qtyDropDown);

        // Same text as the visible "Qty:" label but drawn in background colors, giving equal width
        // on both sides of the drop-down.
        CustomLabel transparentTwin = UIName.set(new CustomLabel(QTY_LABEL), "DashboardGadget.20");
        transparentTwin.setColorSchemeGetter(TRANSPARENT_FOREGROUND_GETTER);
        quantity.add(transparentTwin);

        extendedView = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "DashboardGadget.3");
        extendedView.add(quantity);
        extendedView.add(textPanel);

        borderedPanel = UIName.set(new CustomPanel(new BorderLayout(0, 0)), "DashboardGadget.9");
        borderedPanel.add(buttons, BorderLayout.CENTER);
        borderedPanel.setColorSchemeGetter(BORDERED_PANEL_BACKGROUND_GETTER);

        body = UIName.set(new CustomPanel(new GridBagLayout()), "DashboardGadget.18");
        body.add(borderedPanel, new GridBagConstraints());

        // JPanel's constructor calls updateUI before content is assigned, so the null check skips
        // that first call; later look-and-feel changes run onUpdateUI.
        content = UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public void updateUI() {
                super.updateUI();
                if (content != null)
                    onUpdateUI();
            }
        }, "DashboardGadget.1");
        // Standalone mode adds a symbol selector above and wraps body in a placeholder panel;
        // embedded mode shows body alone.
        if (standalone) {
            content.add(UIName.set(new DescriptiveSymbolSelector(cd), "DashboardGadget.11"), BorderLayout.NORTH);
            content.add(UIName.set(new TosEmptySymbolSelectorPlaceholderPanel(cd, body), "DashboardGadget.8"), BorderLayout.CENTER);
        } else
            content.add(body, BorderLayout.CENTER);
        setContent(content);

        // Sell maps to BID and buy to ASK; a disabled button returns null, so no action is built.
        ActionController.install(sellButton, new ActionProvider() {
            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
                return sellButton.isEnabled() ? getOrderContext(SymbolActionItem.BID, me) : null;
            }
        }, false, true);
        ActionController.install(buyButton,  new ActionProvider() {
            @Override
            public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
                return buyButton.isEnabled() ? getOrderContext(SymbolActionItem.ASK, me) : null;
            }
        }, false, true);

        // Registered last, once every component the handlers use exists.
        qtySpinner.addCellEditorListener(this);
        cd.addAndFireListener(CellPanel.IS_ACTIVE_CELL, this);
        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        model.addChangeListener(this);
        // Each resize re-runs layout selection, so the layout follows the cell size.
        content.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
            }
        });

        // At this point content has zero size, so updateLayout resolves to COMPACT until the first
        // resize.
        updateActiveCellDependentStuff();
        updateLayout();
    }

    /**
     * Re-resolves the layout and the shortcut color for the new look and feel; shortcutLabelPanel
     * and extendedMenu are updated by hand because at times they are not in content's component
     * tree.
     */
    protected void onUpdateUI() {
        updateLayout();
        updateShortcut();
        shortcutLabelPanel.updateUI();
        LAFUtil.updateComponentTreeUI(extendedMenu);
    }

    /**
     * Converts the pixel size of content into font-size units, so the layout thresholds scale with
     * the font.
     */
    private void updateLayout() {
        FontSizeResolver fontSizeResolver = LAFUtil.getCurrent(content).getFontSizeResolver();
        float widthFS = fontSizeResolver.convertPixelsToFontSize(content.getWidth());
        float heightFS = fontSizeResolver.convertPixelsToFontSize(content.getHeight());
        setLayout(layoutBySize(widthFS, heightFS));
    }

    /**
     * Takes the first layout, largest first, whose minimum width and height both fit. Example: 25
     * by 16 font units fails WIDE (31.8 by 18.8) and passes NORMAL (22.8 by 15.4). A zero size
     * fails even COMPACT's Float.MIN_VALUE minimum and reaches the fallback.
     */
    private static Layout layoutBySize(float widthFS, float heightFS) {
        for (Layout layout : Layout.bigToSmallOrder()) {
            if (widthFS >= layout.getMinWidthFS() && heightFS >= layout.getMinHeightFS())
                return layout;
        }
        return Layout.COMPACT;
    }

    /**
     * The early return keeps repeated resize events from rebuilding the panels when the layout is
     * unchanged.
     */
    private void setLayout(Layout layout) {
        if (this.layout == layout) return;
        this.layout = layout;

        // A Swing component has a single parent, so extendedView is removed from borderedPanel
        // before it goes into the popup; the shortcut label then takes its place under the
        // buttons.
        if (layout == Layout.COMPACT) {
            borderedPanel.remove(extendedView);
            extendedView.setBorder(new SeahorseEmptyBorder(POPUP_INSET, POPUP_INSET, POPUP_INSET_BOTTOM, POPUP_INSET));
            extendedMenu.add(extendedView, BorderLayout.CENTER);
            borderedPanel.add(shortcutLabelPanel, BorderLayout.SOUTH);
        } else {
            borderedPanel.remove(shortcutLabelPanel);
            extendedView.setBorder(new SeahorseEmptyBorder(BUTTON_TO_QUANTITY_VGAP, 0, 0, 0));
            borderedPanel.add(extendedView, BorderLayout.SOUTH);
        }
        // Both buttons get the same sizes from the chosen layout; each is invalidated, then
        // content is validated once for all changes.
        for (DashboardButton button : new DashboardButton[] {buyButton, sellButton}) {
            button.setSizes(
                layout.getButtonWidthFS(),
                layout.getButtonHeightFS(),
                layout.getSmallDigitScale(),
                layout.getBigDigitScale(),
                layout.getButtonTextScale(),
                layout.getButtonQuoteTopMarginFS(),
                layout.getButtonQuoteBottomMarginFS());
            button.invalidate();
        }
        content.validate();
    }

    /**
     * Rebuilds the shortcut text with the quantity colored for the current look and feel; a
     * quantity that cannot be formatted shows Numeric.N_A.
     */
    private void updateShortcut() {
        Color qtySelectionColor = LAFUtil.resolve(LAFUtil.getCurrent(content), SHORTCUT_QUANTITY_COLOR_GETTER);
        String qtyColorString = "#" + ColorUtil.getRGBHex(qtySelectionColor);
        String quantityString;
        try {
            quantityString = model.valueToDisplay(model.getValue());
        } catch (ParseException pe) {
            quantityString = Numeric.N_A;
        }
        shortcutLabel.setText(String.format(SHORTCUT_TEXT_TEMPLATE, qtyColorString, quantityString));
    }

    /**
     * Builds the template order from the quote for the current symbol and the model's quantity.
     */
    private OrderData getTemplateOrder() {
        return getTemplateOrder(cd, fullQuoteAgent.getFullQuote(symbol), instrumentAgent, getQuantity());
    }

    /**
     * Legs come from the quote, and the spread type is derived from those legs. The order type
     * comes from the order setup panel in this context, and the time in force is set only when
     * that key has a value.
     */
    public static OrderData getTemplateOrder(ContextDescriptor cd, FullQuote fullQuote,
                                             InstrumentAgent instrumentAgent, double qty)
    {
        List<OrderLeg> legs = fullQuote.getLegs(instrumentAgent, Utils.isSchwabPlatform(cd));
        Spread spread = ActiveTraderUtil.spreadByLegs(legs);
        OrderData od = new OrderData(spread, OrderSetupPanel.getOrderType(cd), legs);
        od.setQuantity(qty);
        OrderTTL tif = OrderSetupPanel.TIF_KEY.getValue(cd);
        if (tif != null)
            od.setTTL(tif);
        return od;
    }

    /**
     * Returns null when no template order is available, which cancels the action. Otherwise the
     * order is wrapped in a quote entity with the option menu turned off.
     */
    private ActionContext getOrderContext(ActionKey key, MouseEvent me) {
        OrderData od = getTemplateOrder();
        if (od == null)
            return null;
        FullQuote fq = fullQuoteAgent.getFullQuote(symbol);
        FullQuoteEntity entity = new FullQuoteEntity(fq, true);
        entity.setTemplateOrder(od);
        entity.setShowOptionMenu(false);
        return new ActionContext(cd, ActionGroup.SYMBOL, key, entity, null, me);
    }

    /**
     * Refreshes only when the update map contains the displayed symbol or the tick-value symbol;
     * updates for other symbols are ignored.
     */
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        if (updates.containsKey(symbol) || updates.containsKey(tickValueCalculator.getTickValueSymbol()))
            updateData();
    }

    /**
     * A symbol change also rebuilds the predefined quantities, because they are derived from a
     * template order for that symbol.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            setSymbol(SymbolProperty.KEY.getValue(cd));
            updatePredefinedQuantities();
        } else if (key == UserProperties.KEY) {
            updatePredefinedQuantities();
        } else if (key == CellPanel.IS_ACTIVE_CELL) {
            updateActiveCellDependentStuff();
        }
    }

    /**
     * Builds a compound border from a 0.1 font-unit line, colored by active state, and the inner
     * insets. It also switches the body background, so the active cell stands out.
     */
    private void updateActiveCellDependentStuff() {
        boolean activeCell = CellPanel.IS_ACTIVE_CELL.getValue(cd);
        ResourceGetter<Color> mainPanelBorderColorGetter = activeCell ?
            ACTIVE_CELL_BORDERED_PANEL_BORDER_COLOR_GETTER :
            BORDERED_PANEL_BORDER_COLOR_GETTER;
        SeahorseLineBorder outerBorder = new SeahorseLineBorder(
            new FixedResourceGetter<Float>(0.1f),
            mainPanelBorderColorGetter);
        SeahorseEmptyBorder innerBorder = new SeahorseEmptyBorder(
            BORDERED_PANEL_INSET,
            BORDERED_PANEL_INSET,
            BORDERED_PANEL_INSET_BOTTOM,
            BORDERED_PANEL_INSET);
        borderedPanel.setBorder(new SeahorseCompoundBorder(outerBorder, innerBorder));

        body.setColorSchemeGetter(
            activeCell ? ACTIVE_CELL_BACKGROUND_GETTER : BACKGROUND_GETTER);
    }

    /**
     * The subscription holds one or two symbols. Example: if the calculator names a tick-value
     * symbol T for symbol S, the agent subscribes to [S, T]; otherwise it subscribes only to S.
     */
    private void setSymbol(String symbol) {
        this.symbol = symbol;
        tickValueCalculator.setSymbol(symbol);
        Collection<String> subscription = tickValueCalculator.getTickValueSymbol() != null ?
            Arrays.asList(symbol, tickValueCalculator.getTickValueSymbol()) :
            Collections.singleton(symbol);
        fullQuoteAgent.setSubscription(subscription);
        updateData();
    }

    /**
     * Used both for template orders and for the tick and margin values, so both follow the current
     * model value.
     */
    private double getQuantity() {
        return model.getValue().doubleValue();
    }

    /**
     * Defaults show the no-symbol state: tick text hidden, with a single space as its text, and
     * the futures panel hidden.
     */
    private void updateData() {
        boolean tickValueAvailable = false;
        String tickStr = " ";
        boolean isFuture = false;
        String marginValueStr = "";
        boolean isIntradayMargin = false;

        if (symbol == null) {
            sellButton.updateQuote(cd, null);
            buyButton.updateQuote(cd, null);
        } else {
            FullQuote fq = fullQuoteAgent.getFullQuote(symbol);
            sellButton.updateQuote(cd, fq);
            buyButton.updateQuote(cd, fq);
            SymbolInformation si = SymbolInformation.getValues(cd, symbol, fq, tickValueCalculator, getQuantity());
            tickValueAvailable = si.isTickInfoAvailable();
            tickStr = si.formatTickString();
            isFuture = si.isFuture();
            marginValueStr = si.formatMarginString();
            isIntradayMargin = si.isIntradayMargin();
        }
        explainLabel.setVisible(tickValueAvailable);
        explainLabel.setText(tickStr);
        futureInfoPanel.setVisible(isFuture);
        // Margin text and the intraday icon are only updated while the futures panel is shown.
        if (isFuture) {
            marginReqLabel.setText(marginValueStr);
            intradayMarginIconLabel.setVisible(isIntradayMargin);
        }

        updateShortcut();
        // The predefined list is filled on demand, as soon as a template order can be built, for
        // example once quotes arrive.
        if (qtyDropDown.getModel().getSize() == 0)
            updatePredefinedQuantities();
    }

    /**
     * The quantity is read before the drop-down model is replaced and then written back to the
     * spinner, so the current value is kept across the rebuild. Nothing changes if no template
     * order can be built.
     */
    private void updatePredefinedQuantities() {
        double qty = getQuantity();
        OrderData order = getTemplateOrder();
        if (order == null)
            return;
        List<Double> predefinedQuantities = OrderEditorUtil.getMultipliedPredefinedQuantities(cd,
                QuantityLink.MAN, OrderEditingModel.getInstance(order));
        qtyDropDown.removeAllItems();

        List<FormattedValue> values = new ArrayList<>();

        // Values are cut to whole numbers with intValue, so 2.5 is listed as 2, formatted with
        // thousands separators.
        for (Double d : predefinedQuantities)
            values.add(FormattedValue.getDouble(d.intValue(), DoubleFormat.INTEGER_SEPARATORS));

        qtyDropDown.setModel(new DefaultComboBoxModel<>(values.toArray()));
        qtySpinner.setValue(qty);
    }

    /**
     * Allows any width; the minimum height is MINIMUM_HEIGHT_FS converted to pixels.
     */
    public java.awt.Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new java.awt.Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    /**
     * Edit end, edit cancel and model changes all go to updateData, so tick and margin text follow
     * the quantity.
     */
    @Override
    public void editingStopped(ChangeEvent e) {
        updateData();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        updateData();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updateData();
    }


    /**
     * Same as loadConfiguration.
     */
    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Only standalone gadgets restore symbol, group and quantity; embedded gadgets take them from
     * the shared context.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        if (standalone) {
            SymbolSelector.restoreSymbolAndGroup(cd, node);
            qtyControl.configure(node);
        }
    }

    /**
     * The symbol and group are stored in both modes, but the quantity only when standalone, which
     * matches what loadConfiguration reads.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
        if (standalone)
            qtyControl.storeConfiguration(node);
    }

    /**
     * Size and metric values are in font-size units. Each layout gives minimum cell width and
     * height, button width and height, digit and text scales, and quote margins. COMPACT's
     * Float.MIN_VALUE minimums still reject a zero size, which layoutBySize handles with its
     * fallback.
     */
    private static enum Layout {
        COMPACT(
            Float.MIN_VALUE, Float.MIN_VALUE,
            5.7f, 3.8f,
            0.9f, 1.3f,
            0.9f,
            0.2f, 0.1f),
        NORMAL(
            22.8f, 15.4f,
            10.9f, 6.4f,
            1.9f, 2.5f,
            1.3f,
            0.2f, 0f),
        WIDE(
            31.8f, 18.8f,
            14.5f, 9.3f,
            2.1f, 3f,
            1.4f,
            0.2f, 0.5f);

        /**
         * Order matters: layoutBySize returns the first layout that fits, so the largest must come
         * first.
         */
        private final static Iterable<Layout> BIG_TO_SMALL_ORDER = Arrays.asList(WIDE, NORMAL, COMPACT);

        private Layout(float minWidthFS, float minHeightFS,
                       float buttonWidthFS, float buttonHeightFS,
                       float smallDigitScale, float bigDigitScale,
                       float buttonTextScale,
                       float buttonQuoteTopMarginFS, float buttonQuoteBottomMarginFS) {
            this.minWidthFS = minWidthFS;
            this.minHeightFS = minHeightFS;
            this.buttonWidthFS = buttonWidthFS;
            this.buttonHeightFS = buttonHeightFS;

            this.smallDigitScale = smallDigitScale;
            this.bigDigitScale = bigDigitScale;
            this.buttonTextScale = buttonTextScale;

            this.buttonQuoteTopMarginFS = buttonQuoteTopMarginFS;
            this.buttonQuoteBottomMarginFS = buttonQuoteBottomMarginFS;
        }

        private final float minWidthFS;
        private final float minHeightFS;
        private final float buttonWidthFS;
        private final float buttonHeightFS;

        private final float smallDigitScale;
        private final float bigDigitScale;

        private final float buttonTextScale;

        private final float buttonQuoteTopMarginFS;
        private final float buttonQuoteBottomMarginFS;

        public float getMinWidthFS() {
            return minWidthFS;
        }

        public float getMinHeightFS() {
            return minHeightFS;
        }

        public float getButtonWidthFS() {
            return buttonWidthFS;
        }

        public float getButtonHeightFS() {
            return buttonHeightFS;
        }

        public float getSmallDigitScale() {
            return smallDigitScale;
        }

        public float getBigDigitScale() {
            return bigDigitScale;
        }

        public float getButtonTextScale() {
            return buttonTextScale;
        }

        public float getButtonQuoteTopMarginFS() {
            return buttonQuoteTopMarginFS;
        }

        public float getButtonQuoteBottomMarginFS() {
            return buttonQuoteBottomMarginFS;
        }

        public static Iterable<Layout> bigToSmallOrder() {
            return BIG_TO_SMALL_ORDER;
        }
    }
}
