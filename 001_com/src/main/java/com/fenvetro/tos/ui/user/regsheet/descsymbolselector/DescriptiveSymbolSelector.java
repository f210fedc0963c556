/*
 * Builds a symbol bar from wrapped parts: a symbol selector, an optional description label, quote
 * display panels, a stretchable empty panel and a menu button. Each part gets an order weight and
 * a shrink priority and is handed to a content panel that lays them out. Everything runs on a new
 * ContextDescriptor built from the given one. A change of the symbol property resubscribes the
 * full quote agent and rebuilds the description line. Quote updates refresh a one-entry entity
 * list, and instrument updates also rebuild the description. The watchlist filter toggles the menu
 * button and the active-cell flag swaps the background.
 */
package com.fenvetro.tos.ui.user.regsheet.descsymbolselector;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.regsheet.QuoteDisplayControl;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

/**
 * Symbol selector with description line.
 */
public class DescriptiveSymbolSelector extends CustomPanel implements PropertyListener, FullQuoteListener {
	/**
	 * Order weights handed to each DssComponentWrapper: the selector has the largest, 1000, and
	 * the menu button the smallest, 0. Manage panels, at 600, fall numerically between the price
	 * panel and the empty space.
	 */
	public static final int ORDER_WEIGHT_SYMBOL_SELECTOR = 1000;
	public static final int ORDER_WEIGHT_DESCRIPTION = 900;
	public static final int ORDER_WEIGHT_QDC_FULL_QUOTE = 700;
	public static final int ORDER_WEIGHT_QDC_CHANGES = 690;
	public static final int ORDER_WEIGHT_QDC_PRICE = 680;
	public static final int ORDER_WEIGHT_MANAGE_PANEL = 600;
	public static final int ORDER_WEIGHT_EMPTY_SPACE = 500;
	public static final int ORDER_WEIGHT_MENU_BUTTON = 0;

	/**
	 * Shrink priorities, also passed to the wrappers: the empty space has the highest, 1000, and
	 * the symbol selector the lowest, 0.
	 */
	public static final int SHRINK_PRIORITY_EMPTY_SPACE = 1000;
	public static final int SHRINK_PRIORITY_DESCRIPTION = 900;
	public static final int SHRINK_PRIORITY_MANAGE_PANEL = 800;
	public static final int SHRINK_PRIORITY_QDC_CHANGES = 220;
	public static final int SHRINK_PRIORITY_QDC_PRICE = 210;
	public static final int SHRINK_PRIORITY_QDC_FULL_QUOTE = 200;
	public static final int SHRINK_PRIORITY_MENU_BUTTON = 100;
	public static final int SHRINK_PRIORITY_SYMBOL_SELECTOR = 0;

	public static final float DESCRIPTION_HORIZ_INSET = 1.0f;
	/**
	 * The default bar background; getCellHeaderColorScheme returns it whenever the cell is not
	 * active.
	 */
	public static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
		(ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_SYMBOL_BAR_BACKGROUND, ColorKey.B_SYMBOL_BAR_BACKGROUND);
	private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> {
			// The cast requires the look-and-feel's controls size scheme to be a
			// TosControlsSizeScheme. Only the height is set; the other dimension is passed as
			// null.
			float height = ((TosControlsSizeScheme)laf.getControlsSizeScheme()).getTosSymbolSelectorSizeScheme()
				.getBarHeight();
			return new LayoutSizeSchemeImpl(new FontSizeDimension(null, height));
		});
	/**
	 * Used in place of COLOR_SCHEME_GETTER while the descriptor's IS_ACTIVE_CELL flag is true.
	 */
	private static final ResourceGetter<ComponentColorScheme> ACTIVE_CELL_COLOR_SCHEME_GETTER =
		(ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_110, ColorKey.B_240);
	public static final float BORDER_TOP_BOTTOM_INSET = 0.1f;
	public static final ResourceGetter<Color> BORDER_COLOR_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> laf.getColorScheme().getDropDownPanelColorScheme().getHeaderBorderColor());

	private final ContextDescriptor cd;
	private final FullQuoteAgent fqAgent;
	private final JComponent symbolSelectorComponent;
	private final CustomLabel description;
	private final DescriptiveSymbolSelectorContentPanel contentPanel;
	private final QuoteDisplayControl quoteDisplay;
	private final MenuButton menuButton;
	/**
	 * Holds at most one FullQuoteEntity, for the current symbol's quote. updateDescriptionLine
	 * refills it, and it fires a change on every quote update.
	 */
	private final ArrayEntityList<FullQuoteEntity> entityList = new ArrayEntityList<>();
	private final SymbolSelector selector;
	private final JPanel defaultStreichableEmptyPanel;

	/**
	 * Every shorter constructor ends in the eight-argument one. The defaults are the COMPOSITE
	 * validator, a visible link button, NO_MENU, all three show flags true and the REGULAR
	 * namespace.
	 */
	public DescriptiveSymbolSelector(ContextDescriptor cd) {
		this(cd, WatchListMenuMode.NO_MENU);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, InstrumentNamespace namespace) {
		this(cd, SymbolValidator.COMPOSITE, true, WatchListMenuMode.NO_MENU, true, true, true,
			namespace);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, WatchListMenuMode watchListMenuMode) {
		this(cd, SymbolValidator.COMPOSITE, true, watchListMenuMode);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, SymbolValidator validator) {
		this(cd, validator, true);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, SymbolValidator validator, boolean linkButtonVisible) {
		this(cd, validator, linkButtonVisible, WatchListMenuMode.NO_MENU);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, SymbolValidator validator, boolean linkButtonVisible,
		WatchListMenuMode watchListMenuMode)
	{
		this(cd, validator, linkButtonVisible, watchListMenuMode, true, true, true);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, SymbolValidator validator, boolean linkButtonVisible,
		WatchListMenuMode watchListMenuMode, boolean showDescription, boolean showQuotesDisplay, boolean showMenu)
	{
		this(cd, validator, linkButtonVisible, watchListMenuMode, showDescription, showQuotesDisplay, showMenu,
			InstrumentNamespace.REGULAR);
	}

	public DescriptiveSymbolSelector(ContextDescriptor cd, SymbolValidator validator, boolean linkButtonVisible,
		WatchListMenuMode watchListMenuMode, boolean showDescription, boolean showQuotesDisplay, boolean showMenu,
		InstrumentNamespace namespace)
	{
		super(new BorderLayout());
		// Sets the bar background, the bar height and a top and bottom matte border on this panel.
		assignLAF(this);

		// create independent context descriptor
		cd = new ContextDescriptor(cd);
		this.cd = cd;
		// Tags the new descriptor, not the caller's, with the "symbol_menu" origin branch before
		// any child component is created on it.
		OrderOriginPathManager.saveOriginBranch(cd, "symbol_menu");

		// create full quotes agent
		fqAgent = new FullQuoteAgent(cd);

		contentPanel = UIName.set(new DescriptiveSymbolSelectorContentPanel(), "DescriptiveSymbolSelector.1");

		// create symbol selector
		selector = new SymbolSelector(
			cd,
			validator,
			PopupPosition.FLOATING,
			linkButtonVisible,
			watchListMenuMode,
			namespace
		);
		symbolSelectorComponent = selector.getSelectorComponent();
		// Non-opaque so the bar background painted by this panel shows through.
		symbolSelectorComponent.setOpaque(false);

		defaultStreichableEmptyPanel = UIName.set(new JPanel(), "DescriptiveSymbolSelector.5");

		// create description
		description = UIName.set(new CustomLabel(), "DescriptiveSymbolSelector.2");
		// Stays hidden until updateDescriptionLine produces non-empty text.
		description.setVisible(false);
		description.setBorder(new SeahorseEmptyBorder(0, DESCRIPTION_HORIZ_INSET, 0, DESCRIPTION_HORIZ_INSET));
		description.setColorSchemeGetter(
			(ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208));

		// create QuoteDisplayControl
		quoteDisplay = UIName.set(new QuoteDisplayControl(cd, QuotePriceType.ALL), "DescriptiveSymbolSelector.3");

		// The agent listener, description and quoteDisplay must all exist before these calls,
		// because addAndFireListener fires at once. The symbol fire subscribes the agent and fills
		// the description. The watchlist fire reads menuButton while it is still null, so it
		// changes nothing yet.
		fqAgent.setListener(this);
		cd.addAndFireListener(SymbolProperty.KEY, this);
		cd.addAndFireListener(SymbolFilterProperty.WATCHLIST, this);

		List<DssComponentWrapper> componentWrappers = new ArrayList<>();

		// The selector is always added. The other parts depend on the show flags and on the two
		// overridable hooks.
		componentWrappers.add(new DssComponentWrapper(symbolSelectorComponent, ORDER_WEIGHT_SYMBOL_SELECTOR, SHRINK_PRIORITY_SYMBOL_SELECTOR, false));
		if (showDescription)
			componentWrappers.add(new DssComponentWrapper(description, ORDER_WEIGHT_DESCRIPTION, SHRINK_PRIORITY_DESCRIPTION, false));
		if (showQuotesDisplay) {
			componentWrappers.add(new DssComponentWrapper(quoteDisplay.getFullQuotePanel(), ORDER_WEIGHT_QDC_FULL_QUOTE, SHRINK_PRIORITY_QDC_FULL_QUOTE, false));
			componentWrappers.add(new DssComponentWrapper(quoteDisplay.getChangesPanel(), ORDER_WEIGHT_QDC_CHANGES, SHRINK_PRIORITY_QDC_CHANGES));
			componentWrappers.add(new DssComponentWrapper(quoteDisplay.getPricePanel(), ORDER_WEIGHT_QDC_PRICE, SHRINK_PRIORITY_QDC_PRICE));
		}
		if (shouldCreateDefaultStreichableComponent())
			componentWrappers.add(new DssComponentWrapper(defaultStreichableEmptyPanel, ORDER_WEIGHT_EMPTY_SPACE, SHRINK_PRIORITY_EMPTY_SPACE, false, true));
		// The button is created whenever the hook allows, even when showMenu is false. In that
		// case the watchlist listener and setMenuButtonVisible still act on it, but it is never
		// placed in the bar.
		if (shouldCreateMenuButton()) {
			menuButton = UIName.set(new SymbolSelectorMenuButton(cd), "DescriptiveSymbolSelector.4");
			if (showMenu)
				componentWrappers.add(new DssComponentWrapper(menuButton, ORDER_WEIGHT_MENU_BUTTON, SHRINK_PRIORITY_MENU_BUTTON));
		} else {
			menuButton = null;
		}

		contentPanel.addComponents(componentWrappers);
		add(contentPanel, BorderLayout.CENTER);

		// Registered last, so its immediate fire replaces the default background from assignLAF
		// with the active one when the cell is already active.
		cd.addAndFireListener((PropertyKey) CellPanel.IS_ACTIVE_CELL, this);
	}

	public ContextDescriptor getContextDescriptor() {
		return cd;
	}

	/**
	 * Clears opacity on the panel and its children so the bar background shows, then adds the
	 * panel with weight 600 and shrink priority 800.
	 */
	public DssComponentWrapper addManagePanel(JPanel panel) {
		Util.clearOpaqueRecursive(panel);
		DssComponentWrapper wrapper = new DssComponentWrapper(panel, ORDER_WEIGHT_MANAGE_PANEL, SHRINK_PRIORITY_MANAGE_PANEL);
		contentPanel.addComponent(wrapper);
		return wrapper;
	}

	/**
	 * The three public adders differ only in flags: addComponent sets hideOnShrink,
	 * addResizableComponent sets neither, and addStreitchableComponent sets stretch. Each makes
	 * the component non-opaque first.
	 */
	public void addComponent(JComponent component, int orderWeight, int shrinkPriority) {
		addComponentImpl(component, orderWeight, shrinkPriority, true, false);
	}

	public void addResizableComponent(JComponent component, int orderWeight, int shrinkPriority) {
		addComponentImpl(component, orderWeight, shrinkPriority, false, false);
	}

	public void addStreitchableComponent(JComponent component, int orderWeight, int shrinkPriority) {
		addComponentImpl(component, orderWeight, shrinkPriority, false, true);
	}

	private void addComponentImpl(JComponent component, int orderWeight, int shrinkPriority, boolean hideOnShrink, boolean stretch) {
		component.setOpaque(false);
		contentPanel.addComponent(new DssComponentWrapper(component, orderWeight, shrinkPriority, hideOnShrink, stretch));
	}

	public void removeComponent(Component component) {
		contentPanel.removeComponent(component);
	}

	public JComponent getSymbolSelectorComponent() {
		return symbolSelectorComponent;
	}

	public CustomLabel getDescriptionComponent() {
		return description;
	}

	public void setQuotePriceType(QuotePriceType priceType) {
		quoteDisplay.setState(priceType);
	}

	public void setSymbol(String symbol) {
		// Stores the value returned by Util.dropExchange in this bar's own descriptor, where the
		// symbol listener registered in the constructor watches it.
		SymbolProperty.KEY.setValue(cd, Util.dropExchange(symbol));
	}

	public String getSymbol() {
		return SymbolProperty.KEY.getValue(cd);
	}

	public String getRawSymbol() { // like TextField.getText()
		return selector.getSymbolSelectorOnly().getText();
	}

	public void setSymbolFromField() {
		// Commits the typed text only when no watchlist is set; otherwise this does nothing.
		if (!selector.isWatchListSet())
			selector.setSymbolFromField(false);
	}

	public void propertyFired(PropertyKey<?> key) {
		if (key == SymbolProperty.KEY) {
			// The symbol is split into a collection by CompositeSymbolUtils, so the agent
			// subscribes to every symbol it contains; a plain symbol gives a single entry.
			fqAgent.setSubscription(CompositeSymbolUtils.parseCompositeToSymbols(getSymbol()));
			updateDescriptionLine();
		} else if (key == SymbolFilterProperty.WATCHLIST) {
			if (menuButton != null)
				menuButton.setVisible(!createCustomMenuButtonItems().isEmpty() || !selector.isWatchListSet());
		} else if (key == CellPanel.IS_ACTIVE_CELL) {
			// A missing flag counts as inactive, since Boolean.TRUE.equals(null) is false.
			setColorSchemeGetter(getCellHeaderColorScheme(Boolean.TRUE.equals(CellPanel.IS_ACTIVE_CELL.getValue(cd))));
		}
	}

	public void setMenuButtonVisible(boolean visible) {
		if (menuButton != null)
			menuButton.setVisible(visible);
	}

	public static ResourceGetter<ComponentColorScheme> getCellHeaderColorScheme(boolean activeCell) {
		return activeCell ? ACTIVE_CELL_COLOR_SCHEME_GETTER : COLOR_SCHEME_GETTER;
	}

	public EntityList<FullQuoteEntity> getEntityList() {
		return entityList;
	}

	public FullQuote getFullQuote(String symbol) {
		return fqAgent.getFullQuote(symbol);
	}

	public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
		// Fires a whole-list change, with null as the changed entities, for every update type.
		// Only INSTRUMENT updates rebuild the description, because its text comes from the
		// instrument.
		entityList.fireEntityListChanged(null);

		if (update_type == FullQuoteUpdateType.INSTRUMENT)
			updateDescriptionLine();
	}

	/**
	 * These hooks are called from the base constructor, so an override runs before the subclass's
	 * own fields are initialised.
	 */
	protected boolean shouldCreateDefaultStreichableComponent() {
		return true;
	}

	protected boolean shouldCreateMenuButton() {
		return true;
	}

	/**
	 * Read each time the menu opens and on each watchlist change. An empty list leaves the stock
	 * popup menu as it is and does not force the button visible.
	 */
	protected List<JMenuItem> createCustomMenuButtonItems() {
		return Collections.emptyList();
	}

	private void updateDescriptionLine() {
		// Without a quote or instrument, the text falls back to the symbol after
		// FutureUtil.dropDefaultNamespace and the quote display is hidden. For a product, the date
		// of the instrument named by getRefSymbol is appended as "description (date)", but only
		// once that quote and its instrument are available.
		FullQuote fq = fqAgent.getFullQuote(getSymbol());
		Instrument instrument = fq == null ? null : fq.getInstrument();

		String descr = FutureUtil.dropDefaultNamespace(getSymbol());
		if (instrument != null) {
			descr = instrument.getLocalizedGUIDescription().trim();

			if (instrument.isProduct()) {
				FullQuote afq = fqAgent.getFullQuote(instrument.getRefSymbol());
				if (afq != null && afq.getInstrument() != null) {
					descr += " (" + getFormattedDate(afq.getInstrument()) + ")";
				}
			}
		}

		description.setText(descr);
		// Null or empty text hides the label so it takes no room in the bar.
		description.setVisible(descr != null && !descr.isEmpty());
		quoteDisplay.setVisible(instrument != null);

		// Keeps the list at one entry for the current quote, or empty while no quote is known.
		entityList.setEntities(getSingletonOrEmptyCollection(fq));
	}

	private static String getFormattedDate(@NotNull Instrument afqInstrument) {

		// Futures show their listed month and any other instrument shows its real expiration; both
		// go through the localized formatter.
		if (afqInstrument.isFuture()) {
			long listedTime = FuturesListedMonthExtractor.getListedMonth(afqInstrument);
			return ExpirationFormatters.LOCALIZED.formatListedMonth(listedTime);
		}
		return ExpirationFormatters.LOCALIZED.formatExpiration(afqInstrument.getRealExpiration());
	}

	private static Collection<FullQuoteEntity> getSingletonOrEmptyCollection(FullQuote fq) {
		return fq != null ? Collections.singleton(new FullQuoteEntity(fq)) : Collections.emptySet();
	}

	public JComponent getSymbolSelectorOnly() {
		return selector.getSymbolSelectorOnly();
	}

	@NotNull
	public SymbolSelector getSymbolSelector() {
		return selector;
	}

	public JComponent getEmptyPanel() {
		return defaultStreichableEmptyPanel;
	}

	public void focusInputField() {
		selector.focusInputField();
	}

	@Override
	public synchronized void addKeyListener(KeyListener listener) {
		// Listeners are handed to the selector; none are registered on this panel itself.
		selector.addKeyListener(listener);
	}

	public static void assignLAF(CustomPanel panel) {
		// Static so any CustomPanel can take the bar's look: the background, the height via
		// assignSize, and a border in the drop-down header color.
		panel.setColorSchemeGetter(COLOR_SCHEME_GETTER);
		assignSize(panel);
		panel.setBorder(new SeahorseMatteBorder(BORDER_TOP_BOTTOM_INSET, 0, BORDER_TOP_BOTTOM_INSET, 0, BORDER_COLOR_SCHEME_GETTER));
	}

	public static void assignSize(CustomPanel panel) {
		panel.setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
	}

	// symbol action menu button that puts custom items on top of its popup menu
	private class SymbolSelectorMenuButton extends SymbolActionMenuButton {

		public SymbolSelectorMenuButton(ContextDescriptor cd) {
			super(cd);
		}

		/**
		 * Before the menu acts, the typed symbol is committed and the parent's step runs; only
		 * then are the custom items put on top.
		 */
		@Override
		protected void beforeAction() {
			DescriptiveSymbolSelector.this.setSymbolFromField();
			super.beforeAction();
			addCustomItems();
		}

		private void addCustomItems() {
			List<JMenuItem> customMenuItems = DescriptiveSymbolSelector.this.createCustomMenuButtonItems();
			if (customMenuItems.isEmpty())
				return;
			// Builds a new popup with the custom items first, then a separator and the old menu's
			// components. Adding each component to the new menu takes it out of the old one. When
			// there is no old menu, only the custom items appear.
			JPopupMenu menu = getPopupMenu();
			JPopupMenu newMenu = new JPopupMenu();
			customMenuItems.forEach(newMenu::add);
			if (menu != null) {
				newMenu.addSeparator();
				Arrays.stream(menu.getComponents()).forEach(newMenu::add);
			}
			setPopupMenu(newMenu);
		}
	}

}
