/*
 * Builds the alerts tab: a vertical split with a quote sheet panel on top and, below it, a panel
 * list holding a position header, a position panel and an alert book. The constructor binds the
 * tab's context keys (symbol, active symbols, alerts-tab flag and price type) and swaps the
 * standard symbol price actions for alert-creating ones. It creates the quote sheet in a child
 * context and defers the rest of the assembly to init, which runs once the tab is shown. Account
 * and user property events then add or remove the header and position panel, depending on whether
 * an account id is assigned. Configuration saves and restores the price type, recent expressions
 * and symbol group, and detachComponent builds a non-lazy copy that carries this configuration
 * over.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolPropertyActionItem;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.NewsActionsPopupPanel;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.oeditor.UniversalAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.PositionStatementHeader;
import com.fenvetro.tos.ui.user.pstate.PositionStatementPanelList;
import com.fenvetro.tos.ui.user.pstate.PositionStatementSizeModel;
import com.fenvetro.tos.ui.user.pstate.SmartSplitPane;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanel;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanelContainer;
import com.fenvetro.tos.ui.user.qsheet.QSheetPanel;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AllProductsSetupMenuPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Rebuildable;
import com.fenvetro.tos.ui.user.util.SmartSplit;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.LevelIIPanelDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

public class AlertLayout extends ConfigurableTab
        implements PropertyListener, DetachableAllProductsPanel.DetachableComponentSettable, LevelIIPanelContainer,
                   DetachableComponent {
    /**
     * Localized label for the symbol action that opens this layout; it is registered both in the
     * desktop detached-frame anchor context and in the context of each detached copy.
     */
    public static final String SYMBOL_ACTION_NAME = LocalizerHook.getString_u("userbase.alert.AlertLayout.SymbolActionName",
            "Alerts");

    /**
     * Context key for the candle price type; initPriceType sets it to LAST and the configuration
     * methods persist it under FX_PRICE_TYPE_NODE.
     */
    public static final PropertyKey<CandlePrice> FX_PRICE_TYPE = new PropertyKey<>(CandlePrice.class);
    /**
     * Flag bound in every AlertLayout context and set to true, marking the context as belonging to
     * the alerts tab.
     */
    public static final BooleanKey IS_ALERTS_TAB = new BooleanKey();

    @NonNls
    private static final Node<CandlePrice> FX_PRICE_TYPE_NODE = Node.ofCandlePrice("FX_PRICE_TYPE", CandlePrice.LAST);

    private static final String WAIT_ACTION_TEXT =
            LocalizerHook.getString_u("userbase.alert.AlertLayout.WaitActionText", "Enter a symbol above to create price alert");

    /**
     * Minimum heights are given in font-size units and applied in init: 13 for the panel list that
     * holds the alert book, and 10 for the quote sheet panel.
     */
    private static final float ALERT_BOOK_PANEL_MIN_HEIGHT_FS = 13f;
    private static final float QSHEET_PANEL_MIN_HEIGHT_FS = 10f;
    /**
     * The split divider starts at half the height.
     */
    private static final double INITIAL_RATIO = 0.5;

    /**
     * Field initializers run after the super constructor, so this holds the tab's own context and
     * the constructor body can use it.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final QSheetPanel qsheetPanel;
    /**
     * Position panel from positionPanelProvider; null until init runs.
     */
    private Component qsheetPstate;
    private final FlatDropDownButton customizationButton;

    /**
     * Factory for the position panel, given the child context and the panel list's size model; it
     * is also passed to each detached copy.
     */
    private final BiFunction<ContextDescriptor, PositionStatementSizeModel, Component> positionPanelProvider;
    private PositionStatementPanelList panelList;
    private AlertBookPanel alertBook;
    private PositionStatementHeader headerPstate;
    /**
     * Component count after init has added the header, the position panel and the alert book;
     * propertyFired compares against it to tell whether those two are currently shown.
     */
    private int panelListFullComponentCount;

    public AlertLayout(ContextDescriptor parentCD,
            BiFunction<ContextDescriptor, PositionStatementSizeModel, Component> positionPanelProvider,
            boolean isLazy) {
        super(parentCD, LayoutType.ALERTS, isLazy);
        this.positionPanelProvider = positionPanelProvider;
        // Replaces the symbol selector's empty-state prompt in this context with the
        // alert-specific text.
        SymbolSelector.overrideWaitActionText(cd, WAIT_ACTION_TEXT);
        SymbolProperty.bindKeyAndGroup(cd);
        cd.bind(ActiveSymbolsProperty.KEY);
        cd.bind(IS_ALERTS_TAB);
        // The key is bound before it is set so the value lives in this context.
        IS_ALERTS_TAB.setValue(cd, true);
        initPriceType(cd);
        AlertActionItem.relocateAlertActions(cd);
        // Redirects the LAST, MARK, ASK and BID symbol actions in this context to their alert
        // variants, so picking a price creates an alert.
        ActionRegistry.registerAction(cd, SymbolActionItem.LAST, SymbolAlertActionItem.LAST);
        ActionRegistry.registerAction(cd, SymbolActionItem.MARK, SymbolAlertActionItem.MARK);
        ActionRegistry.registerAction(cd, SymbolActionItem.ASK, SymbolAlertActionItem.ASK);
        ActionRegistry.registerAction(cd, SymbolActionItem.BID, SymbolAlertActionItem.BID);
        SymbolActionItem.unregisterAdvanced(cd);
        // Child of cd; the bold alert dialog action registered here applies to the quote sheet and
        // position panel created with this context.
        ContextDescriptor child_cd = new ContextDescriptor(cd);
        ActionRegistry.registerAction(child_cd, SymbolActionItem.ALERT_DIALOG, new UniversalAlertActionItem() {
            @Override
            public CustomMenuItem createActionMenu(ActionContext actionContext) {
                // The super call may return no item, so bold fonts are applied only to a real one.
                CustomMenuItem menuItem = super.createActionMenu(actionContext);
                if (menuItem != null) {
                    menuItem.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
                }
                return menuItem;
            }
        });

        qsheetPanel = new QSheetPanel(child_cd, true, false, this);
        customizationButton = TitlePanel.createCustomizationButton(cd, TitlePanel.CONFIGURE_BUTTON_TOOLTIP);

        // On desktop, registers an action in the detached-frame anchor context that opens the
        // Alerts layout for a symbol.
        if (DesktopUtils.isDesktop(cd)) {
            ActionRegistry.registerAction(DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd), SymbolActionItem.ALERTS,
                    new SymbolPropertyActionItem(cd, this, SYMBOL_ACTION_NAME, false));
        }
        // Deferred assembly: panelList, qsheetPstate, headerPstate and alertBook stay null until
        // init runs.
        delayTillShown(() -> init(child_cd));
    }

    /**
     * Assembles the lower panel list and the split pane, then registers listeners; it runs once
     * the tab is shown.
     */
    private void init(ContextDescriptor childCd) {
        panelList = UIName.set(new PositionStatementPanelList(cd), "AlertLayout.2");
        qsheetPstate = UIName.set(positionPanelProvider.apply(childCd, panelList.getSizeModel()), "AlertLayout.1");

        headerPstate = UIName.set(new PositionStatementHeader(childCd, panelList.getSizeModel()), "AlertLayout.4");

        // The alert book gets its own context in which COMPOSE_ALERT is registered with null.
        ContextDescriptor alertBookContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.registerAction(alertBookContextDescriptor, AlertActionItem.COMPOSE_ALERT, null);
        alertBook = UIName.set(new AlertBookPanel(alertBookContextDescriptor), "AlertLayout.6");

        // Order matters: header at index 0 and position panel at 1, matching the indexes
        // propertyFired uses to re-insert them.
        panelList.add(headerPstate);
        panelList.add(qsheetPstate);
        panelList.add(alertBook);
        panelListFullComponentCount = panelList.getComponentCount();

        setLayout(new BorderLayout());

        // The quote sheet keeps a minimum height of 10 font units and the panel list one of 13
        // when the divider moves.
        qsheetPanel.getPanel().setLayoutSizeSchemeGetter(
                new FixedResourceGetter(new LayoutSizeSchemeImpl(null,
                        new FontSizeDimension(null, QSHEET_PANEL_MIN_HEIGHT_FS), null)));
        panelList.setLayoutSizeSchemeGetter(new FixedResourceGetter(
                new LayoutSizeSchemeImpl(new FontSizeDimension(null, ALERT_BOOK_PANEL_MIN_HEIGHT_FS))));

        // Quote sheet on top, panel list below, with the divider starting at INITIAL_RATIO.
        JSplitPane splitPane = UIName.set(new SmartSplitPane(JSplitPane.VERTICAL_SPLIT, qsheetPanel.getPanel(),
                panelList), "AlertLayout.3");
        SmartSplit.install(splitPane, INITIAL_RATIO);

        add(UIName.set(new OnDemandDisabledWrapper(cd, splitPane), "AlertLayout.7"), BorderLayout.CENTER);

        // Both keys are handled by propertyFired; the listeners are registered only after
        // panelList exists.
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        // addAndFireListener also runs the handler once right away, so the customization button
        // starts hidden in on-demand mode.
        cd.addAndFireListener(OnDemandModeProperty.KEY, key -> customizationButton
                .setVisible(!OnDemandModeProperty.KEY.isOnDemand(cd)));

        // link NewsActionsPopupPanel to this component
        cd.bind(SymbolColumnRenderer.NEWS_VIEWER);
        // Puts a news viewer into this context so symbol cells in it can open news actions.
        SymbolColumnRenderer.NEWS_VIEWER.setValue(cd, new NewsActionsPopupPanel.NewsViewer(cd));

        AllProductsSetupMenuPanel.bind(cd, this, customizationButton, qsheetPanel.getAllProductsPanelsModel());
    }

    @Override
    public LevelIIPanel getLevelIIPanel() {
        return qsheetPanel.getLevelIIPanel();
    }

    /**
     * Binds FX_PRICE_TYPE in the given context and resets it to LAST; the constructor calls this
     * for the tab's own context.
     */
    public static void initPriceType(ContextDescriptor cd) {
        cd.bind(FX_PRICE_TYPE);
        FX_PRICE_TYPE.setValue(cd, CandlePrice.LAST);
    }

    public AlertBookPanel getAlertBook() {
        // Runs performAllDelayed before reading alertBook, which is only assigned by the deferred
        // init.
        performAllDelayed();
        return alertBook;
    }

    @Override
    public AlertLayout detachComponent(ContextDescriptor cd) {
        AlertLayout layout = UIName.set(new AlertLayout(cd, positionPanelProvider, false), "AlertLayout.5");
        cd = layout.getContextDescriptor();

        if (isConfigured())
            layout.qsheetPanel.setStrikeQuantity(qsheetPanel.getStrikeQuantity());
        layout.qsheetPanel.setDetachedMode();
        LayoutPreferences prefs = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(prefs);
        ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(prefs);
        ActionRegistry.registerAction(cd, SymbolActionItem.ALERTS,
                new SymbolPropertyActionItem(cd, layout, SYMBOL_ACTION_NAME, false));
        SymbolProperty.KEY.setValue(cd, SymbolProperty.KEY.getValue(this.cd));
        if (isConfigured())
            layout.qsheetPanel.setOptionsTimeAndSalesPanelExpanded(qsheetPanel.isOptionsTimeAndSalesPanelExpanded());
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        MostRecentExpressions.storeConfiguration(node);
        SymbolSelector.storeGroup(cd, node);
        node.put(FX_PRICE_TYPE_NODE, FX_PRICE_TYPE.getValue(cd));
    }

    @Override
    public void configure(Preferences node) {
        qsheetPanel.configure(node);
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // An empty node means a reset: the symbol is cleared, and so is the alert book if init has
        // already created it.
        if (node.isEmpty()) {
            SymbolProperty.KEY.setValue(cd, null);
            if (alertBook != null) {
                alertBook.reset();
            }
        }
        super.loadConfiguration(node);
        MostRecentExpressions.configure(node);
        SymbolSelector.restoreGroup(cd, node);
        // The startup symbol is applied after the group is restored.
        AbstractStartOptionsManager.applyStartupSymbol(cd);
        // Reads the price type back from the node.
        FX_PRICE_TYPE.setValue(cd, node.get(FX_PRICE_TYPE_NODE));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY || key == UserProperties.KEY) {
            if (CurrentAccountProperty.KEY.getAccountId(cd) >= 0) {
                // if account is assigned and panel list wasn't full show header and position panel
                if (panelList.getComponentCount() < panelListFullComponentCount) {
                    panelList.add(headerPstate, 0);
                    panelList.add(qsheetPstate, 1);
                }
            } else {
                // if no account is assigned and panel was full remove header and position panel from this panel
                if (panelList.getComponentCount() == panelListFullComponentCount) {
                    panelList.remove(headerPstate);
                    panelList.remove(qsheetPstate);
                }
            }
            ((Rebuildable) qsheetPstate).rebuild();
        }
    }

    @Override
    public boolean isSymbolDropTarget() {
        return true;
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }

    @Override
    protected JComponent[] createManageComponents() {
        // The panel is the main one when no detached quote sheet panel type is set in this
        // context; only then does it expose the customization button.
        boolean isMainQsheetPanel = DetachableAllProductsPanel.QSHEET_DETACHED_PANEL_TYPE.getValue(cd) == null;
        if (isMainQsheetPanel)
            return new JComponent[] {customizationButton};

        return null;
    }

    @Override
    public void setDetachableComponent(DetachableComponent detachableComponent) {
        cd.bind(DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT);
        DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT.setValue(cd, detachableComponent);
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new LevelIIPanelDragableConfigProvider(getLevelIIPanel());
    }
}
