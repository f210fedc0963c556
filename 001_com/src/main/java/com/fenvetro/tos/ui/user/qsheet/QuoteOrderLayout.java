/*
 * Builds an all-products tab that shows a quote sheet panel in the center and a caller-supplied
 * position panel below it, with both added only once the tab is first shown. The constructor works
 * on a new context descriptor built from the parent. On that context it binds the symbol, title,
 * news-viewer and setup-menu properties, and it registers the trade and theoretical-price actions.
 * detachComponent creates a fresh instance and carries over the sheet state, the configuration and
 * the current symbol. Configuration loading restores the symbol group and symbol, resets both when
 * nothing was saved, and then applies the startup symbol.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.HomeScreenSliderUpActionItem;
import com.fenvetro.tos.ui.user.actions.SliderUpActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.NewsActionsPopupPanel;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.help.HelpLinkMenuItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileTheoPriceActionItem;
import com.fenvetro.tos.ui.user.util.AllProductsSetupMenuPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.LevelIIPanelDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;

import java.awt.BorderLayout;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class QuoteOrderLayout extends ConfigurableTab implements DetachableAllProductsPanel.DetachableComponentSettable, LevelIIPanelContainer,
	DetachableComponent {

	private static final String HELP = LocalizerHook.getString_u("userbase.qsheet.QuoteOrderLayout.Help", "Help on All Products");
	private static final String STOCK_ORDER_HELP =
		LocalizerHook.getString_u("userbase.qsheet.QuoteOrderLayout.StockOrderHelp", "How to place a stock order");
	private static final String OPTION_ORDER_HELP =
		LocalizerHook.getString_u("userbase.qsheet.QuoteOrderLayout.OptionOrderHelp", "How to place a single option order");
	@NonNls
	private static final String STOCK_ORDER_LINK =
		"http://learning.example/center/video/videos/Buying-and-Selling-Stock";
	@NonNls
	private static final String OPTION_ORDER_LINK =
		"http://learning.example/center/video/videos/Placing-Option-Trades";

	private static final String TRADE_ACTION_NAME =
		LocalizerHook.getString_u("userbase.qsheet.QuoteOrderLayout.TradeActionName", "Trade");

	/**
	 * The tab's own descriptor, not the parent passed to the constructor. Every key bound here is
	 * scoped to this tab.
	 */
	private final ContextDescriptor cd;
	/**
	 * Called once in init with this tab's context. It is also handed to each detached copy so the
	 * copy builds its own position panel.
	 */
	private final Function<ContextDescriptor, JPanel> positionPanelProvider;

	private final QSheetPanel qsheetPanel;
	private final FlatDropDownButton customizationButton;

	public QuoteOrderLayout(ContextDescriptor parentCD, Function<ContextDescriptor, JPanel> positionPanelProvider, boolean isLazy) {
		super(new ContextDescriptor(parentCD), LayoutType.ALL_PRODUCTS, isLazy);

		setLayout(new BorderLayout());
		cd = getContextDescriptor();
		this.positionPanelProvider = positionPanelProvider;

		SymbolProperty.bindKeyAndGroup(cd);
		AllProductsPanelType panelType = DetachableAllProductsPanel.QSHEET_DETACHED_PANEL_TYPE.getValue(cd);
		// The title prefix is bound for every panel type except TRADE_GRID, including a null type
		// (the main panel, as in createManageComponents).
		if (panelType != AllProductsPanelType.TRADE_GRID) {
			SymbolsTitlePrefix.bind(cd);
		}

		qsheetPanel = new AllProductsQSheetPanel(cd, false, false, this);
		customizationButton = TitlePanel.createCustomizationButton(cd, TitlePanel.CONFIGURE_BUTTON_TOOLTIP);

		// Actions for trade button
		boolean mainFrame = DetachedFrame.KEY.getValue(cd) != null && DetachedFrame.KEY.getValue(cd).isMain();
		// Inside the main frame the actions are registered on the detached-context anchor,
		// otherwise on this tab's own context. The action items themselves always receive cd.
		ContextDescriptor bindCD = mainFrame ? DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : cd;
		ActionRegistry.registerAction(bindCD, SymbolActionItem.TRADE,
				new SliderUpActionItem(cd, this, TRADE_ACTION_NAME, true));
		ActionRegistry.registerAction(bindCD, SymbolActionItem.TRADE_SHOW_LAYOUT,
				new HomeScreenSliderUpActionItem(cd, this, TRADE_ACTION_NAME, true, true));

		ActionRegistry.registerAction(bindCD, SymbolActionItem.THEO_PRICE,
				new CompanyProfileTheoPriceActionItem(cd, this));

		// THEO_KEY is bound on the same descriptor the theoretical-price action was registered on.
		bindCD.bind(CompanyProfileTheoPriceActionItem.THEO_KEY);

		// The key is bound before its value is set, so the viewer is stored on this tab's context.
		cd.bind(SymbolColumnRenderer.NEWS_VIEWER);
		SymbolColumnRenderer.NEWS_VIEWER.setValue(cd, new NewsActionsPopupPanel.NewsViewer(cd));

		AllProductsSetupMenuPanel.bind(cd, this, customizationButton, qsheetPanel.getAllProductsPanelsModel());

		// The panels are added lazily, so positionPanelProvider is not called until the tab is
		// first shown.
		delayTillShown(this::init);
	}

	private void init() {
		add(qsheetPanel.getPanel(), BorderLayout.CENTER);
		JPanel acceptorPanel = UIName.set(positionPanelProvider.apply(cd), "QuoteOrderLayout.4");
		add(acceptorPanel, BorderLayout.SOUTH);
	}

	@Override
	public LevelIIPanel getLevelIIPanel() {
		return qsheetPanel.getLevelIIPanel();
	}

	@Override
	public QuoteOrderLayout detachComponent(ContextDescriptor cd) {
		// Writes the sheet state into the target context before the new layout is built on it, but
		// only once this tab has been configured.
		if (isConfigured())
			qsheetPanel.dumpState(cd);

		QuoteOrderLayout layout =
			UIName.set(new QuoteOrderLayout(cd, this.positionPanelProvider, false), "QuoteOrderLayout.6");
		// The new layout wraps the passed descriptor in its own, so cd is switched to that one
		// before the symbol is copied onto it.
		cd = layout.cd;
		if (isConfigured()) {
			layout.qsheetPanel.setOptionsTimeAndSalesDataFilter(qsheetPanel.getOptionsTimeAndSalesDataFilter());
			layout.qsheetPanel.setStrikeQuantity(qsheetPanel.getStrikeQuantity());
			layout.qsheetPanel.setInformationLayout(qsheetPanel.getInformationLayout());
		}
		layout.qsheetPanel.setDetachedMode();
		// The configuration moves through a temporary LayoutPreferences: it is stored from this
		// tab's configuration point and loaded into the copy's.
		LayoutPreferences prefs = new LayoutPreferences();
		ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(prefs);
		ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(prefs);
		// The symbol is copied after the configuration load, because loadConfiguration can restore
		// it as "" or clear it; copying it afterwards makes the source tab's symbol win.
		SymbolProperty.KEY.setValue(cd, SymbolProperty.KEY.getValue(this.cd));
		if (isConfigured())
			layout.qsheetPanel.setOptionsTimeAndSalesPanelExpanded(qsheetPanel.isOptionsTimeAndSalesPanelExpanded());
		layout.updatePanelLayoutKey();
		return layout;
	}

	public void setSymbol(String symbol) {
		SymbolProperty.KEY.setValue(cd, symbol);
	}

	@Override
	public boolean needShowAccountInTitle() {
		return true;
	}

	@Override
	public void storeConfiguration(Preferences node) {
		super.storeConfiguration(node);
		SymbolSelector.storeGroup(cd, node);
		SymbolSelector.storeSymbol(cd, node);
	}

	@Override
	public void configure(@NonNls Preferences node) {
		// The quote sheet reads its settings from the QSHEET child node before the tab's own
		// settings, group and symbol are loaded from the node itself.
		qsheetPanel.configure(node.node("QSHEET"));
		loadConfiguration(node);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		super.loadConfiguration(node);
		SymbolSelector.restoreGroup(cd, node);
		// A missing symbol restores as "", and the startup symbol is applied after the reset below.
		SymbolSelector.restoreSymbol(cd, node, "");
		// An empty node means no saved state. The group falls back to RED_KEY and the symbol is
		// cleared, before any startup symbol is applied.
		if (node.isEmpty()) {
			SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolProperty.RED_KEY);
			SymbolProperty.KEY.setValue(cd, null);
		}
		AbstractStartOptionsManager.applyStartupSymbol(cd);
	}

	@Override
	protected JComponent[] createManageComponents() {
		// A null panel type marks the main quote sheet. Only that panel gets the customization
		// button; any other type returns null.
		boolean isMainQsheetPanel = DetachableAllProductsPanel.QSHEET_DETACHED_PANEL_TYPE.getValue(cd) == null;
		return isMainQsheetPanel ? new JComponent[]{customizationButton} : null;
	}

	@Override
	public boolean isSymbolDropTarget() {
		return true;
	}

	@Override
	public boolean isShowDetachButton() {
		return false;
	}

	@Override
	public boolean isShowMenuButton() {
		return true;
	}

	@Override
	protected JComponent createMenuButton(DetachActionListener detachActionListener) {
		MenuButton menuButton = UIName.set(new MenuButton(), "QuoteOrderLayout.5");
		// Menu groups appear in the order they are added: help, then detach, then every print and
		// export group.
		menuButton.addGroup(createHelpMenu());
		menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
		menuButton.addAllGroups(new PrintExport(cd, qsheetPanel.getPanel(), menuButton, qsheetPanel, true).getAllMenuItemGroups());
		return menuButton;
	}

	private static JMenu createHelpMenu() {
		JMenu help = UIName.set(new JMenu(HELP), "QuoteOrderLayout.2");
		help.add((JMenuItem) UIName.set(new HelpLinkMenuItem(STOCK_ORDER_HELP, STOCK_ORDER_LINK), "QuoteOrderLayout.3"));
		help.add((JMenuItem) UIName.set(new HelpLinkMenuItem(OPTION_ORDER_HELP, OPTION_ORDER_LINK), "QuoteOrderLayout.1"));
		return help;
	}

	@Override
	protected OrderEntrySliderModel createOrderEntrySliderModel() {
		// Slider model used by this tab's order entry, with the smooth always-resize strategy.
		return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
	}

	@Override
	public void setDetachableComponent(DetachableComponent detachableComponent) {
		// Binding comes first so the detachable component is stored on this tab's context rather
		// than an inherited one.
		cd.bind(DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT);
		DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT.setValue(cd, detachableComponent);
	}

	@Override
	public DraggableConfigProvider createDraggableConfigProvider() {
		// A new provider is built on each call around the Level II panel that the quote sheet
		// holds at that moment.
		return new LevelIIPanelDragableConfigProvider(getLevelIIPanel());
	}

	public void setOptionTemplate(OrderTemplate template) {
		qsheetPanel.setOptionTemplate(template);
	}
}
